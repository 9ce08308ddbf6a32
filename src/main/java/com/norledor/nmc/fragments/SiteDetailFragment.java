/*
 * Shows one site read from the shared Variables.siteDetails: text fields, with the description
 * rendered from HTML, an embedded map marking the site, and two buttons that open a history screen
 * through the hosting WelcomeViewActivity. onCreateView fills the view once and requests the map;
 * onMapReady later shows or hides the map from the stored coordinates. onResume records the screen
 * index, sets the back icon and dismisses the shared progress dialog. Variables.siteDetails must
 * be set before the view is first created.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class SiteDetailFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {
    SupportMapFragment mapFragment;
    GoogleMap map;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and filled only on the first call and reused afterwards. Later changes
        // to Variables.siteDetails are therefore not shown by this instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_site_detail, container, false);

            try {
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            } catch (Exception e) {
                AppLogging.Log(getActivity(), e);
            }

            ((TextView) rootView.findViewById(R.id.siteIdTextView)).setText(Variables.siteDetails.SiteID);
            ((TextView) rootView.findViewById(R.id.siteNameTextView)).setText(Variables.siteDetails.SiteName);
            ((TextView) rootView.findViewById(R.id.descriptionTextView)).setText(Html.fromHtml(Variables.siteDetails.Description));

            // The department name can arrive as the literal text null, in any letter case; that
            // value is shown as a dash.
            if (Variables.siteDetails.DepartmentName.equalsIgnoreCase("null")) {
                ((TextView) rootView.findViewById(R.id.departmentTextView)).setText("-");
            } else {
                ((TextView) rootView.findViewById(R.id.departmentTextView)).setText(Variables.siteDetails.DepartmentName);
            }

            ((TextView) rootView.findViewById(R.id.divisionTextView)).setText(Variables.siteDetails.DivisionName);
            ((TextView) rootView.findViewById(R.id.wardTextView)).setText(Variables.siteDetails.Ward);
            ((TextView) rootView.findViewById(R.id.agencyNameTextView)).setText(Variables.siteDetails.AgencyName);
            ((TextView) rootView.findViewById(R.id.estimatedAmountTextView)).setText(Variables.siteDetails.EstimatedAmount);
            ((TextView) rootView.findViewById(R.id.tenderedCostTextView)).setText(Variables.siteDetails.TenderedCost);

            // Both buttons share onClick below, which handles them identically.
            rootView.findViewById(R.id.viewHistoryButton).setOnClickListener(this);
            rootView.findViewById(R.id.viewHistoryFloatButton).setOnClickListener(this);
        } else {
            // Detaches the reused root from the container so it can be attached again; this is
            // skipped when no container is given.
            if (container != null)
                container.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen's index in shared state each time the screen comes to the front.
        Variables.SelectedFragmentIndex = 36;

        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }

        // Closes the shared progress dialog if it is still showing when this screen resumes.
        if (Variables.ProgressDialog != null && Variables.ProgressDialog.isShowing()) {
            Variables.ProgressDialog.dismiss();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * mapFragment is non-null here, because it is the fragment that issued the getMapAsync
     * request.
     */
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        double latitude = Variables.siteDetails.Latitude;
        double longitude = Variables.siteDetails.Longitude;

        // The map shows only when both coordinates are strictly positive. For example, latitude
        // 20.0 with longitude -1.5, or either value 0, hides the whole map view.
        if (latitude > 0 && longitude > 0) {
            mapFragment.getView().setVisibility(View.VISIBLE);
            map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));

            // Centres at once, then animates to zoom 13. If the animation throws, the exception is
            // printed and the centred camera stays.
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            try {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(13.0f).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mapFragment.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Connectivity is checked before the clicked view is examined, so without a connection
        // either button only shows the no-internet toast.
        if (Connectivity.isConnectingToInternet(getActivity())) {
            switch (view.getId()) {
                // If the view history float button is clicked
                case R.id.viewHistoryFloatButton: {
                    // Navigation needs a WelcomeViewActivity host; with any other host the click
                    // does nothing.
                    if (!(getActivity() instanceof WelcomeViewActivity)) return;
                    // Get the welcome view activity instance
                    WelcomeViewActivity welcomeViewActivity = (WelcomeViewActivity) getActivity();
                    // Display the history view
                    welcomeViewActivity.displayView(37, true);
                }
                break;
                // If the view history button is clicked
                case R.id.viewHistoryButton: {
                    // Same as the float button case, so either button leads to the same screen.
                    if (!(getActivity() instanceof WelcomeViewActivity)) return;
                    // Get the welcome view activity instance
                    WelcomeViewActivity welcomeViewActivity = (WelcomeViewActivity) getActivity();
                    // Display the history view
                    welcomeViewActivity.displayView(37, true);
                }
                break;
                default:
                    break;
            }
        } else
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
    }
}
