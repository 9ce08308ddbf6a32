/*
 * One route point with boxed coordinates, and with date and speed kept as strings.
 */
package com.norledor.nmc.entities;

public class VehicleRoute 
{
	public Double Latitude;
	public Double Longitude;
	public String Date;
	public String Speed;
}
