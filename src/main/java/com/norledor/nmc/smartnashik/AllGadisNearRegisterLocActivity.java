/*
 * Shows vehicles on a map around the user's registered location and refreshes their positions
 * every 20 seconds. onCreate sends users whose stored IsRegistered flag is false to
 * SetLocationActivity, and otherwise asks for the map. onMapReady starts a single-thread scheduler
 * that posts the vehicle request, and each response goes through handleVehiclesResponse. That
 * method either clears the map and plots everything (first load) or moves the existing markers.
 * Two maps link vehicle numbers to markers and markers to vehicles, so updates and info windows
 * find the right data; onStop stops the scheduler and onResume replaces it through resetPolling,
 * which forces a full replot.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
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
import com.norledor.nmc.entities.GetVehiclesService;
import com.norledor.nmc.entities.Vehicle;
import com.norledor.nmc.helpers.ValidationHelper;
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

public class AllGadisNearRegisterLocActivity extends AppCompatActivity
		implements View.OnClickListener, OnMapReadyCallback {
	/**
	 * Null until onMapReady runs; polling starts only from there, so the response handlers always
	 * find it set.
	 */
	private GoogleMap mMap;
	/**
	 * Scratch coordinates overwritten for each vehicle in plotAllVehicles and
	 * updateVehicleMarkers; they mean something only inside those loops.
	 */
	double vehicleLat;
	double vehicleLng;
	SupportMapFragment mapFragment;
	FloatingActionButton fab;
	CircularProgressDialog progressDialog;
	/**
	 * Null until the first startLocationPolling; a new executor is created only while this is
	 * null, so resetPolling must null it before restarting.
	 */
	ScheduledExecutorService scheduler;
	DrawerArrowDrawable drawerArrowDrawable;
	Marker lastMarker;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.fab:
				// Set before opening SetLocationActivity; onResume puts it back to false when this
				// screen shows again.
				Variables.fromRegistered = true;
				Intent setLocationIntent = new Intent(this, SetLocationActivity.class);
				setLocationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(setLocationIntent);
				this.overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_to_left);
				// Finishing removes this screen, so the location screen replaces it rather than
				// stacking above it.
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * True until a response with at least one vehicle has been plotted; it picks full plot or
	 * marker update and decides whether onMapReady shows the progress dialog.
	 */
	Boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_maps);

		setTransparentSystemBars();

		// Installs AppLogging as the default handler for uncaught exceptions on any thread that
		// has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new AppLogging(this));

		progressDialog = new CircularProgressDialog(this);
		fab = findViewById(R.id.fab);
		fab.setOnClickListener(this);
		Toolbar mainToolbar = findViewById(R.id.mainToolbar);
		mainToolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(mainToolbar);

		drawerArrowDrawable = new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return false;
			}
		};
		// initHeaderViews puts drawerArrowDrawable into the header, so it must run after the
		// drawable is built above.
		initHeaderViews();

		//Initialize the AppUserRegistered Variable
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A key that was never written reads as false, which counts as not registered.
		Variables.IsRegistered = settings.getBoolean("IsRegistered", false);
		// onCreate does not return here, so the map is still requested below while the redirect is
		// under way.
		if (!Variables.IsRegistered) {
			Intent i = new Intent(this, SetLocationActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			this.overridePendingTransition(R.anim.enter_from_right,
					R.anim.exit_to_left);
			finish();
			Toast.makeText(this, R.string.error_message_set_location, Toast.LENGTH_SHORT).show();
		}

		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		// onMapReady is called later with the map; no request is sent before then.
		mapFragment.getMapAsync(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_registered_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.view_all_current:
				Intent i = new Intent(this, AllGadisNearCurrentLocActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				this.overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_to_left);
				finish();
			default:
				break;
		}

		// The superclass result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.enter_from_left,
				R.anim.exit_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Variables.fromRegistered = false;
		// A non-null scheduler means polling ran before and was stopped by onStop; on the first
		// resume it is null and onMapReady starts polling instead.
		if (scheduler != null) {
			scheduler.shutdownNow();
			resetPolling();
		}
	}

	@Override
	protected void onStop() {
		// The field stays non-null after shutdown so onResume knows to rebuild the executor.
		if (scheduler != null)
			scheduler.shutdownNow();
		super.onStop();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		// Caps zoom at 18; plotAllVehicles zooms to 17, inside that limit.
		mMap.setMaxZoomPreference(18);
		if (firstLoad)
			progressDialog.show();
		startLocationPolling();
	}

	String currentVehicleNumber = "";
	private Map<String, Marker> allVehiclesOnMap = new HashMap<String, Marker>();
	private Map<Marker, Vehicle> allVehicles = new HashMap<Marker, Vehicle>();

	void startLocationPolling() {
		if (scheduler == null) {
			// Runs fetchVehicles at once (delay 0) and then every 20 * 1000 = 20000 ms; each run
			// only queues a request, so the period does not wait for earlier responses.
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					fetchVehicles();
				}
			}, 0L, 20L * 1000L, TimeUnit.MILLISECONDS);
		}
	}

	void handleRequestError(VolleyError error) {
		// Dismissing here keeps a failed first load from leaving the spinner up; firstLoad stays
		// true, so the next poll tries a full plot again.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AppLogging.Log(this, error.getMessage());
	}

	void plotAllVehicles(GetVehiclesService data) {
		// Coordinates arrive as strings; a non-numeric value makes Double.valueOf throw, and
		// handleVehiclesResponse catches and logs it, leaving firstLoad true after the map was
		// cleared.
		for (Vehicle vehicle : data.data.vehicles) {
			vehicleLat = Double.valueOf(vehicle.latitude);
			vehicleLng = Double.valueOf(vehicle.longitude);
			currentVehicleNumber = vehicle.vehicleNumber;
			Double registeredLat = Double.valueOf(data.data.citizen.latitude);
			Double registeredLng = Double.valueOf(data.data.citizen.longitude);
			LatLng registeredLatlng = new LatLng(registeredLat, registeredLng);
			lastMarker = mMap.addMarker(new MarkerOptions().position(registeredLatlng).title(getResources().getString(R.string.view_registered))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.add_marker)));
			// The camera jumps to the registered point, then animates to zoom 17 centred on the
			// same point.
			mMap.moveCamera(CameraUpdateFactory.newLatLng(registeredLatlng));
			try {
				CameraPosition cameraPosition = new CameraPosition.Builder().target(registeredLatlng).zoom(17).build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			} catch (Exception e) {
				e.printStackTrace();
			}

			LatLng latLng = new LatLng(Double.valueOf(vehicleLat),
					Double.valueOf(vehicleLng));
			Marker vehicleMarker = mMap.addMarker(new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_vehicle_marker_small)));
			// Both maps are filled together: allVehicles turns a tapped marker into its vehicle,
			// and allVehiclesOnMap lets updateVehicleMarkers find a marker by vehicle number; a
			// repeated number keeps only the last marker in the second map.
			allVehicles.put(vehicleMarker, vehicle);
			allVehiclesOnMap.put(vehicle.vehicleNumber, vehicleMarker);

			// Each iteration installs a new adapter that replaces the previous one; it serves
			// every marker by looking it up in allVehicles, and returning null from getInfoWindow
			// keeps the default frame around getInfoContents.
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					// The registered-location marker is not in allVehicles, so its window shows
					// the layout's text unchanged.
					Vehicle markerVehicle = allVehicles.get(marker);
					View myContentView = getLayoutInflater().inflate(
							R.layout.custom_marker_view, null);
					TextView tvTitle = ((TextView) myContentView
							.findViewById(R.id.vehicalNoTextView));
					if (markerVehicle != null && !markerVehicle.vehicleNumber.isEmpty()) {
						tvTitle.setText("Vehical No: " + markerVehicle.vehicleNumber);
					}
					tvTitle = ((TextView) myContentView
							.findViewById(R.id.supervisorNoTextView));
					if (markerVehicle != null
							&& !markerVehicle.supervisorNumber.isEmpty()) {
						tvTitle.setText("Supervisor No: "
								+ markerVehicle.supervisorNumber);
					}
					return myContentView;
				}
			});

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// The chosen vehicle reaches ViewGarbageVehicleActivity through the shared
					// Variables.vehicle, not through Intent extras; taps on windows with no
					// vehicle do nothing.
					Vehicle markerVehicle = allVehicles.get(marker);
					if (markerVehicle != null) {
						Variables.vehicle = markerVehicle;
						Intent intent = new Intent(
								AllGadisNearRegisterLocActivity.this,
								ViewGarbageVehicleActivity.class);
						startActivity(intent);
						AllGadisNearRegisterLocActivity.this.overridePendingTransition(
								R.anim.enter_from_right, R.anim.exit_to_left);
					}
				}
			});

		}
	}

	void handleVehiclesResponse(String response) {
		// The dialog is dismissed before parsing, so it closes even when the response is blank or
		// rejected.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		try {
			if (!ValidationHelper.isNullOrBlank(response)) {
				Gson gson = new Gson();
				if (!response.isEmpty() && response != null) {
					GetVehiclesService data = gson.fromJson(response,
							new TypeToken<GetVehiclesService>() {
							}.getType());
					// Only status code 200 is processed; other codes are ignored without logging.
					if (data.status.code == 200) {
						if (data.data != null && data.data.vehicles.size() > 0) {
							// The first non-empty response replaces everything on the map. Later
							// responses move the markers and add any new vehicle. An empty vehicle
							// list leaves firstLoad true, so the next poll tries a full plot again.
							if (firstLoad) {
								// Clearing removes every marker still drawn, including those left
								// from before resetPolling, which already emptied
								// allVehiclesOnMap.
								mMap.clear();
								plotAllVehicles(data);
								firstLoad = false;
							} else {
								updateVehicleMarkers(data);
							}
						}
					}
				}
			}
		} catch (Exception exception) {
			// Parse errors, null fields and bad coordinates are logged here, not rethrown.
			AppLogging.Log(AllGadisNearRegisterLocActivity.this, exception);
		}
	}

	void updateVehicleMarkers(GetVehiclesService data) {
		for (Vehicle vehicle : data.data.vehicles) {
			// A vehicle number not plotted before gets its marker here, as in plotAllVehicles.
			Marker vehicleMarker = allVehiclesOnMap.get(vehicle.vehicleNumber.toString());
			vehicleLat = Double.valueOf(vehicle.latitude);
			vehicleLng = Double.valueOf(vehicle.longitude);
			LatLng newPosition = new LatLng(Double.valueOf(vehicleLat),
					Double.valueOf(vehicleLng));
			if (vehicleMarker == null) {
				vehicleMarker = mMap.addMarker(new MarkerOptions()
						.position(newPosition)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_vehicle_marker_small)));
				allVehicles.put(vehicleMarker, vehicle);
				allVehiclesOnMap.put(vehicle.vehicleNumber, vehicleMarker);
			}
			LatLng oldPosition = vehicleMarker.getPosition();
			if (!oldPosition.equals(newPosition)) {
				// computeHeading gives degrees clockwise from north, so a vehicle moving due east
				// turns the marker to 90; a marker just added above has equal positions and is
				// neither rotated nor animated.
				float rotation = (float) SphericalUtil.computeHeading(oldPosition, newPosition);
				vehicleMarker.setRotation(rotation);
				// The marker slides from its old to its new position using linear interpolation.
				MarkerAnimation.animateMarkerToICS(vehicleMarker, newPosition,
						new LatLngInterpolator.Linear());
			}

		}
	}

	/**
	 * Forgets the tracked vehicle markers and restarts polling so that the
	 * next response clears the map and plots all vehicles again
	 */
	void resetPolling() {
		firstLoad = true;
		allVehiclesOnMap.clear();
		// Nulling the field lets startLocationPolling build a fresh executor; onResume has already
		// shut the old one down.
		scheduler = null;
		startLocationPolling();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	void setTransparentSystemBars() {
		// setStatusBarColor and setNavigationBarColor exist only from Lollipop on, so older
		// versions keep the theme's bars.
		if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// The window must draw system bar backgrounds, and translucent status must be off, for
			// the colours set below to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(
					R.color.dark_theme_color));
			window.setNavigationBarColor(getResources().getColor(
					R.color.dark_theme_color));
		}
	}

	View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reacts only to the home image; any other view sharing this listener is ignored.
			if (v.getId() == com.norledor.nmc.smartnashik.R.id.homeImageView) {
				onBackPressed();
			}
		}
	};

	void initHeaderViews() {
		ImageView homeImageView = findViewById(com.norledor.nmc.smartnashik.R.id.homeImageView);
		homeImageView.setImageDrawable(drawerArrowDrawable);
		homeImageView.setOnClickListener(homeClickListener);
		drawerArrowDrawable.setProgress(1);

		// Hides the drawer, notification, language and progress views that the shared header
		// layout contains.
		ImageView DrawerImageView = findViewById(com.norledor.nmc.smartnashik.R.id.drawerImageView);
		DrawerImageView.setVisibility(View.GONE);

		//Hide the Notification View
		RelativeLayout NotificationLayout = findViewById(com.norledor.nmc.smartnashik.R.id.notificationLayout);
		NotificationLayout.setVisibility(View.GONE);

		ImageView languageImageView = findViewById(R.id.languageImageView);
		languageImageView.setVisibility(View.GONE);

		//Hide the SmoothProgressbar
		SmoothProgressBar smoothProgressBar = findViewById(R.id.smoothProgressBar);
		smoothProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Runs on the scheduler thread at each poll and only queues the request; results come back
	 * through the two listeners to the handlers above.
	 */
	public void fetchVehicles() {
		StringRequest getVehiclesRequest = new StringRequest(Method.POST,
				"https://www.city-services.example/admin/location_service/get_all_vehicles",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						handleVehiclesResponse(response);
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handleRequestError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Posting the user's mobile number
				Map<String, String> params = new HashMap<String, String>();
				// Variables.AppUserData must be filled before polling starts, since this
				// dereferences it when the request body is built.
				params.put("mobile_number", Variables.AppUserData.ContactNumber);
				return params;
			}
		};
		// Each attempt waits up to 50000 ms with Volley's default retry count and backoff, longer
		// than the 20 s poll period, so requests can overlap.
		getVehiclesRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(this).addToRequestQueue(getVehiclesRequest);
	}
}
