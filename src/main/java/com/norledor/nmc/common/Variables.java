/*
 * Plain static fields that any class can read and write, holding settings, flags, shared helpers,
 * the current selections and fetched lists. They last only as long as the process, and nothing
 * here saves or restores them. The three methods hide the soft keyboard, name a new photo file
 * under Constants.AppImageFolder, and build a time-based transaction id.
 */
package com.norledor.nmc.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norledor.nmc.dal.BackOfficeDBHelper;
import com.norledor.nmc.dal.DBHelper;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.AdministrationContact;
import com.norledor.nmc.entities.Administration;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.entities.BirthCertificate;
import com.norledor.nmc.entities.BuildingPlan;
import com.norledor.nmc.entities.ComplaintDepartment;
import com.norledor.nmc.entities.ComplaintResponse;
import com.norledor.nmc.entities.Corporator;
import com.norledor.nmc.entities.DeathCertificate;
import com.norledor.nmc.entities.PhoneBook;
import com.norledor.nmc.entities.ProjectStatus;
import com.norledor.nmc.entities.PropertyTax;
import com.norledor.nmc.entities.Site;
import com.norledor.nmc.entities.SiteDetails;
import com.norledor.nmc.entities.SiteHistory;
import com.norledor.nmc.entities.TypicalComplaint;
import com.norledor.nmc.entities.Vehicle;
import com.norledor.nmc.entities.WaterTax;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Application wide state shared by the screens, services and helpers.
 */
public class Variables {

    /**
     * Sent as request_app with every form post in DataUploadServiceHelper. Null is sent there as
     * an empty value.
     */
    public static String AppName;
    public static String DB_PATH;
    /**
     * Sent as device_id with each complaint that DataUploadServiceHelper registers.
     */
    public static String DeviceId;
    public static String deviceID;
    public static String DeviceToken;
    /**
     * Starts as "en", so code that reads it before any change gets English.
     */
    public static String SelectedLanguage = "en";
    public static String Version;
    public static String ComplaintId;
    public static String SelectedPhoneNumber;

    public static int CurrentDBVersion = 1;
    public static int SelectedFragmentIndex = 0;
    public static int SelectedFAQDepartment;
    public static int SelectedPhoneBookCategoryIndex;
    public static int SelectedPhotoIndex;
    public static int SelectedTypicalComplaintPos;

    public static boolean IsDataDownloading;
    public static boolean IsFAQDownloading;
    public static boolean IsFirstTime;
    public static boolean IsGhantagadiNotificationSet;
    public static boolean IsPestcontrolNotificationSet;
    public static boolean IsRegistered;
    public static boolean IsRegisteredPest;
    public static boolean IsTransactionComplete;
    public static boolean fromCurrent;
    public static boolean fromRegistered;
    public static boolean isAllComplaints;
    /**
     * Set by DBHelper.UpdateDeviceDatabase when it adds a column. Nothing here clears it.
     */
    public static boolean isExtraColumnInserted;
    public static boolean isNotificationClick;
    public static boolean isNotificationSaved;
    public static boolean isUpdateDialogShown;
    public static boolean isWelcomeActivityShowing;

    /**
     * Source of the user fields that DataUploadServiceHelper sends. Its user calls dereference it,
     * so it must be set before they run.
     */
    public static AppPreference AppUserData;
    public static CircularProgressDialog ProgressDialog;
    /**
     * FAQHelper reads and writes through this helper, so it must be assigned before any FAQ call.
     */
    public static DBHelper dbHelper;
    public static BackOfficeDBHelper backOfficeDBHelper;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;
    public static DisplayImageOptions ExactImageoptions;
    public static Uri fileUri;
    /**
     * Like every object field here, these start as null until something assigns them.
     */
    public static Constants.TAXType taxType;
    public static Constants.CertificateType certificateType;
    public static Constants.WebSiteType webSiteType;
    public static BuildingPlan SelectedBuildingPlan;
    public static Corporator SelectedCorporator;
    public static AdministrationContact adminContact;
    public static SiteDetails siteDetails;
    public static ComplaintResponse complaintResponse;
    public static BirthCertificate birthCertificateDetail;
    public static DeathCertificate deathCertificateDetail;
    public static PropertyTax propertyTaxDetails;
    public static WaterTax waterTaxDetails;
    public static Vehicle vehicle;

    /**
     * These lists start as null, not empty, until they are assigned.
     */
    public static List<Administration> lstAdministration;
    public static List<BuildingPlan> lstBuildingPlans;
    public static List<ComplaintDepartment> lstComplaintDepartments;
    public static List<PhoneBook> lstPhoneBook;
    public static List<ProjectStatus> lstProjectStatus;
    public static List<SiteHistory> lstSiteHistory;
    public static List<String> lstSiteHistoryImages;
    public static List<Site> lstSites;
    public static List<TypicalComplaint> lstTypicalComplaint;

    /**
     * Hides the soft keyboard for the view that has the focus in the given activity.
     *
     * @param activity activity whose keyboard is hidden
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Hiding the keyboard needs the focused view's window token. With nothing focused there is
        // no token, and the call is skipped.
        View view = activity.getCurrentFocus();
        if (view == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Creates a timestamped image file in Constants.AppImageFolder.
     *
     * @param type 1 for an image
     * @return the file, or null for another type or when the folder can't be made
     */
    public static File getOutputMediaFile(int type) {
        if (type != 1) return null;
        // exists is checked first because mkdirs returns false for a folder that is already there.
        // mkdirs also creates the app folder above Images.
        if (!Constants.AppImageFolder.exists() && !Constants.AppImageFolder.mkdirs()) return null;
        // Names resolve only to the second, so two files made in the same second get the same
        // name. Locale.ENGLISH keeps the digits ASCII whatever the device's locale is.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return new File(Constants.AppImageFolder, "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Makes a unique merchant transaction id from the time and a random number.
     *
     * @return the transaction id
     */
    public static String getUniqueTransactionId() {
        // 12 time digits followed by nextInt(9000)+1000, which lies in 1000..9999, so the id is
        // always 16 digits. Ids made in the same second differ only by that random part.
        return new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format(new Date()) + (1000 + new Random().nextInt(9000));
    }
}
