/*
 * Reacts to a broadcast by checking connectivity and, when the device can reach the internet,
 * starting the complaint upload service and then the transaction upload service; nothing is
 * started while offline.
 */
package com.norledor.nmc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.services.DataUploadService;
import com.norledor.nmc.services.TransactionUploadService;

//This class is to get the signal from the mobile and notify the application that the device is connected to the internet.
public class NetworkChangeReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(final Context context, final Intent intent) {

		//If the device is connected to internet then call the services to upload the data to the server.
		if(Connectivity.isConnectingToInternet(context))
		{
			//Call the data upload service to upload the list of complaints from the device to the server.
			Intent dataUploadService = new Intent(context, DataUploadService.class);
			// Both services check connectivity again in their own onStartCommand, so if the link
			// drops before they run they return without starting an upload.
			context.startService(dataUploadService);

            //Call the transaction upload service to upload the list of transactions.
            Intent transactionUploadService = new Intent(context, TransactionUploadService.class);
            context.startService(transactionUploadService);
		}
	}

	
}
