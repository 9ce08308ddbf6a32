// Stands in for the payment SDK's CitrusUMResponse type (written from its callers).
package com.belretia.sdk.classes;

/**
 * Reply of the sign-in service to a request that only succeeds or fails, such as sending an OTP:
 * {"statusCode","message"}.
 */
public class CitrusUMResponse extends UMResponse {

    /**
     * @param statusCode status code of the service
     * @param message    message of the service
     */
    public CitrusUMResponse(String statusCode, String message) {
        super(statusCode, message);
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }
}
