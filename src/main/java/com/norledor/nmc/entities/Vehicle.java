/*
 * Gson model of a vehicle record: a position kept as two strings plus vehicle and supervisor
 * numbers, each read from the snake_case JSON key named in its @SerializedName.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vehicle 
{
	/**
	 * Coordinates arrive as Strings; convert before use.
	 */
	@Expose
	@SerializedName("latitude")
	public String latitude;
	@Expose
	@SerializedName("longitude")
	public String longitude;
	@Expose
	@SerializedName("vehicle_number")
	public String vehicleNumber;
	@Expose
	@SerializedName("supervisor_number")
	public String supervisorNumber;

}
