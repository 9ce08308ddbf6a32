/*
 * Lists departments from CorporationManager.GetDepartmentData in a two-column RecyclerView grid,
 * or shows a no-department message when the list is empty. The view is built once and cached in
 * rootView. Later onCreateView calls detach and return it, so the list is not reloaded. onResume
 * records this screen's index and, under WelcomeViewActivity, calls setBackIcon.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norledor.nmc.adapter.FAQRecycleViewAdapter;
import com.norledor.nmc.bl.CorporationManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Department;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.List;

public class FAQFragment extends Fragment
{
    CorporationManager corporationManager = new CorporationManager();

    List<Department> departments;

    RecyclerView faqRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    FAQRecycleViewAdapter faqAdapter;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_faq, container, false);

            departments = corporationManager.GetDepartmentData();
            TextView noItemTextView = rootView.findViewById(R.id.noItemTextView);

            faqRecyclerView = rootView.findViewById(R.id.faqRecyclerView);
            // Tells RecyclerView that adapter changes don't alter its own size, so it can skip
            // remeasuring itself.
            faqRecyclerView.setHasFixedSize(true);
            layoutManager = new GridLayoutManager(getActivity(), 2);
            faqRecyclerView.setLayoutManager(layoutManager);

            // Exactly one of the grid and the empty message is visible.
            if (departments.size() > 0)
            {
                faqAdapter = new FAQRecycleViewAdapter(getActivity(), departments);
                faqRecyclerView.setAdapter(faqAdapter);
                noItemTextView.setVisibility(View.GONE);
                faqRecyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                noItemTextView.setText(R.string.no_department);
                noItemTextView.setVisibility(View.VISIBLE);
                faqRecyclerView.setVisibility(View.GONE);
            }
        }
        else
        {
            // container may be null when onCreateView is called, so it is checked before the
            // cached view is detached.
            if (container != null)
            {
                container.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Variables.SelectedFragmentIndex = 2;

        if (getActivity() instanceof WelcomeViewActivity)
        {
            WelcomeViewActivity mainActivity = (WelcomeViewActivity) getActivity();
            mainActivity.setBackIcon();
        }
    }
}
