/*
 * Holds the fields of one subscription request for one of two card kinds: a saved card given by
 * token (type "pgCardToken") or a card given by number, expiry and holder (type "creditCard"). The
 * constructor used fixes the type, since there is no type setter, and isSavedCardSubscription
 * reads it back. The auth reference and the load and threshold amounts are strings set afterwards
 * through setters.
 */
package com.belretia.sdk;

import android.text.TextUtils;

public class SubscriptionRequest {

    String authRefId;
    String expiry;
    String holder;
    String loadAmount;
    String pan;
    String thresholdAmount;
    String token;
    String type;

    /**
     * Token-based request; pan, expiry and holder stay null unless set later.
     */
    public SubscriptionRequest(String token) {
        this.token = token;
        this.type = "pgCardToken";
    }

    public SubscriptionRequest(String pan, String expiry, String holder) {
        this.pan = pan;
        this.expiry = expiry;
        type = "creditCard";
        this.holder = holder;
    }

    public String getAuthRefId() {
        return authRefId;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getHolder() {
        return holder;
    }

    public String getLoadAmount() {
        return loadAmount;
    }

    public String getPan() {
        return pan;
    }

    public String getThresholdAmount() {
        return thresholdAmount;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    /**
     * TextUtils.equals is null-safe, so this is true only for instances built with the token
     * constructor.
     */
    public boolean isSavedCardSubscription() {
        return TextUtils.equals("pgCardToken", type);
    }

    public void setAuthRefId(String authRefId) {
        this.authRefId = authRefId;
    }

    public void setLoadAmount(String loadAmount) {
        this.loadAmount = loadAmount;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setThresholdAmount(String thresholdAmount) {
        this.thresholdAmount = thresholdAmount;
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside the quotes.
        return "SubscriptionRequest{pan='" + pan + '\'' + ", expiry='" + expiry + '\'' + ", type='" + type + '\'' + ", holder='" + holder + '\'' + ", authRefId='" + authRefId + '\'' + ", thresholdAmount='" + thresholdAmount + '\'' + ", loadAmount='" + loadAmount + '\'' + '}';
    }
}
