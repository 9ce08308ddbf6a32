// Stands in for the payment SDK's CitrusConfig type (written from its callers).
package com.belretia.sdk.classes;

import android.content.Context;

import com.belretia.sdk.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The merchant settings: sign-in and sign-up ids and secrets, vanity, gateway URLs and whether
 * magic login is on. They are read once from the asset {@value #SETTINGS} that the app ships; a
 * missing file leaves them blank, and the clients then refuse every call.
 */
public class CitrusConfig {

    /** Name of the settings asset. */
    public static final String SETTINGS = "payment_sdk.properties";

    private static final CitrusConfig instance = new CitrusConfig();
    private final Properties settings = new Properties();
    private boolean loaded;

    private CitrusConfig() {
    }

    /**
     * Returns the settings, as far as they have been read.
     */
    public static CitrusConfig getInstance() {
        return instance;
    }

    /**
     * Returns the settings, reading them from the app's assets on the first call.
     */
    public static synchronized CitrusConfig getInstance(Context context) {
        if (!instance.loaded) {
            instance.loaded = true;
            try (InputStream in = context.getAssets().open(SETTINGS)) {
                instance.settings.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /** Returns the sign-in (client) id. */
    public String getSignInId() {
        return settings.getProperty("signInId", "");
    }

    /** Returns the sign-in (client) secret. */
    public String getSignInSecret() {
        return settings.getProperty("signInSecret", "");
    }

    /** Returns the sign-up id. */
    public String getSignUpId() {
        return settings.getProperty("signUpId", "");
    }

    /** Returns the sign-up secret. */
    public String getSignUpSecret() {
        return settings.getProperty("signUpSecret", "");
    }

    /** Returns the merchant's vanity (its name at the gateway). */
    public String getVanity() {
        return settings.getProperty("vanity", "");
    }

    /** Returns the gateway named by the settings (baseUrl, loadMoneyUrl). */
    public Environment getEnvironment() {
        String baseUrl = settings.getProperty("baseUrl", "");
        return new Environment(baseUrl, settings.getProperty("loadMoneyUrl", baseUrl));
    }

    /** Returns whether magic login is on (setting magicLogin=true). */
    public boolean isMagicLoginEnabled() {
        return Boolean.parseBoolean(settings.getProperty("magicLogin"));
    }
}
