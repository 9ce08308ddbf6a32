/*
 * Tests the phone book in two ways. The UI test opens home menu item 9, picks the first category,
 * then narrows its contact list with the filter buttons and the search box before dialing one
 * contact after a confirmation. The second test writes a PhoneBookItem through PhoneBookHelper and
 * reads its category back to check that the Marathi fields survive the round trip. Both use the
 * database prepared by AppLauncher.registeredWelcome for their device id.
 */
package com.norledor.nmc.cityinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norledor.nmc.dal.PhoneBookHelper;
import com.norledor.nmc.entities.PhoneBookItem;
import com.norledor.nmc.fragments.ContactListFragment;
import com.norledor.nmc.fragments.PhoneBookFragment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Phone book (home item 9): the categories, then a category's contacts with the hospital filter,
 * the search and a call, from the back-office database.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    @Test
    public void hospitalsFilteredSearchedAndCalled() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("phonebook-device");
        AppLauncher.openMenuItem(welcome, 9);
        // The category list is a RecyclerView, even though its id is faqRecyclerView; four
        // categories are expected.
        RecyclerView categories = Screens.waitForScreen(welcome, PhoneBookFragment.class).getView().findViewById(R.id.faqRecyclerView);
        assertEquals(4, categories.getAdapter().getItemCount());
        // Screens.row settles first, so position 0 is laid out before it is read.
        View hospital = Screens.row(welcome, categories, 0);
        assertEquals("Hospital", ((TextView) hospital.findViewById(R.id.categoryTitleTextView)).getText().toString());
        hospital.performClick();

        View contacts = Screens.waitForScreen(welcome, ContactListFragment.class).getView();
        ListView list = contacts.findViewById(R.id.contactListView);
        ViewGroup filters = contacts.findViewById(R.id.HorizontalLinearLayout);
        // Before any filter, the Hospital category lists three contacts.
        assertEquals(3, list.getAdapter().getCount());
        // Buttons: All, then the hospital categories; "Private" keeps the private hospital only.
        assertEquals("Private", ((TextView) filters.getChildAt(2)).getText().toString());
        filters.getChildAt(2).performClick();
        // Private leaves one of the three.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lotus Care Hospital", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contactNameTextView)).getText().toString());

        // "Government" with the search "maternity": the government maternity hospital only.
        filters.getChildAt(1).performClick();
        // Choosing Government replaces the Private filter rather than adding to it, so the count
        // goes from 1 up to 2.
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) contacts.findViewById(R.id.searchEditText)).setText("maternity");
        // The search narrows within the active filter: 2 becomes 1.
        assertEquals(1, list.getAdapter().getCount());
        contacts.findViewById(R.id.clearSearchImageView).performClick();
        // Clearing the search restores the filter's two rows; the Government filter survives the
        // clear.
        assertEquals(2, list.getAdapter().getCount());

        // Settling lets the ListView lay out its rows, because getChildAt returns only laid-out
        // children and child 0 is the first visible one.
        AppLauncher.settle(welcome);
        View general = list.getChildAt(0);
        assertEquals("City General Hospital", ((TextView) general.findViewById(R.id.contactNameTextView)).getText().toString());
        // The small alternate button asks for confirmation before acting.
        general.findViewById(R.id.alternateButtonFloatSmall).performClick();
        Screens.lastAlert().findViewById(R.id.okButton).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed here.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0200-2501002", dial.getDataString());
    }

    /**
     * A contact saved with its Marathi texts reads back with them.
     */
    @Test
    public void savedContactKeepsMarathiTexts() throws Exception {
        // Called only to set up the device database for this device id; the returned screen is not
        // used.
        AppLauncher.registeredWelcome("phonebook-save-device");
        PhoneBookItem saved = new PhoneBookItem();
        saved.Id = 90;
        // CategoryId must match the category queried at the read-back, or the item is never found.
        saved.CategoryId = 2;
        saved.Category = "Police Station";
        saved.CategoryMarathi = "पोलीस ठाणे";
        saved.Name = "Old Town Police Chowki";
        saved.NameMarathi = "जुने गाव पोलीस चौकी";
        saved.Description = "Open day and night";
        saved.DescriptionMarathi = "दिवस रात्र सुरू";
        saved.Address = "Old Town";
        saved.AddressMarathi = "जुने गाव";
        PhoneBookHelper.SavePhoneBookItem(saved);

        // The category may hold other contacts, so the item is found by Id. A match returns early;
        // otherwise the loop ends in the failure below.
        for (PhoneBookItem read : PhoneBookHelper.GetContactsByPhoneBookCategory(2)) {
            if (read.Id == 90) {
                // Comparing the four Marathi fields as one list reports every mismatch in a single
                // message.
                assertEquals(Arrays.asList(saved.CategoryMarathi, saved.NameMarathi, saved.DescriptionMarathi, saved.AddressMarathi),
                        Arrays.asList(read.CategoryMarathi, read.NameMarathi, read.DescriptionMarathi, read.AddressMarathi));
                return;
            }
        }
        fail("contact 90 not read back");
    }
}
