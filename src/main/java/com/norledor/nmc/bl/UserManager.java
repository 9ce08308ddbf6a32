/*
 * Forwards user-detail calls to its own UserHelper instance and bank calls to UserHelper's static
 * methods, returning results unchanged.
 */
package com.norledor.nmc.bl;

import com.norledor.nmc.dal.UserHelper;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.entities.Bank;

import java.util.List;

public class UserManager
{
	UserHelper userHelper = new UserHelper();

	/**
	 * Takes no argument, so the helper supplies whatever user data it saves.
	 */
	public long SaveUserDetails( )
	{
		return userHelper.SaveUserDetails();
	}

	public void UpdateUserDetails()
	{
		userHelper.UpdateUserDetails();
	}

	public AppPreference GetUserInfo()
	{
		return userHelper.GetUserInfo();
	}

	public void SaveBankDetail( Bank bank )
	{
		UserHelper.SaveBankDetail( bank );
	}

	public List< Bank > GetBankData()
	{
		return UserHelper.GetBankData();
	}
}
