/*
 * Puts the device's first GPS fix and server-reported vehicle positions on a Google map. onCreate
 * checks that GPS is on, asks the user to open location settings if it is not, starts a
 * LocationFinder and requests the map. The first location fix shows a progress dialog and starts a
 * single-thread scheduler that queues fetchVehicles. Volley replies reach handleResponse, which
 * either clears and replots or animates existing markers, using two maps that link vehicle
 * numbers, markers and Vehicle objects. onStop halts polling and onResume restarts it, so the next
 * good reply replots from scratch.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.dialogs.SetLocationAlertDialog;
import com.norledor.nmc.entities.GetVehiclesService;
import com.norledor.nmc.entities.Vehicle;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.location.LocationFinder;
import com.norledor.nmc.location.onGPSLocationChangeListener;
import com.norledor.nmc.mapanimation.LatLngInterpolator;
import com.norledor.nmc.mapanimation.MarkerAnimation;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shows the user's position and the vehicles from the server, fetched again every 20 seconds. The
 * first good response draws the markers; later responses animate them, adding any new vehicle.
 */
public class AllGadisNearCurrentLocActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, onGPSLocationChangeListener {
    FloatingActionButton fabButton;
    CircularProgressDialog progressDialog;
    DrawerArrowDrawable drawerArrow;
    /**
     * Created by startLocationPolling and cleared by resetVehicleMarkers; onStop shuts it down but
     * leaves the reference set, which is how onResume knows polling had started and must be
     * restarted.
     */
    ScheduledExecutorService locationPoller;
    Marker currentMarker;
    /**
     * Set only in onMapReady, which arrives asynchronously after getMapAsync in onCreate.
     */
    private GoogleMap mMap;
    /**
     * Scratch coordinates shared by the plotting methods; currentLatitude and currentLongitude are
     * filled once, from the first location fix.
     */
    double vehicleLatitude, vehicleLongitude, currentLatitude, currentLongitude;
    SupportMapFragment mapFragment;
    SetLocationAlertDialog locationAlertDialog;
    LocationFinder locationFinder;
    Location currentLocation;
    /**
     * True until a full plot completes; handleResponse uses it to choose between clearing and
     * replotting or animating existing markers, and resetVehicleMarkers sets it back.
     */
    Boolean firstPlot = true;
    String vehicleNumber = "";
    /**
     * Guards onLocationChanged so the progress dialog and polling start only on the first fix.
     */
    Boolean locationReceived = false;
    /**
     * Vehicle number to its marker, used by updateVehicleMarkers to find the marker to move; a
     * number seen for the first time gets a new entry.
     */
    private Map<String, Marker> allVehiclesOnMap = new HashMap<>();
    /**
     * Marker to the Vehicle it shows, read by the info window adapter and click listener to find
     * the vehicle behind a tapped marker.
     */
    private Map<Marker, Vehicle> allVehicles = new HashMap<>();

    View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.homeImageView) {
                onBackPressed();
            }
        }
    };

    /**
     * Positive button of the GPS-off dialog; after the user returns from the settings screen,
     * onResume starts the location finder if GPS is now on.
     */
    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            locationAlertDialog.dismiss();
            StartLocationSettings();
        }
    };

    /**
     * Returns false both when the GPS provider is off and when querying it throws, in which case
     * the exception is logged first; only the GPS provider is checked.
     */
    public boolean CheckLocationServices() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            AppLogging.Log(this, ex);
        }
        if (!gps_enabled) {
            return false;
        }
        return true;
    }

    public void StartLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Does nothing while a scheduler exists, so repeated location fixes cannot start a second
     * polling thread; the task only queues a Volley request, so the network work and its callbacks
     * run outside this thread.
     */
    void startLocationPolling() {
        if (locationPoller == null) {
            locationPoller = Executors.newSingleThreadScheduledExecutor();
            // Fetch vehicle positions immediately and then every 20 seconds
            locationPoller.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    fetchVehicles();
                }
            }, 0, 20000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Dismisses the progress dialog and logs the message; markers stay where they are and polling
     * continues, so the next tick simply tries again.
     */
    void handleRequestError(VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AppLogging.Log(this, error.getMessage());
    }

    /**
     * Runs only on the first good reply, after handleResponse has cleared the map. For each
     * vehicle it places the user's marker and zooms the camera to level 17 on it, then adds the
     * vehicle marker and records it in both lookup maps.
     */
    void plotVehicles(GetVehiclesService vehiclesService) {
        for (Vehicle vehicle :
                vehiclesService.data.vehicles) {
            // The coordinates are parsed from the vehicle's fields; a value that is not a number
            // throws, which ends the loop and is caught in handleResponse, leaving firstPlot true
            // so the next reply clears and replots.
            vehicleLatitude = java.lang.Double.valueOf(vehicle.latitude);
            vehicleLongitude = java.lang.Double.valueOf(vehicle.longitude);
            vehicleNumber = vehicle.vehicleNumber;

            LatLng currentLatLong = new LatLng(currentLatitude, currentLongitude);
            currentMarker = mMap.addMarker(new MarkerOptions()
                    .position(currentLatLong)
                    .title(getResources().getString(R.string.view_current))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.add_marker)));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLong));
            try {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(currentLatLong).zoom(17).build();
                mMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LatLng latLong = new LatLng(java.lang.Double.valueOf(vehicleLatitude), java.lang.Double.valueOf(vehicleLongitude));
            Marker vehicleMarker = mMap.addMarker(new MarkerOptions()
                    .position(latLong)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_vehicle_marker_small)));
            allVehicles.put(vehicleMarker, vehicle);
            allVehiclesOnMap.put(vehicle.vehicleNumber, vehicleMarker);
            // The map keeps only the last adapter set; because it reads allVehicles at display
            // time, markers added later by updateVehicleMarkers get the same contents.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoContents(Marker marker) {

                    // A marker with no Vehicle, such as the user's own marker, leaves both text
                    // views at their layout defaults.
                    Vehicle vehicle = allVehicles.get(marker);
                    View v = getLayoutInflater().inflate(R.layout.custom_marker_view, null);
                    TextView vehicalNoTextView = v.findViewById(R.id.vehicalNoTextView);
                    if (vehicle != null && !vehicle.vehicleNumber.isEmpty())
                        vehicalNoTextView.setText("Vehical No: " + vehicle.vehicleNumber);
                    TextView supervisorNoTextView = v.findViewById(R.id.supervisorNoTextView);
                    if (vehicle != null && !vehicle.supervisorNumber.isEmpty())
                        supervisorNoTextView.setText("Supervisor No: " + vehicle.supervisorNumber);
                    return v;
                }

                @Override
                public View getInfoWindow(Marker marker) {
                    //return null so that the default frame will still be drawn
                    return null;
                }
            });
            // The chosen vehicle is handed over through the static Variables.vehicle before the
            // details screen opens.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Vehicle vehicle = allVehicles.get(marker);
                    if (vehicle != null) {
                        Variables.vehicle = vehicle;
                        Intent intent = new Intent(AllGadisNearCurrentLocActivity.this, ViewGarbageVehicleActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    }
                }
            });
        }
    }

    /**
     * The dialog is dismissed first so it closes even when the reply is empty or fails to parse.
     * Parse errors and other exceptions are logged and the markers are left unchanged.
     */
    void handleResponse(String resultResponse) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (!ValidationHelper.isNullOrBlank(resultResponse)) {
                Gson gson = new Gson();
                if (!resultResponse.isEmpty() && resultResponse != null) {
                    GetVehiclesService vehiclesService = gson.fromJson(resultResponse, new TypeToken<GetVehiclesService>() {
                    }.getType());
                    // Only status code 200 with a non-empty vehicle list changes the map; any
                    // other reply keeps the previous markers, and firstPlot keeps its value.
                    if (vehiclesService.status.code == 200) {
                        if (vehiclesService.data != null && vehiclesService.data.vehicles.size() > 0) {
                            if (firstPlot) {
                                // Clearing removes every marker, including ones from before a
                                // reset, so the lookup maps must be refilled by plotVehicles.
                                mMap.clear();
                                plotVehicles(vehiclesService);
                                firstPlot = false;
                            } else {
                                updateVehicleMarkers(vehiclesService);
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            AppLogging.Log(this, exception);
        }
    }

    /**
     * Moves each reported vehicle from its marker's current position to the new one. A vehicle
     * with a new number gets a marker placed directly at its end position, so start equals end and
     * it is not animated this round.
     */
    void updateVehicleMarkers(GetVehiclesService vehiclesService) {
        for (Vehicle vehicle : vehiclesService.data.vehicles) {
            Marker animatingMarker = allVehiclesOnMap.get(vehicle.vehicleNumber.toString());
            vehicleLatitude = java.lang.Double.valueOf(vehicle.latitude);
            vehicleLongitude = java.lang.Double.valueOf(vehicle.longitude);
            LatLng endPosition = new LatLng(java.lang.Double.valueOf(vehicleLatitude), java.lang.Double.valueOf(vehicleLongitude));
            // A vehicle number with no marker yet is new to this screen: its marker is added as in
            // plotVehicles.
            if (animatingMarker == null) {
                animatingMarker = mMap.addMarker(new MarkerOptions()
                        .position(endPosition)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_vehicle_marker_small)));
                allVehicles.put(animatingMarker, vehicle);
                allVehiclesOnMap.put(vehicle.vehicleNumber, animatingMarker);
            }
            LatLng startPosition = animatingMarker.getPosition();
            // Rotation and animation happen only when the position changed; for example a vehicle
            // reported again at the same coordinates keeps its marker and rotation untouched.
            if (!startPosition.equals(endPosition)) {
                // The heading is the compass bearing from old to new position in degrees, used to
                // point the marker the way the vehicle moved.
                double heading = SphericalUtil.computeHeading(startPosition, endPosition);
                animatingMarker.setRotation((float) heading);
                MarkerAnimation.animateMarkerToICS(animatingMarker, endPosition, new LatLngInterpolator.Linear());
            }
        }
    }

    /**
     * Called from onResume after the old scheduler was shut down; nulling the reference lets
     * startLocationPolling build a new one, and firstPlot makes the next good reply clear the map
     * and replot.
     */
    void resetVehicleMarkers() {
        firstPlot = true;
        allVehiclesOnMap.clear();
        locationPoller = null;
        startLocationPolling();
    }

    /**
     * The system bar colours can be set only from Lollipop on, hence the guard inside the method.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applyWindowColors() {
        // Updating color for supporting versions of device
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    /**
     * Reads drawerArrow, so onCreate must create it before calling this; the drawer, notification,
     * language and progress bar views of the shared toolbar are hidden here.
     */
    void setupViews() {
        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrow);
        homeImageView.setOnClickListener(homeClickListener);
        drawerArrow.setProgress(1f);
        ImageView drawerIcon = findViewById(R.id.drawerImageView);
        drawerIcon.setVisibility(View.GONE);
        RelativeLayout notificationLayout = findViewById(R.id.notificationLayout);
        notificationLayout.setVisibility(View.GONE);
        ImageView languageIcon = findViewById(R.id.languageImageView);
        languageIcon.setVisibility(View.GONE);
        SmoothProgressBar progress = findViewById(R.id.smoothProgressBar);
        progress.setVisibility(View.GONE);
    }

    /**
     * The null check keeps a single finder even though both onCreate and onResume call this; this
     * activity is registered as its listener before onStart so no fix is missed.
     */
    void startLocationFinder() {
        if (locationFinder == null) {
            locationFinder = new LocationFinder(this);
            locationFinder.onInit();
            locationFinder.setGPSLocationChangeListener(this);

            locationFinder.onStart();
        }
    }

    /**
     * Posts the user's contact number as the mobile_number form field. Success and failure both
     * come back through Volley's listeners to handleResponse or handleRequestError.
     */
    public void fetchVehicles() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.municipal-vehicles.example/admin/location_service/get_all_vehicles",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleRequestError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_number", Variables.AppUserData.ContactNumber);
                return params;
            }
        };

        // The 50-second timeout is longer than the 20-second poll period, so a slow request may
        // still be pending when the next one is queued.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(AllGadisNearCurrentLocActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Only the floating button is handled: it flags that the location screen was opened from here,
     * opens it and finishes this activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            Variables.fromCurrent = true;
            Intent intent = new Intent(AllGadisNearCurrentLocActivity.this, SetLocationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        applyWindowColors();
        progressDialog = new CircularProgressDialog(this);
        fabButton = findViewById(R.id.fab);
        fabButton.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        drawerArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        setupViews();
        // With GPS off, a non-cancelable dialog is shown unless one is already visible; the finder
        // is then started later, from onResume.
        if (!CheckLocationServices()) {
            if (locationAlertDialog == null || (locationAlertDialog != null && !locationAlertDialog.isShowing())) {
                locationAlertDialog = new SetLocationAlertDialog(this);
                locationAlertDialog.setTitle(getString(R.string.app_name));
                locationAlertDialog.setMessage(getString(R.string.caption_help_location));
                locationAlertDialog.setPositiveButton(getString(R.string.caption_ok), settingsClickListener);
                locationAlertDialog.setCancelable(false);
                locationAlertDialog.setCanceledOnTouchOutside(false);
                locationAlertDialog.show();
            }
        } else {
            startLocationFinder();
        }

        // retrive preference and use it
        Variables.IsRegistered = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IsRegistered", false);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_current_activity, menu);
        return true;
    }

    /**
     * Dismissing a dialog that is still showing keeps its window from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Every fix updates currentLocation, but only the first one fixes the user's plotted position
     * and starts polling; the dialog shown here closes on the first reply or error.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        if (!locationReceived) {
            progressDialog.show();
            locationReceived = true;
            startLocationPolling();
            currentLatitude = currentLocation.getLatitude();
            currentLongitude = currentLocation.getLongitude();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Rotate gestures are turned off and zoom is capped at 18, while plotVehicles animates to
        // zoom 17.
        mMap = googleMap;
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.setMaxZoomPreference(18.0f);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both handled cases fall through to the superclass call after the break.
            case android.R.id.home: {
                onBackPressed();
            }
            break;
            case R.id.view_all_registered: {
                // Opens the registered-location view of the vehicles and finishes this one, so
                // only one of the two map screens stays on the back stack.
                Intent intent = new Intent(AllGadisNearCurrentLocActivity.this, AllGadisNearRegisterLocActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationFinder != null)
            locationFinder.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag the floating button sets before it leaves for the location screen.
        Variables.fromCurrent = false;
        // Back from the location settings with GPS now on, the finder starts as in onCreate.
        if (CheckLocationServices()) {
            startLocationFinder();
        }
        // A non-null scheduler means polling ran before this pause or stop, so it is stopped and
        // restarted and the map is redrawn from the next good reply. On the first resume after
        // onCreate the scheduler is still null, since polling begins with the first fix.
        if (locationPoller != null) {
            locationPoller.shutdownNow();
            resetVehicleMarkers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (locationFinder != null)
            locationFinder.onStart();

    }

    @Override
    protected void onStop() {
        // shutdownNow stops further fetches while the screen is hidden; the reference is kept so
        // onResume can tell that polling must resume.
        if (locationPoller != null) {
            locationPoller.shutdownNow();
        }
        if (locationFinder != null)
            locationFinder.onStop();

        super.onStop();
    }

}
