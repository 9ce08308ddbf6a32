/*
 * Exercises the map screens reached from the home menu under Robolectric, opening each screen from
 * the intent the previous one started and recording its controller so that closeScreens can take
 * it down after the test. The device's position is fed into the shadow LocationManager, and the
 * GoogleMap is obtained from its fragment or MapView through an async callback flushed on the main
 * looper. Markers, polygons and the info-window adapter are read from private fields of the map.
 * Expected positions come from the StandInServer's tables, which tests also edit in place to
 * change what the next poll returns. Helpers idle the main looper after acting, because map
 * callbacks and location updates are posted there and would not yet have run when an assertion
 * reads them.
 */
package com.norledor.nmc.smartnashik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.SetLocationAlertDialog;
import com.norledor.nmc.fragments.PestControlMapViewFragment;
import com.norledor.nmc.location.EasyWayLocation;
import com.norledor.nmc.location.onGPSLocationChangeListener;
import com.norledor.nmc.start.AppLauncher;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer;

/**
 * The map services from the home menu: garbage vehicles (item 42), pest control (41) and nearby
 * toilets (44), on the stand-in server, with the device's position set on Robolectric's
 * LocationManager and the places its geocoder knows given by {@link CityGeocoder}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapServicesTest.CityGeocoder.class)
public class MapServicesTest {

    /** College Road: the registered home for garbage vehicles, on the rounds of two of them. */
    static final LatLng HOME = new LatLng(20.0065, 73.764);
    /** Panchavati: the registered home for pest control, on the rounds of two workers. */
    static final LatLng PEST_HOME = new LatLng(20.011, 73.796);
    /** Where the device is: near the CBS bus stand. */
    static final LatLng DEVICE = new LatLng(19.9992, 73.7851);

    /**
     * The Robolectric application, used for strings, preferences and the location service.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened by open, or built directly in a test, is added here in order of
     * opening. Tests take the last entry as the screen they opened most recently.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens the test opened, so that their polling stops. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Each controller goes through pause, stop and destroy in the order the activity
            // lifecycle requires.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Register my home for garbage-vehicle alerts: the map starts at the device's position, the
     * searched place comes under the centre pin, tapping the pin shows its address and Register
     * sends it to the server; the app remembers it and opens the vehicles near it.
     */
    @Test
    public void registerHomeForGarbageVehicles() throws Exception {
        // The helper checks the redirect that an unregistered user gets and returns the
        // set-location screen.
        SetLocationActivity setLocation = setLocationFromHomeMenu("gadi-set-device", 42);
        GoogleMap map = mapIn(setLocation.getSupportFragmentManager());
        placeDevice(DEVICE);
        // The camera must follow the fix to DEVICE; waitFor polls the condition until it holds or
        // its limit of 5 runs out.
        assertTrue(AppLauncher.waitFor(5, () -> DEVICE.equals(map.getCameraPosition().target)));

        ((EditText) setLocation.findViewById(R.id.editText)).setText("College Road");
        setLocation.findViewById(R.id.search_button).performClick();
        // The search result is applied through posted work, so the looper is idled before the
        // camera target is read.
        shadowOf(Looper.getMainLooper()).idle();
        // CityGeocoder answers the name only when HOME lies inside the searched box, so a camera
        // exactly at HOME shows that the search used that box and its single result.
        assertEquals(HOME, map.getCameraPosition().target);
        setLocation.findViewById(R.id.locationMarker).performClick();
        // Tapping the pin reverse-geocodes the camera target; CityGeocoder's three address lines
        // come back joined with ", ".
        assertEquals("College Road, Nashik 422005, India", ((TextView) setLocation.findViewById(R.id.adressText)).getText().toString());
        assertEquals(View.VISIBLE, setLocation.findViewById(R.id.registerLayout).getVisibility());
        setLocation.findViewById(R.id.resterButton).performClick();

        // Registering goes through the server, so a longer wait is allowed than for purely local
        // activity starts.
        Intent next = AppLauncher.waitForNextActivity(10);
        assertEquals(AllGadisNearRegisterLocActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IsRegistered", false));
        // Registration rows are keyed by the user's contact number, and their coordinates are
        // stored as strings that are parsed back to compare with HOME.
        Map<String, String> registered = server("maps.vehicles.registrations").get(Variables.AppUserData.ContactNumber);
        assertEquals(HOME, new LatLng(Double.parseDouble(registered.get("latitude")), Double.parseDouble(registered.get("longitude"))));
        assertEquals(Variables.deviceID, registered.get("deviceid"));
    }

    /**
     * Garbage vehicles near my registered home: an unregistered user is sent to register first;
     * then the vehicles whose rounds pass the home show as markers, and move at the next poll.
     */
    @Test
    public void garbageVehiclesNearRegisteredHome() throws Exception {
        AllGadisNearRegisterLocActivity vehicles = vehiclesNearHome("gadi-near-device");
        GoogleMap map = mapIn(vehicles.getSupportFragmentManager());
        assertTrue(AppLauncher.waitFor(10, () -> markers(map).size() > 0));
        Map<String, Map<String, String>> fleet = server("maps.vehicles");
        // HOME itself carries a marker. Of the three vehicles, only 1011 and 1012 have rounds
        // passing it, so 1031 must have none.
        assertNotNull(markerAt(map, HOME));
        assertNotNull(markerAt(map, position(fleet.get("MH15 GV 1011"))));
        assertNotNull(markerAt(map, position(fleet.get("MH15 GV 1012"))));
        assertNull(markerAt(map, position(fleet.get("MH15 GV 1031"))));

        // The vehicles' screen's own fetchVehicles serves as the poll that should move 1011's
        // marker.
        assertMoves(map, fleet.get("MH15 GV 1011"), vehicles::fetchVehicles);
    }

    /**
     * Garbage vehicles near my current location, from the other screen's menu: every vehicle on
     * its round shows round the device's position, and the markers move at the next poll.
     */
    @Test
    public void garbageVehiclesNearCurrentLocation() throws Exception {
        AllGadisNearRegisterLocActivity registered = vehiclesNearHome("gadi-current-device");
        // clickMenuItem on the shadow fires the options-menu item as a user's tap would.
        shadowOf(registered).clickMenuItem(R.id.view_all_current);
        AllGadisNearCurrentLocActivity current = open(AppLauncher.waitForNextActivity(1));
        // The screen underneath is stopped, as the system does, which ends its own polls.
        ((java.util.concurrent.ExecutorService) ReflectionHelpers.getField(registered, "scheduler")).shutdownNow();
        GoogleMap map = mapIn(current.getSupportFragmentManager());
        placeDevice(DEVICE);
        assertTrue(AppLauncher.waitFor(10, () -> markers(map).size() > 0));
        // The device's own position is marked alongside the vehicles.
        assertNotNull(markerAt(map, DEVICE));
        Map<String, Map<String, String>> fleet = server("maps.vehicles");
        for (Map<String, String> vehicle : fleet.values()) {
            // All vehicles in the table are expected here, not only those near HOME; the vehicle
            // number serves as the failure message.
            assertNotNull(vehicle.get("vehicle_number"), markerAt(map, position(vehicle)));
        }

        assertMoves(map, fleet.get("MH15 GV 1031"), current::fetchVehicles);

        // A vehicle that a later poll answers for the first time shows as a new marker.
        current.handleResponse("{\"status\":{\"code\":200},\"data\":{\"vehicles\":[{\"vehicle_number\":\"MH15 GV 1041\","
                + "\"supervisor_number\":\"9822101041\",\"latitude\":\"20.002\",\"longitude\":\"73.79\"}]}}");
        assertNotNull(markerAt(map, new LatLng(20.002, 73.79)));
    }

    /**
     * A vehicle's route: its marker's window opens the route the vehicle has driven, drawn as a
     * polygon from the first point to where it is now.
     */
    @Test
    public void vehicleRouteFromItsMarker() throws Exception {
        AllGadisNearRegisterLocActivity vehicles = vehiclesNearHome("gadi-route-device");
        GoogleMap vehiclesMap = mapIn(vehicles.getSupportFragmentManager());
        assertTrue(AppLauncher.waitFor(10, () -> markers(vehiclesMap).size() > 0));
        Map<String, String> vehicle = server("maps.vehicles").get("MH15 GV 1012");
        LatLng now = position(vehicle);
        // infoWindow calls the app's adapter directly, so these texts are exactly what it builds
        // for this marker.
        View window = infoWindow(vehiclesMap, markerAt(vehiclesMap, now));
        assertEquals("Vehical No: MH15 GV 1012", ((TextView) window.findViewById(R.id.vehicalNoTextView)).getText().toString());
        assertEquals("Supervisor No: 9822101012", ((TextView) window.findViewById(R.id.supervisorNoTextView)).getText().toString());
        // The click is made at the marker's position and must report true before the route screen
        // is looked for.
        assertTrue(vehiclesMap.clickInfoWindow(markerAt(vehiclesMap, now).getPosition()));

        ViewGarbageVehicleActivity route = open(AppLauncher.waitForNextActivity(1));
        // The tapped vehicle is left in the static Variables.vehicle field.
        assertEquals("MH15 GV 1012", Variables.vehicle.vehicleNumber);
        GoogleMap map = mapOf(route.findViewById(R.id.mapView));
        assertTrue(AppLauncher.waitFor(10, () -> polygons(map).size() == 1));
        // The polygon's points are read from its private points field. The first must be the
        // route's starting point and the last the vehicle's current position.
        List<LatLng> points = ReflectionHelpers.getField(polygons(map).get(0), "points");
        assertEquals(new LatLng(20.012, 73.756), points.get(0));
        assertEquals(now, points.get(points.size() - 1));
        assertEquals(now, map.getCameraPosition().target);

        // Back on the screen, the route is fetched again and drawn in place of the old one.
        screens.get(screens.size() - 1).pause().resume();
        assertTrue(AppLauncher.waitFor(10, () -> !route.progressDialog.isShowing()));
        // Once the progress dialog closes the reload has ended; a single polygon then shows that
        // the old one was replaced, not joined by a second.
        assertEquals(1, polygons(map).size());
    }

    /**
     * A vehicle that a later poll answers for the first time, here after the home moved near its
     * round, shows as a new marker.
     */
    @Test
    public void garbageVehicleNewAtALaterPoll() throws Exception {
        AllGadisNearRegisterLocActivity vehicles = vehiclesNearHome("gadi-new-device");
        GoogleMap map = mapIn(vehicles.getSupportFragmentManager());
        assertTrue(AppLauncher.waitFor(10, () -> markers(map).size() > 0));
        // The registration row is edited in place, so the next fetch searches round PEST_HOME,
        // where vehicle 1021 is expected to appear.
        moveHome("maps.vehicles.registrations", PEST_HOME);
        // Called directly instead of waiting for the scheduled poll.
        vehicles.fetchVehicles();
        Map<String, String> vehicle = server("maps.vehicles").get("MH15 GV 1021");
        assertTrue(AppLauncher.waitFor(10, () -> markerAt(map, position(vehicle)) != null));
    }

    /**
     * Pest control near my registered home: an unregistered user registers the location first,
     * then the workers whose rounds pass it show round it and move at the next poll.
     */
    @Test
    public void pestControlNearRegisteredHome() throws Exception {
        AllPestControlNearRegisterLocActivity workers = pestControlNearHome("pest-near-device");
        // The pest map sits inside PestControlMapViewFragment, so the map fragment is looked up in
        // that fragment's child manager, not the activity's.
        PestControlMapViewFragment fragment = (PestControlMapViewFragment) workers.getSupportFragmentManager()
                .findFragmentById(R.id.pestControlMapFragment);
        GoogleMap map = mapIn(fragment.getChildFragmentManager());
        assertTrue(AppLauncher.waitFor(10, () -> markers(map).size() > 0));
        Map<String, Map<String, String>> staff = server("maps.workers");
        assertNotNull(markerAt(map, PEST_HOME));
        assertNotNull(markerAt(map, position(staff.get("Kiran More"))));
        assertNotNull(markerAt(map, position(staff.get("Ganesh Kale"))));
        assertNull(markerAt(map, position(staff.get("Sunil Pawar"))));

        // requestEmployees is invoked by reflection, by name, as the poll.
        assertMoves(map, staff.get("Kiran More"), () -> ReflectionHelpers.callInstanceMethod(fragment, "requestEmployees"));

        // A worker that a later poll answers for the first time shows as a new marker.
        moveHome("maps.workers.registrations", HOME);
        ReflectionHelpers.callInstanceMethod(fragment, "requestEmployees");
        assertTrue(AppLauncher.waitFor(10, () -> markerAt(map, position(staff.get("Sunil Pawar"))) != null));
    }

    /**
     * Pest control near my current location, from the registered screen's menu: the workers show
     * round the device's position; the button opens the registration, whose Back returns here.
     */
    @Test
    public void pestControlNearCurrentLocation() throws Exception {
        AllPestControlNearRegisterLocActivity registered = pestControlNearHome("pest-current-device");
        shadowOf(registered).clickMenuItem(R.id.view_all_current);
        AllPestControlNearCurrentLocActivity current = open(AppLauncher.waitForNextActivity(1));
        GoogleMap map = mapIn(current.getSupportFragmentManager());
        placeDevice(DEVICE);
        assertTrue(AppLauncher.waitFor(10, () -> markers(map).size() > 0));
        assertNotNull(markerAt(map, DEVICE));
        assertNotNull(markerAt(map, position(server("maps.workers").get("Ganesh Kale"))));
        // A worker that a later poll answers for the first time shows as a new marker.
        Map<String, String> sunil = server("maps.workers").get("Sunil Pawar");
        moveHome("maps.workers.registrations", HOME);
        current.fetchEmployees();
        assertTrue(AppLauncher.waitFor(10, () -> markerAt(map, position(sunil)) != null));

        // fab opens the pest registration screen. Back there must start the current-location
        // screen again, checked as the next started activity.
        current.findViewById(R.id.fab).performClick();
        SetPestControlLocationActivity setLocation = open(AppLauncher.waitForNextActivity(1));
        setLocation.onBackPressed();
        assertEquals(AllPestControlNearCurrentLocActivity.class.getName(),
                AppLauncher.waitForNextActivity(1).getComponent().getClassName());
    }

    /**
     * Nearby toilets: the server's toilets show as markers round the device's position; a
     * marker's window opens the panel with the address, photos, rating and the navigate link.
     */
    @Test
    public void nearbyToilets() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("toilet-device");
        // The device is placed before the toilet screen opens, so its first load already has a
        // position.
        placeDevice(DEVICE);
        AppLauncher.openMenuItem(welcome, 44);
        NearByToiletActivity toilets = open(AppLauncher.waitForNextActivity(1));
        GoogleMap map = mapOf(toilets.findViewById(R.id.mapView));
        // At least four markers are awaited here. After the reload below exactly four must remain,
        // so old markers are cleared rather than added to.
        assertTrue(AppLauncher.waitFor(10, () -> markers(map).size() >= 4));
        LatLng gangapurRoad = new LatLng(20.0078, 73.7606);
        assertNotNull(markerAt(map, new LatLng(19.9988, 73.7835)));
        String address = "Public toilet, Gangapur Road, near Jehan Circle";
        View window = infoWindow(map, markerAt(map, gangapurRoad));
        assertEquals(address, ((TextView) window.findViewById(R.id.addressTextView)).getText().toString());

        // A toilet without photos hides the photo strip; the next one with photos shows it again.
        assertTrue(map.clickInfoWindow(new LatLng(19.9988, 73.7835)));
        AppLauncher.settle(toilets);
        assertEquals(View.GONE, toilets.findViewById(R.id.photosLayout).getVisibility());
        assertTrue(map.clickInfoWindow(gangapurRoad));
        AppLauncher.settle(toilets);
        assertEquals(View.VISIBLE, toilets.findViewById(R.id.photosLayout).getVisibility());
        // The panel opens; the first time only part-way, as the photos make it taller while it slides.
        assertNotEquals(SlidingUpPanelLayout.PanelState.COLLAPSED,
                ((SlidingUpPanelLayout) toilets.findViewById(R.id.sliding_layout)).getPanelState());
        assertEquals(address, ((TextView) toilets.findViewById(R.id.addressTextView)).getText().toString());
        ViewGroup photos = toilets.findViewById(R.id.container);
        // One child view per photo; the Gangapur Road toilet is expected to have two.
        assertEquals(2, photos.getChildCount());
        ImageView photo = photos.getChildAt(0).findViewById(R.id.photoImageView);
        // The photo loads asynchronously, so the wait is for a BitmapDrawable whose top-left pixel
        // matches the expected colour, not just any drawable.
        assertTrue(AppLauncher.waitFor(10, () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0) == 0xff7fa7c4));
        assertEquals(4f, ((RatingBar) toilets.findViewById(R.id.ratingBar)).getRating(), 0f);
        toilets.findViewById(R.id.navigateImageView).performClick();
        Intent navigate = AppLauncher.waitForNextActivity(1);
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The link is a maps query with loc: and the toilet's coordinates, followed by a label in
        // parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:20.0078,73.7606 (City Office)", navigate.getDataString());

        // Back on the screen, the toilets are loaded again in place of the old markers.
        screens.get(screens.size() - 1).pause().resume();
        assertTrue(AppLauncher.waitFor(10, () -> !toilets.progressDialog.isShowing()));
        assertEquals(4, markers(map).size());
    }

    /**
     * With the device's GPS off, the screens that need the position (nearby toilets, setting the
     * home location) ask for it to be turned on; OK opens the location settings.
     */
    @Test
    public void gpsOffAsksForLocationSettings() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("gps-off-device");
        // With the GPS provider off on the shadow LocationManager, the location prompt is expected
        // on both screens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppLauncher.openMenuItem(welcome, 44);
        open(AppLauncher.waitForNextActivity(1));
        assertAsksForLocationSettings();

        AppLauncher.openMenuItem(welcome, 42);
        open(AppLauncher.waitForNextActivity(1));
        // For this unregistered user, item 42's screen starts the set-location screen, so two
        // activities open before the prompt is checked.
        open(AppLauncher.waitForNextActivity(1));
        assertAsksForLocationSettings();
    }

    /**
     * With GPS off when the vehicles or workers near the current location open, the user turns it
     * on from the settings prompt and comes back: the screen finds the device and shows it.
     */
    @Test
    public void gpsTurnedOnFromThePrompt() throws Exception {
        AppLauncher.registeredWelcome("gps-later-device");
        Map<String, String> home = new HashMap<>();
        home.put("latitude", String.valueOf(PEST_HOME.latitude));
        home.put("longitude", String.valueOf(PEST_HOME.longitude));
        // The pest registrations table gets a row at PEST_HOME for the user's number directly; the
        // garbage table gets none.
        server("maps.workers.registrations").put(Variables.AppUserData.ContactNumber, home);
        for (Class<?> type : new Class<?>[] {AllGadisNearCurrentLocActivity.class, AllPestControlNearCurrentLocActivity.class}) {
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            FragmentActivity screen = open(new Intent(app, type));
            assertAsksForLocationSettings();
            // open added this screen's controller last.
            ActivityController<?> controller = screens.get(screens.size() - 1);
            controller.pause().stop();
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // GPS is enabled while the screen is stopped, so only the restart, start, resume path
            // can notice it, in the order the system uses on returning from settings.
            controller.restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // The fix arrives only after the screen has resumed with GPS on.
            placeDevice(DEVICE);
            GoogleMap map = mapIn(screen.getSupportFragmentManager());
            assertTrue(type.getName(), AppLauncher.waitFor(10, () -> markerAt(map, DEVICE) != null));
        }
    }

    /** A fix that comes before the map is ready centres the map on the device once it is. */
    @Test
    public void fixBeforeTheMapIsReady() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(DEVICE.latitude);
        fix.setLongitude(DEVICE.longitude);
        for (Class<? extends FragmentActivity> type : Arrays.asList(
                SetLocationActivity.class, SetPestControlLocationActivity.class)) {
            // Only create has run, and the fix is delivered to the activity as its listener before
            // mapIn has obtained the map.
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(type).create();
            ((onGPSLocationChangeListener) screen.get()).onLocationChanged(fix);
            GoogleMap map = mapIn(screen.get().getSupportFragmentManager());
            // mapIn idles the looper so the map's ready callback runs; the camera must then
            // already be at the earlier fix.
            assertEquals(type.getName(), DEVICE, map.getCameraPosition().target);
            // Started and resumed only after the check, then kept so that closeScreens destroys
            // it.
            screens.add(screen.start().resume());
        }
    }

    /** The address's locality, when the geocoder's address has none, is empty. */
    @Test
    public void addressWithoutLocality() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // CityGeocoder returns College Road for HOME with no locality set, so the locality comes
        // out as an empty string.
        assertEquals("", EasyWayLocation.getAddress(activity, HOME.latitude, HOME.longitude, false, false));
    }

    // ---------------------------------------------------------------------------------------------

    /** The server keeps the place as the home registered for the user's mobile number. */
    static void moveHome(String table, LatLng place) throws Exception {
        // The row is found by the user's contact number and changed in place; if no row exists,
        // the put throws NullPointerException.
        Map<String, String> home = server(table).get(Variables.AppUserData.ContactNumber);
        home.put("latitude", String.valueOf(place.latitude));
        home.put("longitude", String.valueOf(place.longitude));
    }

    /**
     * A new device with the sample user registered: the home menu's item opens its screen, which
     * sends the unregistered user to set the location; returns that screen.
     */
    <T extends Activity> T setLocationFromHomeMenu(String deviceId, int menuId) throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome(deviceId);
        AppLauncher.openMenuItem(welcome, menuId);
        Activity screen = open(AppLauncher.waitForNextActivity(1));
        // The screen the menu opened must already be finishing, having sent the user away with the
        // set-location toast.
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.error_message_set_location), ShadowToast.getTextOfLatestToast());
        // T is taken from the caller's assignment, so a screen of the wrong type fails there with
        // ClassCastException.
        return open(AppLauncher.waitForNextActivity(1));
    }

    /** The latest dialog asks to turn location on; its OK opens the location settings. */
    void assertAsksForLocationSettings() throws InterruptedException {
        // The cast fails if any other dialog was the last one shown.
        SetLocationAlertDialog dialog = (SetLocationAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.caption_help_location), dialog.getMessage().toString());
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppLauncher.waitForNextActivity(1).getAction());
    }

    /** Drags the map so that the place comes under the centre pin, taps the pin and Register. */
    <T extends Activity> T registerAt(Activity setLocation, LatLng place) throws Exception {
        mapIn(((android.support.v4.app.FragmentActivity) setLocation).getSupportFragmentManager())
                .moveCamera(CameraUpdateFactory.newLatLng(place));
        // Idling lets the app's camera listeners run, so the target is under the pin before it is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        setLocation.findViewById(R.id.locationMarker).performClick();
        setLocation.findViewById(R.id.resterButton).performClick();
        // Registration goes through the server, so the wait for the next screen is longer.
        return open(AppLauncher.waitForNextActivity(10));
    }

    /** The garbage vehicles' screen of a new device whose user has registered HOME. */
    AllGadisNearRegisterLocActivity vehiclesNearHome(String deviceId) throws Exception {
        return registerAt(setLocationFromHomeMenu(deviceId, 42), HOME);
    }

    /** The pest-control screen of a new device whose user has registered PEST_HOME. */
    AllPestControlNearRegisterLocActivity pestControlNearHome(String deviceId) throws Exception {
        SetPestControlLocationActivity setLocation = setLocationFromHomeMenu(deviceId, 41);
        AllPestControlNearRegisterLocActivity workers = registerAt(setLocation, PEST_HOME);
        // Pest registration sets its own preference flag, separate from the garbage vehicles'
        // IsRegistered.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IsRegisteredPest", false));
        return workers;
    }

    /** Starts the activity an intent names, as the system would, keeping it to close after the test. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the component's name, so only explicit intents can be opened.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through creation up to resumed and visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Puts the device at the place: GPS on and a new fix there. */
    static void placeDevice(LatLng place) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(place.latitude);
        fix.setLongitude(place.longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Wall time and elapsed realtime are both set to now, so the fix is as recent as the
        // clocks allow.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Enabling the provider first also undoes any earlier test step that turned GPS off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        // Location updates are delivered through the main looper, so it is idled before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map of the SupportMapFragment with id map. */
    static GoogleMap mapIn(FragmentManager fragments) {
        // The one-element array lets the lambda store the map. The looper is idled so the callback
        // has run, or else null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The map of a MapView. */
    static GoogleMap mapOf(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static List<Marker> markers(GoogleMap map) {
        // Read by reflection from the map's private markers field.
        return ReflectionHelpers.getField(map, "markers");
    }

    /** What the marker's info window shows, as the map asks the app's adapter for it. */
    static View infoWindow(GoogleMap map, Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = ReflectionHelpers.getField(map, "infoWindowAdapter");
        // The contents are asked for, not the whole window, as the app's adapter supplies them.
        return adapter.getInfoContents(marker);
    }

    static List<Polygon> polygons(GoogleMap map) {
        return ReflectionHelpers.getField(map, "polygons");
    }

    /** A marker standing at the place (within rounding), or null. */
    static Marker markerAt(GoogleMap map, LatLng place) {
        // A copy is iterated, so changes to the marker list during the search do not disturb the
        // loop.
        for (Marker marker : new ArrayList<>(markers(map))) {
            // Coordinates match within 1e-9 degrees instead of by equals, so values parsed from
            // the server's strings still match, e.g. 20.0065 against HOME's latitude.
            if (Math.abs(marker.getPosition().latitude - place.latitude) < 1e-9
                    && Math.abs(marker.getPosition().longitude - place.longitude) < 1e-9) {
                return marker;
            }
        }
        return null;
    }

    /** Where the server has a vehicle or worker now. */
    static LatLng position(Map<String, String> member) {
        // Parses the row's latitude and longitude strings; each call sees the row's latest values.
        return new LatLng(Double.parseDouble(member.get("latitude")), Double.parseDouble(member.get("longitude")));
    }

    /** The member's marker, seen where it is, moves (the same marker) when the server moves it at the poll. */
    static void assertMoves(GoogleMap map, Map<String, String> member, Runnable poll) throws InterruptedException {
        // Waits until the member is marked where the server has it, then keeps that marker object.
        assertTrue(AppLauncher.waitFor(10, () -> markerAt(map, position(member)) != null));
        LatLng before = position(member);
        Marker marker = markerAt(map, before);
        poll.run();
        // The same marker object must leave the old position; a new marker would not satisfy this.
        assertTrue(AppLauncher.waitFor(10, () -> !marker.getPosition().equals(before)));
        // Runs four seconds of delayed main-looper work before the final checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The server's row has moved as well, so the old position is no longer the member's.
        assertNotEquals(before, position(member));
        // The moved marker is still on the map, so it was moved rather than removed and replaced.
        assertTrue(markers(map).contains(marker));
    }

    static Map<String, Map<String, String>> server(String table) throws Exception {
        // Every access goes through StandInServer.start() and returns the named table, which tests
        // read and edit directly.
        return StandInServer.start().table(table);
    }

    /**
     * The device's geocoding service in these tests: it knows one place, College Road at HOME, by
     * name (within the searched box) and by position.
     */
    @Implements(Geocoder.class)
    public static class CityGeocoder {

        /**
         * Builds a fresh Address on each call, with three address lines and no locality;
         * addressWithoutLocality depends on that.
         */
        static Address collegeRoad() {
            Address place = new Address(Locale.getDefault());
            place.setFeatureName("College Road");
            place.setLatitude(HOME.latitude);
            place.setLongitude(HOME.longitude);
            place.setAddressLine(0, "College Road");
            place.setAddressLine(1, "Nashik 422005");
            place.setAddressLine(2, "India");
            return place;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            // The bounds are inclusive. max is not used, since there is at most one result.
            boolean inBox = HOME.latitude >= south && HOME.latitude <= north && HOME.longitude >= west && HOME.longitude <= east;
            return inBox && name.contains("College Road") ? Collections.singletonList(collegeRoad()) : Collections.<Address>emptyList();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Exact LatLng equality: only HOME's own coordinates resolve, and any other position
            // gets an empty list.
            return new LatLng(latitude, longitude).equals(HOME) ? Collections.singletonList(collegeRoad()) : Collections.<Address>emptyList();
        }
    }
}
