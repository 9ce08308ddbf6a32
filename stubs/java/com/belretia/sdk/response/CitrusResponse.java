// Stands in for the payment SDK's CitrusResponse type (written from its callers).
package com.belretia.sdk.response;

/**
 * A message with a status, as the SDK reports simple outcomes (also read by Gson from
 * {"message","status"}).
 */
public class CitrusResponse {

    private final String message;
    private final Status status;

    /**
     * @param message what happened
     * @param status  whether it worked
     */
    public CitrusResponse(String message, Status status) {
        this.message = message;
        this.status = status;
    }

    /** Returns the message. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + status + ": " + message + "}";
    }

    /**
     * Outcome of a call.
     */
    public enum Status {
        SUCCESSFUL, FAILED
    }
}
