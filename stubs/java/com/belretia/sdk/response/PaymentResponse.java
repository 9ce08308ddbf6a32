// Stands in for the payment SDK's PaymentResponse type (written from its callers).
package com.belretia.sdk.response;

/**
 * Gateway reply to a wallet transfer or cash-out (read by Gson).
 */
public class PaymentResponse {
    /** Status of the transfer. */
    public String status;
    /** Gateway message. */
    public String message;
    /** Id of the transfer. */
    public String transactionId;
}
