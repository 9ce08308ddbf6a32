/*
 * Drives the complaint screens under Robolectric from a registered welcome screen, against the
 * server reached through StandInServer, whose tables the tests read and change. openComplaints
 * opens home item 1 and waits for the user's own list. The other helpers build on it:
 * openRegisterForm builds RegisterComplaintActivity from the intent the register button starts,
 * openDetails clicks a row found by row, and replies and mapOf read the details tabs. Forms are
 * filled with select and type, and takePhoto registers MediaScanner under MediaStore.AUTHORITY so
 * the camera intent can get a content address. Uploads run only when a test calls
 * AppLauncher.runNextService, and StandInServer.stop runs after each test.
 */
package com.norledor.nmc.smartnashik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norledor.nmc.bl.ComplaintManager;
import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.FeedbackDialog;
import com.norledor.nmc.dialogs.ReopenComplaintDialog;
import com.norledor.nmc.dialogs.ShowCapturedImageDialog;
import com.norledor.nmc.entities.ComplaintDepartment;
import com.norledor.nmc.entities.MultiMediaNotification;
import com.norledor.nmc.entities.RegisterComplaint;
import com.norledor.nmc.fragments.AllNearByComplaintsFragment;
import com.norledor.nmc.fragments.FeedbackFragment;
import com.norledor.nmc.fragments.SingleComplaintMapFragment;
import com.norledor.nmc.start.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * The complaint screens from the app's start, on the stand-in server: the sample user
 * (AppLauncher.SAMPLE_USER) has the seeded complaints 1001 (closed), 1002 (closed) and 1003
 * (open, newest, with a photo); data/complaints.json holds other citizens' complaints of the month.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {

    /**
     * The register button opens the form once the typical complaints and departments are loaded;
     * the complaint (department, picked typical complaint, ward, address, photo, GPS position) is
     * kept offline, then the upload service sends photo and complaint and notes the new number.
     */
    @Test
    public void registerComplaint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the form is built. The location simulated below is then what the
        // kept complaint stores, latitude 19.9975.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<RegisterComplaintActivity> controller = openRegisterForm(openComplaints("register-device"));
        RegisterComplaintActivity form = controller.get();
        // Idling after setup runs what the form posted while it loaded.
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.9975);
        here.setLongitude(73.7898);
        here.setTime(System.currentTimeMillis());
        // The simulated fix goes to the listeners registered on the manager, and the idle after it
        // runs their callbacks.
        shadowOf(locationManager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        select(form.findViewById(R.id.complaintDepartmentSpinner), "Roads");
        // The title view opens SearchTypicalComplaintActivity. The form is paused while that
        // screen covers it and resumed after the pick, which is when the chosen title must appear.
        form.findViewById(R.id.complaintTitleTextView).performClick();
        controller.pause();
        SearchTypicalComplaintActivity search = AppLauncher.open(AppLauncher.waitForNextActivity(1));
        ((EditText) search.findViewById(R.id.searchEditText)).setText("pot");
        RecyclerView found = search.findViewById(R.id.searchRecyclerView);
        // "pot" must narrow the list to a single row; the wait leaves time for the filtering.
        assertTrue(AppLauncher.waitFor(5, () -> found.getChildCount() == 1));
        found.getChildAt(0).findViewById(R.id.card_view).performClick();
        // Picking a row finishes the search screen.
        assertTrue(search.isFinishing());
        controller.resume();
        assertEquals("Potholes on road", ((TextView) form.findViewById(R.id.complaintTitleTextView)).getText().toString());

        ((Spinner) form.findViewById(R.id.wardSpinner)).setSelection(2);
        type(form, R.id.landmarkEditText, "CBS bus stop");
        type(form, R.id.locationEditText, "Old Agra Road, Nashik");
        type(form, R.id.pincodeEditText, "422001");
        type(form, R.id.complaintDetailEditText, "Two deep potholes by the bus stop.");
        File photo = takePhoto(form);

        // getNextStartedService removes one entry per call, so the loop ends with the queue empty.
        while (shadowOf(app).getNextStartedService() != null) {
            // only the services started from now on count
        }
        form.findViewById(R.id.submitButton).performClick();
        // Submit keeps exactly one offline complaint. With Roads selected, DepartmentId is "5" and
        // the picked typical complaint gives TypicalComplaintId "51", both stored as strings.
        List<RegisterComplaint> kept = new ComplaintManager().GetOfflineComplaint();
        assertEquals(1, kept.size());
        assertEquals("5", kept.get(0).DepartmentId);
        assertEquals("51", kept.get(0).TypicalComplaintId);
        assertEquals(19.9975, kept.get(0).Latitude, 1e-9);
        // Image holds the photo file's name, not its full path.
        assertEquals(photo.getName(), kept.get(0).Image);
        // Clicking OK on the confirmation dialog finishes the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        // The first service started after submit must be DataUploadService, and running it empties
        // the offline table.
        assertEquals("com.norledor.nmc.services.DataUploadService", AppLauncher.runNextService().getComponent().getClassName());
        assertTrue(new ComplaintManager().GetOfflineComplaint().isEmpty());
        List<String> notes = new java.util.ArrayList<>();
        for (MultiMediaNotification note : new NotificationManager().GetMediaNotifications(true)) {
            notes.add(note.ComplaintNo + ": " + note.Message);
        }
        // The media notification pairs the server's number 1017 with the registered message
        // formatted with that same number.
        assertTrue(notes.toString(), notes.contains("1017: " + form.getString(R.string.alert_complaint_registered, "1017")));
        // The row the server stored under 1017. The mobile was never typed into the form, yet the
        // server must have it.
        Map<String, String> sent = StandInServer.start().table("complaints").get("1017");
        assertEquals("9822012345", sent.get("mobile"));
        assertEquals("Potholes on road", sent.get("complaint_title"));
        assertEquals("Old Agra Road, Nashik", sent.get("address"));
        // Coordinates are stored as text; "73.7898" is the simulated longitude.
        assertEquals("73.7898", sent.get("longitude"));
        // The uploaded image is fetched back by its stored name and must match the saved JPEG byte
        // for byte.
        try (InputStream in = new URL("http://complaints.civicportal.example/public/uploads/" + sent.get("image")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), readAll(in));
        }
    }

    /**
     * The form refuses a complaint without department, title, ward, landmark, address or details,
     * and a pincode that is not the city's (six characters from 422001); a typed title stands in
     * for a typical complaint, and the pincode may be left out. Without the server's departments,
     * the bundled list gives each department with its typical complaints.
     */
    @Test
    public void registerFormRefusesWhatItsRulesRefuse() throws Exception {
        TrackComplaintsActivity track = openComplaints("rules-device");
        // The bundled list has six departments, and the first has id 1 with its three typical
        // complaints in this order.
        List<ComplaintDepartment> bundled = track.loadComplaintDepartments();
        assertEquals(6, bundled.size());
        assertEquals(1, bundled.get(0).DepartmentId);
        assertEquals("Solid Waste Management", bundled.get(0).DepartmentName);
        assertEquals(Arrays.asList("Garbage not collected", "Overflowing dustbin", "Dead animal removal"), bundled.get(0).lstTypicalComplaints);

        RegisterComplaintActivity form = openRegisterForm(track).get();
        // An empty submit puts an error on title, landmark, address and details and keeps nothing.
        form.findViewById(R.id.submitButton).performClick();
        for (int field : new int[] {R.id.complaintTitleEditText, R.id.landmarkEditText, R.id.locationEditText, R.id.complaintDetailEditText}) {
            assertNotNull(((TextView) form.findViewById(field)).getError());
        }
        assertTrue(new ComplaintManager().GetOfflineComplaint().isEmpty());

        select(form.findViewById(R.id.complaintDepartmentSpinner), "Drainage");
        ((Spinner) form.findViewById(R.id.wardSpinner)).setSelection(1);
        type(form, R.id.complaintTitleEditText, "Broken drain cover");
        type(form, R.id.landmarkEditText, "Market");
        type(form, R.id.locationEditText, "Main Road, Nashik");
        type(form, R.id.complaintDetailEditText, "The cover is broken.");
        // Each pincode breaks a different rule: "42200" has five characters, "411001" is outside
        // the city's numbers, and "422000" is one below 422001.
        for (String pincode : new String[] {"42200", "411001", "422000"}) {
            type(form, R.id.pincodeEditText, pincode);
            form.findViewById(R.id.submitButton).performClick();
            assertNotNull(pincode, ((EditText) form.findViewById(R.id.pincodeEditText)).getError());
            assertTrue(new ComplaintManager().GetOfflineComplaint().isEmpty());
        }
        // An empty pincode is accepted. The complaint is kept with the typed title, Drainage as
        // DepartmentId "2", and an empty Image because no photo was taken.
        type(form, R.id.pincodeEditText, "");
        form.findViewById(R.id.submitButton).performClick();
        RegisterComplaint kept = new ComplaintManager().GetOfflineComplaint().get(0);
        assertEquals("Broken drain cover", kept.ComplaintTitle);
        assertEquals("2", kept.DepartmentId);
        assertEquals("", kept.Image);
    }

    /**
     * The user's complaints, newest first, each with its number, title, status, date and photo.
     */
    @Test
    public void trackMyComplaints() throws Exception {
        TrackComplaintsActivity track = openComplaints("track-device");
        ListView list = track.findViewById(R.id.registeredComplaintListView);
        // Three seeded complaints, newest first, so index 0 is 1003.
        assertEquals(3, list.getAdapter().getCount());
        String[] numbers = {"1003", "1002", "1001"};
        String[] statuses = {"open", "close", "close"};
        int[] daysAgo = {2, 12, 25};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(numbers[i], text(row, R.id.complaintNoTextView));
            assertEquals(statuses[i], text(row, R.id.statusTextView));
            // The seeds are 2, 12 and 25 days old, so the expected date is computed from the
            // current time; for example, for 1002 it is now minus 12 × 86400000 ms, formatted as
            // dd/MM/yyyy.
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - daysAgo[i] * 86400000L)),
                    text(row, R.id.dateTextView));
        }
        assertEquals("Garbage not collected", text(list.getChildAt(0), R.id.complaintTitleTextView));
        // The reopen button is hidden on the open complaint 1003 and shown on the closed 1001.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.reopenComplaintButton).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.reopenComplaintButton).getVisibility());
        ImageView photo = list.getChildAt(0).findViewById(R.id.complaintImageView);
        // The photo arrives after the list is shown; the wait ends when the ImageView holds a
        // BitmapDrawable.
        assertTrue(AppLauncher.waitFor(10, () -> photo.getDrawable() instanceof BitmapDrawable));
    }

    /**
     * A tap on a complaint opens its details, its replies and its place on the map; a tap on the
     * photo opens it full screen.
     */
    @Test
    public void complaintDetails() throws Exception {
        MainComplaintDetailsActivity details = openDetails(openComplaints("details-device"), "1003");
        assertEquals("1003", text(details.getWindow().getDecorView(), R.id.complaintIdTextView));
        assertEquals("Garbage not collected", text(details.getWindow().getDecorView(), R.id.complaintTitleTextView));
        assertEquals("Asha Patil", text(details.getWindow().getDecorView(), R.id.complaintFromTextView));
        assertEquals("open", text(details.getWindow().getDecorView(), R.id.statusTextView));
        assertEquals("Behind City Bank", text(details.getWindow().getDecorView(), R.id.landmarkTextView));
        assertEquals("422002", text(details.getWindow().getDecorView(), R.id.pincodeTextView));

        // replies moves to the pager's second tab; 1003 has one reply.
        assertEquals(Arrays.asList("Ward Officer: A collection vehicle is on its way."), replies(details));

        ((ViewPager) details.findViewById(R.id.complaintDetailsPager)).setCurrentItem(2);
        AppLauncher.settle(details);
        // The third tab holds SingleComplaintMapFragment. The settle lets it attach before its
        // child map fragment is read.
        GoogleMap map = mapOf(fragment(details.getSupportFragmentManager().getFragments(), SingleComplaintMapFragment.class)
                .getChildFragmentManager().findFragmentById(R.id.map));
        // The camera is centred on the complaint's position, and clicking the info window at that
        // same position must succeed.
        assertEquals(new LatLng(20.0024, 73.7738), map.getCameraPosition().target);
        assertTrue(map.clickInfoWindow(new LatLng(20.0024, 73.7738)));

        ((ViewPager) details.findViewById(R.id.complaintDetailsPager)).setCurrentItem(0);
        AppLauncher.settle(details);
        // The photo click puts the single image address in Variables.lstSiteHistoryImages before
        // PhotoViewerActivity starts, and the viewer's pager shows that one image.
        details.findViewById(R.id.complaintImageView).performClick();
        Intent viewer = AppLauncher.waitForNextActivity(1);
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("http://complaints.civicportal.example/public/uploads/complaint-1003.png"), Variables.lstSiteHistoryImages);
        PhotoViewerActivity photo = AppLauncher.open(viewer);
        assertEquals(1, ((ViewPager) photo.findViewById(R.id.photoViewerPager)).getAdapter().getCount());
    }

    /**
     * Once the newest complaint is closed, the register button first asks to rate it (stars and
     * remark); another closed complaint is reopened from its details with a reason. The server
     * keeps both and the details show them.
     */
    @Test
    public void rateAndReopenClosedComplaints() throws Exception {
        // Closing 1003 on the server before the screen opens makes the newest complaint a closed
        // one, so the register button asks for a rating instead of opening the form.
        StandInServer.start().table("complaints").get("1003").put("status", "close");
        TrackComplaintsActivity track = openComplaints("reopen-device");
        ListView list = track.findViewById(R.id.registeredComplaintListView);
        track.findViewById(R.id.registerComplaintFloatButton).performClick();
        FeedbackDialog rating = (FeedbackDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.replyEditText)).setText("Collected the next day");
        rating.findViewById(R.id.okButton).performClick();
        // The row is looked up again on every check because the list's rows may change while it
        // reloads. Afterwards 1003 hides its reopen button while 1001 keeps one.
        assertTrue(AppLauncher.waitFor(10, () -> row(list, "1003") != null
                && row(list, "1003").findViewById(R.id.reopenComplaintButton).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, row(list, "1001").findViewById(R.id.reopenComplaintButton).getVisibility());
        Map<String, String> rated = StandInServer.start().table("complaints").get("1003");
        // The server keeps the rating of 4 as "4.0" and sets feedbackratingflag to "1".
        assertEquals("4.0", rated.get("rating"));
        assertEquals("1", rated.get("feedbackratingflag"));

        MainComplaintDetailsActivity details = openDetails(track, "1002");
        View reopen = details.findViewById(R.id.reopenComplaintButton);
        assertEquals(View.VISIBLE, reopen.getVisibility());
        reopen.performClick();
        ReopenComplaintDialog reason = (ReopenComplaintDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.replyEditText)).setText("The drain is blocked again");
        reason.findViewById(R.id.okButton).performClick();
        // The status text turns to "reopen" once the server call returns, and the button is
        // hidden.
        assertTrue(AppLauncher.waitFor(10, () -> "reopen".equals(text(details.getWindow().getDecorView(), R.id.statusTextView))));
        assertEquals(View.GONE, reopen.getVisibility());

        // Back leaves 1002's details. Both complaints are opened again, so replies reads what the
        // server now holds: the remark and the reason appear after the earlier reply.
        details.onBackPressed();
        assertEquals(Arrays.asList("Ward Officer: A collection vehicle is on its way.", "Asha Patil: Collected the next day"),
                replies(openDetails(track, "1003")));
        assertEquals(Arrays.asList("Ward Officer: The drain was cleaned.", "Asha Patil: The drain is blocked again"),
                replies(openDetails(track, "1002")));
    }

    /**
     * The nearby tab lists this month's complaints of every citizen, newest first and a page at a
     * time (again from the first page when the screen is opened anew), and shows them on its map,
     * whose markers open their details.
     */
    @Test
    public void nearbyComplaintsOnTheListAndTheMap() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("nearby-device");
        // The same welcome is kept so the complaint screen can be opened again at the end.
        TrackComplaintsActivity track = openComplaints(welcome);
        ListView list = nearbyList(track);
        assertEquals("Potholes on road", text(list.getChildAt(0), R.id.complaintTitleTextView));
        // Other citizens' rows hide the complaint number.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.complaintNoTextView).getVisibility());
        AllNearByComplaintsFragment nearby = fragment(track.getSupportFragmentManager().getFragments(), AllNearByComplaintsFragment.class);
        GoogleMap map = mapOf(nearby.getChildFragmentManager().findFragmentById(R.id.complaintMapFragment).getView());
        // The marker at 20.0062, 73.7627 belongs to the second page; the message explains the
        // failure if it is already clickable.
        assertFalse("the second page is not loaded yet", map.clickInfoWindow(new LatLng(20.0062, 73.7627)));

        // Selecting row 9, the last of the first ten, brings the next page: the count goes from 10
        // to 15, and that marker then opens its details.
        list.setSelection(9);
        assertTrue(AppLauncher.waitFor(10, () -> list.getAdapter().getCount() == 15));
        assertTrue(map.clickInfoWindow(new LatLng(20.0062, 73.7627)));
        MainComplaintDetailsActivity details = AppLauncher.open(AppLauncher.waitForNextActivity(10));
        assertEquals("Street light not working", text(details.getWindow().getDecorView(), R.id.complaintTitleTextView));
        // Details of another citizen's complaint hide the number layout.
        assertEquals(View.GONE, details.findViewById(R.id.complaintNoLayout).getVisibility());

        // Two backs close the details and the complaint screen. Opened anew, the list must start
        // again at ten rows and reach 15 after the same selection.
        details.onBackPressed();
        track.onBackPressed();
        ListView again = nearbyList(openComplaints(welcome));
        again.setSelection(9);
        assertTrue(AppLauncher.waitFor(10, () -> again.getAdapter().getCount() == 15));
    }

    /**
     * A complaint that the server no longer has gives no details: the progress dialog goes away
     * and the list stays.
     */
    @Test
    public void detailsThatTheServerNoLongerHas() throws Exception {
        TrackComplaintsActivity track = openComplaints("gone-device");
        // Removed after the list has loaded, so the row is still shown but its details request
        // finds nothing on the server.
        StandInServer.start().table("complaints").remove("1001");
        row(track.findViewById(R.id.registeredComplaintListView), "1001").performClick();
        assertTrue(AppLauncher.waitFor(10, () -> !Variables.ProgressDialog.isShowing()));
        // No activity is started; getNextStartedActivity returns null.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A blank answer for the typical complaints lets the register button's progress dialog go,
     * with the message that an empty list gets.
     */
    @Test
    public void blankTypicalComplaints() throws Exception {
        TrackComplaintsActivity track = openComplaints("blank-device");
        // The route's answer changes only after the list has loaded, so the register button's
        // request is the one that gets the empty body.
        StandInServer.start().route("complaints.example/public/android/index.php", request -> StandInServer.Reply.text(""));
        track.findViewById(R.id.registerComplaintFloatButton).performClick();
        // An empty answer produces the no_internet toast.
        assertTrue(AppLauncher.waitFor(10, () -> track.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast())));
        // progressDialog is read straight from the activity, to check that it was dismissed.
        assertFalse(track.progressDialog.isShowing());
    }

    /**
     * After the complaint screen is recreated (a rotation), the register button still asks first
     * to rate the newest complaint once it is closed.
     */
    @Test
    public void registerButtonAfterRotation() throws Exception {
        StandInServer.start().table("complaints").get("1003").put("status", "close");
        AppLauncher.openMenuItem(AppLauncher.registeredWelcome("rotate-device"), 1);
        // Building from the intent the menu item started gives a controller, and recreate destroys
        // and rebuilds the activity as a configuration change would; get then returns the new
        // instance.
        ActivityController<TrackComplaintsActivity> controller = Robolectric.buildActivity(TrackComplaintsActivity.class,
                AppLauncher.waitForNextActivity(5)).setup();
        controller.recreate();
        TrackComplaintsActivity track = controller.get();
        ListView list = track.findViewById(R.id.registeredComplaintListView);
        // The recreated activity must load its rows again before the register button is tried.
        assertTrue(AppLauncher.waitFor(10, () -> list.getChildCount() > 0));
        track.findViewById(R.id.registerComplaintFloatButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
    }

    /**
     * A failed reopen takes the progress away and says that the complaint was not reopened.
     */
    @Test
    public void reopenThatFails() throws Exception {
        MainComplaintDetailsActivity details = openDetails(openComplaints("reopen-fail-device"), "1002");
        // Every request to the reopen route now answers with status 500 and the body "error".
        StandInServer.Reply failure = StandInServer.Reply.text("error");
        failure.status = 500;
        StandInServer.start().route("grievance.municipal.example/public/android/index.php", request -> failure);
        details.findViewById(R.id.reopenComplaintButton).performClick();
        ReopenComplaintDialog reason = (ReopenComplaintDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.replyEditText)).setText("The drain is blocked again");
        reason.findViewById(R.id.okButton).performClick();
        // The failure toast appears, and the latest dialog, the progress, is no longer showing.
        assertTrue(AppLauncher.waitFor(10, () -> details.getString(R.string.fail_msg_reopen).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The form of the home screen's complaint section: an "Other" typical complaint takes the typed
     * title and the department chosen for it; leaving the form stops its location updates.
     */
    @Test
    public void otherComplaintOnTheHomeForm() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("other-device");
        // Counting the location listeners after registration lets the last assertion check that
        // leaving the form removes the ones it added.
        int listeners = shadowOf(locationManager).getLocationUpdateListeners().size();
        ComplaintDepartment roads = new ComplaintDepartment();
        roads.DepartmentId = 5;
        roads.DepartmentName = "Roads";
        roads.lstTypicalComplaints = Arrays.asList("Potholes on road", "Other");
        // Replaces the global department list with a single Roads department whose typical
        // complaints end in "Other"; displayView(19, true) then shows the form that reads it.
        Variables.lstComplaintDepartments = Arrays.asList(roads);
        welcome.displayView(19, true);
        AppLauncher.settle(welcome);

        select(welcome.findViewById(R.id.complaintDepartmentSpinner), "Roads");
        // An idle after each selection runs the spinner's listener: the typical list fills after
        // Roads, and the title field appears after Other.
        shadowOf(Looper.getMainLooper()).idle();
        select(welcome.findViewById(R.id.typicalComplaintSpinner), "Other");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.complaintTitleEditText).getVisibility());
        // The department chosen for the Other complaint is what is kept: Drainage, DepartmentId
        // "2", not Roads.
        select(welcome.findViewById(R.id.departmentSpinner), "Drainage");
        ((Spinner) welcome.findViewById(R.id.wardSpinner)).setSelection(1);
        type(welcome, R.id.complaintTitleEditText, "Broken bench in the park");
        type(welcome, R.id.landmarkEditText, "Golf Club");
        type(welcome, R.id.locationEditText, "Old Agra Road, Nashik");
        type(welcome, R.id.complaintDetailEditText, "The bench is broken.");
        welcome.findViewById(R.id.submitButton).performClick();
        RegisterComplaint kept = new ComplaintManager().GetOfflineComplaint().get(0);
        assertEquals("Broken bench in the park", kept.ComplaintTitle);
        assertEquals("2", kept.DepartmentId);
        // Settling after submit lets the form go away, after which the listener count must be back
        // to its earlier value.
        AppLauncher.settle(welcome);
        assertEquals(listeners, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    /** The nearby tab's list once its first page is shown. */
    static ListView nearbyList(TrackComplaintsActivity track) throws Exception {
        // The nearby tab is opened through its menu text view. The wait needs the adapter's ten
        // first-page items and at least one laid-out row.
        track.findViewById(R.id.menuComplaintMapTextView).performClick();
        AppLauncher.settle(track);
        ListView list = track.findViewById(R.id.lazyLoadingListView);
        assertTrue(AppLauncher.waitFor(10, () -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0));
        return list;
    }

    /**
     * A complaint of the list is shared as text with its title and number.
     */
    @Test
    public void shareComplaint() throws Exception {
        TrackComplaintsActivity track = openComplaints("share-device");
        row(track.findViewById(R.id.registeredComplaintListView), "1003").findViewById(R.id.shareComplaintButton).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The chooser's EXTRA_INTENT is the ACTION_SEND intent. Its text must begin with both
        // formatted parts joined, title first and then number.
        assertTrue(text, text.startsWith(track.getString(R.string.share_complaint_body_part_1, "Garbage not collected")
                + track.getString(R.string.share_complaint_body_part_2, "1003")));
    }

    /**
     * The feedback item of the home grid sends the user's feedback on the app, which the server
     * keeps; blank feedback is refused.
     */
    @Test
    public void feedbackOnTheApp() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("feedback-device");
        AppLauncher.openMenuItem(welcome, 16);
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FeedbackFragment);
        EditText feedback = welcome.findViewById(R.id.feedbackEditText);
        // A blank submit sets an error and sends nothing; the same kept map is read again after
        // the real send.
        welcome.findViewById(R.id.submitButton).performClick();
        assertNotNull(feedback.getError());
        Map<String, Map<String, String>> kept = StandInServer.start().table("app_feedback");
        assertTrue(kept.isEmpty());

        feedback.setText("Please add the ward office timings.");
        // The name field is read as the screen filled it, and the server must store that same
        // name.
        String name = text(welcome.getWindow().getDecorView(), R.id.nameEditText);
        welcome.findViewById(R.id.submitButton).performClick();
        assertTrue(AppLauncher.waitFor(10, () -> welcome.getString(R.string.success_msg_feedback).equals(ShadowToast.getTextOfLatestToast())));
        // The first feedback the server keeps is under key "1".
        Map<String, String> sent = kept.get("1");
        assertEquals(name, sent.get("name"));
        assertEquals("9822012345", sent.get("mobile"));
        assertEquals("Please add the ward office timings.", sent.get("feedback"));
        AppLauncher.settle(welcome);
        // After success, the feedback fragment is no longer the one shown.
        assertFalse(welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FeedbackFragment);
    }

    @After
    public void restartServer() {
        StandInServer.stop();
    }

    /** From the start on a new device: the home grid's complaint item, with the own list loaded. */
    static TrackComplaintsActivity openComplaints(String deviceId) throws Exception {
        return openComplaints(AppLauncher.registeredWelcome(deviceId));
    }

    /** The home grid's complaint item, with the own list loaded. */
    static TrackComplaintsActivity openComplaints(WelcomeViewActivity welcome) throws Exception {
        AppLauncher.openMenuItem(welcome, 1);
        // waitForNextActivity(5) takes the intent that item 1 started. The list must have laid-out
        // rows before the screen is returned.
        TrackComplaintsActivity track = AppLauncher.open(AppLauncher.waitForNextActivity(5));
        ListView list = track.findViewById(R.id.registeredComplaintListView);
        assertTrue(AppLauncher.waitFor(10, () -> list.getChildCount() > 0));
        return track;
    }

    /** The complaint screen's register button, up to the form it opens. */
    static ActivityController<RegisterComplaintActivity> openRegisterForm(TrackComplaintsActivity track) throws Exception {
        track.findViewById(R.id.registerComplaintFloatButton).performClick();
        Intent intent = AppLauncher.waitForNextActivity(10);
        assertEquals(RegisterComplaintActivity.class.getName(), intent.getComponent().getClassName());
        // Built here rather than through AppLauncher.open so that callers get the controller,
        // which registerComplaint uses to pause and resume the form.
        return Robolectric.buildActivity(RegisterComplaintActivity.class, intent).setup();
    }

    /** Taps the complaint of that number in the own list and opens the details screen. */
    static MainComplaintDetailsActivity openDetails(TrackComplaintsActivity track, String number) throws Exception {
        row(track.findViewById(R.id.registeredComplaintListView), number).performClick();
        MainComplaintDetailsActivity details = AppLauncher.open(AppLauncher.waitForNextActivity(10));
        // Settling lets the pager's tabs attach before callers read them.
        AppLauncher.settle(details);
        return details;
    }

    /** The list's row that shows that complaint number, or null. */
    static View row(ListView list, String number) {
        // Only rows laid out on screen are searched, so a complaint scrolled out of view gives
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (number.equals(text(list.getChildAt(i), R.id.complaintNoTextView))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The replies of the details screen's replies tab, as "author: text". */
    static List<String> replies(MainComplaintDetailsActivity details) {
        ((ViewPager) details.findViewById(R.id.complaintDetailsPager)).setCurrentItem(1);
        AppLauncher.settle(details);
        RecyclerView list = details.findViewById(R.id.complaintReplyRecyclerView);
        // Reads only the laid-out reply rows, in screen order.
        String[] replies = new String[list.getChildCount()];
        for (int i = 0; i < replies.length; i++) {
            replies[i] = text(list.getChildAt(i), R.id.replyByTextView) + ": " + text(list.getChildAt(i), R.id.replyTextView);
        }
        return Arrays.asList(replies);
    }

    /** The map of a SupportMapFragment or a MapView. */
    static GoogleMap mapOf(Object holder) {
        // The one-element array receives the map from the callback. Idling the main looper runs
        // the callback, and null is returned if it never ran.
        GoogleMap[] map = new GoogleMap[1];
        if (holder instanceof SupportMapFragment) {
            ((SupportMapFragment) holder).getMapAsync(ready -> map[0] = ready);
        } else {
            ((MapView) holder).getMapAsync(ready -> map[0] = ready);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * Returns the first fragment of the given type in list order, or throws an AssertionError
     * naming the type.
     */
    static <T> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The device's media scanner, which Robolectric lacks: Android hands the camera a file the app
     * names (app target 28) as the media content address it scans the file into.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // The address ends with the absolute hash of the path, so a given path always maps to
            // the same address. Only call does any work; the other overrides return null or 0.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + Math.abs(path.hashCode())));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Takes a photo with the form's camera button as the camera app would, and keeps it. */
    static File takePhoto(RegisterComplaintActivity form) throws Exception {
        // The provider is registered under MediaStore's authority before the camera button is
        // clicked, so a content address exists when the capture intent is built.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Declaring the camera feature lets the button start the capture intent.
        shadowOf(form.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        form.findViewById(R.id.takePictureButton).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the content address, the file that the app named.
        assertTrue(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toString().startsWith("content://media/"));
        // Variables.fileUri holds the file the app named. A 64×48 JPEG is written there as a
        // camera app would write it.
        File photo = new File(Variables.fileUri.getPath());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF8D6E63);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data, so the app must find the photo through the file it named.
        // Clicking OK on the preview dialog then shows the preview image.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof ShowCapturedImageDialog);
        preview.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.previewImageView).getVisibility());
        return photo;
    }

    /**
     * Compares each adapter item with equals, so the items must be the strings themselves; the
     * first match is selected.
     */
    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
