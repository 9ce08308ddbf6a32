/*
 * Carries a version string and a force_update value, each bound by its annotation to that JSON
 * key.
 */
package com.norledor.nmc.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion {

	@SerializedName("version")
	@Expose
	public String version;
	/**
	 * Integer rather than int, so a missing force_update stays null instead of reading as 0.
	 */
	@SerializedName("force_update")
	@Expose
	public Integer forceUpdate;
	
}
