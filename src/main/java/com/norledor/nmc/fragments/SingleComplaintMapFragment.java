/*
 * Shows one complaint's location on a Google map inside a child map fragment. onCreateView
 * inflates the layout once, finds the child SupportMapFragment and requests the map
 * asynchronously. onMapReady then reads the complaint from the shared Variables.complaintResponse
 * and either places a marker coloured by status and zooms to it, or centres on fixed coordinates.
 * The complaint must be stored in Variables before the map becomes ready, because nothing here
 * reads it again later.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;

public class SingleComplaintMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Child map fragment found in the inflated layout. If the lookup or cast fails, the exception
     * is logged and no map callback arrives.
     */
    SupportMapFragment mapFragment;
    GoogleMap map;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view re-creation, so the layout is inflated and the map
        // requested only the first time; later calls reuse the same view and marker.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pest_control_map_view, container, false);

            try {
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            } catch (Exception e) {
                AppLogging.Log(getActivity(), e);
            }
        } else {
            // A reused root may still be a child of the container, and a view cannot have two
            // parents, so it is detached here to let the framework attach it again.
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
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Both coordinates must be non-zero for the complaint position to be used. For example,
        // latitude 19.9 with longitude 0.0 falls through to the fixed fallback position.
        if (Variables.complaintResponse != null &&
                Variables.complaintResponse.Latitude != 0.000000 &&
                Variables.complaintResponse.Longitude != 0.000000) {

            // Status is compared case-insensitively: open is green, reopen orange, pending yellow
            // and close red. Any other status adds no marker, but the camera still moves to the
            // complaint below.
            if (Variables.complaintResponse.Status.equalsIgnoreCase("open")) {
                map.addMarker(new MarkerOptions().position(new LatLng(Variables.complaintResponse.Latitude, Variables.complaintResponse.Longitude)).title(Variables.complaintResponse.ComplaintTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_green)));
            } else if (Variables.complaintResponse.Status.equalsIgnoreCase("reopen")) {
                map.addMarker(new MarkerOptions().position(new LatLng(Variables.complaintResponse.Latitude, Variables.complaintResponse.Longitude)).title(Variables.complaintResponse.ComplaintTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_orange)));
            } else if (Variables.complaintResponse.Status.equalsIgnoreCase("pending")) {
                map.addMarker(new MarkerOptions().position(new LatLng(Variables.complaintResponse.Latitude, Variables.complaintResponse.Longitude)).title(Variables.complaintResponse.ComplaintTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_yellow)));
            } else if (Variables.complaintResponse.Status.equalsIgnoreCase("close")) {
                map.addMarker(new MarkerOptions().position(new LatLng(Variables.complaintResponse.Latitude, Variables.complaintResponse.Longitude)).title(Variables.complaintResponse.ComplaintTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_red)));
            }

            // moveCamera centres on the point at once, and animateCamera then zooms to level 13.
            // If the animation throws, the exception is only printed and the centred camera stays.
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Variables.complaintResponse.Latitude, Variables.complaintResponse.Longitude)));

            try {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(Variables.complaintResponse.Latitude, Variables.complaintResponse.Longitude)).zoom(13.0f).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a usable complaint position, the map is centred and zoomed on fixed
            // coordinates and shows no marker.
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(20.00160789489746, 73.78055572509766)));

            try {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(20.00160789489746, 73.78055572509766)).zoom(13.0f).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
