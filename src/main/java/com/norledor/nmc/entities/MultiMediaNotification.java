/*
 * Notification payload with a message, image URL, link and complaint number, all as strings.
 */
package com.norledor.nmc.entities;

public class MultiMediaNotification{

	public String Message;
	public String ImageURL;
	public String Link;
	public String ComplaintNo;
}
