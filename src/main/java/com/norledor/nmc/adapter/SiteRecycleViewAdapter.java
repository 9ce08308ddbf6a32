/*
 * Lists site names from the shared Variables.lstSites and, on tap, downloads that site's details
 * before switching screens. A click shows the shared Variables.ProgressDialog and fetches the
 * details on a new thread through DataDownloadServiceHelper.GetSiteDetails. It then returns to the
 * UI thread to store the result in Variables.siteDetails and ask the hosting WelcomeViewActivity
 * for view 36. A null result is treated as a network or server error and shown as a toast.
 */
package com.norledor.nmc.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.entities.SiteDetails;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

/**
 * RecyclerView adapter listing the sites from Variables.lstSites.
 */

public class SiteRecycleViewAdapter extends RecyclerView.Adapter<SiteViewHolder> {

    /**
     * Only its current activity is used, looked up after the download because the fragment may
     * have been detached in the meantime.
     */
    Fragment fragment;

    public SiteRecycleViewAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list live, so changes to Variables.lstSites appear only after the owner
        // calls a notify method.
        return Variables.lstSites.size();
    }

    @Override
    public void onBindViewHolder(SiteViewHolder holder, int position) {
        holder.siteNameTextView.setText(Variables.lstSites.get(position).SiteName);

        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shadows the bind-time position with the one in the tag, so a recycled row
                // reports its current item.
                final int position = Integer.parseInt(String.valueOf(v.getTag()));
                Variables.ProgressDialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        // Downloading Site Details
                        final SiteDetails details = DataDownloadServiceHelper.GetSiteDetails(Variables.lstSites.get(position).SiteID);
                        final Activity activity = fragment.getActivity();
                        // getActivity returns null once the fragment is detached; the dialog is
                        // then closed and the downloaded details are dropped.
                        if (activity == null) {
                            Variables.ProgressDialog.dismiss();
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checking network or Server error, if details not null
                                if (details != null) {
                                    Variables.siteDetails = details;
                                    Variables.ProgressDialog.dismiss();
                                    if (activity instanceof WelcomeViewActivity) {
                                        ((WelcomeViewActivity) activity).displayView(36, true);
                                    }
                                } else {
                                    Variables.ProgressDialog.dismiss();
                                    Toast.makeText(activity, R.string.error_site_detail, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }

    @Override
    public SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.site_item_card_view, parent, false);
        return new SiteViewHolder(view);
    }
}
