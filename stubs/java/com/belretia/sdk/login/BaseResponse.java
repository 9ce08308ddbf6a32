// Stands in for the payment SDK's BaseResponse type (written from its callers).
package com.belretia.sdk.login;

/**
 * A reply of the sign-in service that may carry an error instead of its data.
 */
public class BaseResponse {

    private ErrorResponse errorResponse;

    /** A reply with data. */
    public BaseResponse() {
    }

    /** A reply with an error. */
    public BaseResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }
}
