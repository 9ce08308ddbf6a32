/*
 * Gathers device and app facts: app name, version, install time, OS and hardware names, the
 * WebView user agent, the first non-loopback IPv4 address and a hex device hash. One process-wide
 * instance is created lazily by getInstance and keeps the Context it was first given. Most getters
 * are synchronized on that instance. The hashed id combines a build-property string with the
 * ANDROID_ID setting and hashes the result with MD5. latitude and longitude have no setters in
 * this class, so they read as 0.0.
 */
package com.belretia.sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {

    private static DeviceInfo instance;
    private Context context = null;
    private double latitude, longitude;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Once the instance exists, the Context passed on later calls is ignored.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    /**
     * Called with the instance lock already held by getHashedDeviceId; the nested synchronized
     * block re-enters it. If MD5 is unavailable, result stays empty and the method returns "".
     * Otherwise 16 digest bytes become 32 uppercase hex characters.
     */
    private String computeHashedId() {
        synchronized (this) {
            String sBuild = getBuildSignature();
            String androidid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String uuid = sBuild + androidid;
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            byte[] result = new byte[0];

            if(digest != null) {
                digest.update(uuid.getBytes(), 0, uuid.length());
                result = digest.digest();
            }

            String hex = "";

            for (byte b : result) {
                // Masks each byte to 0–255 and pads it to two hex digits: byte -1 becomes 255,
                // giving "ff", and 10 gives "0a".
                int unsignedByte = 0xff & b;
                if (unsignedByte <= 0xf)
                    hex += "0";

                hex += Integer.toHexString(unsignedByte);
            }
            return hex.toUpperCase();
        }
    }

    /**
     * Returns "" at API level 8 and below. The appended number is the sum of thirteen
     * length-mod-10 values, so it lies between 0 and 117; for example, if every field length ends
     * in 3, the suffix is 39.
     */
    private synchronized String getBuildSignature() {
        String sBuild = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            String serialPrefix = "35" + Build.SERIAL;
            sBuild = serialPrefix + (
                            Build.FINGERPRINT.length() % 10 +
                            Build.BOARD.length() % 10 +
                            Build.DISPLAY.length() % 10 +
                            Build.ID.length() % 10 +
                            Build.SERIAL.length() % 10 +
                            Build.HOST.length() % 10 +
                            Build.HARDWARE.length() % 10 +
                            Build.MODEL.length() % 10 +
                            Build.PRODUCT.length() % 10 +
                            Build.MANUFACTURER.length() % 10 +
                            Build.BRAND.length() % 10 +
                            Build.CPU_ABI.length() % 10 +
                            Build.DEVICE.length() % 10) ;
        }
        return sBuild;
    }

    public synchronized String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Falls back to "Unknown" when the package lookup fails; the label is cast from CharSequence
     * to String.
     */
    public synchronized String getAppName() {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {}
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * Falls back to lowercase "unknown" on lookup failure, unlike getAppName.
     */
    public synchronized String getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    /**
     * Returns 0 on lookup failure; otherwise firstInstallTime in epoch milliseconds.
     */
    public synchronized long getInstallTime() {
        PackageManager packageManager = context.getPackageManager();
        long installed = 0;
        try {
            installed  = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {}
        return installed;
    }

    public synchronized String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public synchronized String getModel() {
        return Build.MODEL;
    }

    public synchronized String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * API levels not listed, such as those below Honeycomb or after Marshmallow, return the plain
     * "Android". Unlike its neighbours, this getter is not synchronized.
     */
    public String getOsCodename() {
        int api = Build.VERSION.SDK_INT;
        String os;
        switch (api) {
            case Build.VERSION_CODES.HONEYCOMB:
                os = "HONEYCOMB";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                os = "ICE CREAM SANDWITCH";
                break;
            case Build.VERSION_CODES.KITKAT:
                os = "KITKAT";
                break;
            case Build.VERSION_CODES.LOLLIPOP_MR1:
            case Build.VERSION_CODES.LOLLIPOP:
                os = "LOLLIPOP";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN:
                os = "JELLY BEAN";
                break;
            case Build.VERSION_CODES.M:
                os = "MARSHMALLOW";
                break;
            default:
                os = "Android";
        }
        return os;
    }


    public synchronized String getOsName() {
        return "Android";
    }

    /**
     * Builds a throwaway WebView to read the default user agent, then destroys it. WebView
     * creation must run on a thread where Android allows it, normally the main thread.
     */
    public synchronized String getUserAgent() {
        WebView webView = new WebView(context);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        return userAgent;
    }

    public synchronized String getHashedDeviceId() {
        return computeHashedId();
    }

    /**
     * Returns the first non-loopback address with no colon in its text, which is an IPv4 address;
     * the order follows interface enumeration. Any exception, or no match, returns "".
     */
    public synchronized String getIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (isIPv4) return sAddr;
                    }
                }
            }
        } catch (Exception ignored) { }
        return "";
    }

    /**
     * Nothing in this class assigns latitude or longitude, so both getters return 0.0.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
