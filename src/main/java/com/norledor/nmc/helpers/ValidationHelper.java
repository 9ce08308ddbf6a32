package com.norledor.nmc.helpers;

import android.text.TextUtils;
import android.util.Patterns;

import com.norledor.nmc.common.AppLogging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static checks for user input; each returns false for empty input instead of throwing.
 */
public class ValidationHelper {


    //returns if a email address is valid or not
    public final static boolean isValidEmail(CharSequence email) {

        // TextUtils.isEmpty covers both null and "", so the matcher never sees null.
        if (TextUtils.isEmpty(email))
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }

    //checks if a string is null or blank
    public final static boolean isNullOrBlank(String param) {
        // A string of only whitespace counts as blank, e.g. "   " gives true.
        return isNull(param) || param.trim().length() == 0;
    }

    //checks if a string is null or not
    static boolean isNull(String str) {
        return str == null;
    }

    //checks if a card number is valid or not
    public final static boolean isValidCardNumber(CharSequence cardNumber) {
        // Only the length is checked: any 16 characters pass, digits or not, and 15 or 17 fail.
        if (TextUtils.isEmpty(cardNumber))
            return false;
        else if (cardNumber.length() > 0 && cardNumber.length() == 16) {
            return true;
        } else {
            return false;
        }
    }

    //checks if a mobile number is valid or not
    public final static boolean isValidPhoneNumber(CharSequence phoneNumber) {
        // The length window of 10 to 13 characters is applied before Patterns.PHONE, so a number
        // the pattern accepts still fails outside it.
        if (TextUtils.isEmpty(phoneNumber))
            return false;
        else if (phoneNumber.length() >= 10 && phoneNumber.length() <= 13)
            return Patterns.PHONE.matcher(phoneNumber).matches();
        else
            return false;
    }

    //checks if a text contains only letters and spaces
    public final static boolean isValidText(CharSequence text) {
        if (isNullOrBlank(text.toString()))
            return false;
        else
            return text.toString().matches("[a-zA-Z ]+"); // only letters and spaces
    }


    //checks whether a JSON string is valid or not
    public static final boolean isValidJSON(final String json) {
        boolean valid = false;
        // An object is tried first and an array second; either one parsing makes the string valid.
        try {
            final JSONObject obj = new JSONObject(json);
            valid = true;
        } catch (JSONException e) {
            // The object failure is logged even when the array parse then succeeds.
            AppLogging.Log(e);
            try {
                final JSONArray obj = new JSONArray(json);
                valid = true;
            } catch (JSONException ex) {
                AppLogging.Log(ex);
            }
        }
        return valid;
    }
}
