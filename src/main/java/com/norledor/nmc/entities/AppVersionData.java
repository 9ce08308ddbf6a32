/*
 * Wraps an AppVersion under the JSON key data, beside the same Status block used by the vehicle
 * and pest-control responses.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersionData 
{
	@SerializedName("status")
	@Expose
	public Status status;
	@SerializedName("data")
	@Expose
	public AppVersion data;
}
