package com.norledor.nmc.cityinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.fragments.BuildingPlanDetailFragment;
import com.norledor.nmc.fragments.BuildingPlanListFragment;
import com.norledor.nmc.fragments.SearchBuildingPlanFragment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * Building plans (home item 38): the search form with the shivar list and a date, the results,
 * and a plan's document downloaded and opened, on the stand-in plan service
 * (data/building-plans.json, data/plan-documents/).
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingPlansTest {

    @Test
    public void searchThenOpenThePlanDocument() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("plans-device");
        AppLauncher.openMenuItem(welcome, 38);
        SearchBuildingPlanFragment search = Screens.waitForScreen(welcome, SearchBuildingPlanFragment.class);
        View form = search.getView();
        Spinner shivars = form.findViewById(R.id.shivarSpinner);
        // The shivar list fills from the service, so selection and submit must wait until its four
        // entries are present.
        assertTrue(AppLauncher.waitFor(10, () -> shivars.getCount() == 4));

        // An architect's full name, the shivar Amrapur and the permission date 12/3/2019: two plans
        // share that architect and date, one of them in Amrapur.
        ((EditText) form.findViewById(R.id.architectNameEditText)).setText("R. K. Deshpande");
        // Index 1 is the shivar that the detail screen later shows.
        shivars.setSelection(1);
        // Tapping the date row opens a DatePickerDialog, which ShadowDialog.getLatestDialog
        // returns.
        form.findViewById(R.id.buldingPermissonDateLayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the month argument 2 shows as 3 in the date text.
        picker.updateDate(2019, 2, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the dialog's callback write the date text before it is read.
        AppLauncher.settle(welcome);
        assertEquals("12/3/2019", ((TextView) form.findViewById(R.id.buildingPermissonDateTextView)).getText().toString());
        form.findViewById(R.id.submitButton).performClick();

        BuildingPlanListFragment results = Screens.waitForScreen(welcome, BuildingPlanListFragment.class);
        RecyclerView plans = results.getView().findViewById(R.id.planRecyclerView);
        // Two plans share the architect and the date, but only one also matches the shivar, so the
        // list holds one card.
        assertEquals(1, plans.getAdapter().getItemCount());
        View card = Screens.row(welcome, plans, 0);
        assertEquals("Asha Patil", ((TextView) card.findViewById(R.id.ownerNameTextView)).getText().toString());
        card.performClick();

        BuildingPlanDetailFragment details = Screens.waitForScreen(welcome, BuildingPlanDetailFragment.class);
        assertEquals("Amrapur", ((TextView) details.getView().findViewById(R.id.shivarTextView)).getText().toString());
        assertEquals("CC-2021-031", ((TextView) details.getView().findViewById(R.id.completionNoTextView)).getText().toString());
        details.getView().findViewById(R.id.viewBuildingPlanButton).performClick();

        Intent open = AppLauncher.waitForNextActivity(10);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The download is stored under the plan number plus " plan.pdf". A byte-for-byte match
        // against the data file shows the content arrived unchanged.
        File downloaded = new File(Constants.BuildingPlanFolder, "BP-2019-014 plan.pdf");
        assertArrayEquals(Files.readAllBytes(new File(StandInServer.DATA, "plan-documents/BP-2019-014 plan.pdf").toPath()),
                Files.readAllBytes(downloaded.toPath()));
    }

    /**
     * A document that cannot be downloaded: the message, and nothing opened.
     */
    @Test
    public void documentNotReached() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("plans-down-device");
        AppLauncher.openMenuItem(welcome, 38);
        View form = Screens.waitForScreen(welcome, SearchBuildingPlanFragment.class).getView();
        assertTrue(AppLauncher.waitFor(10, () -> ((Spinner) form.findViewById(R.id.shivarSpinner)).getCount() == 4));
        // Submitting with no fields filled still lists plans, and its first row is enough to reach
        // the detail screen.
        form.findViewById(R.id.submitButton).performClick();
        RecyclerView plans = Screens.waitForScreen(welcome, BuildingPlanListFragment.class).getView().findViewById(R.id.planRecyclerView);
        Screens.row(welcome, plans, 0).performClick();
        View details = Screens.waitForScreen(welcome, BuildingPlanDetailFragment.class).getView();

        // Stopping the server here leaves the form, list and details loaded, so only the
        // certificate download meets the failure.
        StandInServer.stop();
        details.findViewById(R.id.viewCertificateButton).performClick();
        assertTrue(AppLauncher.waitFor(10, () -> welcome.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast())));
        // A null next activity shows that no viewer was launched after the failed download.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
