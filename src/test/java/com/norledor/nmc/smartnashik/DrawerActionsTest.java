/*
 * Drives a registered welcome screen's navigation drawer under Robolectric and checks the intent
 * each item hands to the system. Share gives a chooser wrapping a plain-text send, rate gives a
 * market view, and each emergency item gives a dial intent once the OK of its confirmation dialog
 * is clicked. AppLauncher supplies the screen, opens the drawer items and returns the intent of
 * each newly started activity.
 */
package com.norledor.nmc.smartnashik;

import static org.junit.Assert.*;

import android.content.Intent;

import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.start.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest {

    /**
     * The drawer's share and rate items, and each emergency number once its dialog is confirmed,
     * hand their intent to the system.
     */
    @Test
    public void shareRateAndEmergencyNumbersHandTheirIntents() throws Exception {
        // A welcome screen for a registered user on a device with this id; every drawer item below
        // is opened on it.
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("drawer-device");
        AppLauncher.openDrawerItem(welcome, R.id.shareRippleView);
        Intent chooser = AppLauncher.waitForNextActivity(1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(welcome.getString(R.string.share_app), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The share item starts a chooser rather than the send itself, so the send intent is read
        // out of the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(welcome.getString(R.string.share_app_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body string is a format filled with the package name, so the expected text carries
        // the app's own package id.
        assertEquals(welcome.getString(R.string.share_app_body, welcome.getPackageName()), share.getStringExtra(Intent.EXTRA_TEXT));

        AppLauncher.openDrawerItem(welcome, R.id.rateUsRippleView);
        Intent rate = AppLauncher.waitForNextActivity(1);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens the store page for this same package through the market scheme.
        assertEquals("market://details?id=" + welcome.getPackageName(), rate.getDataString());

        // Each row holds a drawer item id, the caption shown in the confirmation and the string
        // holding the number to dial, read below by index 0, 1 and 2.
        int[][] emergencies = {
                {R.id.policeRippleView, R.string.caption_police, R.string.emergency_police_number},
                {R.id.ambulanceRippleView, R.string.caption_ambulance, R.string.emergency_ambulance_number},
                {R.id.firebrigadeRippleView, R.string.caption_fire_brigade, R.string.emergency_firebrigade_number},
                {R.id.nmcHelpCenterRippleView, R.string.caption_nmc_call_center, R.string.emergency_nmc_call_center}};
        for (int[] emergency : emergencies) {
            AppLauncher.openDrawerItem(welcome, emergency[0]);
            // Opening an emergency item only shows this confirmation; no dial intent is expected
            // until OK is clicked.
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(welcome.getString(R.string.alert_emergency, welcome.getString(emergency[1])), confirm.getMessage());
            confirm.findViewById(R.id.okButton).performClick();
            Intent dial = AppLauncher.waitForNextActivity(1);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // ACTION_DIAL with a tel: URI places the number in the dialer without calling it.
            assertEquals("tel:" + welcome.getString(emergency[2]), dial.getDataString());
        }
    }

    @After
    public void restartServer() {
        // Runs after every test in the class, including failed ones, and stops the StandInServer.
        StandInServer.stop();
    }
}
