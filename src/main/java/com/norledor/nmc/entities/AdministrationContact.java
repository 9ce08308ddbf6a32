/*
 * Describes one contact entry, the element type of Administration.lstAdministrationContacts. It
 * carries its category both as CategoryId and as names in two forms, next to personal, designation
 * and department details.
 */
package com.norledor.nmc.entities;

public class AdministrationContact{
	public int Id;
	public String Category;
	public String CategoryMarathi;
	public int CategoryId;
	public String FirstName;
	public String FirstNameMarathi;
	public String LastName;
	public String LastNameMarathi;
	public String Description;
	public String DesignationMarathi;
	public String DepartmentMarathi;
	public String Designation;
	public String Department;
	public String Phone;
	public String Fax;
	public String Mobile;
	public String Email;
	public String AlternateContactNumber;
}
