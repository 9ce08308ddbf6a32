// Stands in for the payment SDK's VerifyMobileResponse type (written from its callers).
package com.belretia.sdk.classes;

/**
 * Reply of the sign-in service to a mobile verification.
 */
public class VerifyMobileResponse extends CitrusUMResponse {

    /**
     * @param statusCode status code of the service
     * @param message    message of the service
     */
    public VerifyMobileResponse(String statusCode, String message) {
        super(statusCode, message);
    }
}
