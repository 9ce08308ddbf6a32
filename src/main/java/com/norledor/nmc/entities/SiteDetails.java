/*
 * Detailed record of one site, with division, department, ward and agency names, cost figures kept
 * as strings, and primitive coordinates that default to 0.0.
 */
package com.norledor.nmc.entities;

public class SiteDetails {

	public int Id;
	public String DivisionName;
	public String DepartmentName;
	public String DefectLiabilityPeriod;
	public String Description;
	public double Latitude;
	public double Longitude;
	public String SiteID;
	public String SiteName;
	public String EstimatedAmount;
	public String TenderedCost;
	public String Ward;
	public String AgencyName;
}
