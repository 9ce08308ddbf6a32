// Stands in for the payment SDK's RequestBody type (written from its callers).
package com.belretia.sdk.network.request;

/**
 * The body of a request: its kind and its text.
 */
public class RequestBody {

    private final RequestBodyType type;
    private final String content;

    /**
     * @param type    kind of the body
     * @param content the body text
     */
    public RequestBody(RequestBodyType type, String content) {
        this.type = type;
        this.content = content;
    }

    /** Returns the kind of the body. */
    public RequestBodyType getType() {
        return type;
    }

    /** Returns the body text. */
    public String getContent() {
        return content;
    }
}
