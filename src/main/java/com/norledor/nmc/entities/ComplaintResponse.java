/*
 * Full view of one complaint, with its location, status, feedback flag and Reply list. Unlike
 * Complaint, it adds description, address, landmark and pincode, but it has no complaint number or
 * date.
 */
package com.norledor.nmc.entities;

import java.util.List;

public class ComplaintResponse {

	public String ComplaintId;
	public String ComplaintTitle;
	public String Description;
	public String ComplaintFrom;
	public String ImageURL;
	public String Address;
	public String Landmark;
	public String Pincode;
	public Double Latitude;
	public Double Longitude;
	public String Status;
	public String FeedbackFlag;
	public List<Reply> lstReply;
	
}
