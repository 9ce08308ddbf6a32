/*
 * Drives the registration form end to end under Robolectric through AppLauncher. The three tests
 * cover a full registration checked both on the server and in the device store, a form prefilled
 * from a server record, and a table of bad inputs that are each refused. Every test begins with
 * AppLauncher.newProcess, so the shared static Variables and the device id are reset before the
 * splash runs. Permissions are granted before start, so the splash hands straight over to the
 * form.
 */
package com.norledor.nmc.smartnashik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserActivityTest {

    /**
     * Registering registers the user on the server, opens the welcome screen, and the first
     * download keeps the user on the device.
     */
    @Test
    public void registrationReachesServerAndWelcome() throws Exception {
        AppLauncher.newProcess("register-device");
        AppLauncher.grantStartPermissions();
        RegisterUserActivity form = AppLauncher.start();
        // The first name is passed with spaces around it, yet the server record is expected as the
        // first and last name joined by a single space, so the form must trim each part before
        // joining them.
        AppLauncher.register(form, " Asha ", "Patil", "asha.patil@mail.example", "9822012345", "B+");
        Intent next = AppLauncher.waitForNextActivity(10);
        assertEquals(WelcomeViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());

        // Reads the record back by device id directly through the download helper, so this check
        // does not depend on anything the app stored locally.
        AppPreference onServer = DataDownloadServiceHelper.GetUserData("register-device");
        assertEquals("Asha Patil", onServer.Name);
        assertEquals("9822012345", onServer.ContactNumber);
        assertEquals("B+", onServer.BloodGroup);

        // Opening the welcome screen queues the first download service, and only running that
        // service until it stops itself writes the user into the local store read next.
        AppLauncher.open(next);
        AppLauncher.runNextService();
        AppPreference kept = new UserManager().GetUserInfo();
        assertEquals("Asha Patil", kept.Name);
        assertEquals("asha.patil@mail.example", kept.Email);
        assertEquals("register-device", kept.DeviceId);
    }

    /**
     * The form is filled in from the server's record for this device.
     */
    @Test
    public void formIsPrefilledFromTheServerRecord() throws Exception {
        AppLauncher.newProcess("prefill-device");
        // RegisterUserForData uploads whatever Variables.AppUserData holds, so filling it here
        // puts a record on the server for the form to look up; the blood group is deliberately
        // lower-case.
        Variables.AppUserData = new AppPreference();
        Variables.AppUserData.Name = "Ravi Kulkarni";
        Variables.AppUserData.Email = "ravi@mail.example";
        Variables.AppUserData.ContactNumber = "9822054321";
        Variables.AppUserData.DeviceId = "prefill-device";
        Variables.AppUserData.BloodGroup = "o-";
        Variables.AppUserData.ReadyToDonate = 1;
        assertTrue(DataUploadServiceHelper.RegisterUserForData());

        // The second newProcess clears AppUserData again, so whatever the form shows can only have
        // come from the server lookup.
        AppLauncher.newProcess("prefill-device");
        AppLauncher.grantStartPermissions();
        RegisterUserActivity form = AppLauncher.start();
        // The lookup is asynchronous, so the looper is run until the last name appears; the stored
        // full name is expected split at its space into the first and last name fields.
        assertTrue(AppLauncher.waitFor(10, () -> text(form, R.id.lastNameEditText).length() > 0));
        assertEquals("Ravi", text(form, R.id.firstNameEditText));
        assertEquals("Kulkarni", text(form, R.id.lastNameEditText));
        assertEquals("ravi@mail.example", text(form, R.id.emailEditText));
        assertEquals("9822054321", text(form, R.id.phoneEditText));
        // The server holds "o-" but the spinner is expected to select "O-", so matching the stored
        // group to the list ignores case.
        assertEquals("O-", ((Spinner) form.findViewById(R.id.bloodGroupSpinner)).getSelectedItem());
        assertEquals(1, form.readyToDonate);
    }

    /**
     * Each bad field is refused with its own message and nothing is registered.
     */
    @Test
    public void badFieldsAreRefusedWithTheirMessage() throws Exception {
        AppLauncher.newProcess("refused-device");
        AppLauncher.grantStartPermissions();
        // Rows follow register's input order, and each has exactly one wrong value: a digit in the
        // first name, an empty last name, an email with no dot in its domain, nine digits,
        // fourteen digits, and a blood group text that is not in the list.
        String[][] cases = {
                {"Asha2", "Patil", "asha@mail.example", "9822012345", "B+"},
                {"Asha", "", "asha@mail.example", "9822012345", "B+"},
                {"Asha", "Patil", "asha@mail", "9822012345", "B+"},
                {"Asha", "Patil", "asha@mail.example", "982201234", "B+"},
                {"Asha", "Patil", "asha@mail.example", "98220123456789", "B+"},
                {"Asha", "Patil", "asha@mail.example", "9822012345", "none"},
        };
        // The field each case gets wrong (-1: the blood group, left at its placeholder).
        int[] badField = {0, 1, 2, 3, 3, -1};
        // fields and messages are parallel arrays: field f must show messages[f] only when f is
        // the case's bad field, and every other field must show no error at all.
        int[] fields = {R.id.firstNameEditText, R.id.lastNameEditText, R.id.emailEditText, R.id.phoneEditText};
        int[] messages = {R.string.validation_msg_first_name, R.string.validation_msg_last_name,
                R.string.validation_msg_email, R.string.validation_msg_contact_number};
        for (int c = 0; c < cases.length; c++) {
            String[] input = cases[c];
            // A new form for each case, so that errors or text left over from one case cannot
            // affect the next.
            RegisterUserActivity form = AppLauncher.open(new Intent(RuntimeEnvironment.getApplication(), RegisterUserActivity.class));
            // For "none", register's indexOf gives -1, which is clamped to 0, leaving the spinner
            // on its first (placeholder) entry.
            AppLauncher.register(form, input);
            for (int f = 0; f < fields.length; f++) {
                CharSequence error = ((EditText) form.findViewById(fields[f])).getError();
                assertEquals("case " + c + " field " + f, f == badField[c] ? form.getString(messages[f]) : null,
                        error == null ? null : error.toString());
            }
            // The spinner shows no error text; its bad state appears only as its background
            // changing from spinner_selector to invalid_spinner_selector.
            assertEquals(badField[c] < 0 ? R.drawable.invalid_spinner_selector : R.drawable.spinner_selector,
                    shadowOf(form.findViewById(R.id.bloodGroupSpinner).getBackground()).getCreatedFromResId());
            // No started activity proves that a refused form never moves on to the welcome screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    /**
     * Returns the current text of one of the form's EditText views as a String.
     */
    static String text(RegisterUserActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }
}
