/*
 * Runs one pass through the app by calling AppLauncher helpers in a fixed order, each working on
 * the screen or state the step before it left, and passes every screen it reaches to report.
 */
package com.norledor.nmc.start;

import android.app.Activity;

import com.norledor.nmc.smartnashik.RegisterUserActivity;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): with the stand-in server running, launches the app from SplashActivity
 * on a fresh install, lets the splash finish, registers with the README's sample input
 * (AppLauncher.SAMPLE_USER) and writes a screenshot of each screen it reaches to
 * target/screens/. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppLauncher.newProcess("start-device");
        AppLauncher.grantStartPermissions();
        report(AppLauncher.launch(), "1-splash");
        // The splash starts the next activity by itself, so the test waits for it and does not
        // open it directly; registration at 32 is followed by the same wait.
        RegisterUserActivity form = AppLauncher.open(AppLauncher.waitForNextActivity(10));
        report(form, "2-RegisterUserActivity");
        AppLauncher.register(form, AppLauncher.SAMPLE_USER);
        WelcomeViewActivity welcome = AppLauncher.open(AppLauncher.waitForNextActivity(10));
        AppLauncher.runNextService();
        AppLauncher.waitForBanners(welcome);
        AppLauncher.settle(welcome);
        report(welcome, "3-WelcomeViewActivity");
    }

    /**
     * Prints the screen's simple class name followed by whatever AppLauncher.screenshot returns,
     * as in "Reached WelcomeViewActivity: …"; the name argument goes only to screenshot.
     */
    static void report(Activity screen, String name) throws Exception {
        System.out.println("Reached " + screen.getClass().getSimpleName() + ": " + AppLauncher.screenshot(screen, name));
    }
}
