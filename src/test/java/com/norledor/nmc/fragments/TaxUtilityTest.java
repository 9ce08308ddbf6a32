/*
 * Drives the property and water tax screens of the welcome activity under Robolectric, from
 * home-menu items 5 and 6 to the fragment each lookup leaves in R.id.frame_container. The static
 * helpers share one path. shown reads the fragment in the frame container. search types an index
 * number into that fragment's view, clicks Submit, waits until Variables.ProgressDialog stops
 * showing, and settles the activity. text reads a TextView of any fragment. Each test starts from
 * AppLauncher.registeredWelcome with its own device id, and the transaction test saves its records
 * through TransactionManager before it opens the menu item.
 */
package com.norledor.nmc.fragments;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Property and water tax from the home menu (items 5 and 6): the lookup by index number, the
 * detail screen it opens, and the list of the tax's paid transactions.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxUtilityTest {

    /**
     * Ids of the detail screen's twenty fields in a fixed order.
     * detailScreenShowsTheFetchedFigures pairs index i with figures[i] and with waterFigures[i],
     * so adding or moving an id means changing both arrays at the same position.
     */
    static final int[] PROPERTY_VIEWS = {R.id.indexNoTextView, R.id.houseNoTextView, R.id.ownerNameTextView, R.id.addressTextView,
            R.id.billNoTextView, R.id.billDateTextView, R.id.subwardTextView, R.id.sollarTextView, R.id.arrearDemandTextView,
            R.id.currentDemandTextView, R.id.totalBalanceTextView, R.id.shastiTextView, R.id.excessTextView, R.id.outstandingTextView,
            R.id.dueDateTextView, R.id.beforeDueDateTextView, R.id.afterDueDateTextView, R.id.solarRebateTextView, R.id.rebateTextView,
            R.id.onlineRebateTextView};

    /** The fragment the welcome screen shows. */
    static Fragment shown(WelcomeViewActivity welcome) {
        // Returns null when nothing is in R.id.frame_container; search calls getView on the result
        // without a check.
        return welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Types the index number into the tax screen shown, taps Submit and waits for the lookup;
     * returns the fragment shown then.
     */
    static Fragment search(WelcomeViewActivity welcome, String indexNo) throws Exception {
        // The EditText and the Submit button are looked up in whichever fragment is shown, so the
        // caller must open a tax screen first.
        View screen = shown(welcome).getView();
        ((EditText) screen.findViewById(R.id.indexNumberEditText)).setText(indexNo);
        screen.findViewById(R.id.submitButton).performClick();
        // Waiting on the shared progress dialog keeps the next read from happening while the
        // lookup is still running.
        assertTrue(AppLauncher.waitFor(10, () -> !Variables.ProgressDialog.isShowing()));
        AppLauncher.settle(welcome);
        // Read again after settling because a successful lookup replaces the fragment. When the
        // index is refused, the tax search fragment is what comes back.
        return shown(welcome);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * fragment has no view or the id is absent.
     */
    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void taxIsLookedUpByIndexNumber() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("tax-lookup-device");
        AppLauncher.openMenuItem(welcome, 6);
        // W-0000 is refused: the water screen stays shown, and the toast is the index-number
        // validation message filled with the water tax caption.
        assertTrue(search(welcome, "W-0000") instanceof TaxUtilityFragment);
        assertEquals(welcome.getString(R.string.validation_msg_tax_index_number, welcome.getString(R.string.caption_water_tax)),
                ShadowToast.getTextOfLatestToast());
        // Back and settle leave the water screen before menu item 5 is opened.
        welcome.onBackPressed();
        AppLauncher.settle(welcome);

        AppLauncher.openMenuItem(welcome, 5);
        Fragment detail = search(welcome, "P-2210");
        assertTrue(detail instanceof TaxDetailFragment);
        assertEquals("Property Tax Details", text(detail, R.id.captionHeader));
        assertEquals("P-2210", text(detail, R.id.indexNoTextView));
    }

    @Test
    public void detailScreenShowsTheFetchedFigures() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("tax-detail-device");
        AppLauncher.openMenuItem(welcome, 5);
        Fragment property = search(welcome, "P-2210");
        String[] figures = {"P-2210", "14/B", "Asha Patil", "Gangapur Road, Savarkar Nagar", "PB-24-0881", "01/04/2024", "Ward 7", "No",
                "1200.0", "3400.0", "4600.0", "120.00", "0.00", "4720.0", "30/09/2024", "4484.0", "4720.0", "0.00", "116.00", "47.2"};
        // Each property field must be visible and carry the figure at its position; for example,
        // index 13 is outstandingTextView with "4720.0". The expected figures agree with each
        // other: arrear 1200.0 plus current 3400.0 is the total 4600.0, and adding 120.00 gives
        // 4720.0.
        for (int i = 0; i < PROPERTY_VIEWS.length; i++) {
            View view = property.getView().findViewById(PROPERTY_VIEWS[i]);
            assertEquals(figures[i], ((TextView) view).getText().toString());
            assertTrue(view.isShown());
        }

        // Two backs leave the detail screen and then the property search screen before menu item 6
        // is opened.
        welcome.onBackPressed();
        AppLauncher.settle(welcome);
        welcome.onBackPressed();
        AppLauncher.settle(welcome);
        AppLauncher.openMenuItem(welcome, 6);
        Fragment water = search(welcome, "W-1042");
        assertEquals("Water Tax Details", text(water, R.id.captionHeader));
        // A null entry marks a field that the water screen hides. The loop below requires each
        // view to be shown exactly when its entry is non-null, and compares text only for those
        // nine fields; 240.0 plus 960.0 is the 1200.0 total.
        String[] waterFigures = {"W-1042", null, "Asha Patil", "Gangapur Road, Savarkar Nagar", null, null, "Ward 7", null,
                "240.0", "960.0", "1200.0", null, "0.00", null, null, null, null, null, null, "12.0"};
        for (int i = 0; i < PROPERTY_VIEWS.length; i++) {
            View view = water.getView().findViewById(PROPERTY_VIEWS[i]);
            assertEquals(waterFigures[i] != null, view.isShown());
            if (waterFigures[i] != null) {
                assertEquals(waterFigures[i], ((TextView) view).getText().toString());
            }
        }
    }

    @Test
    public void paidTransactionsAreListedAndReopenTheirDetails() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("tax-history-device");
        // One Transaction object is changed and saved three times: a transferred property payment,
        // a water payment with the same TransactionId, and a property payment with Transfered set
        // to 0.
        Transaction paid = new Transaction();
        paid.TransactionId = "2409011015004242";
        paid.IndexNo = "P-2210";
        paid.Amount = 4720;
        paid.PaidBy = "Asha Patil";
        paid.TaxType = "PROPERTYTAX";
        paid.TransactionDate = "01 Sep 2024 10:15 AM";
        paid.Transfered = 1;
        new TransactionManager().SaveTransaction(paid);
        paid.TaxType = "WATERTAX";
        paid.IndexNo = "W-1042";
        new TransactionManager().SaveTransaction(paid);
        paid.TaxType = "PROPERTYTAX";
        paid.Transfered = 0;
        new TransactionManager().SaveTransaction(paid);

        AppLauncher.openMenuItem(welcome, 5);
        // The RecyclerView is fetched first and kept; settling lays out its adapter's rows before
        // they are counted.
        RecyclerView list = shown(welcome).getView().findViewById(R.id.transactionRecyclerView);
        AppLauncher.settle(welcome);
        // Of the three saves, only one row is on the property screen. Its amount is the value
        // 4720, shown as "Rs. 4720.0/-".
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("P-2210", ((TextView) row.findViewById(R.id.indexNoTextView)).getText().toString());
        assertEquals("Rs. 4720.0/-", ((TextView) row.findViewById(R.id.amountTextView)).getText().toString());

        // Tapping the row starts a lookup the way Submit does, so the same progress wait and
        // settle come before the detail fragment is checked.
        row.findViewById(R.id.parentLayout).performClick();
        assertTrue(AppLauncher.waitFor(10, () -> !Variables.ProgressDialog.isShowing()));
        AppLauncher.settle(welcome);
        assertTrue(shown(welcome) instanceof TaxDetailFragment);
        assertEquals("Asha Patil", text(shown(welcome), R.id.ownerNameTextView));
    }
}
