/*
 * Exercises WelcomeViewActivity after a full registration made through
 * AppLauncher.registeredWelcome. The tests cover the menu grid and where each item leads, the
 * server banners, the notification badge and the drawer, the version check's update dialog, the
 * language switch, a notification intent without an id, toolbar colouring, a denied phone state,
 * and a closed screen releasing its receiver and banner timer. Most checks move the main looper
 * forward with AppLauncher.settle or waitFor, because clicks, ripples and server answers complete
 * asynchronously. updateDialog and itemTitle search the shown dialogs and the laid-out grid items.
 */
package com.norledor.nmc.smartnashik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.entities.MultiMediaNotification;
import com.norledor.nmc.fragments.AboutUsFragment;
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

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.CivicApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeViewActivityTest {

    /**
     * Each item of the home menu grid opens its screen: a fragment in the welcome screen, an
     * activity, or (help centre) the call dialog.
     */
    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("menu-device");
        // A LinkedHashMap keeps the items in insertion order, so the menus are opened and checked
        // in a fixed sequence; menu 3 is checked separately below.
        Map<Integer, String> screens = new LinkedHashMap<>();
        screens.put(1, "smartnashik.TrackComplaintsActivity");
        screens.put(2, "fragments.FAQFragment");
        screens.put(4, "fragments.KnowOurWorksFragment");
        screens.put(5, "fragments.TaxUtilityFragment");
        screens.put(6, "fragments.TaxUtilityFragment");
        screens.put(7, "fragments.ElectedMemberFragment");
        screens.put(8, "fragments.AdministrationFragment");
        screens.put(9, "fragments.PhoneBookFragment");
        screens.put(10, "fragments.CertificateUtilityFragment");
        screens.put(11, "fragments.CertificateUtilityFragment");
        screens.put(16, "fragments.FeedbackFragment");
        screens.put(17, "smartnashik.NewsActivity");
        screens.put(18, "fragments.BloodBankFragment");
        screens.put(38, "fragments.SearchBuildingPlanFragment");
        screens.put(41, "smartnashik.AllPestControlNearRegisterLocActivity");
        screens.put(42, "smartnashik.AllGadisNearRegisterLocActivity");
        screens.put(43, "fragments.WebViewFragment");
        screens.put(44, "smartnashik.NearByToiletActivity");
        Application app = RuntimeEnvironment.getApplication();
        for (Map.Entry<Integer, String> screen : screens.entrySet()) {
            AppLauncher.openMenuItem(welcome, screen.getKey());
            String expected = "com.norledor.nmc." + screen.getValue();
            // Targets whose names end in "Activity" are checked through the next started intent;
            // all others through the fragment shown in frame_container.
            if (expected.endsWith("Activity")) {
                assertEquals(expected, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            } else {
                Fragment shown = welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container);
                assertEquals("menu " + screen.getKey(), expected, shown.getClass().getName());
                // Back returns from the fragment to the menu grid so the next item can be found,
                // and settle lets the fragment transaction and its animation finish.
                welcome.onBackPressed();
                AppLauncher.settle(welcome);
            }
        }
        // Menu 3 first shows a confirmation dialog; only its OK button sends ACTION_DIAL with a
        // tel: URI built from the number resource, which opens the dialer rather than placing the
        // call.
        AppLauncher.openMenuItem(welcome, 3);
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.alert_emergency, welcome.getString(R.string.caption_nmc_call_center)), call.getMessage());
        call.findViewById(R.id.okButton).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + welcome.getString(R.string.emergency_nmc_call_center), dial.getDataString());
    }

    /**
     * The banners of the server's slider list show above the menu with their images, one page
     * dot each.
     */
    @Test
    public void bannersComeFromTheServer() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("banner-device");
        // Waits until the banner layout is visible and the first image has loaded as a bitmap.
        assertTrue(AppLauncher.waitForBanners(welcome));
        // Two page-indicator dots are expected, one per banner in the server's list.
        assertEquals(2, ((ViewGroup) welcome.findViewById(R.id.pageIndicatorContainer)).getChildCount());
        assertNotNull(((ViewPager) welcome.findViewById(R.id.viewPager)).getAdapter());
    }

    /**
     * The toolbar badge counts the unread messages and opens them; the drawer opens from the
     * toolbar and its items open their screens.
     */
    @Test
    public void badgeAndDrawer() throws Exception {
        // The first registration sets up the device; the message saved afterwards is stored on the
        // device and unread, and the new process reads it when the welcome screen starts.
        AppLauncher.registeredWelcome("badge-device");
        MultiMediaNotification message = new MultiMediaNotification();
        message.Message = "Your complaint 1201 was registered";
        new NotificationManager().SaveMediaNotification(message);

        AppLauncher.newProcess("badge-device");
        // With a user already registered, start goes from the splash straight to the welcome
        // screen.
        WelcomeViewActivity welcome = AppLauncher.start();
        TextView badge = welcome.findViewById(R.id.notificationCountTextView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        welcome.findViewById(R.id.notificationLayout).performClick();
        // Tapping the notification area hides the badge before MessageActivity opens.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(MessageActivity.class.getName(), AppLauncher.waitForNextActivity(1).getComponent().getClassName());

        DrawerLayout drawer = welcome.findViewById(R.id.drawer_layout);
        welcome.findViewById(R.id.drawerImageView).performClick();
        AppLauncher.settle(welcome);
        // settle draws frames while the looper runs, so the drawer's open animation finishes
        // before isDrawerOpen is checked.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        welcome.findViewById(R.id.aboutUsLayout).performClick();
        AppLauncher.settle(welcome);
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutUsFragment);
        // Choosing a drawer item both swaps the fragment and closes the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /**
     * When the server names another version, the update dialog shows: optional, then forced.
     */
    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        // The server is started and the version set before registration, so the welcome screen's
        // version check sees "1.1".
        StandInServer.start();
        CivicApi.set("app_version", "1.1");
        AppLauncher.registeredWelcome("update-device");
        AlertDialog optional = updateDialog();
        assertEquals(optional.getContext().getString(R.string.caption_update_app, "1.1"), optional.getMessage());
        // The optional dialog can be cancelled; it is dismissed so that updateDialog, which only
        // picks showing dialogs, cannot pick it again later.
        assertTrue(shadowOf(optional).isCancelable());
        optional.dismiss();

        // With force_update set to "1", the next welcome screen's dialog cannot be cancelled.
        CivicApi.set("force_update", "1");
        AppLauncher.newProcess("update-device");
        WelcomeViewActivity welcome = AppLauncher.start();
        AlertDialog forced = updateDialog();
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.okButton).performClick();
        assertEquals("market://details?id=" + welcome.getPackageName(), AppLauncher.waitForNextActivity(1).getDataString());
    }

    /**
     * The language button switches to the second language, whose menu titles and FAQ departments
     * are the Marathi ones, and back to English.
     */
    @Test
    public void languageButtonSwitchesTheMenuAndData() throws Exception {
        WelcomeViewActivity english = AppLauncher.registeredWelcome("language-device");
        // The language button saves "hi" in the Language preference, finishes this screen and
        // starts a new welcome screen.
        english.findViewById(R.id.languageImageView).performClick();
        assertTrue(english.isFinishing());
        assertEquals("hi", PreferenceManager.getDefaultSharedPreferences(english).getString("Language", null));
        WelcomeViewActivity marathi = AppLauncher.open(AppLauncher.waitForNextActivity(1));
        // Items are found by their tag rather than their position, so the check holds even if the
        // grid's order changes.
        assertEquals("तक्रारी", itemTitle(marathi.findViewById(R.id.mainMenuRecyclerView), R.id.menuTitleTextView, 1));
        AppLauncher.openMenuItem(marathi, 2);
        // The FAQ data switches too: the category tagged 3 has its title in the second language.
        assertEquals("पाणीपुरवठा", itemTitle(marathi.findViewById(R.id.faqRecyclerView), R.id.categoryTitleTextView, 3));

        marathi.findViewById(R.id.languageImageView).performClick();
        WelcomeViewActivity back = AppLauncher.open(AppLauncher.waitForNextActivity(1));
        // A second tap switches back, and menu item 1 is titled "Complaints" again.
        assertEquals("Complaints", itemTitle(back.findViewById(R.id.mainMenuRecyclerView), R.id.menuTitleTextView, 1));
    }

    /**
     * Opened from a notification that carries a message but no notification id, the welcome
     * screen shows it as a plain message, as the in-app broadcast does.
     */
    @Test
    public void aNotificationWithoutIdShowsItsMessage() throws Exception {
        AppLauncher.registeredWelcome("notified-device");
        // The intent carries only notificationClick and msg, with no notification id.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), WelcomeViewActivity.class)
                .putExtra("notificationClick", true).putExtra("msg", "Water supply is off on Sunday");
        WelcomeViewActivity welcome = AppLauncher.open(notification);
        String expected = welcome.getString(R.string.push_format_message, "Water supply is off on Sunday");
        // Searches every shown dialog rather than only the latest, since another dialog may have
        // opened after the message.
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof AlertDialog && expected.equals(String.valueOf(((AlertDialog) dialog).getMessage()));
        }
        assertTrue(shown);
    }

    /**
     * setColor paints the toolbar (the support action bar) in the given colour.
     */
    @Test
    public void setColorPaintsTheToolbar() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("colour-device");
        // Both colour arguments are the same resource, and the toolbar's background is expected to
        // be a ColorDrawable of that colour.
        welcome.setColor(R.color.dark_theme_color, R.color.dark_theme_color);
        assertEquals(welcome.getResources().getColor(R.color.dark_theme_color),
                ((ColorDrawable) welcome.findViewById(R.id.mainToolbar).getBackground()).getColor());
    }

    /**
     * A denied phone state is not asked for again at once; the device id is still read.
     */
    @Test
    public void aDeniedPhoneStateIsNotAskedAgain() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("phone-denied-device");
        // Denying in the shadow application makes any permission check see the denial; clearing
        // DeviceId shows whether the callback reads the id again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Variables.DeviceId = null;
        welcome.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Null means the welcome screen made no permission request at all, not even the 1001
        // request the splash repeats.
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        assertEquals("phone-denied-device", Variables.DeviceId);
    }

    /**
     * A welcome screen that is closed (as the language button's restart does) no longer answers
     * the download service, and its home banners stop turning.
     */
    @Test
    public void aClosedWelcomeScreenLetsGo() throws Exception {
        AppLauncher.registeredWelcome("closed-device");
        // A second welcome screen runs beside the one registeredWelcome opened; closing it must
        // leave the first one still listening.
        ActivityController<WelcomeViewActivity> closed = Robolectric.buildActivity(WelcomeViewActivity.class).setup();
        assertTrue(AppLauncher.waitForBanners(closed.get()));
        ViewPager banners = closed.get().findViewById(R.id.viewPager);
        // Each welcome screen that listens shows the download's "finished" toast.
        Runnable finished = () -> {
            // Resetting first makes the toast count cover this broadcast alone.
            ShadowToast.reset();
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                    new Intent("Download_Request").putExtra("Service_Started", Constants.DownloadStatus.FINISHED.toString()));
            shadowOf(Looper.getMainLooper()).idle();
        };
        finished.run();
        // The number of toasts while both screens listen.
        int listening = ShadowToast.shownToastCount();
        closed.pause().stop().destroy();
        int page = banners.getCurrentItem();
        // Eleven seconds of main-looper time pass after the close; the banner page must not move
        // during them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(page, banners.getCurrentItem());
        finished.run();
        // One toast fewer shows that only the closed screen stopped answering the broadcast.
        assertEquals(listening - 1, ShadowToast.shownToastCount());
    }

    @After
    public void restartServer() {
        // Stops the server the tests started, so the next test begins with a new one.
        StandInServer.stop();
    }

    /** The update dialog once shown. */
    static AlertDialog updateDialog() throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        AlertDialog[] shown = new AlertDialog[1];
        assertTrue(AppLauncher.waitFor(5, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only a showing AlertDialog whose message contains "1.1" matches, so a dismissed
                // dialog is skipped; if several match, the last one found is kept.
                if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getMessage().toString().contains("1.1")) {
                    shown[0] = (AlertDialog) dialog;
                }
            }
            return shown[0] != null;
        }));
        return shown[0];
    }

    /** The title of a grid's item whose tag is the given id. */
    static String itemTitle(RecyclerView grid, int titleId, int id) {
        // Only children currently laid out are searched, so an item scrolled out of view gives
        // null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (Integer.valueOf(id).equals(item.getTag())) {
                return ((TextView) item.findViewById(titleId)).getText().toString();
            }
        }
        // null when no laid-out item carries the tag.
        return null;
    }
}
