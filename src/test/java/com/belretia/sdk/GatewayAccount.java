/*
 * Signs a test account in through the SDK's own sign-in flow and reads its wallet balance, so
 * tests can act as a signed-in user. fullToken drives CitrusLoginApi with a processor that skips
 * the dialog and answers with the given password, waits on an Outcome through listener, then reads
 * the stored token back through the account manager for the same activity. balance waits on
 * PrepaidClient in the same way. Each call blocks by idling the main looper inside Outcome.value,
 * so results the SDK posts there have arrived before it returns.
 */
package com.belretia.sdk;

import android.app.Activity;

import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.login.BaseAccountManager;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.login.FindUserResponse;
import com.belretia.sdk.login.PasswordType;
import com.belretia.sdk.login.TokenType;
import com.belretia.sdk.network.PrepaidClient;
import com.belretia.sdk.response.CitrusError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * An account of the gateway stand-in's data, used as an app with its own sign-in screen would.
 */
public class GatewayAccount {

    /**
     * Signs in the account with this mobile number and password (CitrusLoginApi, full access) and
     * returns the full-scope token the SDK stored; fails when the sign-in is refused.
     */
    public static AccessToken fullToken(String mobile, final String password) {
        // The activity, set up through its lifecycle, is the context for the builder, the
        // processor and the account manager that the token is read from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the SDK's dialog switched off, the processor below gives the answers a user would
        // type on the sign-in screen.
        CitrusLoginApi login = new CitrusLoginApi.Builder(activity).mobile(mobile).showLoginDialog(false).build();
        login.setLoginProcessor(new CitrusLoginApi.LoginProcessor(activity) {
            @Override
            public void onShowLoginScreen(FindUserResponse user, CitrusLoginApi loginApi) {
                // Goes straight on with the user that was found, as if the screen had been filled
                // in.
                loginApi.proceed(user);
            }

            @Override
            public String getPasswordOrOTP() {
                return password;
            }

            @Override
            public PasswordType getPasswordType() {
                return PasswordType.PASSWORD;
            }
        });
        Outcome<Void> signedIn = new Outcome<>();
        login.setListener(listener(signedIn));
        login.doLogin();
        // Blocks until the listener ends the outcome, and fails the test on an error or a cancel,
        // so the token is read only after a finished sign-in.
        signedIn.value();
        return BaseAccountManager.getManager(activity).getToken(TokenType.FULL_SCOPE_TOKEN);
    }

    /** The wallet's balance as the gateway tells it. */
    public static double balance(AccessToken token) {
        // The empty braces make an anonymous subclass, so the SDK can read Amount as the
        // callback's result type.
        Outcome<Amount> balance = new Outcome<Amount>() {};
        PrepaidClient.getInstance(RuntimeEnvironment.getApplication(), null).getBalance(token, balance);
        return balance.value().getValueAsDouble();
    }

    /** A sign-in listener that ends the outcome: success, or the error (also for a cancel). */
    public static CitrusLoginApi.CitrusLoginApiListener listener(final Outcome<Void> outcome) {
        return new CitrusLoginApi.CitrusLoginApiListener() {
            @Override
            public void onLoginSuccess() {
                outcome.success(null);
            }

            @Override
            public void onError(CitrusError error) {
                outcome.error(error);
            }

            @Override
            public void onLoginCancelled() {
                // A cancel carries no error of its own, so one is made with the message
                // "cancelled", and the waiting test fails with it.
                outcome.error(new CitrusError("cancelled"));
            }
        };
    }
}
