/*
 * Draws the route of the vehicle held in Variables.vehicle on a map. getVehicleRoute posts the
 * vehicle number through the shared Volley queue. A response whose status code is "200" clears the
 * map and the point list, adds the returned points as one outline and zooms the camera to the last
 * point. The route is fetched when the map becomes ready and again on every resume after that, so
 * it never runs while googleMap is null. Between onResume and onPause, EasyWayLocation updates
 * feed the latitude and longitude fields. The activity forwards create, resume, low-memory and
 * destroy calls to the MapView.
 */
package com.norledor.nmc.smartnashik;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.VehicleRoute;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.interfaces.Listener;
import com.norledor.nmc.location.EasyWayLocation;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewGarbageVehicleActivity extends AppCompatActivity implements OnMapReadyCallback, Listener {

    /**
     * Set only on Lollipop and later, by applyStatusBarTheme.
     */
    Window statusBarWindow;
    DrawerArrowDrawable drawerArrow;
    MapView mapView;
    GoogleMap googleMap;
    /**
     * Latest device coordinates from the EasyWayLocation callbacks; null until the first one
     * arrives.
     */
    Double latitude;
    Double longitude;
    EasyWayLocation easyWayLocation;
    CircularProgressDialog progressDialog;
    /**
     * Parsed route points, cleared and rebuilt on each "200" response.
     */
    List<VehicleRoute> vehicleRoutes = new ArrayList<>();
    /**
     * The most recent request, kept so that onDestroy can cancel it. Each call to getVehicleRoute
     * replaces it.
     */
    StringRequest routeRequest;

    //region Check Location Services

    public boolean CheckLocationServices() {
        // Returns true only when the GPS provider is enabled, so network-only location counts as
        // off. An exception is logged and also treated as off.
        LocationManager lm = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            AppLogging.Log(this, e);
        }

        if (!gps_enabled) {
            return false;
        } else {
            return true;
        }
    }

    //endregion

    //region Apply Theme in Lollipop

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarTheme() {
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarWindow = getWindow();
            statusBarWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            statusBarWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarWindow.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            statusBarWindow.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    //endregion

    //region Set up Views

    void setupViews() {
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);

        // Fixed at the end of its progress range, since this screen has no drawer.
        drawerArrow.setProgress(1f);

        setSupportActionBar(toolbar);

        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrow);
        homeImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The home arrow behaves exactly like the back key.
                onBackPressed();

            }
        });
    }

    //endregion

    //region Get Vehicle Route

    public void getVehicleRoute() {

        // With no connection the method returns quietly: no dialog is shown and the map keeps any
        // route it already shows.
        if (!Connectivity.isConnectingToInternet(this)) return;
        // Dismissed in both the response listener and the error listener.
        progressDialog.show();


        String url;

        // get vehicle route
        url = "http://www.fleet-service.example/admin/location_service/" + "get_vehicle_route";


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!ValidationHelper.isNullOrBlank(response)) {

                        // Expected shape: a "status" object with a "code", and a "data" array of
                        // points with latitude, longitude, record_date and speed. getString also
                        // converts a numeric 200 into "200", so either form passes the check
                        // below.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");

                        String code = jsonObjectStatus.getString("code");

                        if (code.equalsIgnoreCase("200")) {

                            // Cleared only on success, so a previous route is replaced rather than
                            // appended to, on the map as in the list.
                            vehicleRoutes.clear();
                            googleMap.clear();

                            // isNull is true both for a missing "data" key and for a JSON null;
                            // either case shows a toast and leaves the map empty.
                            if (jsonObject.isNull("data")) {

                                Toast.makeText(ViewGarbageVehicleActivity.this, "No rote found", Toast.LENGTH_LONG).show();
                            } else {


                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArrayData.length(); i++) {

                                    JSONObject routePointObject = jsonArrayData.getJSONObject(i);

                                    VehicleRoute vehicleRoute = new VehicleRoute();

                                    // The coordinates are read as strings and parsed. A
                                    // non-numeric value throws to the outer catch, so nothing is
                                    // drawn on the already cleared map, and the dialog is still
                                    // dismissed below.
                                    vehicleRoute.Latitude = Double.parseDouble(routePointObject.getString("latitude"));
                                    vehicleRoute.Longitude = Double.parseDouble(routePointObject.getString("longitude"));
                                    vehicleRoute.Date = routePointObject.getString("record_date");
                                    vehicleRoute.Speed = routePointObject.getString("speed");

                                    vehicleRoutes.add(vehicleRoute);
                                }

                                if (vehicleRoutes != null && vehicleRoutes.size() > 0) {

                                    PolygonOptions routePolygonOptions = new PolygonOptions();
                                    routePolygonOptions.strokeWidth(5);
                                    routePolygonOptions.strokeColor(getResources().getColor(R.color.poly_stroke_color));

                                    // These locals, not the device-location fields, end the loop
                                    // holding the last point. For example, with three points the
                                    // camera target is the third one.
                                    Double latitude = 0.0;
                                    Double longitude = 0.0;
                                    for (int i = 0; i < vehicleRoutes.size(); i++) {
                                        latitude = vehicleRoutes.get(i).Latitude;
                                        longitude = vehicleRoutes.get(i).Longitude;

                                        // Points are added in response order; the map draws a
                                        // polygon as a closed outline.
                                        routePolygonOptions.add(new LatLng(latitude,
                                                longitude));
                                    }

                                    googleMap.addPolygon(routePolygonOptions);


                                    LatLng target =
                                            new LatLng(latitude, longitude);

                                    //for zoom in into target lat long
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(target));

                                    try {
                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(target)
                                                .zoom(14)
                                                .build();
                                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after success, a blank body, a non-200 code or a parse error, because
                // the catch does not return.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server error only the dialog is closed; no message is shown and
                // the map keeps what it had.
                progressDialog.dismiss();

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Sent as the POST form body. onResume and onMapReady check Variables.vehicle for
                // null before this request is made.
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("vehicle_number", Variables.vehicle.vehicleNumber);


                return params;
            }
        };

        // Each attempt may wait 60 seconds, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
        routeRequest = request;

    }

    //endregion

    //region Override Methods

    @Override
    public void locationCancelled() {
        // Listener callback that shows EasyWayLocation's prompt with the app name and a help
        // caption.
        easyWayLocation.showLocationDialog(this, getString(R.string.app_name), getString(R.string.caption_help_location));
    }

    @Override
    public void locationOn() {
        // Stores the current coordinates once location is available.
        latitude = easyWayLocation.getLatitude();
        longitude = easyWayLocation.getLongitude();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Pass the location settings result on for requestCode = LOCATION_SETTING_REQUEST_CODE
        if (requestCode == EasyWayLocation.LOCATION_SETTING_REQUEST_CODE) {
            // Only the location-settings result is passed on to EasyWayLocation.
            easyWayLocation.onActivityResult(resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_garbage_vehicle);

        // Created before anything can call getVehicleRoute, which shows and dismisses it.
        progressDialog = new CircularProgressDialog(this);

        // Must exist before setupViews, which attaches it to the home image.
        drawerArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        applyStatusBarTheme();
        setupViews();

        mapView = findViewById(R.id.mapView);

        try {
            // A failure here is ignored, and the map is still requested below.
            mapView.onCreate(savedInstanceState);
            MapsInitializer.initialize(this);
        } catch (Exception e) {
        }

        // onMapReady is called later, and it sets googleMap.
        mapView.getMapAsync(this);

        easyWayLocation = new EasyWayLocation(this);
        // Created here so that onResume, which always runs after onCreate, can start or cancel
        // updates.
        easyWayLocation.setListener(this);
    }

    @Override
    public void onDestroy() {
        // A route request still running is cancelled, so its answer does not reach this screen.
        if (routeRequest != null)
            routeRequest.cancel();
        // Dismissed so that no dialog stays attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // The my-location button is off, while zoom buttons and gestures are on.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setZoomGesturesEnabled(true);

        // From Android M, setMyLocationEnabled is only called once a location permission is
        // granted, because the call requires one.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(false);
            }
        } else {
            googleMap.setMyLocationEnabled(false);
        }
        // A resume before the map was ready did not fetch the route; it is fetched now.
        if (Variables.vehicle != null) {
            getVehicleRoute();
        }
    }

    @Override
    public void onPause() {
        // Updates stop before the activity pauses and are started again in onResume.
        easyWayLocation.endUpdates();
        super.onPause();
    }

    @Override
    public void onPositionChanged() {
        // Keeps the stored coordinates current as the device moves.
        latitude = easyWayLocation.getLatitude();
        longitude = easyWayLocation.getLongitude();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView needs the activity's resume passed on to it.
        if (mapView != null)
            mapView.onResume();

        // With GPS on, updates begin; otherwise the cancelled path runs, which may show the
        // location prompt.
        if (CheckLocationServices()) {
            easyWayLocation.beginUpdates();
            easyWayLocation.LocationOn();
        } else {
            easyWayLocation.LocationCancelled();
        }

        // The route is fetched again on every resume and skipped when no vehicle is selected or
        // the map is not ready yet (onMapReady fetches it then).
        if (Variables.vehicle != null && googleMap != null) {

            getVehicleRoute();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //endregion


}
