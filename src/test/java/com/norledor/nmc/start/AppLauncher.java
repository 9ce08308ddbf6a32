/*
 * Test support that runs the app under Robolectric as the system would. newProcess resets the
 * static Variables, sets the device's ANDROID_ID and starts the server; launch, start and open
 * build activities from the intents the app starts; register, openMenuItem, tap and openDrawerItem
 * act as a user would. Progress is driven by waitFor and settle, which advance the main looper
 * clock, while the services the app starts are run by startNextService and runNextService.
 * registeredWelcome chains these calls in the order a fresh install needs: new process,
 * permissions, registration, welcome screen, first download.
 */
package com.norledor.nmc.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.RegisterUserActivity;
import com.norledor.nmc.smartnashik.SplashActivity;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the app under Robolectric as the launcher does and follows the screens it opens.
 */
public class AppLauncher {

    /**
     * The README's sample input for the registration form: first and last name, email, mobile
     * number, blood group.
     */
    public static final String[] SAMPLE_USER = {"Asha", "Patil", "asha.patil@mail.example", "9822012345", "B+"};

    /**
     * A new app process on a device whose ANDROID_ID is deviceId, with the stand-in server running:
     * the app's static state (Variables) is back to what a newly loaded class holds, but for the
     * image loader, which stays the library's one instance as the library's own static does.
     */
    public static void newProcess(String deviceId) throws Exception {
        // The server starts first, so the app's requests during launch find it running.
        StandInServer.start();
        // Resets by reflection every static, non-final field of Variables: booleans become false,
        // ints become 0 and object fields become null.
        for (Field field : Variables.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                    && !field.getType().getName().startsWith("com.nostra13.")) {
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null);
            }
        }
        // After the reset, the language and database version get the values the app expects at
        // start: "en" and 1.
        Variables.SelectedLanguage = "en";
        Variables.CurrentDBVersion = 1;
        // The tests expect Variables.DeviceId to equal this ANDROID_ID once the app has started.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    /**
     * The permissions the splash asks for, granted as a user answering its request would.
     */
    public static void grantStartPermissions() {
        // These are the same six permissions the splash test expects the splash to request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Launches SplashActivity with the launcher's intent and returns it.
     */
    public static SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup takes the activity through create, start and resume, so it is showing on return.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper (and lets background threads work) until the condition holds, for at
     * most the given seconds; returns whether it holds.
     */
    public static boolean waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 50 ms, then sleeps 50 ms of real time so background
        // threads can progress; for example, 10 seconds gives 200 rounds, 10 s of looper time and
        // at least 10 s of real time.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        // One last check catches a condition that became true during the final sleep.
        return condition.getAsBoolean();
    }

    /**
     * Runs the main looper for a second of its clock, drawing the activity's window at each frame
     * as the screen does, so that posted work and animations (the drawer's, a RippleView's, whose
     * listener runs when its ripple ends) are over.
     */
    public static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Sizes are at least 1 pixel, because Bitmap.createBitmap rejects a zero size and the root
        // may not have been laid out yet.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the looper about 960 ms.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * Runs the main looper until an activity is started, for at most the given seconds.
     */
    public static Intent waitForNextActivity(int seconds) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once; the assignment inside the lambda keeps the intent found, and null is returned
        // if none appears in time.
        waitFor(seconds, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the activity an intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the component name, so the intent must name an explicit
        // component.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Launches the app, lets the splash finish and opens the screen it goes to.
     */
    public static <T extends Activity> T start() throws Exception {
        launch();
        // The splash finishes by starting its next screen, and that screen is built and returned.
        return open(waitForNextActivity(10));
    }

    /**
     * Waits for the registration form's server lookup, fills the form as a user types (input: first
     * and last name, email, mobile number, and the blood group picked by its text) and taps Register.
     */
    public static void register(RegisterUserActivity form, String... input) throws Exception {
        // The lookup shows a dialog while it runs; typing only after it has closed keeps the
        // lookup's prefill from replacing what is typed.
        waitFor(10, () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        int[] fields = {R.id.firstNameEditText, R.id.lastNameEditText, R.id.emailEditText, R.id.phoneEditText};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(input[i]);
        }
        // The blood group is chosen by its text in the blood_groups array; text not in the array
        // gives -1, which is clamped to 0, the first entry.
        String[] bloodGroups = form.getResources().getStringArray(R.array.blood_groups);
        ((Spinner) form.findViewById(R.id.bloodGroupSpinner)).setSelection(Math.max(0, Arrays.asList(bloodGroups).indexOf(input[4])));
        // Tapping Register makes the form validate its fields, and only accepted input starts the
        // next screen.
        form.findViewById(R.id.registerButton).performClick();
    }

    /**
     * From a fresh install: launches the app, registers the sample user and opens the welcome
     * screen (which asks for the first data download: see {@link #runNextService()}).
     */
    public static WelcomeViewActivity registerAndWelcome() throws Exception {
        // The screen start returns is used as the registration form.
        register(start(), SAMPLE_USER);
        return open(waitForNextActivity(10));
    }

    /**
     * A new device (ANDROID_ID deviceId) on which the app is started, its permissions granted and
     * the sample user registered; returns the welcome screen once the first data download is over.
     */
    public static WelcomeViewActivity registeredWelcome(String deviceId) throws Exception {
        newProcess(deviceId);
        grantStartPermissions();
        WelcomeViewActivity welcome = registerAndWelcome();
        // Runs the download service the welcome screen queued until it stops itself, so the user
        // is stored on the device before the screen is returned.
        runNextService();
        return welcome;
    }

    /**
     * Starts the service that the app asked to start first, as the system would, and returns it.
     */
    @SuppressWarnings("unchecked")
    public static Service startNextService() throws Exception {
        // getNextStartedService removes the intent from the queue of started services.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create followed by startCommand with flags 0 and start id 1, as a first start by the
        // system.
        return Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                .create().startCommand(0, 1).get();
    }

    /**
     * Runs the service that the app asked to start first, as the system would, until it stops
     * itself; returns the intent it was started with.
     */
    public static Intent runNextService() throws Exception {
        // peek reads the intent without removing it, so startNextService can still take the same
        // one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        Service service = startNextService();
        // Waits up to 30 seconds for the service to call stopSelf.
        waitFor(30, () -> shadowOf(service).isStoppedBySelf());
        // Runs whatever the service posted to the main thread before it stopped.
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /**
     * Taps the home menu grid's item with the given menu id (assets/xml_menus.xml).
     */
    public static void openMenuItem(WelcomeViewActivity welcome, int menuId) {
        RecyclerView grid = welcome.findViewById(R.id.mainMenuRecyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The menu id is the tag of each item's parentLayout, and only items currently laid
            // out can be found.
            View item = grid.getChildAt(i).findViewById(R.id.parentLayout);
            if (Integer.valueOf(menuId).equals(item.getTag())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no laid-out item carries the menu id.
        throw new AssertionError("no menu item " + menuId);
    }

    /**
     * Waits until the home screen shows its banners with the first banner's image loaded.
     */
    public static boolean waitForBanners(WelcomeViewActivity welcome) throws InterruptedException {
        // The first banner counts as loaded once its ImageView holds a BitmapDrawable.
        return waitFor(10, () -> welcome.findViewById(R.id.bannerLayout).getVisibility() == View.VISIBLE
                && ((ImageView) welcome.findViewById(R.id.viewPager).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Taps a view of the activity as a finger does, and lets the screen settle.
     */
    public static void tap(Activity activity, View view) {
        long now = SystemClock.uptimeMillis();
        // The centre of the view; both coordinates are 0 before layout.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so the view takes it as
        // a click and not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(activity);
    }

    /**
     * Opens the welcome screen's drawer from the toolbar, unless it is open, and taps one of its items.
     */
    public static void openDrawerItem(WelcomeViewActivity welcome, int viewId) {
        // The toolbar button is clicked only when the drawer is closed, so a drawer that is
        // already open stays open.
        if (!((DrawerLayout) welcome.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START)) {
            welcome.findViewById(R.id.drawerImageView).performClick();
            settle(welcome);
        }
        tap(welcome, welcome.findViewById(viewId));
    }

    /**
     * Connects the device to a network (wifi), or leaves it without one.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info leaves the device with no connection.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Writes what the activity's window shows to target/screens/NAME.png.
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap is at least 1×1, for the same reason as in settle.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File folder = new File("target/screens");
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
