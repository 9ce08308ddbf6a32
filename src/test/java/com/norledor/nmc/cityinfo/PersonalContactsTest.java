/*
 * Runs the personal emergency contacts flow end to end under Robolectric. DeviceContacts answers
 * every contacts query with the same six rows. The test grants the two permissions the picker asks
 * for and taps every row, expecting the sixth tap to be refused with a toast. After saving, both
 * ContactManager and the drawer list hold five entries. Tapping the fourth drawer row and
 * confirming starts a direct call to that row's number. The provider is registered before the
 * welcome screen opens, so the picker's query reaches it.
 */
package com.norledor.nmc.cityinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norledor.nmc.bl.ContactManager;
import com.norledor.nmc.fragments.PersonalContactFragment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Personal emergency contacts (the drawer's add-contacts button): up to five of the device's
 * contacts go into the drawer, where a tap calls after a confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalContactsTest {

    /** The device's address book: six people with a phone number each. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Rows come back in this order, and the drawer check relies on it: index 3 is the fourth
         * entry, whose number the call intent must carry with its dash kept.
         */
        static final String[][] PEOPLE = {{"Aai", "9822000001"}, {"Baba", "9822000002"}, {"Dada", "9822000003"},
                {"Doctor Kale", "0200-2500333"}, {"Neighbour Sunita", "9822000005"}, {"Office", "0200-2500666"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection as its columns, and each row is filled as
            // name then number. The projection must therefore have exactly two columns in that
            // order; MatrixCursor.addRow throws on any other length. Selection, arguments and sort
            // order are ignored, so every query returns all six rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] person : PEOPLE) {
                cursor.addRow(new Object[] {person[0], person[1]});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update below report zero
            // rows. The address book therefore stays the same six rows for every query.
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

    @Test
    public void fiveDeviceContactsInTheDrawer() throws Exception {
        // Binds DeviceContacts to the contacts authority, so content resolver queries on
        // ContactsContract URIs land here instead of an empty provider.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("contacts-device");
        AppLauncher.openDrawerItem(welcome, R.id.addContactsButton);
        PersonalContactFragment picker = Screens.waitForScreen(welcome, PersonalContactFragment.class);

        // The screen asks for the contacts (and, for the drawer's calls, the phone); the user allows both.
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        // The request must contain exactly these two permissions, contacts first and phone second.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
        // Both steps are needed. The shadow grant makes later permission checks pass, and the
        // result callback lets the waiting screen go on. The two zeros are
        // PackageManager.PERMISSION_GRANTED for each permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        AppLauncher.settle(welcome);

        ListView people = picker.getView().findViewById(R.id.personalContactListView);
        // One adapter row for each of the six PEOPLE entries.
        assertEquals(6, people.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            // Each tap toggles one row's selection: taps 0 to 4 are accepted, and tap 5 would
            // exceed the limit.
            Screens.row(welcome, people, i).performClick();
        }
        // Row 5 stays unchecked, and the toast is the max-contacts message formatted with the
        // limit 5.
        assertFalse(((CheckBox) Screens.row(welcome, people, 5).findViewById(R.id.contactCheckBox)).isChecked());
        assertEquals(welcome.getString(R.string.validation_msg_max_contacts, 5), ShadowToast.getTextOfLatestToast());
        picker.getView().findViewById(R.id.saveButton).performClick();
        AppLauncher.settle(welcome);

        // Only the five accepted selections are stored; the refused sixth is not.
        assertEquals(5, new ContactManager().GetPersonalContacts().size());
        ListView drawer = welcome.findViewById(R.id.contactListView);
        assertEquals(5, drawer.getAdapter().getCount());
        // The drawer keeps the picker's order, so position 3 is the fourth device contact; the
        // name assertion proves it.
        View doctor = Screens.row(welcome, drawer, 3);
        assertEquals("Doctor Kale", ((TextView) doctor.findViewById(R.id.contactNameTextView)).getText().toString());
        doctor.performClick();
        // The call starts only after the confirmation dialog's OK is tapped.
        Screens.lastAlert().findViewById(R.id.okButton).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_CALL dials directly, which is why CALL_PHONE was granted above. The data is
        // "tel:" followed by the stored number unchanged.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0200-2500333", call.getDataString());
    }
}
