/*
 * Groups one user's stored profile, device id and token, and an int ReadyToDonate flag.
 */
package com.norledor.nmc.entities;

public class AppPreference {

	public String UserId;
	public String Name;
	public String BloodGroup;
	public String Email;
	public String DeviceId;
	public String DeviceToken;
	public int ReadyToDonate;
	public String ContactNumber;
}
