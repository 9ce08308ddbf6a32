/*
 * Id and label pair for one project status.
 */
package com.norledor.nmc.entities;

public class ProjectStatus {

	public int ID;
	public String Status;
}
