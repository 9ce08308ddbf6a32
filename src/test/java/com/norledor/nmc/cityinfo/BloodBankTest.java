package com.norledor.nmc.cityinfo;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Person;
import com.norledor.nmc.fragments.BloodBankFragment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

/**
 * Blood bank (home item 18): the donors of the user's blood group from the server, page after
 * page as the list scrolls, and the "ready to donate" box kept on the device and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodBankTest {

    @Test
    public void donorsPageByPageThenReadyToDonate() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("blood-device");
        AppLauncher.openMenuItem(welcome, 18);
        BloodBankFragment bank = Screens.waitForScreen(welcome, BloodBankFragment.class);
        // The spinner starts on B+, and every donor count below is a count of B+ donors.
        assertEquals("B+", ((Spinner) bank.getView().findViewById(R.id.bloodGroupSpinner)).getSelectedItem());
        ListView donors = bank.getView().findViewById(R.id.lazyLoadingListView);
        assertTrue(AppLauncher.waitFor(10, () -> donors.getCount() == 10));

        // data/blood-donors.csv has 23 B+ donors: pages of 10, 10 and 3, then an empty page ends the list.
        for (int expected : new int[] {20, 23}) {
            // Selecting the last row is what makes the list ask for the next page, so the count
            // grows from 10 to 20 and then to 23.
            donors.setSelection(donors.getCount() - 1);
            assertTrue(AppLauncher.waitFor(10, () -> donors.getCount() == expected));
        }
        donors.setSelection(donors.getCount() - 1);
        // A condition that never holds lets the whole second pass. The empty fourth page has that
        // time to be handled before the count is checked to be still 23.
        AppLauncher.waitFor(1, () -> false);
        assertEquals(23, donors.getCount());

        ((CheckBox) bank.getView().findViewById(R.id.donateBloodCheckBox)).setChecked(true);
        Screens.lastAlert().findViewById(R.id.okButton).performClick();
        Map<String, String> onServer = StandInServer.start().table("users").get("blood-device");
        assertTrue(AppLauncher.waitFor(10, () -> "1".equals(onServer.get("ready_to_donate"))));
        // The list loads again from page 1; the user is now the 24th B+ donor.
        assertTrue(AppLauncher.waitFor(20, () -> {
            donors.setSelection(donors.getCount() - 1);
            return donors.getCount() == 24;
        }));
        // Index 23 is the 24th row, the user's own entry at the end of the list.
        assertEquals("Asha Patil", ((Person) donors.getAdapter().getItem(23)).Name);
        assertEquals(1, new UserManager().GetUserInfo().ReadyToDonate);
        assertEquals(1, Variables.AppUserData.ReadyToDonate);
    }
}
