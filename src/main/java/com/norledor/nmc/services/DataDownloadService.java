/*
 * Runs a background download when started. A worker thread lazily fills the shared Variables
 * holders for the database path, device database helper, user info and back office helper,
 * rebuilds the back office database, and sometimes loads device data. Progress goes out as local
 * broadcasts with action Download_Request and a status string in the Service_Started extra, in the
 * order STARTED, sometimes FAQ, then FINISHED. The worker stops the service when it is done.
 */
package com.norledor.nmc.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.BackOfficeDBHelper;
import com.norledor.nmc.dal.DBHelper;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.helpers.ValidationHelper;

//This class is to update the webservice related data from the server to device in background
public class DataDownloadService extends Service {

	UserManager userManager = new UserManager();
	/**
	 * Set in onCreate, which the system calls before onStartCommand, so sendResult can rely on it
	 * being present.
	 */
	LocalBroadcastManager broadcastManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// A null intent arrives when the system restarts this sticky service; returning
		// START_NOT_STICKY then means it is not restarted again without a new start request.
		if (intent == null) {
            return START_NOT_STICKY;
        }
		
		final boolean firstServiceCall = intent.getBooleanExtra("First_Service_Call", false);
        final boolean extraColumnIntroduced = intent.getBooleanExtra("Extra_Column_Introduced_To_Device_DB", false);

		//Checking for the internet connectivity
		if(Connectivity.isConnectingToInternet(this))
		{
			new Thread(){
				public void run() 
				{
					if(ValidationHelper.isNullOrBlank(Variables.DB_PATH))
					{
						Variables.DB_PATH = "/data/data/" + getPackageName() + "/databases/";
					}
					
					if(Variables.dbHelper == null)
					{
						Variables.dbHelper = new DBHelper(DataDownloadService.this);
					}
					
					if(Variables.AppUserData == null)
					{
						Variables.AppUserData = userManager.GetUserInfo();
					}

					if(Variables.backOfficeDBHelper == null)
					{
						Variables.backOfficeDBHelper = new BackOfficeDBHelper(DataDownloadService.this);
					}

                    sendResult(Constants.DownloadStatus.STARTED.toString());

                    //***************-----------Downloading latest data from Back Office-----------*****************

                    Variables.backOfficeDBHelper.createDataBase();

                    //***************-----------Downloading latest data from Back Office-----------*****************

                    //***************-----------Downloading user's device related data-----------*****************

                    if(!firstServiceCall || extraColumnIntroduced)
                    {
                        // Device data is skipped only on a first call with no extra column. For
                        // example, First_Service_Call true with the column flag false skips it,
                        // while First_Service_Call false, or the column flag true, loads it.
                        sendResult(Constants.DownloadStatus.FAQ.toString());

                        DataDownloadServiceHelper.LoadDeviceData();
                    }

                    //***************-----------Downloading user's device related data-----------*****************

					//Notify that the user data is downloaded
					sendResult(Constants.DownloadStatus.FINISHED.toString());
					
					DataDownloadService.this.stopSelf();
				}
			}.start();
		}
		// Without connectivity no thread starts, so stopSelf is never reached and the service
		// stays started.
		return START_STICKY;
	}

    public void sendResult(String serviceStatus) {
        Intent intent = new Intent("Download_Request");
        intent.putExtra("Service_Started", serviceStatus);
        broadcastManager.sendBroadcast(intent);
    }

    public class ServiceBinder extends Binder
	{
		
	}
}
