package com.norledor.nmc.dal;

import static org.junit.Assert.*;

import com.norledor.nmc.bl.FAQManager;
import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.entities.FAQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The device database as SplashActivity sets it up: created, updated, then used through the bl managers.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseTest {

    @Before
    public void createDatabase() {
        Variables.isExtraColumnInserted = false;
        Variables.dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        Variables.dbHelper.createDataBase();
        Variables.dbHelper.UpdateDeviceDatabase();
    }

    @Test
    public void keepsTheRegisteredUser() {
        UserManager userManager = new UserManager();
        assertNull(userManager.GetUserInfo());
        Variables.AppUserData = new AppPreference();
        Variables.AppUserData.Name = "Asha Patil";
        Variables.AppUserData.Email = "asha@mail.example";
        Variables.AppUserData.ContactNumber = "9876543210";
        Variables.AppUserData.BloodGroup = "B+";
        Variables.AppUserData.ReadyToDonate = 1;
        assertTrue(userManager.SaveUserDetails() > 0);

        AppPreference saved = userManager.GetUserInfo();
        assertEquals("Asha Patil", saved.Name);
        assertEquals("9876543210", saved.ContactNumber);
        assertEquals("B+", saved.BloodGroup);
        assertEquals(1, saved.ReadyToDonate);
    }

    @Test
    public void newDatabaseGetsTheExtraColumnOnceSoTheFirstDownloadLoadsFAQs() {
        assertTrue(Variables.isExtraColumnInserted);
        Variables.isExtraColumnInserted = false;
        Variables.dbHelper.UpdateDeviceDatabase();
        assertFalse(Variables.isExtraColumnInserted);
    }

    @Test
    public void faqsAreFoundByTheirDepartment() {
        FAQ faq = new FAQ();
        faq.DepartmentId = 3;
        faq.Question = "How do I pay water tax?";
        faq.Answer = "Open Water Tax and enter the index number.";
        FAQHelper.SaveFAQ(faq);

        List<FAQ> found = new FAQManager().GetFAQsByDepartmentId(3);
        assertEquals(1, found.size());
        assertEquals("How do I pay water tax?", found.get(0).Question);
        assertTrue(new FAQManager().GetFAQsByDepartmentId(4).isEmpty());
    }
}
