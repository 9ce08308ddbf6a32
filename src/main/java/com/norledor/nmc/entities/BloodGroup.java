/*
 * Groups the Person entries that share one blood group name.
 */
package com.norledor.nmc.entities;

import java.util.List;

public class BloodGroup {

	public String BloodGroupName;
	public List<Person> lstPersons;
}
