package com.norledor.nmc.dal;

import static org.junit.Assert.*;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.entities.PhoneBook;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

/**
 * The app's own server calls, going over the mapped host names to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void aRegisteredUserIsReadBack() {
        Variables.AppName = "c3RhbmRpbg==\n";
        Variables.AppUserData = new AppPreference();
        Variables.AppUserData.Name = "Ravi Kulkarni";
        Variables.AppUserData.Email = "ravi@mail.example";
        Variables.AppUserData.ContactNumber = "9822012345";
        Variables.AppUserData.DeviceId = "device-5";
        Variables.AppUserData.BloodGroup = "O+";
        assertNull(DataDownloadServiceHelper.GetUserData("device-5"));

        assertTrue(DataUploadServiceHelper.RegisterUserForData());

        AppPreference user = DataDownloadServiceHelper.GetUserData("device-5");
        assertEquals("Ravi Kulkarni", user.Name);
        assertEquals("9822012345", user.ContactNumber);
        assertEquals("O+", user.BloodGroup);
    }

    @Test
    public void theBackOfficeDatabaseIsDownloadedAndRead() {
        Variables.DB_PATH = RuntimeEnvironment.getApplication().getDatabasePath("BackOffice.db3").getParent() + "/";
        Variables.backOfficeDBHelper = new BackOfficeDBHelper(RuntimeEnvironment.getApplication());
        Variables.backOfficeDBHelper.createDataBase();

        assertTrue(Variables.backOfficeDBHelper.checkDataBase());
        List<PhoneBook> categories = PhoneBookHelper.GetPhoneBookData();
        assertFalse(categories.isEmpty());
        assertFalse(CorporationHelper.GetCorporators().isEmpty());
    }
}
