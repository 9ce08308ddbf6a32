package com.norledor.nmc.smartnashik;

import static org.junit.Assert.*;

import android.content.Intent;

import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallOpensRegistration() throws Exception {
        AppLauncher.grantStartPermissions();
        AppLauncher.launch();
        Intent next = AppLauncher.waitForNextActivity(10);
        assertEquals(RegisterUserActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(AppLauncher.open(next).findViewById(R.id.registerButton));
    }
}
