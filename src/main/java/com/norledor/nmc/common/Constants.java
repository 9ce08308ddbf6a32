/*
 * Holds values computed once, when the class loads: the device's SDK level, three nested folders
 * on external storage with Images and BuildingPlans under the app folder, and a host string that a
 * system property can override. The File fields are only paths, and nothing here creates the
 * folders. The enums give fixed names for download states, tax kinds, certificate kinds and web
 * pages.
 */
package com.norledor.nmc.common;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Application wide constant values: the running SDK level, the app's folders and the enumerations
 * that the screens share.
 */
public class Constants {

    /**
     * SDK level of the device the app runs on.
     */
    public static final int CURRENT_SDK = Build.VERSION.SDK_INT;

    /**
     * App folder on the external storage; holds the crash log.
     */
    public static final File AppFolder = new File(Environment.getExternalStorageDirectory(), "Smart Nashik");

    /**
     * Folder of the photos captured for complaints; only the file name is stored with the complaint.
     */
    public static final File AppImageFolder = new File(AppFolder, "Images");

    /**
     * Folder the building plan documents are downloaded to.
     */
    public static final File BuildingPlanFolder = new File(AppFolder, "BuildingPlans");

    /**
     * Address of the pest-control location service; the system property "pestcontrol.host" points
     * it at another machine.
     */
    public static final String PEST_CONTROL_HOST = System.getProperty("pestcontrol.host", "203.0.113.10");

    /**
     * States that DataDownloadService broadcasts while it downloads the data.
     */
    public enum DownloadStatus {
        STARTED, FAQ, FINISHED
    }

    /**
     * Tax kinds; the text is stored in the Transactions table and shown to the user.
     */
    public enum TAXType {
        /**
         * Renaming a constant changes the text written to new Transactions rows, while rows
         * already stored keep the old text.
         */
        PROPERTYTAX, WATERTAX
    }

    /**
     * Certificate kinds.
     */
    public enum CertificateType {
        BIRTH, DEATH
    }

    /**
     * Web pages that WebViewFragment opens.
     */
    public enum WebSiteType {
        NMCWEBSITE, FACEBOOK, TWITTER, YOUTUBE, SWTWEBSITE, BUILDINGPLAN, INSTAGRAM, COVID_19_DASHBOARD, COVID_19,
        NMC_BEDS, NMC_WEBSITE, CREMATION, SENIOR_CITIZEN, CIVIC_SERVICES, TC, PP
    }
}
