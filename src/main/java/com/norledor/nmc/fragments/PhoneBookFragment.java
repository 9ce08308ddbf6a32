/*
 * Builds its view only once. It loads the categories into shared state, binds a two-span grid
 * RecyclerView to PhoneBookCategoryRecycleViewAdapter, and shows the empty message by list size.
 * onResume records index 9 and sets the back icon.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norledor.nmc.adapter.PhoneBookCategoryRecycleViewAdapter;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.PhoneBookHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

/**
 * Shows the phone book categories in a two-column grid, or a message when there are none. A tap on
 * a category opens its contacts (index 29).
 */
public class PhoneBookFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per fragment instance; coming back from a category reuses the view.
        if (rootView == null) {
            // The FAQ grid's layout serves this grid of tiles too.
            rootView = inflater.inflate(R.layout.fragment_faq, container, false);

            // The category adapter and the contact list read the categories from here.
            Variables.lstPhoneBook = PhoneBookHelper.GetPhoneBookData();

            // The ids come from the FAQ layout being reused.
            RecyclerView phoneBookRecyclerView = rootView.findViewById(R.id.faqRecyclerView);
            phoneBookRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // Created after lstPhoneBook is filled, since the adapter is given only the activity.
            phoneBookRecyclerView.setAdapter(new PhoneBookCategoryRecycleViewAdapter(getActivity()));
            // An empty list shows the message over an empty grid; any entry hides it.
            rootView.findViewById(R.id.noItemTextView)
                    .setVisibility(Variables.lstPhoneBook.size() > 0 ? View.GONE : View.VISIBLE);
        } else if (container != null) {
            // The cached view is detached from container before reuse, because a view that still
            // has a parent cannot be added again.
            container.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records 9 each time this screen comes to the front.
        Variables.SelectedFragmentIndex = 9;
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
