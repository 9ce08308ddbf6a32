// Stands in for the payment SDK's Month type (written from its callers).
package com.belretia.sdk.classes;

/**
 * Expiry month of a card, two digits ("01".."12").
 */
public class Month {

    private final String value;

    /**
     * @param value month number, two digits
     */
    public Month(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
