/*
 * Runs the tax lookup off the UI thread. It reads the global tax type, fetches property or water
 * tax details for indexNumber into the matching shared field, then posts a UI step that either
 * opens the detail view or shows a not-found toast. The caller must set fragment and indexNumber
 * before start(). It must also have shown Variables.ProgressDialog, since every path through run()
 * ends by dismissing it.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.widget.Toast;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

class TaxDetailsThread extends Thread {
    TaxUtilityFragment fragment;
    String indexNumber;

    @Override
    public void run() {
        if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
            Variables.propertyTaxDetails = DataDownloadServiceHelper.GetPropertyTaxDetails(indexNumber);
            // The fetch can outlast the screen. getActivity() returns null once the fragment is
            // detached, so the result stays in the shared field but no UI step is posted.
            final Activity activity = fragment.getActivity();
            if (activity == null) {
                Variables.ProgressDialog.dismiss();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null result is treated as an unknown index number, and the toast fills the
                    // property tax caption into the validation message.
                    if (Variables.propertyTaxDetails != null) {
                        if (activity instanceof WelcomeViewActivity)
                            ((WelcomeViewActivity) activity).displayView(23, true);
                    } else {
                        Toast.makeText(activity,
                                String.format(fragment.getString(R.string.validation_msg_tax_index_number),
                                        fragment.getString(R.string.caption_property_tax)), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
            Variables.waterTaxDetails = DataDownloadServiceHelper.GetWaterTaxDetails(indexNumber);
            final Activity activity = fragment.getActivity();
            if (activity == null) {
                Variables.ProgressDialog.dismiss();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Variables.waterTaxDetails != null) {
                        if (activity instanceof WelcomeViewActivity)
                            ((WelcomeViewActivity) activity).displayView(23, true);
                    } else {
                        Toast.makeText(activity,
                                String.format(fragment.getString(R.string.validation_msg_tax_index_number),
                                        fragment.getString(R.string.caption_water_tax)), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        // This is reached once the UI step has been posted, not once it has run, so the dialog can
        // close before the detail view opens. With a tax type matching neither branch, nothing is
        // fetched and only this runs.
        Variables.ProgressDialog.dismiss();
    }
}
