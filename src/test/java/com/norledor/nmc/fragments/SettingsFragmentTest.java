/*
 * Edits the profile on the settings screen and checks it everywhere it is kept. The Update tap
 * must register the new values in StandInServer's users and complaint_users tables, keyed by
 * device id, and in UserManager on the device. A new process with the same device id then reopens
 * settings and must show the edited fields and the switch states. The ghantagadi switch is toggled
 * off, and the untouched pest control switch stays on.
 */
package com.norledor.nmc.fragments;

import static org.junit.Assert.*;

import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The drawer's settings (33): the edited profile is registered with the user service and the
     * complaint system and kept on the device; the notification switches keep their state at the
     * next start.
     */
    @Test
    public void editedProfileIsRegisteredAndKept() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("settings-device");
        SettingsFragment settings = openSettings(welcome);
        // The last name starts as the one given at registration.
        assertEquals("Patil", settings.lastNameEdit.getText().toString());
        settings.lastNameEdit.setText("Kulkarni");
        settings.emailEdit.setText("asha.k@mail.example");
        // The spinner is set by the index of the group's name in the fragment's own bloodGroups
        // array.
        settings.bloodGroupSpinner.setSelection(bloodGroup(settings, "O+"));
        // A click toggles the switch: it starts checked and must read unchecked after the restart.
        settings.ghantagadiSwitch.performClick();
        settings.updateButton.performClick();
        // Saving is asynchronous; the success toast marks the end of the update.
        assertTrue(AppLauncher.waitFor(10, () -> welcome.getString(R.string.success_msg_registration_update).equals(ShadowToast.getTextOfLatestToast())));

        Map<String, Map<String, String>> users = StandInServer.start().table("users");
        // The user service stores the full name as first and last name joined by a space.
        assertEquals("Asha Kulkarni", users.get("settings-device").get("name"));
        assertEquals("O+", users.get("settings-device").get("blood_group"));
        assertEquals("asha.k@mail.example", StandInServer.start().table("complaint_users").get("settings-device").get("email"));
        assertEquals("Asha Kulkarni", new UserManager().GetUserInfo().Name);

        // Restarting with the same device id proves the values come back from storage, not from
        // the old fragment.
        AppLauncher.newProcess("settings-device");
        SettingsFragment again = openSettings(AppLauncher.start());
        assertEquals("Kulkarni", again.lastNameEdit.getText().toString());
        assertEquals("asha.k@mail.example", again.emailEdit.getText().toString());
        assertEquals(bloodGroup(again, "O+"), again.bloodGroupSpinner.getSelectedItemPosition());
        assertFalse(again.ghantagadiSwitch.isChecked());
        assertTrue(again.pestcontrolSwitch.isChecked());
    }

    @After
    public void restartServer() {
        StandInServer.stop();
    }

    static SettingsFragment openSettings(WelcomeViewActivity welcome) {
        AppLauncher.openDrawerItem(welcome, R.id.settingRippleView);
        // The drawer item replaces the frame's fragment with the settings screen, which is
        // returned directly.
        return (SettingsFragment) welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static int bloodGroup(SettingsFragment settings, String name) {
        // Returns -1 when the name is not among the fragment's bloodGroups.
        return Arrays.asList(settings.bloodGroups).indexOf(name);
    }
}
