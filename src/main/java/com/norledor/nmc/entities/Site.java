/*
 * Site name with both an int ID and a string SiteID.
 */
package com.norledor.nmc.entities;

public class Site {

	public String SiteName;
	public int ID;
	public String SiteID;
	
}
