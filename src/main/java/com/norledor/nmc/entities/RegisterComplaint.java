/*
 * Input for a new complaint: reporter details, text, image, location, and the ward, division,
 * department and typical-complaint ids. Those ids are strings here, while Ward and Department hold
 * theirs as ints. The coordinates are primitive doubles, so a missing position defaults to 0.0.
 */
package com.norledor.nmc.entities;

public class RegisterComplaint {

	public int Id;
	public double Latitude;
	public double Longitude;
	public String Name;
	public String Email;                 
	public String ContactNumber;
	public String ComplaintTitle;
	public String ComplaintDetails;
	public String Image;
	public String WardId;
	public String WardDetailsId;
	public String DivisionId;
	public String DepartmentId;
	public String TimeStamp;
	public String Pincode;
	public String Ward;
	public String Landmark;
	public String Location;
	public String TypicalComplaintId;
}
