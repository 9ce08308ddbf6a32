/*
 * Stores one signed-in account on the device. The limited-scope and full-scope access tokens are
 * serialized to JSON, encrypted with a key taken from the hashed device id, Base64-encoded and
 * kept in a private SharedPreferences file next to the account UUID and the user JSON. getManager
 * builds a single process-wide instance: it prefers a magic-login subclass loaded by reflection
 * when configuration enables it, and otherwise falls back to this base class. addAccount writes
 * through the encrypt helpers, getAccount and getToken read back through the decrypt helpers, and
 * signOut or deleteAccount wipe the whole file.
 */
package com.belretia.sdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.analytics.AnalyticsEvent;
import com.belretia.sdk.crypto.CryptoUtil;
import com.belretia.sdk.device.DeviceInfo;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusConfig;
import com.belretia.sdk.logger.CitrusLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.List;

public class BaseAccountManager {

    /**
     * Every key this class writes lives in this one file, so clearing it removes the tokens, UUID
     * and user together.
     */
    private static final String SHARED_PREFERENCES_NAME = "UserInfo";
    /**
     * The token preference keys are the enum constant names, while getToken looks them up with
     * type.toString(), so the two must stay equal.
     */
    protected static final String limitedScopeTokenKey = TokenType.LIMITED_SCOPE_TOKEN.name();
    protected static final String fullScopeTokenKey = TokenType.FULL_SCOPE_TOKEN.name();

    /**
     * Process-wide instance created lazily by getManager; the Context from the first call is the
     * one kept.
     */
    private static BaseAccountManager adapter = null;
    protected Context context = null;
    protected DeviceInfo deviceInfo = null;
    protected CryptoUtil cryptoUtil = null;
    private SharedPreferences mTokenPrefs;

    /**
     * Opens the preferences file and captures the device and crypto singletons that the encrypt
     * and decrypt helpers depend on.
     */
    protected BaseAccountManager(Context context) {
        this.context = context;
        this.mTokenPrefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        deviceInfo = DeviceInfo.getInstance(context);
        cryptoUtil = CryptoUtil.getInstance();
    }

    /**
     * Builds manufacturer_model_osCodename_osVersion, which getAppInfo uses as its device half.
     */
    private String getDeviceInfo() {
        return deviceInfo.getManufacturer() + "_" +
                deviceInfo.getModel() + "_" +
                deviceInfo.getOsCodename() + "_" +
                deviceInfo.getOsVersion();
    }

    /**
     * Method used to initialize BaseAccount manager. Initially it checks if MagicAccountManager
     * is part of the SDK and initializes accordingly.
     *
     * @param context - Application context.
     * @return Instance of initialized account class.
     */
    public static BaseAccountManager getManager(Context context) {
        // Double-checked: the unlocked test skips locking once the instance exists, and the second
        // test inside the lock stops two threads from each creating one.
        if (adapter == null) {
            synchronized (BaseAccountManager.class) {
                if (adapter == null) {
                    if (CitrusConfig.getInstance().isMagicLoginEnabled()) {
                        Class magicAdapterClass = null;
                        Constructor constructor = null;
                        try {
                            // The class is looked up by name, so this code links without it; its
                            // Context constructor may be non-public, hence setAccessible before
                            // newInstance.
                            magicAdapterClass = Class.forName("com.belretia.sdk.login.magiclogin.MagicAccountManager");
                            constructor = magicAdapterClass.getDeclaredConstructor(Context.class);
                            constructor.setAccessible(true);
                            adapter = (BaseAccountManager) constructor.newInstance(context);
                            constructor.setAccessible(false);
                            CitrusLogger.i("Initializing MagicAccountManager");
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached when magic login is disabled or the reflective load failed.
                    if (adapter == null) {
                        // return normal account adapter. i.e localAccountAdapter.
                        CitrusLogger.i("Did not find MagicAccountManager. Initializing LocalAccountManager.");
                        adapter = new BaseAccountManager(context);
                    }
                }
            }
        }
        return adapter;
    }

    public boolean isMagicLoginAvailable() {
        return false;
    }


    /**
     * Method used to check if Keystore API is supported on the device.
     *
     * @return true if supported else false
     */
    public boolean isSecureCryptoAvailable() {
        return false;
    }

    /**
     * Method used to return device id for magic login.
     *
     * @return device id
     */
    public synchronized String getDeviceIdForMagicLogin() {
        return null;
    }

    private void saveInSharedPrefs(String key, String value) {
        SharedPreferences.Editor editor = mTokenPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void addAccount(CitrusAccount account) {
        AccessToken limitedToken = account.getLimitedScopeToken();
        // Expiry is stored as epoch seconds and set before serialization so that it is persisted:
        // with the clock at T seconds and expiresIn 3600, expiry becomes T + 3600.
        AccessToken fullToken = account.getFullScopeToken();

        // Expiry of tokens in seconds.
        limitedToken.setExpiry(new Date().getTime() / 1000 + limitedToken.getExpiresIn());
        if (fullToken != null) {
            fullToken.setExpiry(new Date().getTime() / 1000 + fullToken.getExpiresIn());
        }
        String encryptedData = encryptForStorage(AccessToken.toJSON(limitedToken));
        saveInSharedPrefs(limitedScopeTokenKey, encryptedData);
        // When no full token is given, nothing is written under its key, so any full token stored
        // earlier stays in place.
        if (fullToken != null) {
            encryptedData = encryptForStorage(AccessToken.toJSON(fullToken));
            saveInSharedPrefs(fullScopeTokenKey, encryptedData);
        }
        // The UUID and user JSON are stored unencrypted, unlike the tokens above.
        saveInSharedPrefs("UUID", account.getUuid());
        saveInSharedPrefs("CITRUS_USER", CitrusUser.toJSON(account.getCitrusUser()));
    }

    /**
     * Returns null for empty input or when decryption yields no bytes, so callers read null as
     * nothing stored; the bytes are decoded with the platform default charset.
     */
    protected final String decryptToString(String encryptedData, String key) {
        if (!TextUtils.isEmpty(encryptedData)) {
            byte[] bytes = cryptoUtil.decrypt(encryptedData, key);
            if (bytes != null) {
                return new String(bytes);
            }
        }
        return null;
    }

    /**
     * The key is the hashed device id, the same key encryptForStorage uses.
     */
    protected final String decryptForStorage(String encryptedData) {
        return decryptToString(encryptedData, deviceInfo.getHashedDeviceId());
    }

    protected final String encryptForStorage(String data) {
        return encryptToBase64(data, deviceInfo.getHashedDeviceId(), Base64.DEFAULT);
    }

    /**
     * Empty or null data gives null rather than an encoded empty string.
     */
    protected final String encryptToBase64(String data, String key, int flag) {
        if (!TextUtils.isEmpty(data)) {
            return Base64.encodeToString(cryptoUtil.encrypt(data, key), flag);
        }
        return null;
    }

    /**
     * Clears the whole preferences file synchronously via commit and returns whether that write
     * succeeded.
     */
    public boolean deleteAccount(CitrusAccount citrusAccount) {
        return mTokenPrefs.edit().clear().commit();
    }

    public final CitrusAccount getAccount() {
        CitrusAccount account = null;
        AccessToken accessToken = getToken(TokenType.LIMITED_SCOPE_TOKEN);
        AccessToken fullToken = getToken(TokenType.FULL_SCOPE_TOKEN);
        String uuid = mTokenPrefs.getString("UUID", null);
        CitrusUser citrusUser;
        // When no user JSON is stored, the shared DEFAULT_USER is used and receives the stored
        // UUID below.
        if (!TextUtils.isEmpty(mTokenPrefs.getString("CITRUS_USER", null))) {
            citrusUser = CitrusUser.fromJSON(mTokenPrefs.getString("CITRUS_USER", null));
        } else {
            citrusUser = CitrusUser.DEFAULT_USER;
        }
        citrusUser.setUuid(uuid);
        // An account exists when the limited token decrypts and a UUID is stored; otherwise null
        // is returned. The full token is optional, as in addAccount.
        if (accessToken != null && !TextUtils.isEmpty(uuid)) {
            account = new CitrusAccount(citrusUser, accessToken, fullToken);
        }
        return account;
    }

    /**
     * A missing key, an empty value or a failed decryption each give null; parsing of the
     * decrypted JSON is left to AccessToken.fromJSON.
     */
    public final AccessToken getToken(TokenType type) {
        AccessToken accessToken = null;
        String accessTokenJSON;

        if (mTokenPrefs.contains(type.toString())) {
            String encryptedData = mTokenPrefs.getString(type.toString(), null);
            if (!TextUtils.isEmpty(encryptedData)) {
                accessTokenJSON = decryptForStorage(encryptedData);
                if (accessTokenJSON != null) {
                    accessToken = AccessToken.fromJSON(accessTokenJSON);
                }
            }
        }
        return accessToken;
    }

    /**
     * Result shape: appName_appVersion_manufacturer_model_osCodename_osVersion.
     */
    public final String getAppInfo() {
        return deviceInfo.getAppName() + "_" + deviceInfo.getAppVersion() + "_" +
                getDeviceInfo();
    }

    /**
     * Method used to report an analytics event.
     *
     * @param event analytics event.
     */
    public void recordAndSubmitEvent(AnalyticsEvent event) {
    }

    /**
     * The base manager returns null here, not an empty list.
     */
    public List<CitrusAccount> getAllAccounts() {
        return null;
    }

    /**
     * Like deleteAccount, commits a full clear synchronously and reports whether it succeeded.
     */
    public boolean signOut() {
        return mTokenPrefs.edit().clear().commit();
    }
}
