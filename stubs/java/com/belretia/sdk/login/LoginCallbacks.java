// Stands in for the payment SDK's LoginCallbacks type (written from its callers).
package com.belretia.sdk.login;

import com.belretia.sdk.response.CitrusError;

/**
 * How LoginApiPresenter reports the steps of a sign-in.
 */
public interface LoginCallbacks {

    /** A sign-in with a password or OTP failed. */
    void onLoginError(PasswordType passwordType, CitrusError error);

    /** The user was found and must now enter a password or OTP. */
    void onShowLoginScreen(FindUserResponse findUserResponse);

    /** The sign-in failed. */
    void sendError(CitrusError error);

    /** The sign-in succeeded. */
    void sendResponse();
}
