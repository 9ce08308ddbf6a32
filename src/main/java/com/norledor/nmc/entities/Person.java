/*
 * Name, contact number and blood group of one person, the element type of the BloodGroup and
 * Response lists.
 */
package com.norledor.nmc.entities;

public class Person {

	public String Name;
	public String ContactNumber;
	public String BloodGroup;
}
