/*
 * Registration screen that collects first name, last name, blood group, email and phone, validates
 * them and submits them through DataUploadServiceHelper on a background thread. On creation it
 * styles the bars and toolbar, asks for runtime permissions, fills the blood group spinner from a
 * string array, and, when online, downloads any stored record for Variables.DeviceId to prefill
 * the form. The five validators share the focusRequested flag so that only one invalid field takes
 * focus. A successful upload stores the entered record in Variables.AppUserData, sets
 * Variables.IsFirstTime and opens WelcomeViewActivity, while a failure or lost connection shows a
 * toast.
 */
package com.norledor.nmc.smartnashik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegisterUserActivity extends AppCompatActivity {

    /**
     * Set by the first back press and cleared by a Handler 3000 ms later; while it is true, the
     * next back press really leaves the screen.
     */
    boolean exitPending;
    /**
     * Shown during both the prefill download and the registration upload, and dismissed at the end
     * of each.
     */
    CircularProgressDialog progressDialog;
    /**
     * Written by the download thread in onCreate and read only inside the Runnable it posts to the
     * UI thread; null means no stored record, so the form stays empty.
     */
    AppPreference appPreference;
    EditText firstNameEditText, lastNameEditText, emailEditText, phoneEditText;
    Button registerButton;
    Spinner bloodGroupSpinner;
    /**
     * Loaded from R.array.blood_groups; spinner positions index straight into it, and index 0
     * counts as no choice in validateBloodGroup.
     */
    String[] bloodGroups;
    UserManager userManager = new UserManager();
    /**
     * Shared by all five validators: the first one that fails while this is false requests focus
     * and sets it, so later failing fields only show their error.
     */
    boolean focusRequested = false;
    /**
     * Not editable on this screen: it is copied from the downloaded record, otherwise it stays 0,
     * and it is sent back unchanged on registration.
     */
    int readyToDonate = 0;
    AlertDialog alertDialog;
    DrawerArrowDrawable drawerArrowDrawable;

    /**
     * Request code matched by onRequestPermissionsResult, which re-requests READ_PHONE_STATE under
     * the same code.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1001;

    void setupToolbarButtons() {
        //Back Button
        final ImageView homeImageView = RegisterUserActivity.this.findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setProgress(1.0f);
        // The home icon goes through onBackPressed, so the press-twice-to-exit rule applies to it
        // as well.
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Drawer Button
        ImageView drawerImageView = RegisterUserActivity.this.findViewById(R.id.drawerImageView);
        // The drawer button, notification badge and language selector are all hidden on this
        // screen.
        drawerImageView.setVisibility(View.GONE);

        //Notification Badge
        RelativeLayout notificationLayout = RegisterUserActivity.this.findViewById(R.id.notificationLayout);
        notificationLayout.setVisibility(View.GONE);

        //Language Selector
        ImageView languageImageView = RegisterUserActivity.this.findViewById(R.id.languageImageView);
        languageImageView.setVisibility(View.GONE);
        languageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage();
            }
        });
    }

    /**
     * Case-insensitive linear search over bloodGroups; the spinner moves to the first match. A
     * null or blank value, or one with no match, leaves the current selection as it is.
     */
    void selectBloodGroup(String bloodGroup) {
        if (!ValidationHelper.isNullOrBlank(bloodGroup)) {
            for (int i = 0; i < bloodGroups.length; i++) {
                if (bloodGroup.equalsIgnoreCase(bloodGroups[i])) {
                    bloodGroupSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Toggles only between "en" and "hi"; any other stored value is left unchanged but is still
     * applied and saved before the restart.
     */
    void switchLanguage() {
        //Switch the Language and configuration of the app
        if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
            Variables.SelectedLanguage = "hi";
        } else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {
            Variables.SelectedLanguage = "en";
        }
        // The locale goes into the Resources configuration first, then it is persisted, and only
        // then is the screen restarted.
        setLocale(Variables.SelectedLanguage);
        saveLanguagePreference();

        // Starts a fresh instance and finishes this one, so the layout is inflated again with
        // strings from the new locale; anything typed so far is not carried over.
        startActivity(new Intent(RegisterUserActivity.this, RegisterUserActivity.class));
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        RegisterUserActivity.this.finish();
    }

    /**
     * Stores the language under the key "Language"; commit writes synchronously, so the value is
     * saved before switchLanguage restarts the activity.
     */
    void saveLanguagePreference() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RegisterUserActivity.this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Language", Variables.SelectedLanguage);
        editor.commit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void setStatusBarTheme() {
        // Setting status and navigation bar colours needs API 21, so older devices keep the theme
        // defaults.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    /**
     * Every validator follows the same pattern: on invalid input it sets an error message on its
     * field, returns false, and takes focus only if no earlier validator has.
     */
    boolean validateFirstName() {
        boolean isSuccess = true;
        if (!ValidationHelper.isValidText(firstNameEditText.getText())) {
            firstNameEditText.setError(getString(R.string.validation_msg_first_name));
            isSuccess = false;

            if (!focusRequested) {
                firstNameEditText.requestFocus();
                focusRequested = true;
            }
        }
        return isSuccess;
    }

    boolean validateLastName() {
        boolean isSuccess = true;
        if (!ValidationHelper.isValidText(lastNameEditText.getText())) {
            lastNameEditText.setError(getString(R.string.validation_msg_last_name));
            isSuccess = false;

            if (!focusRequested) {
                lastNameEditText.requestFocus();
                focusRequested = true;
            }
        }
        return isSuccess;
    }

    boolean validateEmail() {
        boolean isSuccess = true;
        if (!ValidationHelper.isValidEmail(emailEditText.getText())) {
            emailEditText.setError(getString(R.string.validation_msg_email));
            isSuccess = false;

            if (!focusRequested) {
                emailEditText.requestFocus();
                focusRequested = true;
            }
        }
        return isSuccess;
    }

    @SuppressLint("NewApi")
    boolean validateBloodGroup() {
        boolean isSuccess = true;
        // Position 0 counts as no blood group chosen; a Spinner has no setError, so the failure is
        // shown by swapping in the invalid_spinner_selector background.
        if (bloodGroupSpinner.getSelectedItemPosition() == 0) {
            // setBackground needs API 16, but this check sends API 16 itself to the deprecated
            // setBackgroundDrawable path, which works on all levels.
            if (Constants.CURRENT_SDK > Build.VERSION_CODES.JELLY_BEAN) {
                bloodGroupSpinner.setBackground(getResources().getDrawable(R.drawable.invalid_spinner_selector));
            } else {
                bloodGroupSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.invalid_spinner_selector));
            }

            isSuccess = false;
            if (!focusRequested) {
                bloodGroupSpinner.requestFocus();
                focusRequested = true;
            }
        }
        return isSuccess;
    }


    boolean validatePhoneNumber() {
        boolean isSuccess = true;
        if (!ValidationHelper.isValidPhoneNumber(phoneEditText.getText())) {
            phoneEditText.setError(getString(R.string.validation_msg_contact_number));
            isSuccess = false;

            if (!focusRequested) {
                phoneEditText.requestFocus();
                focusRequested = true;
            }
        }
        return isSuccess;
    }

    /**
     * Any selection, position 0 included, restores the normal spinner_selector background, which
     * removes the red marking left by validateBloodGroup.
     */
    AdapterView.OnItemSelectedListener bloodGroupSelectedListener = new AdapterView.OnItemSelectedListener() {
        @SuppressLint("NewApi")
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (Constants.CURRENT_SDK > Build.VERSION_CODES.JELLY_BEAN) {
                bloodGroupSpinner.setBackground(getResources().getDrawable(R.drawable.spinner_selector));
            } else {
                bloodGroupSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_selector));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Variables.hideSoftKeyboard(RegisterUserActivity.this);
            // Offline, only a toast is shown and no validator runs.
            if (!Connectivity.isConnectingToInternet(RegisterUserActivity.this)) {
                Toast.makeText(RegisterUserActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
            } else {
                // Each validator is called on its own line rather than inside one short-circuiting
                // && chain, so every invalid field gets its error in a single tap. The call order
                // (first name, last name, blood group, email, phone) decides which field wins
                // focus.
                boolean isValidFirstName = validateFirstName();
                boolean isValidLastName = validateLastName();
                boolean isValidBloodGroup = validateBloodGroup();
                boolean isValidEmail = validateEmail();
                boolean isValidPhoneNumber = validatePhoneNumber();

                if (isValidFirstName && isValidLastName && isValidBloodGroup && isValidEmail && isValidPhoneNumber) {
                    progressDialog.show();
                    final AppPreference user = new AppPreference();
                    String firstName = firstNameEditText.getText().toString();
                    String lastName = lastNameEditText.getText().toString();
                    // Both parts are trimmed and joined with one space, for example "x " and " y"
                    // become "x y", which the prefill in onCreate splits back into two parts.
                    user.Name = firstName.trim() + " " + lastName.trim();
                    user.Email = emailEditText.getText().toString().trim();
                    user.ContactNumber = phoneEditText.getText().toString().trim();
                    // The stored value is the array entry at the spinner position, not the
                    // position itself.
                    user.BloodGroup = bloodGroups[bloodGroupSpinner.getSelectedItemPosition()];
                    user.DeviceId = Variables.DeviceId;
                    user.DeviceToken = Variables.DeviceToken;
                    user.ReadyToDonate = readyToDonate;

                    // The upload runs off the UI thread, and connectivity is checked again because
                    // it may have dropped since the click.
                    new Thread() {
                        public void run() {
                            if (Connectivity.isConnectingToInternet(RegisterUserActivity.this)) {
                                // The record goes into Variables.AppUserData before the call,
                                // because RegisterUserForData receives no arguments.
                                Variables.AppUserData = user;
                                if (DataUploadServiceHelper.RegisterUserForData()) {
                                    Variables.IsFirstTime = true;
                                    Intent intent = new Intent(RegisterUserActivity.this, WelcomeViewActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                                    RegisterUserActivity.this.finish();
                                } else {
                                    // Toasts must be created on the UI thread, so both failure
                                    // messages are posted through runOnUiThread.
                                    RegisterUserActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(RegisterUserActivity.this, R.string.validation_msg_registration_failed, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            } else {
                                RegisterUserActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(RegisterUserActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            // Reached on all three paths (success, upload failure, no connection),
                            // so the progress dialog never stays on screen after the thread ends.
                            progressDialog.dismiss();
                        }
                    }.start();
                }
            }
        }
    };

    /**
     * Hides the keyboard when the spinner is touched, and returns false so the touch is not
     * consumed and the spinner still opens.
     */
    View.OnTouchListener hideKeyboardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Variables.hideSoftKeyboard(RegisterUserActivity.this);
            return false;
        }
    };

    /**
     * Runtime permissions only exist from API 23 (M). Only the permissions not yet granted are
     * collected, and they are asked for together in a single dialog.
     */
    void requestRequiredPermissions() {
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.M) {
            List<String> permissionsToRequest = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // With nothing missing, no request is made. The request code here is 1, while the
            // switch in onRequestPermissionsResult only handles 1001.
            if (permissionsToRequest.size() > 0) {
                int permissionRequestId = 1;
                ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), permissionRequestId);
            }
        }
    }

    /**
     * For code 1001, both the granted and the denied branch do the same thing: if READ_PHONE_STATE
     * is still not granted they ask again, otherwise they read ANDROID_ID into Variables.DeviceId.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                REQUEST_READ_PHONE_STATE);
                    } else {
                        Variables.DeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                REQUEST_READ_PHONE_STATE);
                    } else {
                        Variables.DeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                }
                break;
            }
        }
    }

    /**
     * The first press only arms exitPending and shows a hint, so the user must press back a second
     * time within 3 seconds to leave.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.exit_on_back_caption, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }

    /**
     * Changes the locale in the shared Resources configuration in place, which affects only
     * strings loaded afterwards; this is why switchLanguage restarts the activity.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * On cancel it builds a fresh AlertDialog with the app name and the cancel message. OK
     * dismisses it through okClickListener, and the negative button has no listener.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            alertDialog = new AlertDialog(getApplicationContext());
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(getString(R.string.alert_cancel));
            alertDialog.setPositiveButton(getString(R.string.caption_ok), okClickListener);
            alertDialog.setNegativeButton(getString(R.string.caption_cancel), null);

            alertDialog.show();
        }
    };

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);

        setStatusBarTheme();
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // An anonymous subclass that always returns false from isLayoutRtl, whatever the layout
        // direction.
        drawerArrowDrawable = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        // Must run after drawerArrowDrawable is created, because setupToolbarButtons installs that
        // drawable on the home icon.
        setupToolbarButtons();

        // Created before the download thread below, which shows and dismisses it.
        progressDialog = new CircularProgressDialog(this);
        requestRequiredPermissions();

        // The array must be loaded before the adapter is built from it and before selectBloodGroup
        // or the register listener index into it.
        bloodGroups = getResources().getStringArray(R.array.blood_groups);
        firstNameEditText = findViewById(R.id.firstNameEditText);
        lastNameEditText = findViewById(R.id.lastNameEditText);
        bloodGroupSpinner = findViewById(R.id.bloodGroupSpinner);
        ArrayAdapter<String> bloodGroupArrayAdapter = new ArrayAdapter<String>(RegisterUserActivity.this, android.R.layout.simple_spinner_dropdown_item, bloodGroups);
        bloodGroupSpinner.setAdapter(bloodGroupArrayAdapter);
        bloodGroupSpinner.setOnItemSelectedListener(bloodGroupSelectedListener);
        bloodGroupSpinner.setOnTouchListener(hideKeyboardTouchListener);

        emailEditText = findViewById(R.id.emailEditText);
        phoneEditText = findViewById(R.id.phoneEditText);

        // Prefill happens only when a connection exists; offline the form starts empty and
        // readyToDonate stays 0.
        if (Connectivity.isConnectingToInternet(RegisterUserActivity.this)) {
            progressDialog.show();

            new Thread() {
                public void run() {
                    appPreference = DataDownloadServiceHelper.GetUserData(Variables.DeviceId);
                    RegisterUserActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (appPreference != null) {
                                // The name is split on single spaces: "x y" fills both fields and
                                // "x" fills only the first name. Three or more parts fill neither
                                // name field, but email, phone, readyToDonate and the blood group
                                // are still applied.
                                String[] nameParts = appPreference.Name.split(" ");
                                if (nameParts.length == 2) {
                                    firstNameEditText.setText(nameParts[0].trim());
                                    lastNameEditText.setText(nameParts[1].trim());
                                } else if (nameParts.length == 1) {
                                    firstNameEditText.setText(nameParts[0].trim());
                                }
                                emailEditText.setText(appPreference.Email);
                                phoneEditText.setText(appPreference.ContactNumber);
                                readyToDonate = appPreference.ReadyToDonate;
                                selectBloodGroup(appPreference.BloodGroup);
                            }
                            progressDialog.dismiss();
                        }
                    });

                }
            }.start();
        }
        // The register button is wired last, after every field and the spinner are bound.
        registerButton = findViewById(R.id.registerButton);
        registerButton.setOnClickListener(registerClickListener);
    }
}
