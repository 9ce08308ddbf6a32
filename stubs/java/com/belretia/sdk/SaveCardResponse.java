// Stands in for the payment SDK's SaveCardResponse type (written from its callers).
package com.belretia.sdk;

/**
 * Gateway reply to a saved card (read by Gson).
 */
public class SaveCardResponse {
    /** Token of the saved card. */
    public String token;
    /** Gateway message. */
    public String message;
}
