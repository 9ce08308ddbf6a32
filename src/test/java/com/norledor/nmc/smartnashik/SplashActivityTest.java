/*
 * Checks SplashActivity's start path: saved preferences are copied into Variables, six runtime
 * permissions are requested together, and once they are granted the device database is created and
 * the registration screen opens. The second test follows denial: the phone state permission is
 * requested again on its own under code 1001, and a second denial ends the asking. Robolectric
 * only records permission requests, so the tests deliver each answer by calling
 * onRequestPermissionsResult themselves.
 */
package com.norledor.nmc.smartnashik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A fresh install: the splash loads the saved language and database version, asks for the
     * missing permissions, then creates the device database and opens the registration.
     */
    @Test
    public void freshInstallAsksPermissionsAndOpensRegistration() throws Exception {
        AppLauncher.newProcess("splash-device");
        // commit writes synchronously, so both values are in place before launch creates the
        // splash that reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Language", "hi").putInt("CurrentDBVersion", 4).commit();
        SplashActivity splash = AppLauncher.launch();
        assertEquals("hi", Variables.SelectedLanguage);
        assertEquals(4, Variables.CurrentDBVersion);

        // The request follows the splash's own start-up work, so the main looper is run until one
        // has been recorded.
        assertTrue(AppLauncher.waitFor(10, () -> shadowOf(splash).getLastRequestedPermission() != null));
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Compared as sets, so the order in which the permissions are requested does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)),
                new HashSet<>(Arrays.asList(asked)));
        // Grants in the shadow application first, so that any later permission check by the splash
        // agrees with the result passed next.
        AppLauncher.grantStartPermissions();
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Request code 1 matches the splash's first request, and the results array has one GRANTED
        // per permission asked.
        splash.onRequestPermissionsResult(1, asked, granted);

        Intent next = AppLauncher.waitForNextActivity(5);
        assertEquals(RegisterUserActivity.class.getName(), next.getComponent().getClassName());
        // The database file exists only after the grant, which shows that the splash creates it
        // after its permissions are granted.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("SmartNashik.db3").isFile());
        // The device id equals the ANDROID_ID that newProcess stored.
        assertEquals("splash-device", Variables.DeviceId);
        assertTrue(splash.isFinishing());
    }

    /**
     * A user who denies the permissions, then the phone state asked for again, is not asked a
     * third time; the device id is still read.
     */
    @Test
    public void aDeniedPhoneStateIsNotAskedAgain() throws Exception {
        AppLauncher.newProcess("denied-device");
        SplashActivity splash = AppLauncher.launch();
        assertTrue(AppLauncher.waitFor(10, () -> shadowOf(splash).getLastRequestedPermission() != null));
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(1, asked, denied);
        // After a full denial the splash asks again for the phone state alone, and that request is
        // recorded with code 1001.
        ShadowActivity.PermissionsRequest phoneState = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1001, phoneState.requestCode);

        splash.onRequestPermissionsResult(1001, phoneState.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame shows that no new request was recorded after the second denial: the last
        // request is still the very same object.
        assertSame(phoneState, shadowOf(splash).getLastRequestedPermission());
        // Even with phone state denied twice, Variables.DeviceId matches the ANDROID_ID set by
        // newProcess.
        assertEquals("denied-device", Variables.DeviceId);
    }
}
