/*
 * Opens the about screen from the drawer and checks its description text. Online, the logo opens a
 * page in the web view screen, read through WebViewFragmentTest.shownPage. After going back and
 * going offline, the logo shows a DetailDialog and the about fragment stays in the frame.
 * StandInServer is stopped after the test.
 */
package com.norledor.nmc.fragments;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.norledor.nmc.dialogs.DetailDialog;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

    /**
     * The drawer's about item (31) shows the app's description; its logo opens the developer's
     * page online and the developer's details offline.
     */
    @Test
    public void logoOpensTheVendorPageOnlineAndTheDetailsOffline() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("about-device");
        // The drawer image opens the drawer, and the about item inside it is tapped next; each tap
        // is settled.
        welcome.findViewById(R.id.drawerImageView).performClick();
        AppLauncher.settle(welcome);
        welcome.findViewById(R.id.aboutUsLayout).performClick();
        AppLauncher.settle(welcome);
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutUsFragment);
        assertEquals(welcome.getString(R.string.about_us_description), ((TextView) welcome.findViewById(R.id.appDescriptionTextView)).getText().toString());

        welcome.findViewById(R.id.companyLogoImageView).performClick();
        AppLauncher.settle(welcome);
        // WebViewFragmentTest.shownPage returns the address loaded by the web view screen.
        assertEquals("https://vendor.example/", WebViewFragmentTest.shownPage(welcome));

        // Going back returns to the about screen before the connection is switched off.
        welcome.onBackPressed();
        AppLauncher.settle(welcome);
        AppLauncher.setOnline(false);
        welcome.findViewById(R.id.companyLogoImageView).performClick();
        // Offline, the tap opens a dialog instead of navigating, so the about fragment is still
        // the one shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DetailDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutUsFragment);
    }

    @After
    public void restartServer() {
        StandInServer.stop();
    }
}
