/*
 * Records one building permission and its completion, each with a number and a date kept as a
 * string, plus URLs for the plan and the certificate.
 */
package com.norledor.nmc.entities;

public class BuildingPlan {

	public int BuildingPlanId;
	public String ShivarName;
	public String SurveyNo;
	public String OwnerName;
	public String ArchitectName;
	public String GPAHolderName;
	public String PermissionNo;
	public String PermissionDate;
	public String BuildingPlanURL;
	public String CompletionNo;
	public String CompletionDate;
	public String CertificateURL;

}
