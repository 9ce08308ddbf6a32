/*
 * Holds one administration category with its sort position, an int Active flag and the contacts
 * listed under it.
 */
package com.norledor.nmc.entities;

import java.util.List;

public class Administration{
	public int Id;
	public String Category;
	public String CategoryMarathi;
	public int SortOrder;
	public int Active;
	
	public List<AdministrationContact> lstAdministrationContacts;
}
