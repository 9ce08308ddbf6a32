// Stands in for the payment SDK's Amount type (written from its callers).
package com.belretia.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A sum of money: its value as text and its currency (INR unless given). Read by Gson from
 * {"value","currency"}.
 */
public class Amount implements Parcelable {

    /** Rebuilds an amount from a parcel. */
    public static final Creator<Amount> CREATOR = new Creator<Amount>() {
        public Amount createFromParcel(Parcel in) {
            return new Amount(in.readString(), in.readString());
        }

        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };

    private final String value;
    private final String currency;

    /**
     * An amount in INR.
     */
    public Amount(String value) {
        this(value, "INR");
    }

    /**
     * An amount in the given currency.
     */
    public Amount(String value, String currency) {
        this.value = value;
        this.currency = currency;
    }

    /** Returns the value as given. */
    public String getValue() {
        return value;
    }

    /** Returns the currency code. */
    public String getCurrency() {
        return currency;
    }

    /** Returns the value as a number; NaN when it is blank or not a number. */
    public double getValueAsDouble() {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    /** Returns the value formatted with a DecimalFormat pattern, e.g. "#.00". */
    public String getValueAsFormattedDouble(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(getValueAsDouble());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(currency);
    }
}
