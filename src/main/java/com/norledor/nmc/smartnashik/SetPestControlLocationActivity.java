/*
 * Lets the user pick a point by panning a map under a fixed on-screen marker, shows the
 * reverse-geocoded address for that point, and registers it with a remote service in a form POST,
 * along with the contact number, device id and push token. onCreate wires the views, shows a
 * blocking dialog that leads to location settings when GPS is off, starts a LocationFinder and
 * requests the map. onMapReady installs a camera listener that keeps center equal to the camera
 * target and hides the address and register panel on every move. Tapping the marker calls
 * confirmLocation to show that panel, and the register button runs submitRegistration, then
 * registerLocation, then handleRegistrationResponse or showRegistrationError. On success a
 * preference flag is stored and the nearby-list activity replaces this one.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.dialogs.SetLocationAlertDialog;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.location.LocationFinder;
import com.norledor.nmc.location.onGPSLocationChangeListener;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.widgets.DrawerArrowDrawable;
import com.wooplr.spotlight.SpotlightView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SetPestControlLocationActivity extends AppCompatActivity implements OnMapReadyCallback, onGPSLocationChangeListener {

    LinearLayout locationMarkerLayout, addressLayout, registerLayout, parentLayout;
    TextView locationMarkerText, addressText;
    Button registerButton;
    EditText numberEditText;
    private GoogleMap mMap;
    ImageView markerImageView;
    SetLocationAlertDialog locationAlertDialog;
    Location currentLocation;
    Marker mapMarker;
    Button searchButton;
    /**
     * Makes the camera jump to a GPS fix at most once, so later fixes never pull the map away from
     * where the user has panned.
     */
    Boolean initialLocationSet = false;
    /**
     * Camera target of the map, written only by the camera change listener set up in onMapReady.
     * confirmLocation and registerLocation's getParams read it, and it stays null until the camera
     * first moves.
     */
    private LatLng center;
    LocationFinder locationFinder;
    /**
     * Set by loadAddress from the confirmed point. Registration sends center instead, which holds
     * the same values unless the camera moved after confirming.
     */
    double selectedLongitude, selectedLatitude;
    CircularProgressDialog progressDialog;
    DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Usage ids passed to the spotlight builder, kept distinct so the map intro and the register
     * intro are identified separately.
     */
    private static final String INTRO_CARD = "marker_intro_pest";
    private static final String SUBMIT_INTRO_CARD = "submit_intro_pest";

    /**
     * Shows a spotlight overlay on v with the map captions. Touching the overlay or pressing back
     * dismisses it.
     */
    private void showIntro(View v, String usageId) {
        new SpotlightView.Builder(this).introAnimationDuration(200).enableRevealAnimation(true).performClick(true)
                .fadeinTextDuration(200).headingTvColor(Color.parseColor("#eb273f")).headingTvSize(28)
                .headingTvText(getResources().getString(R.string.caption_map)).subHeadingTvColor(Color.parseColor("#ffffff")).subHeadingTvSize(14)
                .subHeadingTvText(getResources().getString(R.string.caption_move_map)).maskColor(Color.parseColor("#dc000000"))
                .target(v).lineAnimDuration(200).lineAndArcColor(Color.parseColor("#eb273f")).dismissOnTouch(true)
                .dismissOnBackPress(true).enableDismissAfterShown(true).usageId(usageId)
                .show();

    }

    /**
     * Same overlay as showIntro, but with the register and set-location captions, shown once the
     * register panel appears.
     */
    private void showIntroSubmit(View v, String usageId) {
        new SpotlightView.Builder(this).introAnimationDuration(200).enableRevealAnimation(true).performClick(true)
                .fadeinTextDuration(200).headingTvColor(Color.parseColor("#eb273f")).headingTvSize(28)
                .headingTvText(getResources().getString(R.string.caption_register)).subHeadingTvColor(Color.parseColor("#ffffff")).subHeadingTvSize(14)
                .subHeadingTvText(getResources().getString(R.string.caption_set_location)).maskColor(Color.parseColor("#dc000000"))
                .target(v).lineAnimDuration(200).lineAndArcColor(Color.parseColor("#eb273f")).dismissOnTouch(true)
                .dismissOnBackPress(true).enableDismissAfterShown(true).usageId(usageId)
                .show();

    }

    /**
     * Only the GPS provider is checked, so a device that has just network location on is still
     * treated as disabled. Any exception from the query is logged and also counts as disabled.
     */
    public boolean CheckLocationServices() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            AppLogging.Log(this, e);
        }

        if (gps_enabled) {
            return true;
        } else
            return false;
    }

    /**
     * Opens the system location settings screen without waiting for a result. Location updates
     * rely on the LocationFinder that onCreate already started.
     */
    public void StartLocationSettings() {
        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsIntent);
    }

    /**
     * Reverse-geocodes the current camera target and swaps the set-location hint for the address
     * and register panel. If center is still null because the camera never moved, the resulting
     * exception is swallowed by the empty catch and the panel stays hidden.
     */
    void confirmLocation() {
        try {
            loadAddress(new LatLng(center.latitude, center.longitude));
            locationMarkerText.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            registerLayout.setVisibility(View.VISIBLE);
            showIntroSubmit(registerButton, SUBMIT_INTRO_CARD);
        } catch (Exception ex) {
        }
    }

    /**
     * Covers both network failures and non-2xx responses from Volley. The progress dialog shown by
     * submitRegistration is closed here.
     */
    void showRegistrationError(VolleyError volleyError) {
        Toast.makeText(this, R.string.validation_msg_registration_failed, Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        AppLogging.Log(this, volleyError.getMessage());

    }

    /**
     * Stores the target's coordinates, then asks Geocoder for one address on the calling thread.
     * It joins the first three address lines with ", ", so lines A, B and C show as "A, B, C". A
     * null target, no match or a geocoder exception all leave addressText empty.
     */
    void loadAddress(LatLng target) {
        String addressLine = "";
        if (target != null) {
            selectedLongitude = target.longitude;
            selectedLatitude = target.latitude;

            // Without a connection the address text is left unchanged
            if (!Connectivity.isConnectingToInternet(this)) {
                return;
            }
            try {

                List<Address> listAddresses = null;
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                listAddresses = geocoder.getFromLocation(selectedLatitude, selectedLongitude, 1);

                if (listAddresses.size() > 0) {
                    addressLine = listAddresses.get(0).getAddressLine(0) + ", " + listAddresses.get(0).getAddressLine(1) + ", " + listAddresses.get(0).getAddressLine(2);
                }
            } catch (Exception ex) {
                AppLogging.Log(this, ex);
            }

        }

        addressText.setText(addressLine);
    }

    /**
     * Expects JSON of the form {"status":{"code":...},"data":{...}}. The code is compared as a
     * string, so "200" succeeds while any other value, or a blank body, shows the failure
     * snackbar. Malformed JSON lands in the catch, which only logs it. The progress dialog is
     * dismissed on every path.
     */
    void handleRegistrationResponse(String response) {

        try {

            Snackbar snackbar;
            if (!ValidationHelper.isNullOrBlank(response)) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject jStatus = jsonObject.getJSONObject("status");
                String code = jStatus.getString("code");
                if (code.equalsIgnoreCase("200")) {
                    // getJSONObject throws when "data" is missing, so a 200 response without data
                    // takes the catch path: it is logged, and neither the flag is stored nor the
                    // next screen opened.
                    jsonObject.getJSONObject("data");
                    progressDialog.dismiss();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("IsRegisteredPest", true);
                    // commit writes synchronously, so the IsRegisteredPest flag is already
                    // persisted when the next activity starts.
                    editor.commit();
                    Intent intent = new Intent(this, AllPestControlNearRegisterLocActivity.class);
                    this.startActivity(intent);
                    this.overridePendingTransition(
                            R.anim.enter_from_right,
                            R.anim.exit_to_left);
                    // Finishing removes this screen, so back from the list does not return to the
                    // picker.
                    finish();
                } else {
                    snackbar = Snackbar.make(parentLayout, R.string.validation_msg_registration_failed, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            } else {
                snackbar = Snackbar.make(parentLayout, R.string.validation_msg_registration_failed, Snackbar.LENGTH_LONG);
                snackbar.show();
            }

            progressDialog.dismiss();

        } catch (Exception e) {

            progressDialog.dismiss();
            AppLogging.Log(this, e);
        }
    }

    /**
     * The null check makes repeated calls no-ops. onCreate calls this twice on the GPS-enabled
     * path, and only the first call creates and starts a finder. The listener is attached before
     * onStart.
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
     * With no AppUserData nothing happens and no message is shown. Connectivity is checked before
     * the progress dialog appears, so the dialog is only shown when a request is really queued.
     */
    void submitRegistration() {

        if (Variables.AppUserData != null && isUserReady()) {
            if (Connectivity.isConnectingToInternet(this)) {
                progressDialog.show();
                registerLocation();
            } else {
                Snackbar.make(parentLayout, R.string.no_internet, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Readiness currently depends only on a contact number, and the check shows its own toast when
     * it fails.
     */
    boolean isUserReady() {
        if (hasContactNumber()) {
            return true;
        }
        return false;
    }

    boolean hasContactNumber() {
        // A null or empty number counts as missing, but a whitespace-only number passes.
        if (Variables.AppUserData.ContactNumber == null || Variables.AppUserData.ContactNumber.isEmpty()) {
            Toast.makeText(this, R.string.validation_msg_mobilenumber_for_ghantagadi, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarColor() {
        // Coloured system bars are only available from Lollipop on
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The bar-background flag must be added and translucent status cleared, or
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }

    }

    /**
     * Must run after drawerArrowDrawable is created, as onCreate does, or a null drawable is set.
     * Every toolbar control is hidden except the home image, which leads back through
     * homeClickListener.
     */
    void setupToolbarViews() {
        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrowDrawable);
        homeImageView.setOnClickListener(homeClickListener);
        // Progress is fixed at 1.0f and never changes on this screen.
        drawerArrowDrawable.setProgress(1.0f);

        ImageView drawerView = findViewById(R.id.drawerImageView);
        drawerView.setVisibility(View.GONE);

        RelativeLayout notificationLayout = findViewById(R.id.notificationLayout);
        notificationLayout.setVisibility(View.GONE);

        ImageView languageView = findViewById(R.id.languageImageView);
        languageView.setVisibility(View.GONE);

        SmoothProgressBar smoothProgressBar = findViewById(R.id.smoothProgressBar);
        smoothProgressBar.setVisibility(View.GONE);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Ui Click Handlers
    ////////////////////////////////////////////////////////////////////////////////////////////////
    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is created non-cancelable, so this button is its only way out. It is
            // dismissed before the settings screen opens.
            locationAlertDialog.dismiss();
            StartLocationSettings();
        }
    };
    View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check makes this listener react only to the toolbar home image, even if it is
            // attached to another view.
            if (v.getId() == R.id.homeImageView) {
                onBackPressed();
            }
        }
    };

    /**
     * Volley calls getParams when it builds the request body, so the coordinates sent are those in
     * center at send time, not at the moment of the click. The response is routed to
     * handleRegistrationResponse and any failure to showRegistrationError.
     */
    public void registerLocation() {
        StringRequest registerRequest = new StringRequest(Request.Method.POST, "http://" + Constants.PEST_CONTROL_HOST + "/~pestctrl/location_service/register_user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleRegistrationResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showRegistrationError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_number", Variables.AppUserData.ContactNumber);
                // String.valueOf renders the double in Java's default form, so a latitude of 20 is
                // sent as "20.0".
                params.put("latitude", String.valueOf(center.latitude));
                params.put("longitude", String.valueOf(center.longitude));
                params.put("deviceid", Variables.deviceID);
                params.put("pushtoken", Variables.DeviceToken);
                return params;
            }
        };
        // The initial timeout is 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        registerRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(SetPestControlLocationActivity.this).addToRequestQueue(registerRequest);
    }

    /**
     * fromRegistered is checked before fromCurrent, so if both are set the registered-location
     * list is opened. CLEAR_TOP reuses an existing instance of that list. Every branch ends with
     * the reverse slide animation and finish.
     */
    @Override
    public void onBackPressed() {
        Intent configIntent;
        if (Variables.fromRegistered) {
            configIntent = new Intent(this, AllPestControlNearRegisterLocActivity.class);
            configIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(configIntent);
        } else if (Variables.fromCurrent) {
            configIntent = new Intent(this, AllPestControlNearCurrentLocActivity.class);
            configIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(configIntent);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        applyStatusBarColor();
        Toolbar mainToolbar = findViewById(R.id.mainToolbar);
        mainToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mainToolbar);
        // isLayoutRtl is overridden to return false whatever the layout direction, so the drawable
        // always draws the same way.
        drawerArrowDrawable = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        // Must come after drawerArrowDrawable is assigned above, since setupToolbarViews installs
        // it.
        setupToolbarViews();
        parentLayout = findViewById(R.id.parent);
        locationMarkerLayout = findViewById(R.id.locationMarker);
        locationMarkerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLocation();


            }
        });
        addressLayout = findViewById(R.id.addressLayout);
        registerLayout = findViewById(R.id.registerLayout);
        registerButton = findViewById(R.id.resterButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
        locationMarkerText = findViewById(R.id.locationMarkertext);
        addressText = findViewById(R.id.adressText);
        numberEditText = findViewById(R.id.numberEditText);
        searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMapSearch(v);
            }
        });
        markerImageView = findViewById(R.id.imageView1);
        progressDialog = new CircularProgressDialog(this);
        // With GPS off, a blocking dialog directs the user to settings. With GPS on, location
        // tracking starts at once.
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
        // Stored globally because registerLocation later sends it as deviceid.
        Variables.deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Runs whatever the GPS state. On the GPS-on path the finder already exists and the null
        // check in startLocationFinder makes this call do nothing.
        startLocationFinder();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs asynchronously afterwards, so mMap is null until then, and
        // onLocationChanged must tolerate that.
        mapFragment.getMapAsync(this);


    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        // Before onMapReady the fix is kept, and onMapReady centres on it.
        if (mMap == null) {
            return;
        }
        // Only the first fix that arrives while the map exists moves the camera. The move also
        // fires the camera listener, which sets center to this fix.
        if (!initialLocationSet) {
            initialLocationSet = true;
            LatLng latLngLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLngLocation));
            try {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngLocation)
                        .zoom(19).build();
                mMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
                // Clearing removes any overlays, because the selection point is the fixed marker
                // view drawn over the map, not a map marker.
                mMap.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts the camera at a fixed coordinate pair named nashik and registers the camera listener.
     * It then replays any GPS fix that arrived before the map was ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng nashik = new LatLng(19.992657620214946, 73.79609179687498);

        // The marker added here is removed by the mMap.clear() call a few lines below, so it is
        // never left on the map.
        mapMarker = mMap.addMarker(new MarkerOptions().position(nashik).title(getResources().getString(R.string.caption_set_location)).snippet("").icon(BitmapDescriptorFactory.fromResource(R.drawable.add_marker)));
        mapMarker.setDraggable(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(nashik));
        try {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(nashik)
                    .zoom(19).build();
            mMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            mMap.clear();
            // Fires on every camera move, including the programmatic ones. Each move updates
            // center and hides the address and register panel, so the user must tap the marker
            // again to confirm the new point.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    center = mMap.getCameraPosition().target;
                    locationMarkerText.setText(R.string.caption_set_location);
                    mMap.clear();
                    locationMarkerText.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.GONE);
                }
            });
            showIntro(markerImageView, INTRO_CARD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fix that arrived before the map existed was only stored. Passing it through
        // onLocationChanged now performs the one-time camera jump.
        if (currentLocation != null) {
            onLocationChanged(currentLocation);
        }
    }

    /**
     * Appends " Nashik" to the typed text, so "X" is searched as "X Nashik". The Geocoder query
     * runs on the calling thread. The four trailing numbers are the lower-left and upper-right
     * latitude and longitude of the box that results are limited to, and only the first match is
     * used.
     */
    public void onMapSearch(View view) {
        Variables.hideSoftKeyboard(this);
        progressDialog.show();
        EditText locationSearch = findViewById(R.id.editText);
        String location = locationSearch.getText().toString() + " Nashik";


        if (location != null || !location.equals("")) {
            Geocoder geocoder = new Geocoder(this);
            try {
                List<Address> addressList = geocoder.getFromLocationName(location, 1, 19.910193, 73.691204, 20.071733, 73.915758);
                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

                    // Moving the camera fires the camera listener, so center becomes the found
                    // point and the panel resets to the hint.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    try {
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng)
                                .zoom(19).build();
                        mMap.animateCamera(CameraUpdateFactory
                                .newCameraPosition(cameraPosition));
                        mMap.clear();
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    // No match inside the box shows a short toast. An IOException from the
                    // geocoder only dismisses the dialog, with no message.
                    Toast.makeText(this, R.string.validation_msg_location, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button behaves like the back button
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationFinder != null) {
            locationFinder.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationFinder != null) {
            // On first launch the finder was already started inside startLocationFinder during
            // onCreate, so its onStart is called again here.
            locationFinder.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationFinder != null) {
            locationFinder.onStop();
        }
    }
}
