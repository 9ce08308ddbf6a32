// Stands in for the payment SDK's ExpiryDate type (written from its callers).
package com.belretia.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;

/**
 * A field for a card's expiry as MM/YY (or MM/YYYY); other characters between the parts are
 * ignored.
 */
public class ExpiryDate extends AppCompatEditText {

    /**
     * Made from a layout.
     */
    public ExpiryDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns the month typed, or null when fewer than two digits are there. */
    public Month getMonth() {
        String digits = digits();
        return digits.length() >= 2 ? new Month(digits.substring(0, 2)) : null;
    }

    /** Returns the year typed, or null when it has neither two nor four digits. */
    public Year getYear() {
        String digits = digits();
        return digits.length() == 4 || digits.length() == 6 ? new Year(digits.substring(2)) : null;
    }

    private String digits() {
        return getText().toString().replaceAll("\\D", "");
    }
}
