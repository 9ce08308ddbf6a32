/*
 * One phone book category with its sort order, an int Active flag and its PhoneBookItem entries.
 */
package com.norledor.nmc.entities;

import java.util.List;

public class PhoneBook {

	public int Id;
	public String Category;
	public String CreatedDate;
	public int Active;
	public int SortOrder;
	public String CategoryMarathi;
	public List<PhoneBookItem> lstPhoneBookItems;
}
