/*
 * Lets the user pick a point on a Google map, shows that point's geocoded address and posts it to
 * a registration web service with the stored mobile number, device id and push token. onCreate
 * binds the views, shows a settings dialog when the GPS provider is off, starts a LocationFinder
 * and requests the map. The first GPS fix or onMapReady positions the camera, and every later
 * camera move records the new centre and resets the screen to its prompt state. Tapping the marker
 * layout confirms the point, and the register button then sends it through validation, a
 * connectivity check and a Volley POST.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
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

/**
 * Implements both the map-ready callback and the GPS listener because either may fire first. Each
 * handler checks what the other has set: onLocationChanged checks mMap, and onMapReady checks
 * lastLocation.
 */
public class SetLocationActivity extends AppCompatActivity implements OnMapReadyCallback, onGPSLocationChangeListener {
    /**
     * Null until onMapReady runs, so onLocationChanged must not touch the map before then.
     */
    private GoogleMap mMap;
    private static final String INTRO_CARD = "marker_intro";
    private static final String SUBMIT_INTRO_CARD = "submit_intro";
    DrawerArrowDrawable drawerArrowDrawable;
    SetLocationAlertDialog locationAlertDialog;
    CircularProgressDialog progressDialog;
    Marker marker;
    Location lastLocation;
    /**
     * Set to true on the first fix that reaches a ready map and never reset in this class, so each
     * activity instance auto-centres at most once.
     */
    Boolean cameraCentered = false;
    /**
     * Written only by updateAddress from the confirmed target; registerLocation sends center
     * instead of these two fields.
     */
    double selectedLatitude;
    double selectedLongitude;
    private LatLng center;
    /**
     * Created lazily by startLocationFinder; the lifecycle overrides forward to it only when it is
     * non-null.
     */
    LocationFinder locationFinder;

    LinearLayout parentLayout;
    LinearLayout locationMarkerLayout;
    TextView locationMarkerText;
    LinearLayout addressLayout;
    TextView addressText;
    LinearLayout registerLayout;
    Button registerButton;
    EditText numberEditText;
    ImageView markerImageView;
    Button searchButton;

    /**
     * The usage id lets the spotlight library remember that this card has been shown. Each card
     * uses its own id, and the map card targets markerImageView.
     */
    private void showIntro(View view, String usageId) {
        new SpotlightView.Builder(this)
                .introAnimationDuration(200)
                .enableRevealAnimation(true)
                .performClick(true)
                .fadeinTextDuration(200)
                .headingTvColor(Color.parseColor("#eb273f"))
                .headingTvSize(28)
                .headingTvText(getResources().getString(R.string.caption_map))
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(14)
                .subHeadingTvText(getResources().getString(R.string.caption_move_map))
                .maskColor(Color.parseColor("#dc000000"))
                .target(view)
                .lineAnimDuration(200)
                .lineAndArcColor(Color.parseColor("#eb273f"))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId(usageId) //UNIQUE ID
                .show();
    }

    /**
     * Uses the same builder settings as showIntro but with the register captions. confirmLocation
     * calls it with registerButton as the target once that button has been made visible.
     */
    private void showIntroSubmit(View view, String usageId) {
        new SpotlightView.Builder(this)
                .introAnimationDuration(200)
                .enableRevealAnimation(true)
                .performClick(true)
                .fadeinTextDuration(200)
                .headingTvColor(Color.parseColor("#eb273f"))
                .headingTvSize(28)
                .headingTvText(getResources().getString(R.string.caption_register))
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(14)
                .subHeadingTvText(getResources().getString(R.string.caption_set_location))
                .maskColor(Color.parseColor("#dc000000"))
                .target(view)
                .lineAnimDuration(200)
                .lineAndArcColor(Color.parseColor("#eb273f"))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId(usageId) //UNIQUE ID
                .show();
    }

    /**
     * Checks only the GPS provider, so a device with network location on but GPS off still counts
     * as disabled. If isProviderEnabled throws, the exception is logged and the result stays
     * false, which makes onCreate show the settings dialog.
     */
    public boolean CheckLocationServices() {
        boolean isEnabled = false;
        LocationManager manager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        try {
            isEnabled = manager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            AppLogging.Log(this, ex);
        }

        if (isEnabled) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * Opens the system location-settings screen without finishing this activity, so the user comes
     * back here afterwards; nothing in this method waits for a result.
     */
    public void StartLocationSettings() {
        Intent myIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);
    }

    /**
     * Positive button of the non-cancelable dialog built in onCreate. It dismisses the dialog
     * before leaving, so the dialog is not still showing when the user returns.
     */
    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            locationAlertDialog.dismiss();
            StartLocationSettings();
        }
    };
    /**
     * Attached only to homeImageView in setupToolbarIcons. The id check makes it ignore any other
     * view it might be attached to later.
     */
    View.OnClickListener homeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v.getId() == R.id.homeImageView){
                onBackPressed();
            }
        }
    };

    /**
     * If center is still null, the LatLng constructor throws and the empty catch leaves every view
     * as it was, so no address or register button appears. The address is filled in first and the
     * register layout is shown before the spotlight card, so the card targets a visible button.
     */
    void confirmLocation(){
        try{

            LatLng target = new LatLng(center.latitude, center.longitude);
            updateAddress(target);
            locationMarkerText.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            registerLayout.setVisibility(View.VISIBLE);
            showIntroSubmit(registerButton, SUBMIT_INTRO_CARD);
        }
        catch(Exception e){}
    }

    /**
     * Called by Volley on network or server failure. It dismisses the progress dialog that
     * submitRegistration opened and logs the error message.
     */
    void onRegisterError(VolleyError error){
        Toast.makeText(this, R.string.validation_msg_registration_failed, Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        AppLogging.Log(this, error.getMessage());
    }

    /**
     * The coordinates are stored before the connectivity check, so they update even offline.
     * Offline, the method returns without touching addressText, which keeps its previous text. A
     * null target writes an empty string.
     */
    void updateAddress(LatLng target){
        String address ="";
        if (target != null) {

            selectedLongitude = target.longitude;
            selectedLatitude = target.latitude;

            if (!(Connectivity.isConnectingToInternet(this))) {
                return;
            }

            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                // Geocoder lookups block the calling thread; here that is the main thread, because
                // the call comes from a click listener. At most one result is requested.
                List<android.location.Address> addresses = geocoder.getFromLocation(selectedLatitude, selectedLongitude, 1);

                if (addresses.size() > 0) {
                    // Joins the first three address lines with ", "; for example, lines "A", "B"
                    // and "C" give "A, B, C".
                    address = addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getAddressLine(1)+ ", " + addresses.get(0).getAddressLine(2);
                }
            } catch (Exception ex) {
                AppLogging.Log(this, ex);
            }
        }
        addressText.setText(address);
    }

    /**
     * Expects a body shaped like {"status":{"code":"200"},"data":{...}}. A blank body or any other
     * code shows the failure snackbar and leaves the user on this screen.
     */
    void onRegisterResponse(String response){
        try{
            if(!ValidationHelper.isNullOrBlank(response))
            {
                JSONObject rootJSON = new JSONObject(response);

                JSONObject Status= rootJSON.getJSONObject("status");
                String statusCode = Status.getString("code");

                if(statusCode.equalsIgnoreCase("200")){
                    // The data object is required: if it is missing, getJSONObject throws and the
                    // catch runs, so a 200 response without data only logs and does not navigate.
                    JSONObject data= rootJSON.getJSONObject("data");

                    progressDialog.dismiss();

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor prefEditor = settings.edit();
                    // commit writes the IsRegistered flag synchronously, before the next activity
                    // is started.
                    prefEditor.putBoolean("IsRegistered", true);
                    prefEditor.commit();

                    startActivity(new Intent(SetLocationActivity.this, AllGadisNearRegisterLocActivity.class));
                    overridePendingTransition
                            (R.anim.enter_from_right, R.anim.exit_to_left);

                    // Finishing here keeps the back stack from returning to this screen after a
                    // successful registration.
                    finish();
                }
                else{
                    Snackbar snackbar = Snackbar
                            .make(parentLayout, R.string.validation_msg_registration_failed, Snackbar.LENGTH_LONG);

                    snackbar.show();
                }
            }
            else{
                Snackbar snackbar = Snackbar
                        .make(parentLayout, R.string.validation_msg_registration_failed, Snackbar.LENGTH_LONG);

                snackbar.show();
            }
            // Closes the dialog on the two snackbar paths, which do not dismiss it themselves.
            progressDialog.dismiss();
        }
        catch(Exception e){
            progressDialog.dismiss();
            AppLogging.Log(this, e);
        }
    }

    /**
     * The null check makes repeated calls create only one finder; onCreate relies on this because
     * it can call this method twice. The GPS listener is attached before onStart is called.
     */
    void startLocationFinder(){
        if(locationFinder == null){
            locationFinder = new LocationFinder(this);
            locationFinder.onInit();
            locationFinder.setGPSLocationChangeListener(this);
            locationFinder.onStart();
         }
    }

    /**
     * Validation runs first and may show its own toast. The progress dialog is shown only when a
     * request is actually sent; onRegisterResponse or onRegisterError closes it.
     */
    void submitRegistration(){
        if(this.validateRegistration()){
            if (Connectivity.isConnectingToInternet(this)) {
                progressDialog.show();
                registerLocation();
            } else {
                Snackbar.make(parentLayout, R.string.no_internet, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Currently a single check; any new condition should return false before the final true.
     */
    boolean validateRegistration(){
        if(!this.hasContactNumber()){
            return false;
        }
        return true;
    }

    /**
     * Reads the globally stored contact number, not any field on this screen. A null or empty
     * number shows a toast and blocks registration.
     */
    boolean hasContactNumber(){
        if(Variables.AppUserData.ContactNumber == null || Variables.AppUserData.ContactNumber.isEmpty()){
            Toast.makeText(this,R.string.validation_msg_mobilenumber_for_ghantagadi ,Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * TargetApi lets the Lollipop-only Window calls pass lint, and the runtime SDK check keeps
     * older devices from reaching them.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarTheme(){
        if(Constants.CURRENT_SDK >= android.os.Build.VERSION_CODES.LOLLIPOP){
            // setStatusBarColor and setNavigationBarColor take effect only when the window draws
            // system-bar backgrounds and the status bar is not translucent, so the flags are
            // changed before the colours are set.
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    /**
     * Installs drawerArrowDrawable on the home icon, so onCreate must create the drawable before
     * calling this. The remaining toolbar views are hidden because this screen does not use them.
     */
    void setupToolbarIcons(){
        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrowDrawable);
        homeImageView.setOnClickListener(homeClickListener);
        drawerArrowDrawable.setProgress(1);

        ImageView drawerImageView = findViewById(R.id.drawerImageView);
        drawerImageView.setVisibility(View.GONE);

        RelativeLayout notificationLayout = findViewById(R.id.notificationLayout);
        notificationLayout.setVisibility(View.GONE);

        ImageView languageImageView = findViewById(R.id.languageImageView);
        languageImageView.setVisibility(View.GONE);

        SmoothProgressBar smoothProgressBar = findViewById(R.id.smoothProgressBar);
        smoothProgressBar.setVisibility(View.GONE);
    }

    /**
     * Posts form parameters. Volley calls getParams when it builds the request body, so center and
     * the Variables values are read at send time, not when the request object is created.
     */
    public void registerLocation()
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.city-services.example/admin/location_service/register_user", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                onRegisterResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onRegisterError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobile_number", Variables.AppUserData.ContactNumber);
                params.put("latitude", String.valueOf(center.latitude));
                params.put("longitude",String.valueOf(center.longitude));
                params.put("deviceid",Variables.deviceID);
                params.put("pushtoken",Variables.DeviceToken);

                return params;
            }
        };
        // Each attempt waits up to 50000 ms, with Volley's default retry count and backoff
        // multiplier, so the progress dialog can stay up that long before onRegisterError runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers both callbacks on the main thread, so the handlers can update views
        // directly.
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }

    @Override
    public void onBackPressed(){
        Intent showPage;
        if(Variables.fromRegistered){
            showPage = new Intent(SetLocationActivity.this, AllGadisNearRegisterLocActivity.class);
            showPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(showPage);
        }
        else if(Variables.fromCurrent){
            showPage = new Intent(SetLocationActivity.this, AllGadisNearCurrentLocActivity.class);
            showPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(showPage);
        }
        else{
            super.onBackPressed();
        }
        // The reverse slide animation and finish apply on every branch, including the default back
        // handling.
        overridePendingTransition
                (R.anim.enter_from_left,R.anim.exit_to_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        applyStatusBarTheme();

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0,0);
        setSupportActionBar(toolbar);

        // The anonymous subclass reports left-to-right layout whatever the device's layout
        // direction.
        drawerArrowDrawable = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        setupToolbarIcons();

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

        // When GPS is off, a fresh dialog is built unless one is already showing. At first
        // creation the field is null, so the first branch runs.
        if (!this.CheckLocationServices()) {
            if (locationAlertDialog == null) {
                locationAlertDialog = new SetLocationAlertDialog(this);

                locationAlertDialog.setTitle(getString(R.string.app_name));
                locationAlertDialog.setMessage(getString(R.string.caption_help_location));
                locationAlertDialog.setPositiveButton(getString(R.string.caption_ok), settingsClickListener);
                locationAlertDialog.setCancelable(false);
                locationAlertDialog.setCanceledOnTouchOutside(false);

                locationAlertDialog.show();
            } else if (!locationAlertDialog.isShowing()) {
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
        // The device id must be set before registerLocation can run, because getParams sends it.
        Variables.deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        // Does nothing when the else branch above already created the finder. When GPS was off,
        // this call creates and starts it while the dialog is showing.
        startLocationFinder();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives later through this callback, so mMap stays null for the rest of
        // onCreate.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;

        // Only the first location fix recentres the camera. Later fixes just update lastLocation,
        // so the user's own panning is not overridden. Before onMapReady the fix is kept, and
        // onMapReady centres on it.
        if(mMap == null){
            return;
        }
        if(!cameraCentered){
            cameraCentered = true;
            LatLng target = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            // moveCamera jumps to the fix at once, and animateCamera then zooms to level 19 around
            // the same point.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(target));

            try {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(target)      // Sets the center of the map to location user
                        .zoom(19)                // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                mMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));

                // Removes any markers and overlays that were added to the map.
                mMap.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once the fragment's map exists. It places a marker at a fixed starting point,
        // centres there at zoom 19 and installs the camera listener.
        mMap = googleMap;

        final LatLng target = new LatLng(19.992657620214946, 73.79609179687498);
        marker = mMap.addMarker(new MarkerOptions()
                .position(target)
                .title(getResources().getString(R.string.caption_set_location))
                .snippet("")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.add_marker)));
        marker.setDraggable(true);

        mMap.moveCamera(CameraUpdateFactory.newLatLng(target));

        try {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(target)      // Sets the center of the map to location user
                    .zoom(19)                // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));

            mMap.clear();
            // Every camera change resets the screen to the prompt, including the animations
            // started here, in onLocationChanged and in onMapSearch. Confirmation must therefore
            // follow the last movement.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // center is assigned only here. Until the camera has moved at least once it
                    // stays null, and confirmLocation and registerLocation both read it.
                    center = mMap.getCameraPosition().target;
                    locationMarkerText.setText(R.string.caption_set_location);
                    mMap.clear();
                    locationMarkerText.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.GONE);
                }
            });
            // The map intro card is shown only after the map is ready and points at
            // markerImageView.
            showIntro(markerImageView, INTRO_CARD);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Before the map was ready, onLocationChanged returned without setting cameraCentered, so
        // the flag is still false and this replay centres the camera.
        if(lastLocation != null){
            onLocationChanged(lastLocation);
        }
    }

    /**
     * Appends the city name to the typed text, so "abc" is sent as "abc Nashik". The geocoder
     * searches synchronously for one match inside the bounding box. A match moves the camera; no
     * match shows a toast. The progress dialog is closed on each of these paths, including
     * IOException.
     */
    public void onMapSearch(View view) {
        Variables.hideSoftKeyboard(this);
        progressDialog.show();
        EditText locationSearch = findViewById(R.id.editText);
        String location = locationSearch.getText().toString();
        location = location + " " + "Nashik";

        if (location != null || !location.equals("")) {
            Geocoder geocoder = new Geocoder(this);
            try {
                // Restrict the search to a bounding box around the city
                List<Address> addressList = geocoder.getFromLocationName(location, 1, 19.910193, 73.691204, 20.071733, 73.915758);

                // A null or empty list both count as no match.
                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);

                    LatLng target = new LatLng(address.getLatitude(), address.getLongitude());

                    mMap.moveCamera(CameraUpdateFactory.newLatLng(target));

                    try {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(target)      // Sets the center of the map to location user
                                .zoom(19)                // Sets the zoom
                                .build();                   // Creates a CameraPosition from the builder
                        mMap.animateCamera(CameraUpdateFactory
                                .newCameraPosition(cameraPosition));

                        mMap.clear();
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        ex.printStackTrace();
                    }
                }
                else{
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
            locationFinder.onStart();
        }
    }

    @Override
    public void onStop() {
        // Forwards the stop to the finder, which onStart restarts when the activity becomes
        // visible again.
        super.onStop();

        if (locationFinder != null) {
            locationFinder.onStop();
        }
    }


}
