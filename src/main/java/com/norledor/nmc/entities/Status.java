/*
 * Shared status block of the JSON envelopes. The code field is a boxed Integer, so it is null when
 * the key is absent.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Status {

	@SerializedName("code")
	@Expose
	public Integer code;
	@SerializedName("message")
	@Expose
	public String message;
	
}
