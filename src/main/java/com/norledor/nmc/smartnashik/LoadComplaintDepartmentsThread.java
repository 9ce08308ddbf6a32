/*
 * Fills Variables.lstComplaintDepartments on a background thread and then opens
 * RegisterComplaintActivity on the UI thread. It takes the downloaded list, or the activity's
 * bundled asset list when the download is null or empty. The activity field must be set before
 * start().
 */
package com.norledor.nmc.smartnashik;

import android.content.Intent;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.entities.ComplaintDepartment;

import java.util.List;

class LoadComplaintDepartmentsThread extends Thread {

    TrackComplaintsActivity activity;
    @Override
    public void run() {
        try {
            List<ComplaintDepartment> lstComplaintDepartments = DataDownloadServiceHelper.LoadComplaintDepartments();

            if(lstComplaintDepartments == null || lstComplaintDepartments.size() <=0 )
            {
                // The asset fallback returns null when parsing fails, and that null is still
                // stored in Variables below.
                lstComplaintDepartments = activity.loadComplaintDepartments();
            }
            Variables.lstComplaintDepartments = lstComplaintDepartments;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent regIntent = new Intent(activity, RegisterComplaintActivity.class);
                    activity.startActivity(regIntent);
                    activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            });
        }
        catch (Exception ex)
        {
            AppLogging.Log(activity, ex);
        }
        // Reached after the try whether or not an exception was caught, so the dialog closes on
        // both paths.
        activity.progressDialog.dismiss();
    }
}
