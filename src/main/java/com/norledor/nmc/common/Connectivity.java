package com.norledor.nmc.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class that can be used to determine the availability of a network connection.
 */
public class Connectivity
{
	/**
	 * Checks whether the active network is connected and available.
	 *
	 * @param context The current Application Context.
	 * @return True if connectivity seems to be available, otherwise false.
	 */
	public static boolean isConnectingToInternet( Context context )
	{
		// A null context, a missing manager or no active network all give false rather than an
		// exception.
		if ( context != null )
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)
					context.getSystemService( Context.CONNECTIVITY_SERVICE );

			if ( connectivityManager != null )
			{
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

				// Both the connected state and availability must hold; a network that is still
				// connecting counts as offline.
				if ( activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED && activeNetwork.isAvailable() )
					return true;
			}
		}

		return false;
	}
}
