// Stands in for the payment SDK's MagicAccountManager type (written from its callers).
package com.belretia.sdk.login.magiclogin;

import android.content.Context;
import android.content.SharedPreferences;

import com.belretia.sdk.login.BaseAccountManager;
import com.belretia.sdk.login.CitrusAccount;

/**
 * The account store used when magic login is on (setting magicLogin=true). It keeps one account,
 * like the base store, and with it the device token of its last sign-in, encrypted like the
 * tokens; the device is named by its hashed device id.
 */
public class MagicAccountManager extends BaseAccountManager {

    private final SharedPreferences preferences;

    protected MagicAccountManager(Context context) {
        super(context);
        preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /** Returns the hashed device id. */
    @Override
    public synchronized String getDeviceIdForMagicLogin() {
        return deviceInfo.getHashedDeviceId();
    }

    /** Stores the account, and its device token when it has one. */
    @Override
    public void addAccount(CitrusAccount account) {
        super.addAccount(account);
        DeviceToken token = account.getDeviceToken();
        if (token != null) {
            preferences.edit().putString("DEVICE_ID", token.getDeviceIdentifier())
                    .putString("DEVICE_TOKEN", encryptForStorage(token.getAccessToken())).apply();
        }
    }

    /**
     * Returns the stored account, with its device token, if it has this UUID, else null.
     */
    public CitrusAccount getAccountWithUUID(String uuid) {
        CitrusAccount account = getAccount();
        if (account == null || uuid == null || !uuid.equals(account.getUuid())) {
            return null;
        }
        String token = decryptForStorage(preferences.getString("DEVICE_TOKEN", null));
        return new CitrusAccount(account.getCitrusUser(), account.getLimitedScopeToken(), account.getFullScopeToken(),
                token == null ? null : new DeviceToken(preferences.getString("DEVICE_ID", null), token));
    }
}
