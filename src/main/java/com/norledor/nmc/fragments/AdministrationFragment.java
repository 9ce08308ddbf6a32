/*
 * Lists administration contacts in a PinnedHeaderListView, loading them through
 * CorporationManager.GetAdministrationData into the shared Variables.lstAdministration. The
 * inflated view is cached in a field, so later onCreateView calls reuse it without inflating or
 * loading again. When the data is null or empty, a no-contacts message is shown in place of the
 * list. Each resume records the screen index and asks the host for its back icon.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norledor.nmc.adapter.AdministrationPinnedHeaderListAdapter;
import com.norledor.nmc.bl.CorporationManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class AdministrationFragment extends Fragment {

    PinnedHeaderListView administrationListView;
    View cachedView;
    CorporationManager corporationManager = new CorporationManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first onCreateView on this instance inflates the layout and fetches the data.
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.fragment_administration, container, false);

            Variables.lstAdministration = corporationManager.GetAdministrationData();
            administrationListView = cachedView.findViewById(R.id.administrationPinnedListView);

            // A null list and an empty list both take the else branch.
            if (Variables.lstAdministration != null && Variables.lstAdministration.size() > 0) {
                administrationListView.setVisibility(View.VISIBLE);
                TextView noAdminContactsTextView = cachedView.findViewById(R.id.noAdminContactsTextView);
                noAdminContactsTextView.setVisibility(View.GONE);

                // The adapter is given the fragment itself, not the list.
                administrationListView.setAdapter(new AdministrationPinnedHeaderListAdapter(this));
            } else {
                administrationListView.setVisibility(View.GONE);

                TextView noAdminContactsTextView = cachedView.findViewById(R.id.noAdminContactsTextView);
                noAdminContactsTextView.setVisibility(View.VISIBLE);
            }
        } else {
            // Detach the cached view from its previous parent before reusing it
            if (container != null)
                container.removeView(cachedView);
        }

        return cachedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, so the index is correct after returning from another screen.
        Variables.SelectedFragmentIndex = 8;
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
