/*
 * Page number paired with the Person entries on that page.
 */
package com.norledor.nmc.entities;

import java.util.ArrayList;
import java.util.List;

public class Response {

	public int CurrentPage;
	public List<Person> lstPerson;
	
	
	/**
	 * A new instance starts at page 0 with an empty, non-null list.
	 */
	public Response() {
		this.lstPerson=new ArrayList<Person>();
		this.CurrentPage=0;
	}
}
