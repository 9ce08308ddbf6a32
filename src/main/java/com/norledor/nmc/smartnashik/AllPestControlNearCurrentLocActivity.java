/*
 * Shows pest-control employees on a Google map around the device's position and keeps their
 * markers moving while the screen is visible. If GPS is on, a LocationFinder feeds fixes to
 * onLocationChanged. The first fix records the current coordinates and starts a 20-second polling
 * loop in which fetchEmployees posts the user's mobile number through Volley. handleResponse
 * parses the reply with Gson; the first good reply draws all markers through showEmployees, and
 * later replies move them through updateEmployeeMarkers. The marker map keyed by employee name,
 * isFirstLoad and the coordinates are shared by these methods, and onStop and onResume stop the
 * loop and restart it with fresh state.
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
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.dialogs.SetLocationAlertDialog;
import com.norledor.nmc.entities.Employee;
import com.norledor.nmc.entities.PestControlService;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.location.LocationFinder;
import com.norledor.nmc.location.onGPSLocationChangeListener;
import com.norledor.nmc.mapanimation.LatLngInterpolator;
import com.norledor.nmc.mapanimation.MarkerAnimation;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AllPestControlNearCurrentLocActivity extends AppCompatActivity implements View.OnClickListener,
        OnMapReadyCallback, onGPSLocationChangeListener {

    FloatingActionButton floatingActionButton;
    /**
     * Set only in onMapReady, so code that draws markers depends on the map callback having
     * arrived first.
     */
    private GoogleMap mMap; // Null until the map is ready.
    CircularProgressDialog progressDialog;
    DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Stays non-null after onStop's shutdownNow, which is how onResume knows to restart polling;
     * resetPolling nulls it so startLocationPolling will build a new one.
     */
    ScheduledExecutorService pollingExecutor;
    /**
     * Holds only the most recent current-location marker, because showEmployees overwrites it on
     * each pass of its loop.
     */
    Marker currentMarker;
    /**
     * The employee coordinates and name are scratch values rewritten for each employee, while
     * currentLatitude and currentLongitude come only from the first fix.
     */
    double employeeLatitude, employeeLongitude, currentLatitude, currentLongitude;
    SupportMapFragment mapFragment;
    SetLocationAlertDialog locationAlertDialog;
    LocationFinder locationFinder;
    Location currentLocation;
    /**
     * Decides whether a reply redraws the whole map or only moves existing markers; set back to
     * true by resetPolling.
     */
    Boolean isFirstLoad = true;
    String employeeName = "";
    /**
     * Latches on the first location fix so polling starts once, not on every update.
     */
    Boolean isLocationReady = false;
    /**
     * Keyed by employee name, so two employees with the same name share one entry, and the later
     * put replaces the stored marker while the earlier one stays drawn on the map.
     */
    private Map<String, Marker> allEmployeesOnMap = new HashMap<>();

    View.OnClickListener homeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.homeImageView) {
                onBackPressed();
            }
        }
    };

    /**
     * Reports true only when the GPS provider is enabled, so a device with only network location
     * counts as off; an exception from the manager is logged and also yields false.
     */
    public boolean CheckLocationServices() {
        boolean result = false;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                result = true;
            }
        } catch (Exception e) {
            AppLogging.Log(this, e);
        }

        if (!result)
            return false;
        else
            return true;
    }

    View.OnClickListener locationSettingsClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismissed before opening settings because the dialog is not cancelable and this
            // button is its only way out.
            locationAlertDialog.dismiss();
            StartLocationSettings();
        }

    };

    public void StartLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    void startLocationPolling() {
        if (pollingExecutor == null) {

            // Single thread, so fetchEmployees calls are never run in parallel on the executor
            // itself.
            pollingExecutor = Executors.newSingleThreadScheduledExecutor();
            // Runs fetchEmployees on a background thread right away and then every 20 s. Volley delivers
            // the response on the main thread, so handleResponse can touch the map.
            pollingExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    fetchEmployees();
                }
            }, 0, 20 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Dismisses the spinner so a failed first request does not leave it on screen; the loop keeps
     * running and retries on the next tick.
     */
    void handleError(VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AppLogging.Log(this, error.getMessage());
    }

    /**
     * For each employee it centres and zooms the camera to 17 on the current position, which is
     * within the cap of 18 set in onMapReady, then adds an employee marker and records it by name.
     * If Double.valueOf throws on a bad coordinate string, markers already added stay and the
     * exception reaches handleResponse's catch.
     */
    void showEmployees(PestControlService service) {
        for (Employee employee :
                service.data.employees) {

            employeeLatitude = Double.valueOf(employee.latitude);
            employeeLongitude = Double.valueOf(employee.longitude);
            employeeName = employee.name;
            LatLng currentLocLatLng = new LatLng(currentLatitude, currentLongitude);

            currentMarker = mMap.addMarker(new MarkerOptions()
                    .position(currentLocLatLng)
                    .title(getResources().getString(R.string.view_current))
                    .icon((BitmapDescriptorFactory.fromResource(R.drawable.add_marker))));

            mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocLatLng));

            try {

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(currentLocLatLng)      // Sets the center of the map to location user
                        .zoom(17)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            LatLng employeeLatLng = new LatLng(employeeLatitude, employeeLongitude);

            Marker employeeMarker = mMap.addMarker(new MarkerOptions()
                    .position(employeeLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pest_employee))
                    .title(employee.name));

            // Recorded so later replies can find and animate this marker instead of adding
            // another.
            allEmployeesOnMap.put(employee.name.toString(), employeeMarker);
        }
    }

    void handleResponse(String response) {
        // Dismissed before parsing, so the spinner goes away even when the reply holds no usable
        // data.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        PestControlService service = null;
        Gson gson;
        try {
            if (!ValidationHelper.isNullOrBlank(response)) {

                gson = new Gson();
                if (response != null && !response.isEmpty()) {
                    service = gson.fromJson(response, new TypeToken<PestControlService>() {
                    }.getType());

                    // Needs status code 200 and at least one employee; an empty list leaves the
                    // map untouched. A null status or employee list throws and lands in the catch
                    // below.
                    if (service.status.code == 200 && service.data != null && service.data.employees.size() > 0) {
                        // The first good response clears the map and adds markers. Later responses
                        // move the markers stored under each employee name, adding new names.
                        if (isFirstLoad) {

                            mMap.clear();
                            showEmployees(service);
                            // Set only after showEmployees returns, so if it throws partway the
                            // next reply clears the map and draws everything again.
                            isFirstLoad = false;

                        } else {

                            updateEmployeeMarkers(service);
                        }
                    }
                }
            }
        } catch (Exception ex) {

            // Logs any parsing or drawing failure so the polling loop keeps running.
            AppLogging.Log(this, ex);
        }
    }

    /**
     * Only positions that differ from the marker's current one are animated; a newly added marker
     * already sits at the target, so equals is true and nothing is animated.
     */
    void updateEmployeeMarkers(PestControlService service) {
        for (Employee employee :
                service.data.employees) {

            // Looks up the marker added by showEmployees under the same name; a name not shown
            // before gets its marker here, as in showEmployees.
            Marker marker = allEmployeesOnMap.get(employee.name.toString());
            employeeLatitude = Double.valueOf(employee.latitude);
            employeeLongitude = Double.valueOf(employee.longitude);
            LatLng latLng = new LatLng(Double.valueOf(employeeLatitude), Double.valueOf(employeeLongitude));
            if (marker == null) {
                marker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pest_employee))
                        .title(employee.name));
                allEmployeesOnMap.put(employee.name.toString(), marker);
            }
            LatLng old = marker.getPosition();

            if (!old.equals(latLng)) {

                MarkerAnimation.animateMarkerToICS(marker, latLng, new LatLngInterpolator.Linear());
            }
        }
    }

    void resetPolling() {

        // Together with clearing the name map, this makes the next good reply clear the map and
        // draw all markers anew.
        isFirstLoad = true;
        allEmployeesOnMap.clear();
        // Required because startLocationPolling only builds an executor when the field is null.
        pollingExecutor = null;
        startLocationPolling();
    }

    /**
     * The annotation only quiets lint about the API 21 window calls; the runtime check below
     * guards them.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarColor() {
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // and the translucent status flag is cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    /**
     * Expects drawerArrowDrawable to exist already, which is why onCreate builds it before calling
     * this; it also hides toolbar views this screen doesn't use.
     */
    void initViews() {

        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrowDrawable);
        homeImageView.setOnClickListener(homeClickListener);

        drawerArrowDrawable.setProgress(1.0f);

        findViewById(R.id.drawerImageView).setVisibility(View.GONE);
        findViewById(R.id.notificationLayout).setVisibility(View.GONE);
        findViewById(R.id.languageImageView).setVisibility(View.GONE);

        findViewById(R.id.smoothProgressBar).setVisibility(View.GONE);

    }

    void startLocationFinder() {
        // The null guard stops a second finder from being made when both onCreate and onResume
        // find GPS on.
        if (locationFinder == null) {

            locationFinder = new LocationFinder(AllPestControlNearCurrentLocActivity.this);
            // Order matters here: init, attach this activity as the listener, and only then start
            // updates.
            locationFinder.onInit();
            locationFinder.setGPSLocationChangeListener(AllPestControlNearCurrentLocActivity.this);
            locationFinder.onStart();
        }
    }

    public void fetchEmployees() {
        // Runs on the polling thread; the two listeners hand the reply or error to handleResponse
        // and handleError.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://" + Constants.PEST_CONTROL_HOST + "/~pestctrl/location_service/get_pestcontrol_employees",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                handleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("mobile_number", Variables.AppUserData.ContactNumber);
                return params;
            }
        };

        // Allows 50 seconds per attempt with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(AllPestControlNearCurrentLocActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.fab) {

            // Tells the next screen it was opened from this one; onResume sets it back to false
            // whenever this screen shows again.
            Variables.fromCurrent = true;
            Intent intent = new Intent(AllPestControlNearCurrentLocActivity.this, SetPestControlLocationActivity.class);
            // CLEAR_TOP plus finish swaps this screen for the location picker instead of stacking
            // both.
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

        applyStatusBarColor();
        //initialize
        progressDialog = new CircularProgressDialog(AllPestControlNearCurrentLocActivity.this);
        floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(AllPestControlNearCurrentLocActivity.this);
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // Always reports a left-to-right layout to the drawable, whatever the device's language
        // direction.
        drawerArrowDrawable = new DrawerArrowDrawable(AllPestControlNearCurrentLocActivity.this) {

            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        initViews();

        // If GPS is off, ask the user to open the location settings; otherwise start receiving location updates.
        if (!CheckLocationServices()) {
            if (locationAlertDialog == null || (locationAlertDialog != null && !locationAlertDialog.isShowing())) {
                locationAlertDialog = new SetLocationAlertDialog(AllPestControlNearCurrentLocActivity.this);
                locationAlertDialog.setTitle(getString(R.string.app_name));
                locationAlertDialog.setMessage(getString(R.string.caption_help_location));
                locationAlertDialog.setPositiveButton(getString(R.string.caption_ok), locationSettingsClickListener);
                locationAlertDialog.setCancelable(false);
                locationAlertDialog.setCanceledOnTouchOutside(false);
                locationAlertDialog.show();
            }

        } else {
            // The finder is created only when GPS is on, here or in onResume. onStart and onPause
            // act on it only if it exists.
            startLocationFinder();
        }

        // Copies the saved registration flag into the shared Variables holder, defaulting to false
        // when it was never stored.
        Variables.IsRegisteredPest = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("IsRegisteredPest", false);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then mMap stays null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_current_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from staying attached to a destroyed activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;

        if (!isLocationReady) {
            isLocationReady = true;
            progressDialog.show();
            startLocationPolling();
            currentLatitude = currentLocation.getLatitude();
            currentLongitude = currentLocation.getLongitude();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Rotation is turned off and zoom is capped at 18, so the zoom of 17 used in showEmployees
        // stays within range.
        this.mMap = googleMap;

        this.mMap.getUiSettings().setRotateGesturesEnabled(false);
        this.mMap.setMaxZoomPreference(18.0f);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Swaps to the screen for the registered location, finishing this one so the two don't
            // stack.
            case R.id.view_all_registered: {

                Intent intent = new Intent(AllPestControlNearCurrentLocActivity.this, AllPestControlNearRegisterLocActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                finish();
                break;
            }
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Handled items still return the superclass result after their action has run.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The finder may never have been created if GPS was off, hence the null check.
        if (locationFinder != null) {
            locationFinder.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Variables.fromCurrent = false;
        // Back from the location settings with GPS now on, the finder starts as in onCreate.
        if (CheckLocationServices()) {
            startLocationFinder();
        }
        // Non-null only if polling began before and onStop shut it down; a fresh executor and
        // empty marker state are then built, and the first reply redraws the map.
        if (pollingExecutor != null) {

            pollingExecutor.shutdownNow();
            resetPolling();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (locationFinder != null) {
            locationFinder.onStart();
        }
    }

    @Override
    protected void onStop() {

        // Stops polling while hidden; the field is left set on purpose so onResume restarts the
        // loop.
        if (pollingExecutor != null) {

            pollingExecutor.shutdownNow();
        }

        if (locationFinder != null) {
            locationFinder.onStop();
        }
        super.onStop();
    }
}
