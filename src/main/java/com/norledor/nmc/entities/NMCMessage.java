/*
 * One message with its date as a string, an image URL and a link.
 */
package com.norledor.nmc.entities;

public class NMCMessage {

	public String Message;
	public String MessageDate;
	public String ImageURL;
	public String Link;
}
