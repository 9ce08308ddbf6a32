/*
 * Fetches the corporators from CorporationManager each time the view is created and shows them in
 * a vertical RecyclerView through CorporatorsRecycleViewAdapter. When the fetch returns null or an
 * empty list, the list is hidden and a "no corporators" label is shown instead.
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

import com.norledor.nmc.adapter.CorporatorsRecycleViewAdapter;
import com.norledor.nmc.bl.CorporationManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Corporator;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.List;

/**
 * Fragment to display list of corporators
 * 
 */
public class CorporatorListFragment extends Fragment {

	List<Corporator> corporators;
	RecyclerView corporatorRecyclerView;
	RecyclerView.LayoutManager layoutManager;
	CorporatorsRecycleViewAdapter corporatorsAdapter;

	CorporationManager corporationManager = new CorporationManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_corporator_list,
				container, false);

		corporators = corporationManager.GetCorporators();

		TextView noCorporatorLabel = rootView.findViewById(R.id.noCorporatorsTextView);
		corporatorRecyclerView = rootView
				.findViewById(R.id.corporatorRecyclerView);

		if (corporators != null && corporators.size() > 0) {
			// Lets RecyclerView skip resizing itself when the adapter's contents change. The
			// layout manager and adapter are set only when there is data to show.
			corporatorRecyclerView.setHasFixedSize(true);

			layoutManager = new LinearLayoutManager(getActivity());
			corporatorRecyclerView.setLayoutManager(layoutManager);

			corporatorsAdapter = new CorporatorsRecycleViewAdapter(this,
					corporators);
			corporatorRecyclerView.setAdapter(corporatorsAdapter);
			corporatorRecyclerView.setVisibility(View.VISIBLE);
			noCorporatorLabel.setVisibility(View.GONE);
		} else {
			corporatorRecyclerView.setVisibility(View.GONE);
			noCorporatorLabel.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Records this screen's index in shared state on every resume. Inside WelcomeViewActivity
		// it also switches the toolbar to the back icon.
		Variables.SelectedFragmentIndex = 28;

		if(getActivity() instanceof WelcomeViewActivity) {
			((WelcomeViewActivity)getActivity()).setBackIcon();
		}
	}
}
