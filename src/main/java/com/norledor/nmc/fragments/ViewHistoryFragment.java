/*
 * Shows the history of the site in Variables.siteDetails, filtered by a project status chosen from
 * a spinner or from a tagged view. Spinner entries are built from Variables.lstProjectStatus in
 * list order, so loadSiteHistory uses a spinner position or a tag value directly as an index into
 * that list. That method fetches the history on a worker thread, stores it and its image URLs in
 * shared fields, and fills a three-column grid on the UI thread while the shared progress dialog
 * is open. The root view is built once and reused when the view is created again.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norledor.nmc.adapter.SiteHistoryRecycleViewAdapter;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.entities.ProjectStatus;
import com.norledor.nmc.entities.SiteHistory;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewHistoryFragment extends Fragment {
    List<String> statusNames = new ArrayList<>();
    RecyclerView siteHistoryRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    SiteHistoryRecycleViewAdapter siteHistoryAdapter;
    TextView noHistoryTextView;
    View rootView;
    Spinner projectStatusSpinner;

    /**
     * The spinner also reports its first selection after the adapter is set, so the first status's
     * history loads without user action.
     */
    AdapterView.OnItemSelectedListener statusSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            loadSiteHistory(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must hold a decimal number that is a valid position in lstProjectStatus;
            // otherwise parseInt or get() throws on the UI thread.
            int tag = Integer.parseInt(String.valueOf(v.getTag()));
            loadSiteHistory(tag);
        }
    };

    void loadSiteHistory(int position) {
        // Read on the calling thread before the worker starts, so a bad position throws here,
        // before the progress dialog is shown.
        final String projectStatusId = String.valueOf(Variables.lstProjectStatus.get(position).ID);
        Variables.ProgressDialog.show();
        Thread t = new Thread() {
            @Override
            public void run() {
                final List<SiteHistory> histories = DataDownloadServiceHelper.GetSiteHistory(Variables.siteDetails.SiteID, projectStatusId);
                if (histories != null && histories.size() > 0) {
                    // The image list is rebuilt only when the fetch returned rows; on a null or
                    // empty result the previous list is kept. Only entries with MediaType 1
                    // contribute their MediaURL.
                    Variables.lstSiteHistoryImages = new ArrayList<>();
                    for (SiteHistory history : histories) {
                        if (history.MediaType == 1) {
                            Variables.lstSiteHistoryImages.add(history.MediaURL);
                        }
                    }
                }

                // If the fragment was detached while fetching, no UI update is posted and the
                // dialog is closed from this thread.
                Activity activity = getActivity();
                if (activity == null) {
                    Variables.ProgressDialog.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (histories != null && histories.size() > 0) {
                            siteHistoryAdapter.addNewItems(histories);
                            // The shared history list is replaced only on a non-empty result, on
                            // the UI thread together with the adapter update.
                            Variables.lstSiteHistory = histories;
                            siteHistoryRecyclerView.setVisibility(View.VISIBLE);
                            noHistoryTextView.setVisibility(View.GONE);
                        } else {
                            siteHistoryRecyclerView.setVisibility(View.GONE);
                            noHistoryTextView.setVisibility(View.VISIBLE);
                        }
                        // Dismissed inside the posted step, so the dialog stays up until the grid
                        // or the empty notice is shown.
                        Variables.ProgressDialog.dismiss();
                    }
                });
            }
        };
        t.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view keeps its spinner, grid and loaded items when the view is created again;
        // statusNames is rebuilt only on the first build.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_view_history, container, false);
            statusNames.clear();
            for (ProjectStatus projectStatus : Variables.lstProjectStatus) {
                this.statusNames.add(projectStatus.Status);
            }
            projectStatusSpinner = rootView.findViewById(R.id.projectStatusSpinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item,
                    statusNames);
            projectStatusSpinner.setAdapter(adapter);
            projectStatusSpinner.setOnItemSelectedListener(statusSelectedListener);

            siteHistoryRecyclerView = rootView.findViewById(R.id.siteHistoryRecyclerView);
            siteHistoryRecyclerView.setHasFixedSize(true);

            // Assign a layout manager to handle the positioning of the UI elements.
            layoutManager = new GridLayoutManager(getActivity(), 3);
            siteHistoryRecyclerView.setLayoutManager(layoutManager);

            // Create an adapter to manage data provided to RecyclerView.
            siteHistoryAdapter = new SiteHistoryRecycleViewAdapter(getActivity(), new ArrayList<SiteHistory>());
            siteHistoryRecyclerView.setAdapter(siteHistoryAdapter);
            noHistoryTextView = rootView.findViewById(R.id.noHistoryTextView);
        } else if (container != null) {
            // A reused view may still be a child of this container, and a view can have only one
            // parent, so it is removed before being returned.
            container.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Variables.SelectedFragmentIndex = 37;

        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
