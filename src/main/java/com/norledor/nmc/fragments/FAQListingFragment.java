/*
 * Lists the FAQs for the department in Variables.SelectedFAQDepartment, fetched through FAQManager
 * each time the view is created, or shows an empty message when there are none. The list goes into
 * the static lstFAQs, while the adapter receives this fragment rather than the list.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norledor.nmc.adapter.FAQListAdapter;
import com.norledor.nmc.bl.FAQManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.FAQ;
import com.norledor.nmc.smartnashik.R;

import java.util.List;

public class FAQListingFragment extends Fragment
{

    FAQManager faqManager = new FAQManager();

    /**
     * Static, so the most recently loaded list is shared across instances and replaced on each
     * onCreateView.
     */
    public static List<FAQ> lstFAQs;

    TextView noFaqTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_faq_listing, container, false);

        lstFAQs = faqManager.GetFAQsByDepartmentId(Variables.SelectedFAQDepartment);

        noFaqTextView = rootView.findViewById(R.id.nofaqTextView);

        ListView faqListView = rootView.findViewById(R.id.faqListView);

        // Exactly one of the list and the empty message is visible.
        if (lstFAQs.size() > 0)
        {
            faqListView.setAdapter(new FAQListAdapter(this));
            noFaqTextView.setVisibility(View.GONE);
            faqListView.setVisibility(View.VISIBLE);
        }
        else
        {
            noFaqTextView.setVisibility(View.VISIBLE);
            faqListView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Variables.SelectedFragmentIndex = 16;
    }
}
