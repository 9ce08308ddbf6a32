// Stands in for the payment SDK's BaseClient type (written from its callers).
package com.belretia.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belretia.sdk.Callback;
import com.belretia.sdk.Environment;
import com.belretia.sdk.classes.CitrusConfig;
import com.belretia.sdk.response.CitrusError;

/**
 * Base of the gateway clients: holds the merchant settings and the environment, checks the
 * settings and hands results to callbacks on the main thread.
 */
public abstract class BaseClient {

    protected final Context context;
    protected final CitrusConfig config;
    protected Environment environment;

    /**
     * @param context     any context; its application context is kept
     * @param environment the gateway; null takes the one named by the merchant settings
     */
    protected BaseClient(Context context, Environment environment) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = CitrusConfig.getInstance(context);
        this.environment = environment != null ? environment : config.getEnvironment();
    }

    /**
     * Returns true when sign-in id and secret, sign-up id and secret and vanity are all set.
     */
    public boolean validate() {
        return !TextUtils.isEmpty(config.getSignInId()) && !TextUtils.isEmpty(config.getSignInSecret())
                && !TextUtils.isEmpty(config.getSignUpId()) && !TextUtils.isEmpty(config.getSignUpSecret())
                && !TextUtils.isEmpty(config.getVanity());
    }

    /**
     * Hands a result (possibly null) to the callback on the main thread; a null callback is
     * skipped.
     */
    public <T> void sendResponse(final Callback<T> callback, final T response) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.success(response);
                }
            });
        }
    }

    /**
     * Hands an error to the callback on the main thread; a null callback is skipped.
     */
    public void sendError(final Callback<?> callback, final CitrusError error) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.error(error);
                }
            });
        }
    }

    /**
     * Releases the client; subclasses drop their instance.
     */
    public void destroy() {
    }

    /**
     * Returns the base URL the client's requests resolve against.
     */
    public abstract String getBaseUrl();
}
