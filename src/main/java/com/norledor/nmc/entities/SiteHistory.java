/*
 * One media item for a site, with its position, an int MediaType and its URL.
 */
package com.norledor.nmc.entities;

public class SiteHistory {

	public double Latitude;
	public double Longitude;
	public int MediaType;
	public String MediaURL;
}
