/*
 * Collects a certificate number and a date, checks them, and looks up a birth or death certificate
 * through DataDownloadServiceHelper, with the kind chosen by Variables.certificateType. The date
 * picker writes d/M/yyyy text into the date field. submitCertificateSearch validates both fields,
 * converts the date to epoch seconds and runs the download on a background thread. The result is
 * stored in Variables.birthCertificateDetail or Variables.deathCertificateDetail for the detail
 * screen to read. The UI thread then either opens view 30 or shows a not-found toast.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CertificateUtilityFragment extends Fragment {

    EditText certificateNumberInput;
    TextView certificateDateInput;

    /**
     * monthOfYear is zero-based, so picking 5 March 2020 arrives as (2020, 2, 5) and is written as
     * "5/3/2020" with no zero padding. Clearing the error removes any message left by an earlier
     * failed validation.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            certificateDateInput.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year));
            certificateDateInput.setError(null);
        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden for both buttons before the action runs.
            Variables.hideSoftKeyboard(getActivity());
            switch (v.getId()) {
                case R.id.submitButton:
                    submitCertificateSearch();
                    break;
                case R.id.cancelButton:
                    goBack();
                    break;
            }
        }
    };

    void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Validation runs before the connectivity check, so field errors still appear when offline.
     * With no connection the method shows a toast and returns, and no thread starts.
     */
    void submitCertificateSearch() {
        if (validateInputs()) {
            if (!Connectivity.isConnectingToInternet(getActivity())) {
                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                final String certificateNumber = String.valueOf(certificateNumberInput.getText());
                // The unpadded text from the picker still parses, because SimpleDateFormat does
                // not require the pattern's width when reading numeric fields. The parsed time is
                // local midnight in milliseconds; for example, 1,600,000,000,000 ms divided by
                // 1000 becomes "1600000000".
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                // The service expects the date as seconds since the epoch
                final String certificateDate = String.valueOf(sdf.parse(String.valueOf(certificateDateInput.getText())).getTime() / 1000);
                // Shown on the UI thread before the download starts; it is dismissed at the end of
                // the thread's run or on the early return when there is no activity.
                Variables.ProgressDialog.show();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // certificateType is read inside the thread, so the value at run time
                        // decides which service is called.
                        if (Variables.certificateType.equals(Constants.CertificateType.BIRTH)) {
                            // The result is stored in shared state before the activity check, so
                            // the detail fragment opened at index 30 reads this same object.
                            Variables.birthCertificateDetail =
                                    DataDownloadServiceHelper.GetBirthCertificateDetails(certificateNumber, certificateDate);
                            final Activity activity = getActivity();
                            // If the fragment was detached while the download ran, getActivity
                            // returns null; the dialog is dismissed and no UI update is posted.
                            if (activity == null) {
                                Variables.ProgressDialog.dismiss();
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null result is the not-found case and produces a toast
                                    // instead of opening the detail view.
                                    if (Variables.birthCertificateDetail != null) {
                                        if (activity instanceof WelcomeViewActivity) {
                                            ((WelcomeViewActivity) activity).displayView(30, true);
                                        }
                                    } else {
                                        Toast.makeText(activity, R.string.no_certificate_details_found, Toast.LENGTH_LONG).show();
                                    }

                                    // Both inputs are cleared whichever way the search ended.
                                    certificateNumberInput.setText("");
                                    certificateDateInput.setText("");
                                }
                            });

                        } else if (Variables.certificateType.equals(Constants.CertificateType.DEATH)) {
                            Variables.deathCertificateDetail =
                                    DataDownloadServiceHelper.GetDeathCertificateDetails(certificateNumber, certificateDate);
                            final Activity activity = getActivity();
                            if (activity == null) {
                                Variables.ProgressDialog.dismiss();
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Variables.deathCertificateDetail != null) {
                                        if (activity instanceof WelcomeViewActivity) {
                                            ((WelcomeViewActivity) activity).displayView(30, true);
                                        }
                                    } else {
                                        Toast.makeText(activity, R.string.no_certificate_details_found, Toast.LENGTH_LONG).show();
                                    }

                                    certificateNumberInput.setText("");
                                    certificateDateInput.setText("");
                                }
                            });
                        }
                        // This runs once the UI update has been posted, which may be before that
                        // update has run.
                        Variables.ProgressDialog.dismiss();
                    }
                };
                thread.start();
            } catch (Exception ex) {
                AppLogging.Log(getActivity(), ex);
            }
        }
    }

    /**
     * Both validators always run, with no short-circuit, so each invalid field shows its own
     * error. When both fail, the date field's requestFocus runs last and keeps the focus.
     */
    boolean validateInputs() {
        boolean isValid = true;

        if (!validateCertificateNumber())
            isValid = false;


        if (!validateCertificateDate())
            isValid = false;

        return isValid;
    }

    boolean validateCertificateNumber() {
        String certificateNumber = certificateNumberInput.getText().toString();
        // A blank number gets an error and focus; no other format check is made on it.
        if (ValidationHelper.isNullOrBlank(certificateNumber)) {
            certificateNumberInput.setError(getString(R.string.validation_msg_certificate_number));
            certificateNumberInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * A blank, unparseable or future date fails. The parsed date is local midnight, so today's
     * date is never after the current time and passes.
     */
    boolean validateCertificateDate() {
        try {
            String certificateDate = certificateDateInput.getText().toString();
            if (ValidationHelper.isNullOrBlank(certificateDate)) {
                certificateDateInput.setError(getString(R.string.validation_msg_certificate_date));
                certificateDateInput.requestFocus();
                return false;
            } else {
                Date parsedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(certificateDate);
                if (parsedDate.after(new Date())) {
                    certificateDateInput.setError(getString(R.string.validation_msg_certificate_date_1));
                    certificateDateInput.requestFocus();
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            AppLogging.Log(getActivity(), ex);
            certificateDateInput.setError(getString(R.string.validation_msg_certificate_date));
            certificateDateInput.requestFocus();
            return false;
        }
    }

    /**
     * Android requires a public no-argument constructor so that it can recreate the fragment.
     */
    public CertificateUtilityFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_certificate_utility, container, false);

        TextView captionText = rootView.findViewById(R.id.captionCertificateTextView);
        if (Variables.certificateType.equals(Constants.CertificateType.BIRTH)) {
            captionText.setText(getString(R.string.caption_birth_certificate));
        } else if (Variables.certificateType.equals(Constants.CertificateType.DEATH)) {
            captionText.setText(getString(R.string.caption_death_certificate));
        }

        certificateNumberInput = rootView.findViewById(R.id.certificateNumberEditText);
        certificateDateInput = rootView.findViewById(R.id.certificateDateEditText);

        LinearLayout certificateDateLayout = rootView.findViewById(R.id.certificateDateLayout);
        certificateDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date in the default time zone; Calendar.MONTH is
                // zero-based, like the listener's monthOfYear.
                Calendar currentDateCal = Calendar.getInstance(TimeZone.getDefault());
                int mYear = currentDateCal.get(Calendar.YEAR);
                int mMonth = currentDateCal.get(Calendar.MONTH);
                int mDay = currentDateCal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, mYear, mMonth, mDay);
                // Not cancelable, so the back key or a touch outside the dialog does not close it;
                // only its buttons do.
                dialog.setCancelable(false);
                dialog.setTitle("Select the date");
                dialog.show();
            }
        });

        // Both buttons share buttonClickListener, which chooses the action by view id.
        Button buttonCancel = rootView.findViewById(R.id.cancelButton);
        buttonCancel.setOnClickListener(buttonClickListener);

        Button buttonSubmit = rootView.findViewById(R.id.submitButton);
        buttonSubmit.setOnClickListener(buttonClickListener);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 10 marks the birth search and 11 the death search; any other type leaves the shared
        // index unchanged.
        if (Variables.certificateType.equals(Constants.CertificateType.BIRTH)) {
            Variables.SelectedFragmentIndex = 10;
        } else if (Variables.certificateType.equals(Constants.CertificateType.DEATH)) {
            Variables.SelectedFragmentIndex = 11;
        }
        if (getActivity() instanceof WelcomeViewActivity)
            ((WelcomeViewActivity) getActivity()).setBackIcon();
    }
}
