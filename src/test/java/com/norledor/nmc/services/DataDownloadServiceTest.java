/*
 * Runs DataDownloadService under Robolectric and checks what it leaves behind: the back-office
 * tables read through CorporationHelper and FAQHelper, the welcome screen's smoothProgressBar, its
 * toasts, and the CurrentDBVersion preference. Robolectric only records started services. The
 * tests peek at that queue, read the "First_Service_Call" extra, and run the next service through
 * AppLauncher. The first test holds the monitor of Variables.backOfficeDBHelper, so the menu is
 * tried while the download is under way. CivicApi.set changes what the server reports before a new
 * process starts, and StandInServer.stop runs after each test.
 */
package com.norledor.nmc.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.CorporationHelper;
import com.norledor.nmc.dal.FAQHelper;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.fragments.HomeFragment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CivicApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadServiceTest {

    /**
     * The first run downloads the back-office database and the FAQs; while it runs the menu
     * refuses to open screens.
     */
    @Test
    public void firstRunDownloadsWhileTheMenuWaits() throws Exception {
        AppLauncher.newProcess("download-device");
        AppLauncher.grantStartPermissions();
        WelcomeViewActivity welcome = AppLauncher.registerAndWelcome();
        // The first start after registration queues a service whose First_Service_Call extra is
        // true. The default false makes the check fail if the extra is missing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getBooleanExtra("First_Service_Call", false));
        Service service;
        // The service's thread waits at the back-office database (SQLiteOpenHelper's
        // getReadableDatabase locks the helper) until this block ends: the download is caught running.
        synchronized (Variables.backOfficeDBHelper) {
            service = AppLauncher.startNextService();
            // A visible progress bar shows that the service has begun before the menu is tried.
            assertTrue(AppLauncher.waitFor(10, () -> WelcomeViewActivity.smoothProgressBar.getVisibility() == View.VISIBLE));
            // While the lock is held, items 7 and 2 are each refused with their own toast, and the
            // home fragment stays.
            AppLauncher.openMenuItem(welcome, 7);
            assertEquals(welcome.getString(R.string.data_download_progress), ShadowToast.getTextOfLatestToast());
            AppLauncher.openMenuItem(welcome, 2);
            assertEquals(welcome.getString(R.string.faq_downloading), ShadowToast.getTextOfLatestToast());
            assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        }
        // Leaving the block releases the lock. The service then has to finish and stop itself
        // within the wait.
        assertTrue(AppLauncher.waitFor(30, () -> shadowOf(service).isStoppedBySelf()));
        AppLauncher.settle(welcome);
        assertEquals(welcome.getString(R.string.success_msg_data_download), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, WelcomeViewActivity.smoothProgressBar.getVisibility());
        // After the download, GetDepartmentData holds two departments, and department 3 has two
        // FAQs.
        assertFalse(CorporationHelper.GetCorporators().isEmpty());
        assertEquals(2, CorporationHelper.GetDepartmentData().size());
        assertEquals(2, FAQHelper.GetFAQsByDepartmentId(3).size());
        // Item 7, refused during the download, now replaces the home fragment.
        AppLauncher.openMenuItem(welcome, 7);
        assertFalse(welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
    }

    /**
     * "Refresh data" in the drawer, and a newer database version on the server at the next
     * start, download the data again.
     */
    @Test
    public void refreshAndNewerVersionDownloadAgain() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("refresh-device");
        welcome.findViewById(R.id.drawerImageView).performClick();
        AppLauncher.settle(welcome);
        AppLauncher.tap(welcome, welcome.findViewById(R.id.refreshRippleView));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.confirmation_msg_data_updation), confirm.getMessage());
        confirm.findViewById(R.id.okButton).performClick();
        Intent refresh = AppLauncher.runNextService();
        // The drawer's refresh sends First_Service_Call as false. The default true makes the
        // assertion fail if the extra is absent.
        assertFalse(refresh.getBooleanExtra("First_Service_Call", true));
        assertEquals(2, FAQHelper.GetFAQsByDepartmentId(3).size());

        // The server now reports version 2. A new process with the same device id must queue a
        // service by itself on start.
        CivicApi.set("database_version", "2");
        AppLauncher.newProcess("refresh-device");
        AppLauncher.start();
        assertTrue(AppLauncher.waitFor(10, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        Intent update = AppLauncher.runNextService();
        assertFalse(update.getBooleanExtra("First_Service_Call", true));
        // CurrentDBVersion is read with a default of 1, so reading 2 shows the newer version was
        // stored.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("CurrentDBVersion", 1));
    }

    /**
     * A download that fails (the server unreachable) keeps the back-office database in place.
     */
    @Test
    public void aFailedDownloadKeepsTheDatabase() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("failed-download-device");
        // The server is stopped before the service runs, so its requests fail; the corporators
        // downloaded at registration must still be readable afterwards.
        StandInServer.stop();
        welcome.startService(new Intent(welcome, DataDownloadService.class));
        AppLauncher.runNextService();
        assertFalse(CorporationHelper.GetCorporators().isEmpty());
    }

    @After
    public void restartServer() {
        StandInServer.stop();
    }
}
