/*
 * Carries a subscription id with new load and threshold amounts. Both constructors throw
 * CitrusException when an amount does not parse as a double, so a built instance always holds
 * numeric strings. authRefId is set only through its setter.
 */
package com.belretia.sdk.classes;

public class UpdateSubscriptionRequest {

    String authRefId;
    Amount loadAmountDetails;
    String loadAmount;
    Amount thresholdAmountDetails;
    String thresholdAmount;
    String subscriptionId;

    /**
     * Keeps the Amount objects as well as their string values. A null Amount is not caught here:
     * getValue() on it throws NullPointerException rather than CitrusException.
     */
    public UpdateSubscriptionRequest(String subscriptionId, Amount loadAmount, Amount thresholdAmount) throws CitrusException {

        this.subscriptionId = subscriptionId;
        this.loadAmountDetails = loadAmount;
        this.thresholdAmountDetails = thresholdAmount;

        try {
            // Example: "250.50" parses and is stored; "abc" throws "LoadAmount is not valid"
            // before the field is assigned.
            Double.parseDouble(loadAmount.getValue());
            this.loadAmount = loadAmount.getValue();
        } catch (NumberFormatException nfe) {
            throw new CitrusException("LoadAmount is not valid");
        }

        try {
            Double.parseDouble(thresholdAmount.getValue());
            this.thresholdAmount = thresholdAmount.getValue();
        } catch (NumberFormatException nfe) {
            throw new CitrusException("ThresholdAmount is not valid");
        }

    }

    /**
     * Fields are stored before validation, and the Amount detail fields stay null.
     * Double.parseDouble(null) throws NullPointerException, which these catch blocks do not
     * handle.
     */
    public UpdateSubscriptionRequest(String subscriptionId, String loadAmount, String thresholdAmount) throws CitrusException {

        this.subscriptionId = subscriptionId;
        this.loadAmount = loadAmount;
        this.thresholdAmount = thresholdAmount;

        try {
            Double.parseDouble(loadAmount);
        } catch (NumberFormatException nfe) {
            throw new CitrusException("LoadAmount is not valid");
        }

        try {
            Double.parseDouble(thresholdAmount);
        } catch (NumberFormatException nfe) {
            throw new CitrusException("ThresholdAmount is not valid");
        }

    }

    public String getAuthRefId() {
        return authRefId;
    }

    public String getLoadAmount() {
        return loadAmount;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getThresholdAmount() {
        return thresholdAmount;
    }

    public void setAuthRefId(String authRefId) {
        this.authRefId = authRefId;
    }

}
