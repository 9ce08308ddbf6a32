/*
 * Body holding a Citizen position and a Vehicle list, under the keys citizen and vehicles.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetVehiclesServiceData 
{
	@SerializedName("citizen")
	@Expose
	public Citizen citizen;
	/**
	 * Starts as an empty list, so a body with no vehicles key leaves it empty rather than null.
	 */
	@SerializedName("vehicles")
	@Expose
	public List<Vehicle> vehicles = new ArrayList<Vehicle>();
	
}
