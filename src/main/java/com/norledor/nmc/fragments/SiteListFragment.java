/*
 * Lists the sites held in the shared Variables.lstSites in a vertical RecyclerView, or shows a
 * no-sites message when that list is null or empty. The view is inflated afresh on each
 * onCreateView. onResume records the screen index and sets the back icon when the host is a
 * WelcomeViewActivity.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norledor.nmc.adapter.SiteRecycleViewAdapter;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class SiteListFragment extends Fragment {
    //UI control objects
    RecyclerView siteRecyclerView;
    /**
     * Built from this fragment rather than from the list itself.
     */
    SiteRecycleViewAdapter siteAdapter;
    RecyclerView.LayoutManager siteLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_list, container, false);

        siteRecyclerView = view.findViewById(R.id.siteRecyclerView);

        TextView noSitesTextView = view.findViewById(R.id.noSitesTextView);

        // The list is checked only when the view is created, and the two views are toggled so that
        // just one of list and message is visible.
        if (Variables.lstSites != null && Variables.lstSites.size() > 0) {
            // Lets RecyclerView skip re-measuring itself when items change, since its size comes
            // from the layout and not from its content.
            siteRecyclerView.setHasFixedSize(true);

            siteLayoutManager = new LinearLayoutManager(getActivity());
            siteRecyclerView.setLayoutManager(siteLayoutManager);

            siteAdapter = new SiteRecycleViewAdapter(SiteListFragment.this);
            siteRecyclerView.setAdapter(siteAdapter);

            noSitesTextView.setVisibility(View.GONE);
            siteRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noSitesTextView.setVisibility(View.VISIBLE);
            siteRecyclerView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores this screen's index in shared state whenever the screen resumes, before the back
        // icon is set.
        Variables.SelectedFragmentIndex = 35;

        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
