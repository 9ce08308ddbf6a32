/*
 * Key and value pair with a cnt field, all strings bound to the JSON keys cnt, key and value.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TypicalComplaint 
{
	@SerializedName("cnt")
	@Expose
	public String cnt;
	@SerializedName("key")
	@Expose
	public String key;
	@SerializedName("value")
	@Expose
	public String value;
	
}
