package com.norledor.nmc.start;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): launches the app from SplashActivity, lets the splash finish and writes a
 * screenshot of each screen it reaches to target/screens/. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppLauncher.grantStartPermissions();
        AppLauncher.screenshot(AppLauncher.launch(), "1-splash");
        Intent next = AppLauncher.waitForNextActivity(10);
        Activity screen = AppLauncher.open(next);
        System.out.println("Reached " + screen.getClass().getSimpleName() + ": " + AppLauncher.screenshot(screen, "2-" + screen.getClass().getSimpleName()));
    }
}
