/*
 * Summary row for one complaint. Latitude and Longitude are boxed Doubles, so they can be null
 * when no position came with it.
 */
package com.norledor.nmc.entities;

public class Complaint {

	public String ComplaintId;
	public String ComplaintNumber;
	public String ComplaintTitle;
	public String ImageURL;
	public String Status;
	public String FeedbackFlag;
	public String Support;
	public String ComplaintDate;
	public Double Latitude;
	public Double Longitude;
}
