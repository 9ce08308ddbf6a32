// Stands in for the payment SDK's DeviceToken type (written from its callers).
package com.belretia.sdk.login.magiclogin;

/**
 * What a device keeps for magic login: its identifier and the token the sign-in service gave it.
 */
public class DeviceToken {

    private final String deviceIdentifier;
    private final String accessToken;

    /**
     * @param deviceIdentifier the device's identifier
     * @param accessToken      the device's token
     */
    public DeviceToken(String deviceIdentifier, String accessToken) {
        this.deviceIdentifier = deviceIdentifier;
        this.accessToken = accessToken;
    }

    /** Returns the device's identifier. */
    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    /** Returns the device's token. */
    public String getAccessToken() {
        return accessToken;
    }
}
