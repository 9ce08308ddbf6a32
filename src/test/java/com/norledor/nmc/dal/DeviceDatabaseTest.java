/*
 * Checks DBHelper's setup as SplashActivity runs it, and the static
 * Variables.isExtraColumnInserted flag it sets. The Before step clears the flag, builds a
 * DBHelper, creates the database and runs one update. The test then expects that first update to
 * set the flag and a second update not to.
 */
package com.norledor.nmc.dal;

import static org.junit.Assert.*;

import com.norledor.nmc.common.Variables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device database as SplashActivity sets it up: created, then updated.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseTest {

    @Before
    public void createDatabase() {
        // The flag is static, so it is cleared first; the assertion then sees only this setup's
        // update.
        Variables.isExtraColumnInserted = false;
        Variables.dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        Variables.dbHelper.createDataBase();
        Variables.dbHelper.UpdateDeviceDatabase();
    }

    @Test
    public void newDatabaseGetsTheExtraColumnOnceSoTheFirstDownloadLoadsFAQs() {
        assertTrue(Variables.isExtraColumnInserted);
        // Cleared again before the second update, which must leave it false because the column is
        // already there.
        Variables.isExtraColumnInserted = false;
        Variables.dbHelper.UpdateDeviceDatabase();
        assertFalse(Variables.isExtraColumnInserted);
    }
}
