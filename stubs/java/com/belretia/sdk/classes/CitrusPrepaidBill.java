// Stands in for the payment SDK's CitrusPrepaidBill type (written from its callers).
package com.belretia.sdk.classes;

/**
 * The bill for loading money into the wallet (read by Gson).
 */
public class CitrusPrepaidBill {
    /** Transaction id of the bill. */
    public String merchantTransactionId;
    /** Amount to load. */
    public Amount amount;
    /** Where the payment returns to. */
    public String returnUrl;
    /** Where the gateway posts the result. */
    public String notifyUrl;
    /** Signature of the bill. */
    public String signature;
}
