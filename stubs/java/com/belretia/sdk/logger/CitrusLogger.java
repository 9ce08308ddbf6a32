// Stands in for the payment SDK's CitrusLogger type (written from its callers).
package com.belretia.sdk.logger;

import android.util.Log;

/**
 * The SDK's log. A message with arguments is a String.format pattern; one without is logged as
 * it is.
 */
public class CitrusLogger {

    private static final String TAG = "PaymentSDK";

    private CitrusLogger() {
    }

    /** Logs at debug level. */
    public static void d(String message, Object... args) {
        Log.d(TAG, text(message, args));
    }

    /** Logs at error level. */
    public static void e(String message, Object... args) {
        Log.e(TAG, text(message, args));
    }

    /** Logs at info level. */
    public static void i(String message, Object... args) {
        Log.i(TAG, text(message, args));
    }

    private static String text(String message, Object... args) {
        return args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }
}
