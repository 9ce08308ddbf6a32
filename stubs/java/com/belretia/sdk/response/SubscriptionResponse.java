// Stands in for the payment SDK's SubscriptionResponse type (written from its callers).
package com.belretia.sdk.response;

/**
 * An auto-load subscription as the gateway returns it (read by Gson).
 */
public class SubscriptionResponse {
    /** Id of the subscription. */
    public String subscriptionId;
    /** "Active" or "Inactive". */
    public String status;
    /** Balance below which money is loaded. */
    public String thresholdAmount;
    /** Amount loaded each time. */
    public String loadAmount;
    /** Gateway reference of the card authorisation. */
    public String authRefId;
}
