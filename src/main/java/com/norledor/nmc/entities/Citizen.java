/*
 * Holds a latitude and a longitude received as JSON strings under those keys, so callers must
 * parse them before doing any arithmetic.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Citizen 
{
	@Expose
	@SerializedName("latitude")
	public String latitude;
	@Expose
	@SerializedName("longitude")
	public String longitude;

	
	
}
