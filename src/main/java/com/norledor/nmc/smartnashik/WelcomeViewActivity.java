/*
 * Acts as the app's main screen: it prepares process-wide state in the shared Variables class,
 * hosts one fragment at a time in frame_container, and drives a navigation drawer, toolbar
 * buttons, emergency-dial dialogs and push-message dialogs. Screens are chosen by integer index
 * through displayView, which records the index in Variables.SelectedFragmentIndex; the back
 * button, the toolbar home icon, the drawer arrow and the update check all read that index.
 * DataDownloadService reports progress through a local broadcast that toggles the download flags
 * and the shared progress bar, and displayView refuses to navigate while
 * Variables.IsDataDownloading is set. onCreate must run initializeAppState before setContentView
 * so the saved language applies to the inflated layout, and bindViews before anything touches the
 * badge or the progress bar.
 */
package com.norledor.nmc.smartnashik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norledor.nmc.adapter.SlidingMenuContactListAdapter;
import com.norledor.nmc.bl.ComplaintManager;
import com.norledor.nmc.bl.ContactManager;
import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.BackOfficeDBHelper;
import com.norledor.nmc.dal.DBHelper;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.AppVersionData;
import com.norledor.nmc.entities.Contact;
import com.norledor.nmc.fragments.AboutUsFragment;
import com.norledor.nmc.fragments.AdministrationFragment;
import com.norledor.nmc.fragments.AppDescriptionFragment;
import com.norledor.nmc.fragments.BloodBankFragment;
import com.norledor.nmc.fragments.BuildingPlanDetailFragment;
import com.norledor.nmc.fragments.BuildingPlanListFragment;
import com.norledor.nmc.fragments.CardPaymentFragment;
import com.norledor.nmc.fragments.CertificateDetailFragment;
import com.norledor.nmc.fragments.CertificateUtilityFragment;
import com.norledor.nmc.fragments.ComplaintFragment;
import com.norledor.nmc.fragments.ComplaintHomeFragment;
import com.norledor.nmc.fragments.ContactListFragment;
import com.norledor.nmc.fragments.CorporatorInfoFragment;
import com.norledor.nmc.fragments.CorporatorListFragment;
import com.norledor.nmc.fragments.DisplayComplaintDetailsFragment;
import com.norledor.nmc.fragments.ElectedMemberFragment;
import com.norledor.nmc.fragments.FAQFragment;
import com.norledor.nmc.fragments.FAQListingFragment;
import com.norledor.nmc.fragments.FeedbackFragment;
import com.norledor.nmc.fragments.HomeFragment;
import com.norledor.nmc.fragments.KnowOurWorksFragment;
import com.norledor.nmc.fragments.MessageBoxFragment;
import com.norledor.nmc.fragments.NetBankingFragment;
import com.norledor.nmc.fragments.PaymentTypeFragment;
import com.norledor.nmc.fragments.PersonalContactFragment;
import com.norledor.nmc.fragments.PestControlMapViewFragment;
import com.norledor.nmc.fragments.PhoneBookFragment;
import com.norledor.nmc.fragments.RegisterComplaintFragment;
import com.norledor.nmc.fragments.SearchBuildingPlanFragment;
import com.norledor.nmc.fragments.SettingsFragment;
import com.norledor.nmc.fragments.SiteDetailFragment;
import com.norledor.nmc.fragments.SiteListFragment;
import com.norledor.nmc.fragments.TaxDetailFragment;
import com.norledor.nmc.fragments.TaxUtilityFragment;
import com.norledor.nmc.fragments.ViewHistoryFragment;
import com.norledor.nmc.fragments.WebViewFragment;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.receivers.NetworkChangeReceiver;
import com.norledor.nmc.services.DataDownloadService;
import com.norledor.nmc.services.DataUploadService;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WelcomeViewActivity extends AppCompatActivity {
    /**
     * Drawer listener whose slide, open and close callbacks animate the home arrow only while the
     * home screen (index 0) is current; onPostCreate syncs it after the drawer state is restored.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Listens on the local broadcast action "Download_Request"; it is created and registered in
     * onCreate and unregistered in onDestroy, so it exists only between those two calls.
     */
    BroadcastReceiver downloadStatusReceiver;
    /**
     * Unread-count badge on the toolbar, bound in bindViews; UpdateActionBarNotification must not
     * run before that or it works on a null view.
     */
    public TextView notificationCountTextView;
    /**
     * Static, so other classes can reach the progress bar of the current instance. The download
     * receiver shows it on STARTED or FAQ and hides it on FINISHED, and the refresh menu item
     * reads its visibility to decide whether a download is already running.
     */
    public static SmoothProgressBar smoothProgressBar;
    /**
     * Shared by the message, ghanta gadi and pest control push dialogs. Each show method builds a
     * new one only when no push dialog is currently showing, so a push that arrives while one is
     * open is dropped.
     */
    AlertDialog pushDialog;
    /**
     * Rebuilt on every emergency tap; dialNumberListener dismisses it before opening the dialer.
     */
    AlertDialog emergencyDialog;
    AlertDialog dataUpdateDialog;
    /**
     * Kept across calls so checkAppUpdate can see whether an update dialog is already on screen
     * and skip building another.
     */
    AlertDialog updateDialog;
    /**
     * Armed by the first back press on the home screen and cleared by a delayed runnable 3000 ms
     * later; a second press while it is true lets the activity exit.
     */
    boolean backPressedOnce = false;
    /**
     * notificationManager supplies the unread count for the badge, userManager reads and saves the
     * local user record, and contactManager loads the personal contacts shown in the drawer list.
     */
    NotificationManager notificationManager = new NotificationManager();
    ComplaintManager complaintManager = new ComplaintManager();
    UserManager userManager = new UserManager();
    ContactManager contactManager = new ContactManager();
    FragmentManager fragmentManager;
    /**
     * Number chosen by the last emergency tap. It is set just before showEmergencyDialog and read
     * later by dialNumberListener, so those two steps must stay in that order.
     */
    String emergencyPhoneNumber;
    DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Set only by configureWindow on Lollipop and later; setStatusBarColorRes checks the same SDK
     * condition, which keeps it from using a null window on older devices.
     */
    Window statusBarWindow;
    boolean hasPendingAction = false;
    /**
     * Drawer list of personal contacts, created near the end of onCreate; SetUpdatedContact passes
     * new contacts to it.
     */
    SlidingMenuContactListAdapter contactListAdapter;
    NetworkChangeReceiver networkChangeReceiver;
    /**
     * Request code for the single READ_PHONE_STATE request made in initializeAppState;
     * onRequestPermissionsResult acts only on this code.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1001;

    /**
     * One handler for the four toolbar views, dispatched on view id.
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Off the home screen the home icon acts as back. On the home screen (index 0)
                // there is no break, so control falls through to the drawer case and the same icon
                // toggles the drawer instead.
                case R.id.homeImageView:
                    Variables.hideSoftKeyboard(WelcomeViewActivity.this);
                    if (Variables.SelectedFragmentIndex != 0) {
                        onBackPressed();
                        break;
                    }
                case R.id.drawerImageView:
                    toggleDrawer();
                    break;
                case R.id.notificationLayout:
                    // The badge is reset to zero here, before the message list opens, so it
                    // disappears as soon as the user taps it.
                    UpdateActionBarNotification(0);
                    Intent i = new Intent(WelcomeViewActivity.this, MessageActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    break;
                case R.id.languageImageView:
                    // toggleLanguage finishes this instance and starts a fresh one in the other
                    // language.
                    toggleLanguage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Drawer button that closes the drawer and shows the personal contact screen (index 34).
     */
    View.OnClickListener addContactsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CloseDrawer();
            displayView(34, true);
        }
    };

    /**
     * Handles the drawer's menu rows once their ripple animation ends, dispatched on view id;
     * indices 33, 52 and 53 go through displayView, while the other rows start intents or a data
     * download.
     */
    RippleView.OnRippleCompleteListener mainMenuRippleListener = new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView rippleView) {
            switch (rippleView.getId()) {
                case R.id.settingRippleView:
                    displayView(33, true);
                    break;
                case R.id.refreshRippleView:
                    CloseDrawer();
                    // A visible progress bar means a download is already running, so a second one
                    // is not started and the user only gets the in-progress toast. This callback
                    // is already on the UI thread, so runOnUiThread runs the toast at once.
                    if (smoothProgressBar.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WelcomeViewActivity.this, R.string.data_download_progress, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // Checks connectivity and then asks the user to confirm before the
                        // download service is started.
                        ReDownloadAllDataFromServer();
                    }
                    break;
                case R.id.shareRippleView:
                    shareApp();
                    break;
                case R.id.rateUsRippleView:
                    rateApp();
                    break;
                case R.id.tcRippleView:
                    displayView(52, true);
                    break;
                case R.id.ppRippleView:
                    displayView(53, true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only aboutUsLayout is registered with this listener; it opens screen 31.
     */
    View.OnClickListener aboutUsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.aboutUsLayout) {
                displayView(31, true);
            }
        }
    };
    /**
     * Each emergency row stores its number and then shows a confirmation naming the service; the
     * dial happens in dialNumberListener only if the user accepts.
     */
    RippleView.OnRippleCompleteListener emergencyRippleListener = new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView rippleView) {
            switch (rippleView.getId()) {
                case R.id.policeRippleView:
                    emergencyPhoneNumber = getString(R.string.emergency_police_number);
                    showEmergencyDialog(getString(R.string.caption_police));

                    break;
                case R.id.ambulanceRippleView:
                    emergencyPhoneNumber = getString(R.string.emergency_ambulance_number);
                    showEmergencyDialog(getString(R.string.caption_ambulance));

                    break;
                case R.id.firebrigadeRippleView:
                    emergencyPhoneNumber = getString(R.string.emergency_firebrigade_number);
                    showEmergencyDialog(getString(R.string.caption_fire_brigade));

                    break;
                case R.id.nmcHelpCenterRippleView:
                    emergencyPhoneNumber = getString(R.string.emergency_nmc_call_center);
                    showEmergencyDialog(getString(R.string.caption_nmc_call_center));

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * ACTION_DIAL opens the dialer with the number filled in but places no call, so the user still
     * confirms the call in the dialer.
     */
    View.OnClickListener dialNumberListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            emergencyDialog.dismiss();
            Intent call = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + emergencyPhoneNumber));
            startActivity(call);
        }
    };
    /**
     * Receives the in-app DISPLAY_MESSAGE broadcast registered in onCreate and maps
     * notification_id to a dialog: missing or "0" is a general message, "1" ghanta gadi, "2" pest
     * control. Other ids show nothing but still mark the notification saved. Any exception, such
     * as missing extras or a null id, is logged and swallowed.
     */
    BroadcastReceiver displayMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("notification_saved")) {
                    extras.getBoolean("notification_saved");
                }
                String message = extras.getString("msg");
                // The "0" default makes a push without an id count as a general message.
                String notificationId = "0";
                if (extras.containsKey("notification_id")) {
                    notificationId = extras.getString("notification_id");
                }
                if (notificationId.equals("0")) {
                    showMessageNotification(message);
                } else if (notificationId.equals("1")) {
                    showGhantaGadiNotification(message);
                } else if (notificationId.equals("2")) {
                    showPestControlNotification(message);
                }
                Variables.isNotificationSaved = true;
            } catch (Exception ex) {
                AppLogging.Log(WelcomeViewActivity.this, ex);
            }
        }
    };
    View.OnClickListener openPlayStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateDialog.dismiss();
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(goToMarket);
        }
    };
    boolean isActive = false;

    /**
     * Only the GPS provider counts, so network-based location being on does not make this true.
     * Any exception from the location service is logged and reported as false, so callers see
     * disabled rather than an error.
     */
    public boolean CheckLocationServices() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            AppLogging.Log(this, ex);
        }
        return gpsEnabled;
    }

    /**
     * Gravity.START must match the drawer's gravity in the layout; DrawerLayout throws when no
     * drawer view has that gravity.
     */
    public void CloseDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Same path as the call-center emergency row: store the number first, then ask before dialing.
     */
    public void MakeNMCCallCenterCall() {
        emergencyPhoneNumber = getString(R.string.emergency_nmc_call_center);
        showEmergencyDialog(getString(R.string.caption_nmc_call_center));
    }

    public void OpenDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }


    /**
     * Offline, only a toast appears and no confirmation dialog is shown.
     */
    public void ReDownloadAllDataFromServer() {
        if (Connectivity.isConnectingToInternet(this)) {
            showDataUpdateConfirmation();

        } else
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();


    }

    /**
     * Starts DataUploadService only when online; offline the call does nothing. The context
     * argument is used only for the connectivity check.
     */
    public void RefreshComplaintData(Context context) {
        boolean isInternet = Connectivity.isConnectingToInternet(context);
        if (isInternet) {
            Intent intent = new Intent(getApplicationContext(), DataUploadService.class);
            startService(intent);
        }
    }

    /**
     * Needs contactListAdapter, which exists only after onCreate has built it; an earlier call
     * fails with a NullPointerException.
     */
    public void SetUpdatedContact(List<Contact> contacts) {
        contactListAdapter.addNewContacts(contacts);
    }

    public void StartLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Any count of zero or less hides the badge and leaves its text at "0"; positive counts are
     * shown as they are, so 7 shows "7".
     */
    public void UpdateActionBarNotification(int unreadNotificationCount) {
        if (unreadNotificationCount > 0) {
            notificationCountTextView.setVisibility(View.VISIBLE);
            notificationCountTextView.setText(String.valueOf(unreadNotificationCount));
        } else {
            notificationCountTextView.setVisibility(View.INVISIBLE);
            notificationCountTextView.setText(String.valueOf(0));
        }
    }

    /**
     * Copies the current push token into the cached user record, then uploads it on a new thread
     * so the UI thread does not wait. With no cached user record nothing is sent.
     */
    void updateDeviceToken() {
        if (Variables.AppUserData != null) {
            Variables.AppUserData.DeviceToken = Variables.DeviceToken;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    DataUploadServiceHelper.UpdatePushToken();
                }
            });
            t.start();
        }
    }

    /**
     * Decodes the photo at Variables.fileUri at one eighth of its width and height, so 1/64 of the
     * pixels: a 4000x3000 capture becomes about 500x375, which keeps the preview small in memory.
     * A null fileUri raises a NullPointerException, which is caught and printed, and no preview is
     * updated.
     */
    private void previewCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            final Bitmap bitmap = BitmapFactory.decodeFile(Variables.fileUri.getPath(), options);
            updatePreviewImage(bitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the bitmap to the first visible RegisterComplaintFragment; if none is visible, for
     * example after the user navigated away, the bitmap is dropped.
     */
    void updatePreviewImage(Bitmap bitmap) {
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof RegisterComplaintFragment) {
                if (f.isVisible()) {
                    RegisterComplaintFragment fragment = ((RegisterComplaintFragment) f);
                    fragment.UpdatePreviewImage(bitmap);
                    break;
                }
            }

        }
    }

    /**
     * The caption fills the placeholder in alert_emergency; the number itself is read from
     * emergencyPhoneNumber only when OK is pressed.
     */
    void showEmergencyDialog(String caption) {
        emergencyDialog = new AlertDialog(this);
        emergencyDialog.setTitle(getString(R.string.app_name));
        emergencyDialog.setMessage(String.format(getString(R.string.alert_emergency), caption));
        emergencyDialog.setPositiveButton(getString(R.string.caption_ok), dialNumberListener);
        emergencyDialog.setNegativeButton(getString(R.string.caption_cancel), null);
        emergencyDialog.show();
    }

    /**
     * Returns everything before the last space: "first middle last" gives "first middle", and a
     * single word comes back whole. Together with getLastNamePart the name is split at that one
     * space and nothing else is lost.
     */
    String getFirstNamePart(String input) {
        int index = input.lastIndexOf(" ");
        if (index > -1)
            return input.substring(0, index);
        return input;
    }

    /**
     * Updates the in-memory version and the stored one together, so later checks in this process
     * and after a restart compare against the same value. commit writes synchronously on the
     * calling thread, which is the UI thread here.
     */
    void saveDbVersion(int dbVersion) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        Variables.CurrentDBVersion = dbVersion;
        editor.putInt("CurrentDBVersion", dbVersion);
        editor.commit();
    }

    /**
     * Returns the text after the last space, or an empty string for a one-word name: "first middle
     * last" gives "last". A null input throws.
     */
    String getLastNamePart(String input) {
        int index = input.lastIndexOf(" ");
        if (index > -1)
            return input.substring(index + 1, input.length());
        return "";
    }

    /**
     * Takes a color resource id, not a color value; below Lollipop it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void setStatusBarColorRes(int color) {
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarWindow.setStatusBarColor(getResources().getColor(color));
        }
    }

    /**
     * Looks up the server's DB version on a new thread and goes to the UI thread only when it is
     * newer than the stored one. Example: stored 3, server 4 shows home, starts an incremental
     * download and saves 4; server 3 or lower changes nothing. Errors from the lookup are logged
     * and skipped.
     */
    void checkForDatabaseUpdate() {
        Thread t = new Thread() {
            public void run() {
                try {

                    final int latestDBVersion = DataDownloadServiceHelper.GetLatestDBVersion();
                    if (latestDBVersion > Variables.CurrentDBVersion) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Home is shown first; once the service reports STARTED,
                                // displayView refuses to navigate until FINISHED. The new version
                                // is saved right after the service is started, not when the
                                // download completes.
                                displayView(0, true);
                                Intent intent = new Intent(WelcomeViewActivity.this, DataDownloadService.class);
                                intent.putExtra("First_Service_Call", false);
                                intent.putExtra("Extra_Column_Introduced_To_Device_DB", Variables.isExtraColumnInserted);
                                startService(intent);
                                saveDbVersion(latestDBVersion);
                            }
                        });
                    }
                } catch (Exception ex) {
                    AppLogging.Log(WelcomeViewActivity.this, ex);
                }
            }
        };
        t.start();
    }

    /**
     * Builds a fresh dialog only when no push dialog is showing. OK clears the badge, cancels all
     * of this app's status-bar notifications and opens the message list.
     */
    void showMessageNotification(String message) {
        if (pushDialog == null || (pushDialog != null && !pushDialog.isShowing())) {
            pushDialog = new AlertDialog(this);
            pushDialog.setTitle(getString(R.string.app_name));
            pushDialog.setMessage(String.format(getString(R.string.push_format_message), message));
            pushDialog.setPositiveButton(getString(R.string.caption_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushDialog.dismiss();
                    UpdateActionBarNotification(0);
                    android.app.NotificationManager nMgr = (android.app.NotificationManager) getSystemService(WelcomeViewActivity.NOTIFICATION_SERVICE);
                    nMgr.cancelAll();
                    Intent i = new Intent(WelcomeViewActivity.this, MessageActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            });
            pushDialog.show();
        }

    }

    /**
     * Maps a screen index to a new fragment and swaps it into frame_container. While a download
     * runs it only shows a toast. Asking for the current screen with shouldCloseIfCurrent true
     * builds nothing and just closes the drawer, while false forces a fresh instance. Indices with
     * no case (3, 12, 44 and anything above 53) leave fragment null, so only the drawer closes.
     */
    public void displayView(int fragmentType, boolean shouldCloseIfCurrent) {
        // This branch returns before the drawer is closed, so an open drawer stays open behind the
        // toast.
        if (Variables.IsDataDownloading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WelcomeViewActivity.this, R.string.data_download_progress, Toast.LENGTH_LONG).show();
                }
            });
            return;
        } else {
            if (Variables.SelectedFragmentIndex != fragmentType || !shouldCloseIfCurrent) {
                Fragment fragment = null;
                switch (fragmentType) {
                    case 0:
                        fragment = new HomeFragment();
                        break;
                    case 1:
                        fragment = new ComplaintHomeFragment();
                        break;
                    case 2:
                        fragment = new FAQFragment();
                        break;
                    case 4:
                        fragment = new KnowOurWorksFragment();
                        break;
                    case 5:
                        // Tax and certificate screens each reuse one fragment class; indices 5 and
                        // 6 both build TaxUtilityFragment and differ only in the Variables.taxType
                        // value set here, and 10 and 11 likewise differ only in certificateType.
                        Variables.taxType = Constants.TAXType.PROPERTYTAX;
                        fragment = new TaxUtilityFragment();
                        break;
                    case 6:
                        Variables.taxType = Constants.TAXType.WATERTAX;
                        fragment = new TaxUtilityFragment();
                        break;
                    case 7:
                        fragment = new ElectedMemberFragment();
                        break;
                    case 8:
                        fragment = new AdministrationFragment();
                        break;
                    case 9:
                        fragment = new PhoneBookFragment();
                        break;
                    case 10:
                        Variables.certificateType = Constants.CertificateType.BIRTH;
                        fragment = new CertificateUtilityFragment();
                        break;
                    case 11:
                        Variables.certificateType = Constants.CertificateType.DEATH;
                        fragment = new CertificateUtilityFragment();
                        break;
                    case 13:
                        // Web screens need a connection: offline they toast and return without
                        // navigating or closing the drawer. Each sets Variables.webSiteType before
                        // building WebViewFragment, so one class serves many pages.
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.FACEBOOK;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 14:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.TWITTER;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 15:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.YOUTUBE;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 16:
                        fragment = new FeedbackFragment();
                        break;
                    case 17:
                        fragment = new MessageBoxFragment();
                        break;
                    case 18:
                        fragment = new BloodBankFragment();
                        break;
                    case 19:
                        fragment = new RegisterComplaintFragment();
                        break;
                    case 20:
                        fragment = new ComplaintFragment();
                        break;
                    case 21:
                        fragment = new DisplayComplaintDetailsFragment();
                        break;
                    case 22:
                        fragment = new FAQListingFragment();
                        break;
                    case 23:
                        fragment = new TaxDetailFragment();
                        break;
                    case 24:
                        fragment = new PaymentTypeFragment();
                        break;
                    case 25:
                        fragment = new CardPaymentFragment();
                        break;
                    case 26:
                        fragment = new NetBankingFragment();
                        break;
                    case 27:
                        fragment = new CorporatorInfoFragment();
                        break;
                    case 28:
                        fragment = new CorporatorListFragment();
                        break;
                    case 29:
                        fragment = new ContactListFragment();
                        break;
                    case 30:
                        fragment = new CertificateDetailFragment();
                        break;
                    case 31:
                        fragment = new AboutUsFragment();
                        break;
                    case 32:
                        // Index 32 sets its page type but, unlike the other web cases, builds the
                        // fragment without checking connectivity.
                        Variables.webSiteType = Constants.WebSiteType.SWTWEBSITE;
                        fragment = new WebViewFragment();
                        break;
                    case 33:
                        fragment = new SettingsFragment();
                        break;
                    case 34:
                        fragment = new PersonalContactFragment();
                        break;
                    case 35:
                        fragment = new SiteListFragment();
                        break;
                    case 36:
                        fragment = new SiteDetailFragment();
                        break;
                    case 37:
                        fragment = new ViewHistoryFragment();
                        break;
                    case 38:
                        fragment = new SearchBuildingPlanFragment();
                        break;
                    case 39:
                        fragment = new BuildingPlanListFragment();
                        break;
                    case 40:
                        fragment = new BuildingPlanDetailFragment();
                        break;
                    case 41:
                        if (Connectivity.isConnectingToInternet(this)) {
                            fragment = new PestControlMapViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 42:
                        if (Connectivity.isConnectingToInternet(this)) {
                            // Index 42 builds WebViewFragment without setting
                            // Variables.webSiteType, so it keeps whatever value an earlier screen
                            // left there.
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 43:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.CIVIC_SERVICES;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 45:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.INSTAGRAM;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 46:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.COVID_19_DASHBOARD;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 47:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.COVID_19;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 48:
                        if (Connectivity.isConnectingToInternet(this)) {
                        Variables.webSiteType = Constants.WebSiteType.NMC_BEDS;
                        fragment = new WebViewFragment();
                    } else {
                        Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                        return;
                    }
                        break;
                    case 49:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.NMC_WEBSITE;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 50:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.CREMATION;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 51:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.SENIOR_CITIZEN;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 52:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.TC;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case 53:
                        if (Connectivity.isConnectingToInternet(this)) {
                            Variables.webSiteType = Constants.WebSiteType.PP;
                            fragment = new WebViewFragment();
                        } else {
                            Toast.makeText(WelcomeViewActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    default:
                        break;
                }

                if (fragment != null) {
                    // Recorded only when a fragment is actually built, so unknown indices and
                    // offline returns keep the previous index.
                    Variables.SelectedFragmentIndex = fragmentType;
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The first pair animates the forward replace; the second pair is played when
                    // the back stack pops, so going back slides the other way.
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.frame_container, fragment);
                    // Home transactions are not added to the back stack, so showing home creates
                    // no entry that back would undo.
                    if (!(fragment instanceof HomeFragment)) {
                        fragmentTransaction.addToBackStack(String.valueOf(fragment.getId()));
                    }
                    // commitAllowingStateLoss lets the swap go through even after
                    // onSaveInstanceState, for example from a background callback while the
                    // activity is stopping; the cost is that this change can be lost if the
                    // activity is later restored.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * The first launch starts a full download (First_Service_Call true); later launches only ask
     * the server whether the DB version changed.
     */
    void initializeData() {
        if (Variables.IsFirstTime) {
            Intent intent = new Intent(WelcomeViewActivity.this, DataDownloadService.class);
            intent.putExtra("First_Service_Call", true);
            intent.putExtra("Extra_Column_Introduced_To_Device_DB", Variables.isExtraColumnInserted);
            startService(intent);
        } else {
            checkForDatabaseUpdate();
        }
    }

    /**
     * Same rules as showMessageNotification, but OK opens AllGadisNearRegisterLocActivity and
     * leaves the badge untouched.
     */
    void showGhantaGadiNotification(String message) {
        if (pushDialog == null || (pushDialog != null && !pushDialog.isShowing())) {
            pushDialog = new AlertDialog(this);
            pushDialog.setTitle(getString(R.string.app_name));
            pushDialog.setMessage(String.format(getString(R.string.ghantagadi_push_format_message), message));
            pushDialog.setPositiveButton(getString(R.string.caption_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushDialog.dismiss();
                    android.app.NotificationManager nMgr = (android.app.NotificationManager) getSystemService(WelcomeViewActivity.NOTIFICATION_SERVICE);
                    nMgr.cancelAll();
                    Intent i = new Intent(WelcomeViewActivity.this, AllGadisNearRegisterLocActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            });
            pushDialog.show();
        }

    }

    /**
     * One-shot: the flag is cleared after showing, so the dialog appears once per completed
     * transaction. Which text is shown depends on connectivity at display time.
     */
    void showTransactionSavedDialog() {
        if (Variables.IsTransactionComplete) {
            AlertDialog transactionDialog = new AlertDialog(this);
            transactionDialog.setTitle(getString(R.string.app_name));
            transactionDialog.setMessage(getString(Connectivity.isConnectingToInternet(this) ? R.string.saved_transaction : R.string.saved_transaction_no_internet));
            transactionDialog.setPositiveButton(getString(R.string.caption_ok), null);
            transactionDialog.show();
            Variables.IsTransactionComplete = false;
        }
    }

    /**
     * Same rules as the other push dialogs; OK opens AllPestControlNearRegisterLocActivity.
     */
    void showPestControlNotification(String message) {
        if (pushDialog == null || (pushDialog != null && !pushDialog.isShowing())) {
            pushDialog = new AlertDialog(this);
            pushDialog.setTitle(getString(R.string.app_name));
            pushDialog.setMessage(String.format(getString(R.string.pestcontrol_push_format_message), message));
            pushDialog.setPositiveButton(getString(R.string.caption_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushDialog.dismiss();
                    android.app.NotificationManager nMgr = (android.app.NotificationManager) getSystemService(WelcomeViewActivity.NOTIFICATION_SERVICE);
                    nMgr.cancelAll();
                    Intent i = new Intent(WelcomeViewActivity.this, AllPestControlNearRegisterLocActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            });
            pushDialog.show();
        }
    }

    /**
     * Must run after drawerArrowDrawable exists, since the home icon draws it, and before anything
     * updates the badge or the progress bar.
     */
    void bindViews() {
        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrowDrawable);
        homeImageView.setOnClickListener(toolbarClickListener);
        ImageView drawerImageView = findViewById(R.id.drawerImageView);
        drawerImageView.setOnClickListener(toolbarClickListener);
        RelativeLayout notificationLayout = findViewById(R.id.notificationLayout);
        notificationLayout.setOnClickListener(toolbarClickListener);
        ImageView languageView = findViewById(R.id.languageImageView);
        languageView.setOnClickListener(toolbarClickListener);
        notificationCountTextView = findViewById(R.id.notificationCountTextView);
        smoothProgressBar = findViewById(R.id.smoothProgressBar);
    }

    /**
     * Swaps between "en" and "hi"; any other stored value is kept and simply reapplied. The
     * activity is then restarted and this one finished, because setLocale affects only strings
     * resolved afterwards and views already inflated keep the old language.
     */
    void toggleLanguage() {
        if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
            Variables.SelectedLanguage = "hi";
        } else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {
            Variables.SelectedLanguage = "en";
        }
        setLocale(Variables.SelectedLanguage);
        saveLanguagePreference();
        Intent intent = new Intent(this, WelcomeViewActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    void saveLanguagePreference() {
        //saving language preference
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Language", Variables.SelectedLanguage);
        // commit writes synchronously, so the new language is stored before the restarted instance
        // reads it in loadPreferences.
        editor.commit();
    }

    void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Lets the window draw the status and navigation bar backgrounds itself and paints both with
     * dark_theme_color; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucent status
     * cleared for setStatusBarColor to take effect. Also stores the window for
     * setStatusBarColorRes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void configureWindow() {
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarWindow = getWindow();
            statusBarWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            statusBarWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarWindow.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            statusBarWindow.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    /**
     * Fills the process-wide Variables fields only where they are still unset, so a recreated
     * activity reuses the existing helpers and user record. Both DB helpers get the application
     * context, which outlives this activity. Ends by applying the saved language and reading the
     * notificationClick launch extra.
     */
    void initializeAppState() {
        //If database path is not set, set it
        if (ValidationHelper.isNullOrBlank(Variables.DB_PATH)) {
            // Points at the app's private databases directory under /data/data/<package>.
            Variables.DB_PATH = "/data/data/" + getPackageName() + "/databases/";
        }
        if (Variables.dbHelper == null) {
            Variables.dbHelper = new DBHelper(getApplicationContext());
        }
        if (Variables.AppUserData == null) {
            Variables.AppUserData = userManager.GetUserInfo();
        }

        if (Variables.backOfficeDBHelper == null) {
            Variables.backOfficeDBHelper = new BackOfficeDBHelper(getApplicationContext());
        }

        // When READ_PHONE_STATE is missing, DeviceId is filled later in
        // onRequestPermissionsResult; when it is granted, DeviceId is read now. Either way the
        // value stored is ANDROID_ID.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        } else {
            Variables.DeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        try {
            // AppName is the Base64 of the package name's UTF-8 bytes, and Base64.DEFAULT appends
            // a line break. Version is the installed versionName, later compared with the server's
            // version in checkAppUpdate. A failure here is logged and leaves both values as they
            // were.
            Variables.AppName = Base64.encodeToString(getPackageName().getBytes("UTF-8"), Base64.DEFAULT);
            Variables.Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
            AppLogging.Log(this, ex);
        }

        // Runs before setContentView in onCreate, so the layout is inflated in the saved language.
        loadPreferences();
        setLocale(Variables.SelectedLanguage);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing notificationClick extra reads as false.
                Variables.isNotificationClick = bundle.getBoolean("notificationClick");
                if (!Variables.isNotificationSaved) {
                    Variables.isNotificationSaved = true;

                }
            }

        }
    }

    /**
     * When nothing has been saved yet, the language defaults to "en" and the DB version to 1.
     */
    void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Variables.SelectedLanguage = sharedPreferences.getString("Language", "en");
        Variables.CurrentDBVersion = sharedPreferences.getInt("CurrentDBVersion", 1);
    }

    /**
     * Runs on a new thread: fills DeviceId if it is still null, fetches the server's user record
     * for that id, then on the UI thread stores the details locally and opens the civic services
     * site.
     */
    void fetchUserData() {
        Thread t = new Thread() {
            public void run() {

                if (Variables.DeviceId == null) {
                    Variables.DeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                Variables.AppUserData = DataDownloadServiceHelper.GetUserData(Variables.DeviceId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userManager.UpdateUserDetails();
                        openCivicServicesWebsite();
                    }
                });
            }
        };
        t.start();

    }

    /**
     * Requires Variables.AppUserData to be set; without a server user id it fetches the record
     * first, and that fetch opens the site itself when done.
     */
    public void navigateToCivicServicesSection() {
        if (Variables.AppUserData.UserId == null) {
            fetchUserData();
        } else {
            openCivicServicesWebsite();
        }

    }

    /**
     * These three methods start separate activities with the same slide-in animation instead of
     * swapping fragments.
     */
    public void navigateToComplaintSection() {
        Intent intent = new Intent(this, TrackComplaintsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void navigateToGhantaGadiSection() {
        Intent i = new Intent(this, AllGadisNearRegisterLocActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void navigateToPestControlSection() {
        Intent i = new Intent(this, AllPestControlNearRegisterLocActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Builds the portal URL from the cached user record: the name is split at its last space and
     * rejoined with '+', so "first middle last" becomes "first middle+last". String.format inserts
     * each value as given, and a null field appears as the text "null".
     */
    void openCivicServicesWebsite() {
        String userDataString = String.format("https://civic.portal.example/connect/index/name/%s+%s/mobile/%s/email/%s/connectkey/%s", getFirstNamePart(Variables.AppUserData.Name), getLastNamePart(Variables.AppUserData.Name), Variables.AppUserData.ContactNumber, Variables.AppUserData.Email, Variables.AppUserData.UserId);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(userDataString));
        startActivity(i);
    }

    /**
     * Request code 100 is the photo capture result; other request codes are ignored here. OK
     * decodes a preview; cancel or failure clears Variables.fileUri so a stale path is not reused,
     * and shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                previewCapturedImage();
            } else if (resultCode == RESULT_CANCELED) {
                Variables.fileUri = null;
                Toast.makeText(getApplicationContext(), getString(R.string.image_operation_cancelled), Toast.LENGTH_SHORT).show();
            } else {
                Variables.fileUri = null;
                Toast.makeText(getApplicationContext(), getString(R.string.image_operation_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Closes the drawer first. On the home screen, or with nothing to pop, back needs two presses
     * within 3000 ms to exit: a press at 0 s arms the flag and a press at 2 s exits, but a press
     * at 4 s only arms it again. On other screens super pops the back stack.
     */
    @Override
    public void onBackPressed() {
        drawerLayout.closeDrawer(Gravity.START);
        if (Variables.SelectedFragmentIndex == 0 || getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (backPressedOnce) {
                super.onBackPressed();

            } else {
                backPressedOnce = true;
                Toast.makeText(this, R.string.exit_on_back_caption, Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                Runnable disarmExit = new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                };
                // new Handler() binds to the looper of the thread that creates it, the UI thread
                // here, so the reset runs on the same thread that reads the flag.
                handler.postDelayed(disarmExit, 3000);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here: image loading is configured before any fragment can load images,
     * initializeAppState runs before setContentView, fragmentManager is set before displayView,
     * and bindViews comes before the badge update at the end.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default options show an error drawable while loading and for empty or failed images,
        // cache in memory and on disk, and use RGB_565, which takes two bytes per pixel instead of
        // four.
        Variables.imageLoader = ImageLoader.getInstance();
        Variables.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        Variables.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_error)
                .showImageForEmptyUri(R.drawable.ic_error)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The exact options skip scaling (ImageScaleType.NONE), clear the view before each load,
        // cache only on disk and fade images in over 300 ms.
        Variables.ExactImageoptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_error)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        Variables.ProgressDialog = new CircularProgressDialog(this);
        initializeAppState();
        setContentView(R.layout.activity_welcome_view);
        loadNotificationPreferences();
        Toolbar mainToolbar = findViewById(R.id.mainToolbar);
        // Removes the toolbar's default start and end insets so custom views sit flush with its
        // edges.
        mainToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mainToolbar);
        // Connectivity broadcasts go to NetworkChangeReceiver for as long as this activity lives.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, filter);
        IntentFilter displayMessageFilter = new IntentFilter("com.norledor.nmc.smartnashik.DISPLAY_MESSAGE");
        // From Android 13 (TIRAMISU) the export flag can be passed, and RECEIVER_NOT_EXPORTED
        // limits the receiver to broadcasts from this app; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(displayMessageReceiver, displayMessageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(displayMessageReceiver, displayMessageFilter);
        }
        // Assigned before the download receiver and displayView need it.
        fragmentManager = getSupportFragmentManager();
        downloadStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Service_Started carries one of the DownloadStatus names, compared without case.
                // FINISHED clears the download flags and hides the bar; STARTED sets them and
                // shows it; FAQ shows the bar but leaves IsDataDownloading false, so navigation
                // stays allowed during that phase.
                final String serviceStatus = intent.getStringExtra("Service_Started");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (serviceStatus.equalsIgnoreCase(Constants.DownloadStatus.FINISHED.toString())) {
                            Variables.IsFAQDownloading = false;
                            Variables.isExtraColumnInserted = false;
                            Variables.IsDataDownloading = false;
                            smoothProgressBar.setVisibility(View.GONE);
                            Toast.makeText(WelcomeViewActivity.this, R.string.success_msg_data_download, Toast.LENGTH_LONG).show();
                        } else if (serviceStatus.equalsIgnoreCase(Constants.DownloadStatus.STARTED.toString())) {
                            Variables.IsFAQDownloading = true;
                            Variables.IsDataDownloading = true;
                            smoothProgressBar.setVisibility(View.VISIBLE);
                            // On the very first download the user record is saved and the app
                            // description dialog is shown; clearing IsFirstTime keeps a later
                            // STARTED from repeating this.
                            if (Variables.IsFirstTime) {
                                userManager.SaveUserDetails();
                                AppDescriptionFragment fragment = new AppDescriptionFragment();
                                fragment.setCancelable(true);
                                fragment.show(fragmentManager, "AppDescription");
                                Variables.IsFirstTime = false;
                            }
                        } else if (serviceStatus.equalsIgnoreCase(Constants.DownloadStatus.FAQ.toString())) {
                            Variables.IsFAQDownloading = true;
                            Variables.IsDataDownloading = false;
                            smoothProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        // Local broadcasts stay inside the process, so only this app's code can deliver the
        // status.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, new IntentFilter("Download_Request"));
        drawerLayout = findViewById(R.id.drawer_layout);
        configureWindow();
        // isLayoutRtl is forced false so the arrow always points as it would in a left-to-right
        // layout.
        drawerArrowDrawable = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        bindViews();
        // The arrow animation runs only on the home screen, where the home icon toggles the
        // drawer; on other screens the drawer callbacks leave the icon alone.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.drawable.ic_drawer, R.string.app_name,
                R.string.app_name) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                if (Variables.SelectedFragmentIndex == 0) {
                    setHomeIcon();
                }
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                if (Variables.SelectedFragmentIndex == 0) {
                    setBackIcon();
                }
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (Variables.SelectedFragmentIndex == 0) {
                    // slideOffset runs from 0 (closed) to 1 (open), so the three-line icon morphs
                    // into the arrow as the drawer is pulled out.
                    drawerArrowDrawable.setProgress(slideOffset);
                }
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);


        // Only on a fresh start, because after recreation the fragment manager restores the
        // previous fragments itself. shouldCloseIfCurrent is false since SelectedFragmentIndex is
        // static and may already be 0 from an earlier instance, which would otherwise skip
        // building home.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            displayView(0, false);
            // Launched from a status-bar notification: the message in the launch extras is shown
            // through the same dialog methods the receiver uses, and the flag is then cleared so
            // it is not shown again.
            if (Variables.isNotificationClick) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.containsKey("msg")) {
                        String message = extras.getString("msg");
                        String id = extras.getString("notification_id", "0");
                        // Same id mapping as displayMessageReceiver: "0" (or no id) message, "1"
                        // ghanta gadi, "2" pest control.
                        if(id.equals("0")){
                            showMessageNotification(message);
                        }else if(id.equals("1")){
                            showGhantaGadiNotification(message);
                        }else if(id.equals("2")){
                            showPestControlNotification(message);
                        }

                    }
                }
                Variables.isNotificationClick = false;
            }
        }

        // Runs after the READ_PHONE_STATE request made in initializeAppState, so both may ask for
        // that permission.
        requestRuntimePermissions();
        //AboutUs
        LinearLayout aboutUsLayout = findViewById(R.id.aboutUsLayout);
        aboutUsLayout.setOnClickListener(aboutUsClickListener);
        //RateUs
        RippleView rateUsRippleLayout = findViewById(R.id.rateUsRippleView);
        rateUsRippleLayout.setOnRippleCompleteListener(mainMenuRippleListener);
        //Share
        RippleView shareUsRippleLayout = findViewById(R.id.shareRippleView);
        shareUsRippleLayout.setOnRippleCompleteListener(mainMenuRippleListener);
        //Refresh
        RippleView refreshUsRippleLayout = findViewById(R.id.refreshRippleView);
        refreshUsRippleLayout.setOnRippleCompleteListener(mainMenuRippleListener);
        //Setting
        RippleView settingUsRippleLayout = findViewById(R.id.settingRippleView);
        settingUsRippleLayout.setOnRippleCompleteListener(mainMenuRippleListener);
        //T&C
        RippleView tcRippleLayout = findViewById(R.id.tcRippleView);
        tcRippleLayout.setOnRippleCompleteListener(mainMenuRippleListener);
        //Privacy Policy
        RippleView ppRippleLayout = findViewById(R.id.ppRippleView);
        ppRippleLayout.setOnRippleCompleteListener(mainMenuRippleListener);
        //Police
        RippleView policeRippleView = findViewById(R.id.policeRippleView);
        policeRippleView.setOnRippleCompleteListener(emergencyRippleListener);
        //Ambulance
        RippleView ambulanceRippleView = findViewById(R.id.ambulanceRippleView);
        ambulanceRippleView.setOnRippleCompleteListener(emergencyRippleListener);
        //Firebrigade
        RippleView firebrigadeRippleView = findViewById(R.id.firebrigadeRippleView);
        firebrigadeRippleView.setOnRippleCompleteListener(emergencyRippleListener);
        //NMC Help Center
        RippleView nmcHelpCenterRippleView = findViewById(R.id.nmcHelpCenterRippleView);
        nmcHelpCenterRippleView.setOnRippleCompleteListener(emergencyRippleListener);

        //Personal Contact
        Button addContactsButton = findViewById(R.id.addContactsButton);
        addContactsButton.setOnClickListener(addContactsClickListener);
        // Personal contacts are read on the UI thread to fill the drawer list before it is shown.
        List<Contact> personalcontacts = contactManager.GetPersonalContacts();
        ListView contactListView = findViewById(R.id.contactListView);
        contactListAdapter = new SlidingMenuContactListAdapter(this, personalcontacts);
        contactListView.setAdapter(contactListAdapter);

        //Initialize Data
        initializeData();
        // These final steps show a pending transaction result, set the badge from the unread count
        // (which needs bindViews) and upload the push token.
        showTransactionSavedDialog();
        updateNotificationBadge();
        updateDeviceToken();
    }

    @Override
    public void onDestroy() {
        // Undoes the three registerReceiver calls made in onCreate.
        unregisterReceiver(displayMessageReceiver);
        unregisterReceiver(networkChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // isWelcomeActivityShowing is true only between onResume and onPause, so it tells other
        // code whether this screen is in the foreground.
        Variables.isWelcomeActivityShowing = false;
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after onRestoreInstanceState, so the toggle matches whether the drawer
        // was restored open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // A result of 0 is PERMISSION_GRANTED. When granted, the user is asked again
                // while the permission is still missing; a denial is not asked again, and
                // DeviceId (ANDROID_ID) is read either way. Results for request code 1 from
                // requestRuntimePermissions match no case and are ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                REQUEST_READ_PHONE_STATE);
                        return;
                    }
                }
                Variables.DeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Variables.isWelcomeActivityShowing = true;
        // Once an update dialog has been shown, the static flag stops further checks for the rest
        // of the process; the check also runs only while the home screen is current.
        if (!Variables.isUpdateDialogShown) {
            if (Variables.SelectedFragmentIndex == 0) {
                checkAppUpdate();
            }
        }
    }

    void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Add data to the intent, the receiving app will decide what to do with it.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_title));
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_app_body), getPackageName()));
        // A chooser lets the user pick the target app each time; the body's placeholder is filled
        // with the package name.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)));
    }

    void rateApp() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        startActivity(goToMarket);
    }

    void updateNotificationBadge() {
        // The unread media notification count from notificationManager decides whether the badge
        // shows.
        int unreadNotificationCount = notificationManager.GetUnreadMediaNotificationCount();
        UpdateActionBarNotification(unreadNotificationCount);

    }

    /**
     * OK goes home first and then starts an incremental download (First_Service_Call false), since
     * navigation is blocked once the service reports STARTED.
     */
    void showDataUpdateConfirmation() {

        dataUpdateDialog = new AlertDialog(this);
        dataUpdateDialog.setTitle(getString(R.string.app_name));
        dataUpdateDialog.setMessage(getString(R.string.confirmation_msg_data_updation));
        dataUpdateDialog.setPositiveButton(getString(R.string.caption_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dataUpdateDialog.dismiss();
                displayView(0, true);
                Intent intent = new Intent(WelcomeViewActivity.this, DataDownloadService.class);
                intent.putExtra("First_Service_Call", false);
                intent.putExtra("Extra_Column_Introduced_To_Device_DB", Variables.isExtraColumnInserted);
                startService(intent);

            }
        });
        dataUpdateDialog.setNegativeButton(getString(R.string.caption_cancel), null);
        dataUpdateDialog.show();


    }

    /**
     * Progress 1 draws the drawer icon fully as an arrow; setHomeIcon's 0 draws it as the
     * three-line icon.
     */
    public void setBackIcon() {
        drawerArrowDrawable.setProgress(1.0f);
    }

    /**
     * colorId tints the action bar background; statusBarColor is a color resource applied only on
     * Lollipop and later.
     */
    public void setColor(int colorId, int statusBarColor) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorId)));
        setStatusBarColorRes(statusBarColor);
    }

    public void setHomeIcon() {
        drawerArrowDrawable.setProgress(0.0f);
    }

    /**
     * Changes the locale on this activity's Resources, so strings resolved afterwards use lang;
     * views already inflated keep their text.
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
     * Offline it returns at once. Otherwise a new thread fetches the latest version and, on the UI
     * thread, compares it by string equality with the installed versionName, so any difference
     * counts, older or newer. forceUpdate 0 shows a dismissible dialog with Cancel; 1 shows one
     * that back and outside taps cannot close; other values show nothing. Example: installed
     * "2.1", server "2.2" with forceUpdate 1 gives the blocking dialog.
     */
    void checkAppUpdate() {
        boolean isConnected = Connectivity.isConnectingToInternet(this);
        if (!isConnected)
            return;
        Thread t = new Thread() {
            public void run() {
                final AppVersionData appVersionData = DataDownloadServiceHelper.GetAppUpdateStatus();
                if (appVersionData != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!appVersionData.data.version.equals(Variables.Version)) {
                                if (appVersionData.data.forceUpdate == 0) {
                                    // If an update dialog is already up, nothing new is built and
                                    // isUpdateDialogShown is left as it was.
                                    if (updateDialog == null || (updateDialog != null && !updateDialog.isShowing())) {
                                        updateDialog = new AlertDialog(WelcomeViewActivity.this);
                                        updateDialog.setTitle(getString(R.string.app_name));
                                        updateDialog.setMessage(String.format(getString(R.string.caption_update_app), appVersionData.data.version));
                                        updateDialog.setPositiveButton(getString(R.string.caption_ok), openPlayStoreListener);
                                        updateDialog.setNegativeButton(getString(R.string.caption_cancel), null);
                                    } else
                                        return;
                                } else if (appVersionData.data.forceUpdate == 1) {
                                    if (updateDialog == null || (updateDialog != null && !updateDialog.isShowing())) {
                                        updateDialog = new AlertDialog(WelcomeViewActivity.this);
                                        updateDialog.setTitle(getString(R.string.app_name));
                                        updateDialog.setMessage(String.format(getString(R.string.caption_update_app), appVersionData.data.version));
                                        updateDialog.setPositiveButton(getString(R.string.caption_ok), openPlayStoreListener);
                                        updateDialog.setCancelable(false);
                                        updateDialog.setCanceledOnTouchOutside(false);
                                    } else
                                        return;

                                } else {
                                    return;
                                }
                                updateDialog.show();
                                // Marks the dialog as shown so onResume does not check again in
                                // this process.
                                Variables.isUpdateDialogShown = true;
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Both notification kinds default to enabled when the user has never set them.
     */
    void loadNotificationPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Variables.IsGhantagadiNotificationSet = sharedPreferences.getBoolean("ghantagadi_notification", true);
        Variables.IsPestcontrolNotificationSet = sharedPreferences.getBoolean("pestcontrol_notification", true);
    }

    /**
     * Only on Android 6.0 (M) and later, where permissions are granted at run time. Each of the
     * five permissions not yet granted is collected and all are asked for in one request with code
     * 1; if only CAMERA and ACCESS_FINE_LOCATION are missing, the request holds those two. Nothing
     * is requested when all are granted.
     */
    void requestRuntimePermissions() {
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.M) {
            List<String> requiredPermissions = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(android.Manifest.permission.CAMERA);
            }

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(android.Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (requiredPermissions.size() > 0) {
                ActivityCompat.requestPermissions(
                        this,
                        requiredPermissions.toArray(new String[0]),
                        1);
            }
        }
    }
}
