/*
 * Forwards multimedia notification storage to one NotificationHelper created with the manager. It
 * covers saving, listing with or without read items, counting unread ones, and updating either by
 * a message or as a whole set.
 */
package com.norledor.nmc.bl;

import com.norledor.nmc.dal.NotificationHelper;
import com.norledor.nmc.entities.MultiMediaNotification;

import java.util.List;

public class NotificationManager
{
	NotificationHelper notificationHelper = new NotificationHelper();

	public void SaveMediaNotification( MultiMediaNotification notification )
	{
		notificationHelper.SaveMediaNotification( notification );
	}

	/**
	 * includeRead is passed through as is, and the helper decides how read items are filtered.
	 */
	public List< MultiMediaNotification > GetMediaNotifications( boolean includeRead )
	{
		return notificationHelper.GetMediaNotifications( includeRead );
	}

	public int GetUnreadMediaNotificationCount()
	{
		return notificationHelper.GetUnreadMediaNotificationCount();
	}

	public void UpdateMediaNotification( String message )
	{
		notificationHelper.UpdateMediaNotification( message );
	}

	/**
	 * Takes no message, unlike UpdateMediaNotification(String), and covers whatever set the helper
	 * selects.
	 */
	public void UpdateMediaNotifications()
	{
		notificationHelper.UpdateMediaNotifications();
	}
}
