/*
 * onCreateView builds the view once and asks the child map fragment for its GoogleMap. onMapReady
 * sets the map up, shows the progress dialog and starts a single-thread executor that queues a
 * Volley POST every tick. Each answer goes to showEmployees, which redraws everything on the first
 * good answer and afterwards only adds or animates the markers in allEmployeesOnMap. onStop shuts
 * the executor down; onResume then restarts it with a fresh first load.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.Employee;
import com.norledor.nmc.entities.PestControlService;
import com.norledor.nmc.entities.PestcontrolData;
import com.norledor.nmc.mapanimation.LatLngInterpolator;
import com.norledor.nmc.mapanimation.MarkerAnimation;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Map of the pest-control workers near the user's registered location. While it is shown it asks
 * the server every 20 s, marks the registered location and moves each worker's marker along.
 * Shown as index 41 of the main screen and by AllPestControlNearRegisterLocActivity.
 */
public class PestControlMapViewFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Kept across re-creations of the view, so the map and its markers survive when the user comes
     * back.
     */
    View rootView;
    GoogleMap map;
    /**
     * Shown by onMapReady and dismissed by every answer or error.
     */
    CircularProgressDialog progressDialog;
    /**
     * Null until the map is ready; onResume uses isShutdown to tell a stopped poll from one never
     * started.
     */
    ScheduledExecutorService pollingExecutor;
    /**
     * Stays true until an answer with at least one worker has been drawn.
     */
    boolean isFirstLoad = true;
    /**
     * Two workers with the same name share one key, so only the last one listed is moved on later
     * answers.
     */
    Map<String, Marker> allEmployeesOnMap = new HashMap<String, Marker>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the cached view is returned again it is first removed from container, since a view
        // that still has a parent cannot be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pest_control_map_view, container, false);
            progressDialog = new CircularProgressDialog(getActivity());
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        } else if (container != null) {
            container.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Rotation is off and zoom is capped at 18; the first load zooms the camera to 17.
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.setMaxZoomPreference(18);
        // Shown until the first answer.
        progressDialog.show();
        startPolling();
    }

    /**
     * Polls now and every 20 s; the first good answer redraws the map.
     */
    void startPolling() {
        // Reset so that a restart redraws the map from scratch rather than moving markers from an
        // earlier run.
        isFirstLoad = true;
        allEmployeesOnMap.clear();
        // A new executor is built on every start because a shut-down executor cannot run tasks
        // again.
        pollingExecutor = Executors.newSingleThreadScheduledExecutor();
        // The first run has no delay and later runs follow every 20 s. Each run only builds and
        // queues a request, and Volley delivers the listeners on the main thread.
        pollingExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                requestEmployees();
            }
        }, 0, 20, TimeUnit.SECONDS);
    }

    void requestEmployees() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://" + Constants.PEST_CONTROL_HOST + "/~pestctrl/location_service/get_pestcontrol_employees",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing on every answer and every error means the dialog from
                        // onMapReady goes away even when the first poll fails.
                        progressDialog.dismiss();
                        showEmployees(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and the next tick simply tries again.
                progressDialog.dismiss();
                AppLogging.Log(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the form field mobile_number.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_number", Variables.AppUserData.ContactNumber);
                return params;
            }
        };
        // Each try may take up to 50000 ms, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * The first answer with workers draws the registered location and one marker per worker, keyed
     * by name; later answers move those markers and add one for a worker not shown before.
     */
    void showEmployees(String response) {
        try {
            PestControlService service = new Gson().fromJson(response, PestControlService.class);
            // A non-200 status, no data, or an empty worker list leaves the map as it is and keeps
            // isFirstLoad true.
            if (service.status.code != 200 || service.data == null || service.data.employees.size() == 0) {
                return;
            }
            PestcontrolData data = service.data;
            if (isFirstLoad) {
                // Removes every marker, including any left from a stopped run; startPolling has
                // already emptied allEmployeesOnMap to match.
                map.clear();
                LatLng registered = new LatLng(Double.valueOf(data.citizen.latitude), Double.valueOf(data.citizen.longitude));
                map.addMarker(new MarkerOptions().position(registered).title(getString(R.string.view_registered))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.add_marker)));
                // Centres the camera at once, then animates in to zoom 17 on the same point.
                map.moveCamera(CameraUpdateFactory.newLatLng(registered));
                map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(registered).zoom(17).build()));
            }
            for (Employee employee : data.employees) {
                // Coordinates are parsed from strings, for example "19.5" to 19.5. A value that is
                // not a number throws and ends in the catch below.
                LatLng position = new LatLng(Double.valueOf(employee.latitude), Double.valueOf(employee.longitude));
                // Adds a marker on the first load or for a name not seen before. A worker missing
                // from a later answer keeps its last marker.
                if (isFirstLoad || !allEmployeesOnMap.containsKey(employee.name)) {
                    allEmployeesOnMap.put(employee.name, map.addMarker(new MarkerOptions().position(position)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pest_employee)).title(employee.name)));
                } else {
                    Marker marker = allEmployeesOnMap.get(employee.name);
                    // LatLng equality compares the coordinates exactly, so any change at all
                    // starts the 3000 ms animation.
                    if (!marker.getPosition().equals(position)) {
                        MarkerAnimation.animateMarkerToICS(marker, position, new LatLngInterpolator.Linear());
                    }
                }
            }
            // Set only after the whole list has been drawn without an exception.
            isFirstLoad = false;
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling stopped with the screen starts again with a full redraw.
        if (pollingExecutor != null && pollingExecutor.isShutdown()) {
            startPolling();
        }
        if (getActivity() instanceof WelcomeViewActivity) {
            // The index and the back icon are set only inside WelcomeViewActivity; inside
            // AllPestControlNearRegisterLocActivity neither is set.
            Variables.SelectedFragmentIndex = 41;
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }

    @Override
    public void onStop() {
        if (pollingExecutor != null) {
            // Stops future ticks; requests already queued in Volley are not cancelled here.
            pollingExecutor.shutdownNow();
        }
        super.onStop();
    }
}
