/*
 * Profile of one corporator with contact details, ward number and photo URL. Active and the
 * IsMayor, IsDeputyMayor and IsStandingCommiteeChairman roles are int flags rather than booleans,
 * and both dates are plain strings.
 */
package com.norledor.nmc.entities;

public class Corporator {

	public int Id;
	public String Name;
	public String NameMarathi;
	public String Email;
	public String Address;
	public String AddressMarathi;
	public String MobileNumber;
	public String Landline;
	public String Party;
	public String Fax;
	public String AlternateMobileNumber;
	public String Description;
	public String Gender;
	public String WardNo;
	public String ImageURL;
	public int Active;
	public int IsMayor;
	public int IsDeputyMayor;
	public int IsStandingCommiteeChairman;
	public String CreatedDate;
	public String UpdatedDate;
}
