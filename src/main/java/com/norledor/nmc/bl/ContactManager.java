/*
 * Forwards saving, listing and deleting of personal contacts to one ContactHelper, returning its
 * results unchanged.
 */
package com.norledor.nmc.bl;

import com.norledor.nmc.dal.ContactHelper;
import com.norledor.nmc.entities.Contact;

import java.util.List;

public class ContactManager
{
	/**
	 * Created with each manager instance, and every method below delegates to this one object.
	 */
	ContactHelper contactHelper = new ContactHelper();

	public void SavePersonalContact( Contact personalContact )
	{
		contactHelper.SavePersonalContact( personalContact );
	}

	public List< Contact > GetPersonalContacts()
	{
		return contactHelper.GetPersonalContacts();
	}

	public void DeleteSavedContacts()
	{
		contactHelper.DeleteSavedContacts();
	}
}
