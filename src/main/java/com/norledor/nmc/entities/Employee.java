/*
 * Gson model of one pest-control worker in the server's answer; PestControlMapViewFragment keys
 * each worker's map marker by this name.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Employee 
{
	@Expose
	@SerializedName("name")
	public String name;
	/**
	 * Coordinates arrive as Strings; convert before use.
	 */
	@Expose
	@SerializedName("latitude")
	public String latitude;
	@Expose
	@SerializedName("longitude")
	public String longitude;

}
