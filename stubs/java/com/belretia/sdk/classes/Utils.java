// Stands in for the payment SDK's Utils type (written from its callers).
package com.belretia.sdk.classes;

/**
 * Small checks on user input.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Checks an Indian mobile number: ten digits starting 6-9, optionally after +91, 91 or 0.
     *
     * @return 1 when valid, -1 when not
     */
    public static int isValidMobileNumber(String mobile) {
        return mobile != null && mobile.replaceAll("[\\s-]", "").matches("(\\+?91|0)?[6-9]\\d{9}") ? 1 : -1;
    }
}
