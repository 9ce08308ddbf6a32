// Stands in for the payment SDK's CitrusException type (written from its callers).
package com.belretia.sdk.classes;

/**
 * Thrown when a payment object is built from invalid values.
 */
public class CitrusException extends Exception {

    /**
     * @param message what is wrong
     */
    public CitrusException(String message) {
        super(message);
    }
}
