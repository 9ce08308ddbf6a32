// Stands in for the payment SDK's Year type (written from its callers).
package com.belretia.sdk.classes;

/**
 * Expiry year of a card, four digits.
 */
public class Year {

    private final String value;

    /**
     * @param value year, two digits (20YY) or four
     */
    public Year(String value) {
        this.value = value.length() == 2 ? "20" + value : value;
    }

    @Override
    public String toString() {
        return value;
    }
}
