/*
 * Plain name, phone number and image string for one contact.
 */
package com.norledor.nmc.entities;

public class Contact {

	public String Name;
	public String PhoneNumber;
	public String Image;
}
