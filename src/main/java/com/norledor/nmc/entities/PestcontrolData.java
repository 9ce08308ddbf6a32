/*
 * Body holding an employees list and a Citizen, under those JSON keys.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PestcontrolData 
{
	 
	/**
	 * Starts as null, unlike GetVehiclesServiceData.vehicles, so readers need a null check when
	 * the key is absent.
	 */
	@SerializedName("employees")
	@Expose
	public List<Employee> employees = null;
	@SerializedName("citizen")
	@Expose
	public Citizen citizen = null;

	
	
}
