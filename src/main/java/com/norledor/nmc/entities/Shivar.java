/*
 * Id and name pair; ShivarName matches the field of the same name in BuildingPlan.
 */
package com.norledor.nmc.entities;

public class Shivar {

	public int ShivarId;
	public String ShivarName;
	
}
