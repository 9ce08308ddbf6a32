/*
 * One question and its answer, filed under a DepartmentId.
 */
package com.norledor.nmc.entities;

public class FAQ {

	public int DepartmentId;
	public String Question;
	public String Answer;
}
