// Stands in for the payment SDK's AccessToken type (written from its callers).
package com.belretia.sdk.classes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * An OAuth-style token from the sign-in service: {"access_token","token_type","expires_in"}, plus
 * the absolute expiry (epoch seconds) that the account store adds.
 */
public class AccessToken {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("expiry")
    private long expiry;

    /**
     * Returns the value of the Authorization header, e.g. "Bearer abc".
     */
    public String getHeaderAccessToken() {
        return (tokenType == null || tokenType.isEmpty() ? "Bearer" : tokenType) + " " + accessToken;
    }

    /** Returns the lifetime in seconds given by the service. */
    public long getExpiresIn() {
        return expiresIn;
    }

    /** Sets the absolute expiry in epoch seconds. */
    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /** Returns the token as JSON text. */
    public static String toJSON(AccessToken accessToken) {
        return new Gson().toJson(accessToken);
    }

    /** Reads a token from JSON text; null when the text is not a token. */
    public static AccessToken fromJSON(String json) {
        try {
            return new Gson().fromJson(json, AccessToken.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
