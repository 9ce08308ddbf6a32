/*
 * Lists the building plans held in Variables.lstBuildingPlans in a vertical RecyclerView, or shows
 * a no-plans message when that list is null or empty. The adapter receives only the fragment, and
 * the list is checked once, when the view is created.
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

import com.norledor.nmc.adapter.BuildingPlanRecycleViewAdapter;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class BuildingPlanListFragment extends Fragment {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    BuildingPlanRecycleViewAdapter planAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_building_plan_list, container, false);

        recyclerView = view.findViewById(R.id.planRecyclerView);
        TextView noPlansView = view.findViewById(R.id.noBuildingPlansTextView);

        // A null list and an empty one both take the no-plans branch.
        if (Variables.lstBuildingPlans != null && Variables.lstBuildingPlans.size() > 0) {

            // Tells the RecyclerView its own size does not depend on the adapter's contents.
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            // Gets no list argument; the only data check in this class is the one above.
            planAdapter = new BuildingPlanRecycleViewAdapter(this);
            recyclerView.setAdapter(planAdapter);

            noPlansView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            /* If doesn't contain any data */
            noPlansView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Written on each resume, so the shared index follows this screen whenever it returns to
        // the front.
        Variables.SelectedFragmentIndex = 39;

        // Other host activities get no back icon.
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
