// Stands in for the payment SDK's RequestBodyType type (written from its callers).
package com.belretia.sdk.network.request;

/**
 * Kind of a request body, with its content type.
 */
public enum RequestBodyType {
    JSON("application/json; charset=utf-8");

    private final String contentType;

    RequestBodyType(String contentType) {
        this.contentType = contentType;
    }

    /** Returns the Content-Type header value. */
    public String getContentType() {
        return contentType;
    }
}
