/*
 * Shows the splash screen: the parent layout fades in, then the app name bounces in. After a
 * three-second hold on a background thread it checks runtime permissions. Once those are settled
 * (none missing, pre-Marshmallow, or the result for request code 1 arrives), initAndNavigate fills
 * Variables with paths and helpers, creates the database and loads the stored user. It then opens
 * either registration or the welcome screen and finishes this activity. Preferences and locale are
 * applied before the layout is inflated so the saved language shows on screen.
 */
package com.norledor.nmc.smartnashik;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.BackOfficeDBHelper;
import com.norledor.nmc.dal.DBHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    UserManager userManager = new UserManager();
    /**
     * 0 before any animation, 1 while the fade runs, 2 once the bounce has started; the listener
     * checks it so the bounce's own end event does not start another bounce.
     */
    int animationState = 0;
    // The 3-second hold started in onCreate; onDestroy interrupts it, so an instance destroyed
    // during the hold (e.g. recreated on rotation) does not navigate too.
    Thread thSplash;

    /**
     * Order matters here: DB_PATH and dbHelper must exist before createDatabase and
     * UpdateDeviceDatabase, and the stored user is read only after the database has been created.
     */
    void initAndNavigate() {

        Intent intent;
        String databasePath = this.getFilesDir().getPath();

        // Takes the databases directory as a sibling of the files directory: for a files path
        // "/data/data/app/files" the substring up to the last slash is "/data/data/app", so
        // DB_PATH becomes "/data/data/app/databases/".
        Variables.DB_PATH = databasePath.substring(0, databasePath.lastIndexOf("/")) + "/databases/";
        Variables.dbHelper = new DBHelper(getApplicationContext());

        createDatabase();

        Variables.AppUserData = userManager.GetUserInfo();
        if (Variables.AppUserData != null) {
            // DeviceToken was read from Firebase in onCreate, before this runs, so it is copied
            // onto the loaded user here.
            Variables.AppUserData.DeviceToken = Variables.DeviceToken;
        }
        Variables.backOfficeDBHelper = new BackOfficeDBHelper(getApplicationContext());

        // Without phone state access, DeviceId is left for onRequestPermissionsResult to set under
        // REQUEST_READ_PHONE_STATE; navigation below goes ahead without waiting for that answer.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        } else {
            Variables.DeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        Variables.dbHelper.UpdateDeviceDatabase();
        // Registration is chosen when there is no stored user or the back office database check
        // fails; only a stored user together with a passing check leads to the welcome screen.
        if (Variables.AppUserData == null || !Variables.backOfficeDBHelper.checkDataBase()) {
            intent = new Intent(this, RegisterUserActivity.class);
        } else {
            intent = new Intent(this, WelcomeViewActivity.class);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarColors() {

        // The runtime check guards the Lollipop-only window calls, which @TargetApi only hides
        // from lint.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    @Override
    public void onBackPressed() {
        // Prevent the back button
    }

    void createDatabase() {
        try {
            // A failure to create the database is logged and startup continues with the next
            // steps.
            Variables.dbHelper.createDataBase();
        } catch (Exception ex) {
            AppLogging.Log(this, ex);
        }
    }

    /**
     * Built by setLocale from the saved language code.
     */
    Locale locale;

    void startSplashAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        animation.setAnimationListener(animationListener);
        animation.reset();
        LinearLayout parentLayout = findViewById(R.id.parentLayout);
        parentLayout.clearAnimation();
        parentLayout.startAnimation(animation);
        animationState = 1;
    }

    /**
     * Shared by both animations; only the end of the fade (state 1) starts the bounce, so the
     * bounce ending in state 2 does nothing.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            RelativeLayout appNameLayout = findViewById(R.id.appNameLayout);
            if (animationState == 1) {
                Animation animation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.bounce);
                animation.setAnimationListener(animationListener);
                animation.reset();
                appNameLayout.clearAnimation();
                appNameLayout.startAnimation(animation);
                // The app name is made visible as its bounce starts, after the fade has ended.
                appNameLayout.setVisibility(View.VISIBLE);
                animationState = 2;
            }
        }
    };

    void loadPreferences() {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults apply on first run: English ("en") and database version 1.
        Variables.SelectedLanguage = sharedPreference.getString("Language", "en");
        Variables.CurrentDBVersion = sharedPreference.getInt("CurrentDBVersion", 1);
    }

    /**
     * Collects each of the six permissions not yet granted and requests them together with request
     * code 1; onRequestPermissionsResult then calls initAndNavigate whatever was granted. With
     * none missing, or below Marshmallow, it navigates at once.
     */
    void checkPermissions() {

        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.M) {
            List<String> lstRequiredPermission = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                lstRequiredPermission.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                lstRequiredPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lstRequiredPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lstRequiredPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                lstRequiredPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                lstRequiredPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (lstRequiredPermission.size() > 0) {
                ActivityCompat.requestPermissions(this, lstRequiredPermission.toArray(new String[0]), 1);
            } else {
                initAndNavigate();
            }

        } else {
            initAndNavigate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Crashlytics is set up first, before the rest of the screen setup runs.
        Fabric.with(this, new Crashlytics());

        loadPreferences();
        // The locale is set before setContentView so strings in the inflated layout use the saved
        // language.
        setLocale(Variables.SelectedLanguage);
        setContentView(R.layout.activity_splash);
        applyStatusBarColors();
        startSplashAnimation();

        // Replaces the default uncaught exception handler for every thread of the process with an
        // AppLogging bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new AppLogging(this));

        ImageView logoImageView = findViewById(R.id.LOGOImageView);
        Drawable logo = getResources().getDrawable(R.drawable.ic_launcher);
        logoImageView.setImageDrawable(logo);

        // The token may be null until Firebase has generated one.
        Variables.DeviceToken = FirebaseInstanceId.getInstance().getToken();

        try {
            // AppName holds the package name as Base64 of its UTF-8 bytes; with Base64.DEFAULT the
            // output ends with a newline.
            Variables.AppName = Base64.encodeToString(this.getPackageName().getBytes("UTF-8"), Base64.DEFAULT);
            Variables.Version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppLogging.Log(this, e);
        }

        thSplash = new Thread(new Runnable() {
            public void run() {
                try {
                    // Holding the Splash screen for 3 Seconds
                    Thread.sleep(3 * 1000);
                    // Runs on this background thread, so the permission request or navigation
                    // starts from off the UI thread.
                    checkPermissions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thSplash.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        thSplash.interrupt();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code of the READ_PHONE_STATE request made in initAndNavigate and repeated below.
     */
    public static int REQUEST_READ_PHONE_STATE = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the batch request from checkPermissions; startup proceeds whatever the grant
        // results are.
        if (requestCode == 1) {
            initAndNavigate();
        }

        // A grant asks again while phone state is still not granted and returns early; a denial
        // is not asked again. DeviceId (ANDROID_ID) is set either way.
        if (requestCode == REQUEST_READ_PHONE_STATE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    String[] phoneStatePermission = {Manifest.permission.READ_PHONE_STATE};
                    ActivityCompat.requestPermissions(this, phoneStatePermission, REQUEST_READ_PHONE_STATE);
                    return;
                }
            }
            Variables.DeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Changes the configuration of the app resources in place; only views inflated afterwards pick
     * up the new language.
     */
    public void setLocale(String lang) {

        locale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }
}
