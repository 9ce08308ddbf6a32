package com.belretia.sdk.login;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.login.magiclogin.DeviceToken;

/**
 * POJO class used to represent a user (citrusAccount)
 *
 */
public class CitrusAccount {

    /**
     * CitrusAccount UUID
     */
    private String accountId;

    /**
     * {@link CitrusUser} object
     */
    private CitrusUser citrusUser;

    /**
     * Device Identifier
     */
    private String deviceId;

    /**
     * Token with limited scope.
     */
    private AccessToken limitedScopeToken;

    /**
     * Token with full scope.
     */
    private AccessToken fullScopeToken;

    /**
     * DeviceToken Object contains all necessary information about the device for magic login
     */
    private DeviceToken deviceToken;

    /**
     * Constructor for CitrusAccount class
     *
     * @param citrusUser        - {@link CitrusUser} object
     * @param limitedScopeToken - Limited scoped access token
     * @param fullScopeToken    - full scope access token
     */
    public CitrusAccount(CitrusUser citrusUser, AccessToken limitedScopeToken, AccessToken fullScopeToken) {
        this.citrusUser = citrusUser;
        this.limitedScopeToken = limitedScopeToken;
        this.fullScopeToken = fullScopeToken;
        // citrusUser must not be null here. The id is read once, so a later change to the user's
        // UUID shows in getUuid but not in getAccountId.
        this.accountId = citrusUser.getUuid();
    }

    /**
     * Constructor of CitrusAccount class
     *
     * @param citrusUser        - {@link CitrusUser} object
     * @param limitedScopeToken - Limited scoped access token
     * @param fullScopeToken    - full scope access token
     * @param deviceToken       - device token object
     */
    public CitrusAccount(CitrusUser citrusUser, AccessToken limitedScopeToken, AccessToken fullScopeToken, DeviceToken deviceToken) {
        this(citrusUser, limitedScopeToken, fullScopeToken);
        this.deviceToken = deviceToken;
        // With no device token the id is an empty string; the three-argument constructor leaves it
        // null.
        this.deviceId = (deviceToken != null) ? deviceToken.getDeviceIdentifier() : "";
    }

    /**
     * Package-private, so only classes in this package can replace the limited token. No other
     * field has a setter.
     */
    void setLimitedScopeToken(AccessToken limitedScopeToken) {
        this.limitedScopeToken = limitedScopeToken;
    }

    /**
     * Method returns the UUID of the citrusAccount.
     *
     * @return - accountId : UUID of the citrusAccount.
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * Getter method which returns {@link CitrusUser} object.
     *
     * @return CitrusUser object
     */
    public CitrusUser getCitrusUser() {
        return citrusUser;
    }

    /**
     * Returns device id associated with the citrusAccount.
     *
     * @return - device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    public DeviceToken getDeviceToken() {
        return deviceToken;
    }

    /**
     * Getter method which returns full scoped access token.
     *
     * @return Access token with full scope.
     */
    public AccessToken getFullScopeToken() {
        return fullScopeToken;
    }

    /**
     * Gets limited scope token.
     *
     * @return the limited scope token
     */
    public AccessToken getLimitedScopeToken() {
        return limitedScopeToken;
    }

    /**
     * Returns the UUID of the citrus user, or null if there is no user.
     *
     * @return the unique identifier for user
     */
    public String getUuid() {
        // Reads the user's current UUID each time, unlike getAccountId.
        return (citrusUser != null ? citrusUser.getUuid() : null);
    }
}
