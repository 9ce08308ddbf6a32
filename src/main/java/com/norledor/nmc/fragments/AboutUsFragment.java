/*
 * Shows a static about screen whose logo, when tapped, asks the hosting WelcomeViewActivity to
 * switch views if the device is online, or opens a DetailDialog if it is not. Each resume records
 * this screen's index in the shared Variables.SelectedFragmentIndex and asks the host to show its
 * back icon.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.DetailDialog;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        ImageView companyLogoImageView = rootView.findViewById(R.id.companyLogoImageView);
        companyLogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, so a connection gained or lost while the
                // screen is open is taken into account.
                if (Connectivity.isConnectingToInternet(getActivity())) {
                    // The instanceof test guards the cast; under any other host activity, an
                    // online tap does nothing.
                    if (getActivity() instanceof WelcomeViewActivity) {
                        ((WelcomeViewActivity) getActivity()).displayView(32, true);
                    }
                } else {
                    DetailDialog detailDialog = new DetailDialog(getActivity());
                    detailDialog.show();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the index is restored every time this screen returns to the
        // foreground.
        Variables.SelectedFragmentIndex = 31;
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
