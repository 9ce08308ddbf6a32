// Stands in for the payment SDK's CitrusError type (written from its callers).
package com.belretia.sdk.response;

/**
 * Why a call failed.
 */
public class CitrusError extends CitrusResponse {

    /**
     * A failure with the given message.
     */
    public CitrusError(String message) {
        this(message, Status.FAILED);
    }

    /**
     * @param message why the call failed
     * @param status  status of the call
     */
    public CitrusError(String message, Status status) {
        super(message, status);
    }
}
