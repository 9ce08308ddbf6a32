/*
 * Shows a profile and notification settings screen. onCreateView fills the name, email, phone and
 * blood group from Variables.AppUserData and binds two switches to stored booleans. Update runs
 * all five validators, then builds a new AppPreference that keeps the device fields. On a worker
 * thread it replaces Variables.AppUserData and calls two registration uploads, saving locally only
 * when both succeed. Each switch change is written to the default SharedPreferences and mirrored
 * in Variables at once.
 */
package com.norledor.nmc.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    Button refreshButton;
    Button updateButton;
    Button cancelButton;

    EditText firstNameEdit, lastNameEdit, emailEdit;
    EditText phoneEdit;
    Spinner bloodGroupSpinner;
    /**
     * Loaded from a resource array and used directly as the spinner data, so spinner positions
     * index it. validateBloodGroup treats index 0 as not chosen.
     */
    String[] bloodGroups;

    SwitchCompat ghantagadiSwitch;
    SwitchCompat pestcontrolSwitch;
    /**
     * Set by the first validator that fails. While true, no other validator requests focus.
     */
    boolean focusRequested = false;

    void loadUserDetails() {
        if (Variables.AppUserData != null) {
            // Splits on single spaces. Exactly two parts fill first and last name, and one part
            // fills first name only. Three or more parts, as from "A  B" with a double space, fill
            // neither field.
            String[] names = Variables.AppUserData.Name.split(" ");
            if (names.length == 2) {
                firstNameEdit.setText(names[0].trim());
                lastNameEdit.setText(names[1].trim());
            } else if (names.length == 1) {
                firstNameEdit.setText(names[0].trim());
            }

            // Email, phone and blood group are filled whatever the name split gave.
            emailEdit.setText(Variables.AppUserData.Email);
            phoneEdit.setText(Variables.AppUserData.ContactNumber);
            selectBloodGroup(Variables.AppUserData.BloodGroup);
        }
    }

    /**
     * Matches without regard to case. A blank or unmatched value leaves the spinner where it is,
     * which is position 0 on a fresh view.
     */
    void selectBloodGroup(String bloodGroup) {
        if (!ValidationHelper.isNullOrBlank(bloodGroup)) {
            for (int index = 0; index < bloodGroups.length; index++) {
                if (bloodGroup.equalsIgnoreCase(bloodGroups[index])) {
                    bloodGroupSpinner.setSelection(index);
                    break;
                }
            }
        }
    }

    /**
     * Any selection, including the one made when the adapter is set, puts back the normal
     * background that validateBloodGroup may have replaced.
     */
    AdapterView.OnItemSelectedListener bloodGroupSelectedListener = new AdapterView.OnItemSelectedListener() {
        @SuppressLint("NewApi")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // setBackground needs API 16. The strict > check sends API 16 itself to the older
            // setBackgroundDrawable.
            if (Constants.CURRENT_SDK > Build.VERSION_CODES.JELLY_BEAN) {
                bloodGroupSpinner.setBackground(getResources().getDrawable(R.drawable.spinner_selector));
            } else {
                bloodGroupSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_selector));
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    void saveSettings() {
        final Activity activity = getActivity();
        Variables.hideSoftKeyboard(activity);

        // Checked before validation, so without a network no field errors are shown.
        if (!Connectivity.isConnectingToInternet(activity)) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        // Each validator runs as its own statement, not inside a short-circuit &&, so every
        // invalid field gets marked, not only the first.
        boolean validFirstName = validateFirstName();
        boolean validLastName = validateLastName();
        boolean validBloodGroup = validateBloodGroup();
        boolean validEmail = validateEmail();
        boolean validPhone = validatePhone();

        final boolean canSave = validFirstName && validLastName && validBloodGroup && validEmail && validPhone;

        if (canSave) {
            Variables.ProgressDialog.show();

            final AppPreference user = new AppPreference();

            String firstName = firstNameEdit.getText().toString();
            String lastName = lastNameEdit.getText().toString();
            // Trimmed parts joined by one space. loadUserDetails splits this back into first and
            // last only if neither part contains a space.
            user.Name = firstName.trim() + " " + lastName.trim();

            user.Email = emailEdit.getText().toString();
            user.ContactNumber = phoneEdit.getText().toString();
            // Valid because the spinner adapter is built on the same bloodGroups array.
            user.BloodGroup = bloodGroups[bloodGroupSpinner.getSelectedItemPosition()];

            // These fields are not on the form, so they are copied from the current AppUserData,
            // which must be non-null here.
            user.DeviceId = Variables.AppUserData.DeviceId;
            user.DeviceToken = Variables.AppUserData.DeviceToken;
            user.ReadyToDonate = Variables.AppUserData.ReadyToDonate;

            new Thread() {
                public void run() {
                    // Connectivity is checked again on the worker thread, since it can change
                    // after the first check.
                    if (Connectivity.isConnectingToInternet(activity)) {
                        // AppUserData is replaced before both uploads and stays replaced whatever
                        // they return.
                        Variables.AppUserData = user;
                        final boolean registered = DataUploadServiceHelper.RegisterUser();
                        final boolean registeredForData = DataUploadServiceHelper.RegisterUserForData();
                        if (registered && registeredForData) {
                            // Local save happens only when both registration calls return true.
                            new UserManager().SaveUserDetails();
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, registered && registeredForData ? R.string.success_msg_registration_update : R.string.validation_msg_registration_failed, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    // Reached on both branches, so the dialog closes whether or not the network
                    // was available.
                    Variables.ProgressDialog.dismiss();
                }
            }.start();
        }
    }


    /**
     * Marks the field with an error and takes focus only if no earlier failing field has.
     */
    boolean validateFirstName() {
        boolean valid = false;

        if (!ValidationHelper.isValidText(firstNameEdit.getText())) {
            firstNameEdit.setError(getString(R.string.validation_msg_first_name));
            if (!focusRequested) {
                firstNameEdit.requestFocus();
                focusRequested = true;
            }
        } else {
            valid = true;
        }

        return valid;
    }

    boolean validateLastName() {
        boolean valid = false;

        if (!ValidationHelper.isValidText(lastNameEdit.getText())) {
            lastNameEdit.setError(getString(R.string.validation_msg_last_name));
            if (!focusRequested) {
                lastNameEdit.requestFocus();
                focusRequested = true;
            }
        } else {
            valid = true;
        }

        return valid;
    }

    boolean validateEmail() {
        boolean valid = false;

        if (!ValidationHelper.isValidEmail(emailEdit.getText())) {
            emailEdit.setError(getString(R.string.validation_msg_email));
            if (!focusRequested) {
                emailEdit.requestFocus();
                focusRequested = true;
            }
        } else {
            valid = true;
        }

        return valid;
    }

    @SuppressLint("NewApi")
    boolean validateBloodGroup() {
        boolean valid = true;

        // Position 0 counts as no blood group. The invalid background stays until a selection
        // triggers bloodGroupSelectedListener.
        if (bloodGroupSpinner.getSelectedItemPosition() == 0) {
            if (Constants.CURRENT_SDK > Build.VERSION_CODES.JELLY_BEAN) {
                bloodGroupSpinner.setBackground(getResources().getDrawable(R.drawable.invalid_spinner_selector));
            } else {
                bloodGroupSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.invalid_spinner_selector));
            }

            valid = false;

            if (!focusRequested) {
                bloodGroupSpinner.requestFocus();
                focusRequested = true;
            }
        }

        return valid;
    }

    boolean validatePhone() {
        boolean valid = false;

        if (!ValidationHelper.isValidPhoneNumber(phoneEdit.getText())) {
            phoneEdit.setError(getString(R.string.validation_msg_contact_number));
            if (!focusRequested) {
                phoneEdit.requestFocus();
                focusRequested = true;
            }
        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.refreshButton:
                // Re-downloading is available only under a WelcomeViewActivity host. Otherwise the
                // click does nothing.
                if (getActivity() instanceof WelcomeViewActivity) {
                    ((WelcomeViewActivity)getActivity()).ReDownloadAllDataFromServer();
                }
                break;

            case R.id.cancelButton:
                // Cancel acts like the back button and discards unsaved edits.
                getActivity().onBackPressed();
                break;

            case R.id.updateButton:
                saveSettings();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Rebinds the shared dialog to this activity, as other screens also do.
        Variables.ProgressDialog = new CircularProgressDialog(getActivity());

        // Must be loaded before the adapter is built and before loadUserDetails, which both read
        // it.
        bloodGroups = getActivity().getResources().getStringArray(R.array.blood_groups);

        refreshButton = rootView.findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);

        firstNameEdit = rootView.findViewById(R.id.firstNameEditText);
        lastNameEdit = rootView.findViewById(R.id.lastNameEditText);

        bloodGroupSpinner = rootView.findViewById(R.id.bloodGroupSpinner);
        ArrayAdapter<String> bloodGroupAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, bloodGroups);
        bloodGroupSpinner.setAdapter(bloodGroupAdapter);
        bloodGroupSpinner.setOnItemSelectedListener(bloodGroupSelectedListener);
        bloodGroupSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Variables.hideSoftKeyboard(getActivity());
                // Returns false so the spinner still handles the touch and opens its list.
                return false;
            }
        });

        emailEdit = rootView.findViewById(R.id.emailEditText);

        phoneEdit = rootView.findViewById(R.id.phoneEditText);

        // Runs after all four input views and the spinner are found, because it writes to them.
        loadUserDetails();

        updateButton = rootView.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(this);

        cancelButton = rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        ghantagadiSwitch = rootView.findViewById(R.id.ghantagadiNotificationSwitch);
        // The initial state is set before the listener is attached, so this setChecked causes no
        // preference write.
        ghantagadiSwitch.setChecked(Variables.IsGhantagadiNotificationSet);
        ghantagadiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ghantagadi_notification", isChecked);
                Variables.IsGhantagadiNotificationSet = isChecked;
                // commit() writes synchronously on the UI thread. The Variables flag is already
                // updated before it.
                editor.commit();
            }
        });

        pestcontrolSwitch = rootView.findViewById(R.id.pestcontrolNotificationSwitch);
        pestcontrolSwitch.setChecked(Variables.IsPestcontrolNotificationSet);
        pestcontrolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("pestcontrol_notification", isChecked);
                Variables.IsPestcontrolNotificationSet = isChecked;
                editor.commit();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded in shared state on every resume, as the search screen records 38.
        Variables.SelectedFragmentIndex = 33;
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity)getActivity()).setBackIcon();
        }
    }
}
