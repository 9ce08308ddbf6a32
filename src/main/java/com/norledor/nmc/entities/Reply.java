/*
 * One reply to a complaint (comment, author and date string), the element type of
 * ComplaintResponse.lstReply.
 */
package com.norledor.nmc.entities;

public class Reply {

	public String ReplyComment;
	public String ReplyBy;
	public String RepltDate;
}
