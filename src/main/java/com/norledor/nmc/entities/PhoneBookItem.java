/*
 * One phone book entry with contact details in two language forms and a map position. Latitude and
 * Longitude are primitive doubles, so a missing position reads as 0.0 rather than null.
 */
package com.norledor.nmc.entities;

public class PhoneBookItem {

	public int Id;
	public String Name;
	public String NameMarathi;
	public String Category;
	public String CategoryMarathi;
	public int CategoryId;
	public String Address;
	public String AddressMarathi;
	public String Telephone;
	public String Fax;
	public String Email;
	public String AlternateContactNumber;
	public String Description;
	public String DescriptionMarathi;
	public double Latitude;
	public double Longitude;
	public int Active;
	public String CreatedDate;
	public String UpdatedDate;
}
