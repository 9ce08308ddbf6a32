// Stands in for the payment SDK's ErrorResponse type (written from its callers).
package com.belretia.sdk.login;

/**
 * An error of the sign-in service: {"error","error_description"}.
 */
public class ErrorResponse {

    private final String error;
    private final String errorDescription;

    /**
     * @param error            error code
     * @param errorDescription readable description
     */
    public ErrorResponse(String error, String errorDescription) {
        this.error = error;
        this.errorDescription = errorDescription;
    }
}
