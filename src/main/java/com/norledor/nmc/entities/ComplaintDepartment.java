/*
 * Pairs one department with the texts of its typical complaints.
 */
package com.norledor.nmc.entities;

import java.util.ArrayList;
import java.util.List;

public class ComplaintDepartment {

	public int DepartmentId;
	public String DepartmentName;
	public List<String> lstTypicalComplaints;
	
	/**
	 * Starts the list empty rather than null, so strings can be added right after construction.
	 */
	public ComplaintDepartment() {
		this.lstTypicalComplaints=new ArrayList<String>();
	}
}
