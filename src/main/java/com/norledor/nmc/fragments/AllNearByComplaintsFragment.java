/*
 * Shows nearby complaints as an endless list plus a child ComplaintMapFragment, and each fetched
 * page is added to both. onCreateView hooks this fragment to the LazyLoadingListView as its
 * EndlessListener with an empty adapter, then calls loadComplaints for page 1 under the shared
 * progress dialog. When the list asks for more, loadData advances the static pageNumber and
 * fetches that page with a smaller progress bar. Both fetches run DataDownloadServiceHelper on a
 * background thread and hand the results to the UI thread, where the adapter, the map and the list
 * are updated.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norledor.nmc.adapter.AllNearByComplaintListAdapter;
import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.entities.Complaint;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.widgets.LazyLoadingListView;

import java.util.ArrayList;
import java.util.List;

public class AllNearByComplaintsFragment extends Fragment implements LazyLoadingListView.EndlessListener {

    TextView noComplaintTextView;
    AllNearByComplaintListAdapter complaintAdapter;
    /**
     * The last page asked for; static, so it is shared by all instances of this fragment. Each
     * first load starts it again at 1.
     */
    static int pageNumber = 1;

    ProgressBar progressBar;
    LazyLoadingListView listView;
    /** The map above the list, showing the same complaints. */
    ComplaintMapFragment complaintMapFragment;
    UserManager userManager = new UserManager();

    /**
     * Resetting the counter means paging after a fresh first load continues from page 2.
     */
    void loadComplaints() {
        Variables.ProgressDialog.show();
        pageNumber = 1;
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The first load always requests page "1". The network call runs off the UI
                // thread, and the result is posted back to it.
                final List<Complaint> complaints = DataDownloadServiceHelper.LoadComplaintsWithPagination("1");
                // getActivity is null if the fragment was detached while the request ran. The
                // dialog is dismissed here because showComplaints, which normally dismisses it,
                // will not run.
                Activity activity = getActivity();
                if (activity == null) {
                    Variables.ProgressDialog.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplaints(complaints);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Runs on the UI thread. A non-empty page is appended to the adapter and the map, and
     * listView.addNewData is called afterwards. A null or empty first page shows the no-complaints
     * text and hides the list.
     */
    void showComplaints(List<Complaint> complaints) {
        if (complaints != null && complaints.size() > 0) {
            complaintAdapter.addAll(complaints);
            complaintAdapter.notifyDataSetChanged();
            complaintMapFragment.addComplaints(complaints);
            listView.addNewData();
            if (complaintAdapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                noComplaintTextView.setVisibility(View.GONE);
            } else {
                noComplaintTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else {
            noComplaintTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // Reached on every branch, so the dialog opened by loadComplaints is always closed here.
        Variables.ProgressDialog.dismiss();
    }

    @Override
    public void loadData() {
        WelcomeViewActivity.smoothProgressBar.setVisibility(View.VISIBLE);
        // Incremented before the request, so the first call after loadComplaints asks for "2" and
        // the next for "3". A null or empty page adds nothing, but the counter stays advanced.
        pageNumber++;
        progressBar.setVisibility(View.VISIBLE);

        Thread thread = new Thread() {
            @Override
            public void run() {
                final List<Complaint> complaints = DataDownloadServiceHelper.LoadComplaintsWithPagination(String.valueOf(pageNumber));
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (complaints != null && complaints.size() > 0) {
                            complaintAdapter.addAll(complaints);
                            complaintAdapter.notifyDataSetChanged();
                            complaintMapFragment.addComplaints(complaints);
                            listView.addNewData();
                        }

                        // Both progress indicators are hidden whether or not the page had data.
                        progressBar.setVisibility(View.GONE);
                        WelcomeViewActivity.smoothProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_nearby_complaints, container, false);

        progressBar = rootView.findViewById(com.belretia.library.R.id.progress);
        listView = rootView.findViewById(R.id.lazyLoadingListView);
        // The map is nested in this fragment's layout, so it is found through the child fragment
        // manager.
        complaintMapFragment = (ComplaintMapFragment) getChildFragmentManager().findFragmentById(R.id.complaintMapFragment);

        listView.setListener(this);
        complaintAdapter = new AllNearByComplaintListAdapter(this, new ArrayList<Complaint>());
        listView.setAdapter(complaintAdapter);

        noComplaintTextView = rootView.findViewById(R.id.noComplaintTextView);

        // Every onCreateView starts a new first load into the new, empty adapter.
        loadComplaints();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
