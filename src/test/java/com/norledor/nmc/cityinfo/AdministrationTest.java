/*
 * Tests the Administration screen opened from home item 8: the directory list read from the
 * back-office database, and the contact dialog reached by tapping a row. AppLauncher registers a
 * device, opens the menu item and settles the activity; Screens finds the shown fragment and the
 * last alert. The second test switches the language and clears one contact's Marathi name in the
 * database before opening the screen, so the card must fall back to the English name.
 */
package com.norledor.nmc.cityinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.fragments.AdministrationFragment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Administration (home item 8): the directory in sections by active category from the back-office
 * database, and a contact's details with call and e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AdministrationTest {

    @Test
    public void sectionsThenContactDetails() throws Exception {
        // Each test registers under a device id of its own before the menu is opened.
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("admin-device");
        Application app = RuntimeEnvironment.getApplication();
        AppLauncher.openMenuItem(welcome, 8);
        AdministrationFragment directory = Screens.waitForScreen(welcome, AdministrationFragment.class);
        ListView list = directory.getView().findViewById(R.id.administrationPinnedListView);
        // Three active categories (the inactive "Former Officers" is left out), two contacts each.
        assertEquals(9, list.getAdapter().getCount());
        // With a header before each pair of contacts, rows are header 0, contacts 1 and 2, header
        // 3, contacts 4 and 5, so row 3 is the second section's header.
        assertEquals("Department Heads", ((TextView) list.getChildAt(3).findViewById(R.id.headerTextView)).getText().toString());
        // Row 4, the first contact under that header, is the one opened below.
        View engineer = list.getChildAt(4);
        assertEquals("City Engineer", ((TextView) engineer.findViewById(R.id.categoryTitleTextView)).getText().toString());
        assertEquals("Public Works", ((TextView) engineer.findViewById(R.id.departmentTextView)).getText().toString());
        engineer.performClick();
        // Settling runs the work the click left pending, so the dialog exists before it is looked
        // up.
        AppLauncher.settle(welcome);

        // The dialog sits in the directory fragment's child fragment manager under the tag
        // AdminContact, not in the activity's.
        DialogFragment detail = (DialogFragment) directory.getChildFragmentManager().findFragmentByTag("AdminContact");
        View card = detail.getView();
        assertEquals("Prakash Jadhav", ((TextView) card.findViewById(R.id.fullNameTextView)).getText().toString());
        assertEquals("0200-2500012", ((TextView) card.findViewById(R.id.alternateTextView)).getText().toString());
        // The fax row is hidden for this contact rather than shown empty.
        assertEquals(View.GONE, card.findViewById(R.id.faxLayout).getVisibility());
        card.findViewById(R.id.alternateCallButtonFloatSmall).performClick();
        // Calling asks for confirmation first; the dial intent is started only after OK is
        // pressed.
        Screens.lastAlert().findViewById(R.id.okButton).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial goes to the alternate number shown on the card.
        assertEquals("tel:0200-2500012", dial.getDataString());

        card.findViewById(R.id.emailTextView).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Tapping the e-mail address starts a send-to intent whose data URI holds the address as
        // its scheme-specific part.
        assertEquals("engineer@citycorporation.example", mail.getData().getSchemeSpecificPart());
    }

    /**
     * In Marathi, a contact whose Marathi name is not in the directory shows the English name.
     */
    @Test
    public void marathiNameMissing() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("admin-hi-device");
        // The language button starts a new activity, which is then opened and used in place of the
        // first one.
        welcome.findViewById(R.id.languageImageView).performClick();
        welcome = AppLauncher.open(AppLauncher.waitForNextActivity(1));
        // Row 4 is expected to be this contact, since its card must then show only the English
        // name.
        Variables.backOfficeDBHelper.getWritableDatabase().execSQL(
                "UPDATE AdministrationContacts SET FirstNameMarathi = NULL, LastNameMarathi = NULL WHERE Id = 3");
        // The database is changed before the screen opens, so the directory is read after the
        // change.
        AppLauncher.openMenuItem(welcome, 8);
        AdministrationFragment directory = Screens.waitForScreen(welcome, AdministrationFragment.class);
        ((ListView) directory.getView().findViewById(R.id.administrationPinnedListView)).getChildAt(4).performClick();
        AppLauncher.settle(welcome);

        View card = ((DialogFragment) directory.getChildFragmentManager().findFragmentByTag("AdminContact")).getView();
        assertEquals("Prakash Jadhav", ((TextView) card.findViewById(R.id.fullNameTextView)).getText().toString());
    }
}
