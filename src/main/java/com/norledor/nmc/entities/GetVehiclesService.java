/*
 * Response envelope pairing the shared Status with a GetVehiclesServiceData body, under the keys
 * status and data.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetVehiclesService 
{
	@SerializedName("status")
	@Expose
	public Status status;
	@SerializedName("data")
	@Expose
	public GetVehiclesServiceData data;
}
