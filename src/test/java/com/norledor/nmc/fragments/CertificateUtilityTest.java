/*
 * Tests birth and death certificate lookup. The submit helper fills the form currently shown,
 * picks the date through its DatePickerDialog, taps Submit, and waits for the progress dialog to
 * close. It returns CertificateDetailFragment when a certificate is found and the form itself when
 * the lookup is refused or finds nothing. The tests cover a found birth and death record, a future
 * date, and a date that matches no record.
 */
package com.norledor.nmc.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Birth and death certificates from the home menu (items 10 and 11): a certificate number and the
 * date picked fetch the certificate, whose details open.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateUtilityTest {

    /**
     * Types the number into the certificate form shown, picks the date (month from 0) in its date
     * picker, taps Submit and waits for the lookup; returns the fragment shown then.
     */
    static Fragment submit(WelcomeViewActivity welcome, String number, int year, int month, int day) throws Exception {
        // The form is whatever fragment TaxUtilityTest.shown reports, so callers must have opened
        // a certificate menu item first.
        View form = TaxUtilityTest.shown(welcome).getView();
        ((EditText) form.findViewById(R.id.certificateNumberEditText)).setText(number);
        form.findViewById(R.id.certificateDateLayout).performClick();
        // Tapping the date layout shows a DatePickerDialog, the newest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so (2019, 2, 14) is 14 March 2019.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper delivers the date-set callback, which fills the date field
        // before Submit reads it.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.submitButton).performClick();
        // The lookup is finished once the shared progress dialog is no longer showing.
        assertTrue(AppLauncher.waitFor(10, () -> !Variables.ProgressDialog.isShowing()));
        AppLauncher.settle(welcome);
        return TaxUtilityTest.shown(welcome);
    }

    @Test
    public void certificatesAreLookedUpByNumberAndDate() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("certificate-device");
        AppLauncher.openMenuItem(welcome, 10);
        // A number and date that match a record open the detail screen.
        Fragment birth = submit(welcome, "B-2019-04512", 2019, 2, 14);
        assertTrue(birth instanceof CertificateDetailFragment);
        assertEquals("Birth Certificate", TaxUtilityTest.text(birth, R.id.captionHeader));
        assertEquals("Aarav Ravi Deshmukh", TaxUtilityTest.text(birth, R.id.childNameTextView));
        assertEquals("Ravi Sunil Deshmukh", TaxUtilityTest.text(birth, R.id.fatherNameTextView));
        assertEquals("Civil Hospital, Nashik", TaxUtilityTest.text(birth, R.id.birthPlaceTextView));

        // Two backs: the first leaves the details for the form, and the second leaves the form for
        // the home menu; each is settled before item 11 opens.
        welcome.onBackPressed();
        AppLauncher.settle(welcome);
        welcome.onBackPressed();
        AppLauncher.settle(welcome);
        AppLauncher.openMenuItem(welcome, 11);
        Fragment death = submit(welcome, "D-2021-00873", 2021, 7, 9);
        assertEquals("Death Certificate", TaxUtilityTest.text(death, R.id.captionHeader));
        // The death record reuses the birth layout's views. Only the caption changes, and
        // childNameTextView carries the person's name.
        assertEquals(welcome.getString(R.string.caption_person_name), TaxUtilityTest.text(death, R.id.personNameCaptionTextView));
        assertEquals("Vasant Gopal Kulkarni", TaxUtilityTest.text(death, R.id.childNameTextView));
        // The date picked was 9 August 2021 (month 7), but this view shows 05/08/2021, so it holds
        // a date from the record, not the picked date.
        assertEquals("05/08/2021", TaxUtilityTest.text(death, R.id.birthDateTextView));
    }

    @Test
    public void aFutureDateIsRefusedAndAnotherDateFindsNothing() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("certificate-rules-device");
        AppLauncher.openMenuItem(welcome, 10);
        // Calendar.MONTH is already 0-based, so tomorrow's fields go to the picker unchanged.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Fragment form = submit(welcome, "B-2019-04512", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // A future date keeps the form on screen and puts the error on the date field.
        assertTrue(form instanceof CertificateUtilityFragment);
        assertEquals(welcome.getString(R.string.validation_msg_certificate_date_1),
                String.valueOf(((TextView) form.getView().findViewById(R.id.certificateDateEditText)).getError()));

        // The same number with 15 March instead of 14 finds nothing, so a lookup needs both the
        // number and the date to match.
        assertTrue(submit(welcome, "B-2019-04512", 2019, 2, 15) instanceof CertificateUtilityFragment);
        assertEquals(welcome.getString(R.string.no_certificate_details_found), ShadowToast.getTextOfLatestToast());
    }
}
