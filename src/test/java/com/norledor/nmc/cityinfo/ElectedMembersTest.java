/*
 * Checks the elected members screens under Robolectric against the back-office database. The test
 * opens each of the three office holders in turn and goes Back to the members screen before the
 * next, then opens the ward corporator list and the second corporator's profile. On that profile
 * it checks the ward caption and the hidden alternate mobile row. It then follows the call path, a
 * confirm alert and then a dial intent, and the e-mail path, a SENDTO intent with no alert. Both
 * intents are read with shadowOf(app).getNextStartedActivity, which returns each started intent
 * once, in the order they were started.
 */
package com.norledor.nmc.cityinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.fragments.CorporatorInfoFragment;
import com.norledor.nmc.fragments.CorporatorListFragment;
import com.norledor.nmc.fragments.ElectedMemberFragment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Elected members (home item 7): the three office holders and the ward corporators from the
 * back-office database (data/backoffice.sql), and a member's profile with call and e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectedMembersTest {

    @Test
    public void officeHoldersAndWardCorporators() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("members-device");
        Application app = RuntimeEnvironment.getApplication();
        AppLauncher.openMenuItem(welcome, 7);
        // offices and holders are parallel arrays: the layout at index i must open the profile of
        // the name at the same index.
        int[] offices = {R.id.mayorLayout, R.id.deputyMayorLayout, R.id.stadingLayout};
        String[] holders = {"Asha Patil", "Ravi Joshi", "Meena Kulkarni"};
        for (int i = 0; i < offices.length; i++) {
            Screens.waitForScreen(welcome, ElectedMemberFragment.class).getView().findViewById(offices[i]).performClick();
            View profile = Screens.waitForScreen(welcome, CorporatorInfoFragment.class).getView();
            assertEquals(holders[i], ((TextView) profile.findViewById(R.id.corporatorNameTextView)).getText().toString());
            // Back returns to the members screen, which the next round waits for before tapping
            // the next office.
            welcome.onBackPressed();
        }

        Screens.waitForScreen(welcome, ElectedMemberFragment.class).getView().findViewById(R.id.wardLayout).performClick();
        RecyclerView corporators = Screens.waitForScreen(welcome, CorporatorListFragment.class).getView().findViewById(R.id.corporatorRecyclerView);
        assertEquals(3, corporators.getAdapter().getItemCount());
        // Row 1 is the second corporator of three.
        View farida = Screens.row(welcome, corporators, 1);
        assertEquals("Farida Shaikh", ((TextView) farida.findViewById(R.id.categoryTitleTextView)).getText().toString());
        farida.performClick();

        View profile = Screens.waitForScreen(welcome, CorporatorInfoFragment.class).getView();
        // The ward caption comes from the caption_ward_number string with the ward number filled
        // in.
        assertEquals(welcome.getString(R.string.caption_ward_number, "4"),
                ((TextView) profile.findViewById(R.id.electedWardNumberTextView)).getText().toString());
        // This corporator has no alternate mobile number, so its row is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.alternateMobileLayout).getVisibility());
        profile.findViewById(R.id.landlineCallButtonFloatSmall).performClick();
        AlertDialog confirm = Screens.lastAlert();
        assertEquals(welcome.getString(R.string.alert_emergency, "Farida Shaikh"), confirm.getMessage());
        // The dial intent starts only after OK on the confirm alert. Reading it before this click
        // would find nothing started.
        confirm.findViewById(R.id.okButton).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0200-2500105", dial.getDataString());

        // Tapping the e-mail address starts the mail intent directly, with no alert in between.
        profile.findViewById(R.id.emailTextView).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("farida.shaikh@citycorporation.example", mail.getData().getSchemeSpecificPart());
    }
}
