/*
 * Uploads complaints that were saved offline once the device is online. A worker thread prepares
 * the shared Variables holders, then goes through each offline complaint. It uploads the
 * complaint's image file if one is named and registers the complaint with the server. On success
 * it deletes the local copy, stores a notification carrying the new complaint number and
 * broadcasts the message. The uploading flag keeps a later start request from launching another
 * worker while one is running, and the worker clears it and stops the service at the end.
 */
package com.norledor.nmc.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norledor.nmc.bl.ComplaintManager;
import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.BackOfficeDBHelper;
import com.norledor.nmc.dal.DBHelper;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.entities.MultiMediaNotification;
import com.norledor.nmc.entities.RegisterComplaint;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;

import java.io.File;

//This class is to upload the data from the device to the server in background
public class DataUploadService extends Service {

	ComplaintManager complaintManager = new ComplaintManager();
	NotificationManager notificationManager = new NotificationManager();
	UserManager userManager = new UserManager();
	boolean uploading = false;

	/**
	 * Sends a global broadcast with the notification_saved flag and the message text; no package
	 * is set, so any receiver registered for this action can receive it.
	 */
	void sendDisplayMessage(String msg) {
		Intent intent = new Intent("com.norledor.nmc.smartnashik.DISPLAY_MESSAGE");
		intent.putExtra("notification_saved", true);
		intent.putExtra("msg", msg);
		getApplicationContext().sendBroadcast(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		//Checking for the internet connectivity
		if(Connectivity.isConnectingToInternet(this))
		{
			Thread thread = new Thread(){
				public void run() 
				{
					if(ValidationHelper.isNullOrBlank(Variables.DB_PATH))
					{
						Variables.DB_PATH = "/data/data/" + getPackageName() + "/databases/";
					}
					
					if(Variables.dbHelper == null)
					{
						Variables.dbHelper = new DBHelper(DataUploadService.this);
					}
					
					if(Variables.AppUserData == null)
					{
						Variables.AppUserData = userManager.GetUserInfo();
					}

					if(Variables.backOfficeDBHelper == null)
					{
						Variables.backOfficeDBHelper = new BackOfficeDBHelper(DataUploadService.this);
					}
					
					// Connectivity is checked before each complaint, so a dropped connection ends
					// the loop and the remaining complaints stay saved for the next run.
					for (RegisterComplaint registerComplaint : complaintManager.GetOfflineComplaint()) 
					{
						//Stop uploading once the connection is lost
						if(!Connectivity.isConnectingToInternet(DataUploadService.this))
						{
							break;
						}

						//Upload the image
						if(!ValidationHelper.isNullOrBlank(registerComplaint.Image))
						{
							// The stored Image value is a file name relative to the app image
							// folder.
							File fileToUpload = new File(Constants.AppImageFolder.getPath() + File.separator + registerComplaint.Image);
                            DataUploadServiceHelper.UploadImage(fileToUpload.getPath());
						}
						
						//Call the webservice for inserting the complaint
						String complaintId = DataUploadServiceHelper.RegisterComplaintDetails(registerComplaint);
							
						// A returned id of "0" leaves the complaint saved for a later run; any
						// other value is treated as the new complaint number.
						if(!complaintId.equalsIgnoreCase("0"))
						{
							complaintManager.DeleteSavedComplaintId(registerComplaint.Id);
							
							//Save the new complaint Id to the notifications table
							MultiMediaNotification notification = new MultiMediaNotification();
							notification.Message = String.format(getString(R.string.alert_complaint_registered), complaintId);
							notification.ComplaintNo = complaintId;
							notification.Link = "";
							notification.ImageURL = "";
							notificationManager.SaveMediaNotification(notification);

							sendDisplayMessage(notification.Message);
						}
					}
					uploading = false;
					DataUploadService.this.stopSelf();
				}
			};


			// A Thread object is built on every start, but it only runs when no worker is active.
			if(!uploading) {
				thread.start();
				uploading = true;
			}

		}
		return START_STICKY;
	}

	public class ServiceBinder extends Binder
	{
		
	}
}
