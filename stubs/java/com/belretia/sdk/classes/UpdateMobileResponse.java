// Stands in for the payment SDK's UpdateMobileResponse type (written from its callers).
package com.belretia.sdk.classes;

/**
 * Reply of the sign-in service to a new mobile number. Code "R-212-00" (a verification code was
 * sent to the new number) gives response code 1.
 */
public class UpdateMobileResponse extends SendOTPResponse {

    /**
     * @param statusCode status code of the service
     * @param message    message of the service
     */
    public UpdateMobileResponse(String statusCode, String message) {
        super(statusCode, message, null);
    }
}
