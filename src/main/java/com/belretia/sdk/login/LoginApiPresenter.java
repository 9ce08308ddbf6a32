/*
 * Runs the network steps of login for CitrusLoginApi and reports through LoginCallbacks.
 * loginWithCredentials first looks the user up with a LIMITED request. A LIMITED caller is then
 * saved and finished at once. A FULL caller is signed in by magic login when a stored account for
 * that uuid holds a device token, and otherwise gets a second, FULL lookup that opens the login
 * screen. login signs in with the entered password or OTP. Every successful sign-in saves the
 * account with the lookup's limited scope token before calling sendResponse. verifyMobile and
 * updateMobile need a limited scope token from the account manager.
 */
package com.belretia.sdk.login;

import android.text.TextUtils;

import com.belretia.sdk.Callback;
import com.belretia.sdk.analytics.AnalyticsEvent;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.logger.CitrusLogger;
import com.belretia.sdk.login.magiclogin.DeviceToken;
import com.belretia.sdk.login.magiclogin.MagicAccountManager;
import com.belretia.sdk.login.magiclogin.MagicLoginResponse;
import com.belretia.sdk.response.CitrusError;

public class LoginApiPresenter {
    private final LoginCallbacks loginScreen;
    private final LoginService loginService;
    private final BaseAccountManager accountManager;

    LoginApiPresenter(LoginCallbacks loginScreen, LoginService loginService, BaseAccountManager accountManager) {
        this.loginScreen = loginScreen;
        this.loginService = loginService;
        this.accountManager = accountManager;
    }

    /**
     * A FULL lookup whose success always opens the login screen and whose failure goes to
     * sendError.
     */
    private void startFullLogin(String mobile, String email){
        this.loginService.findUser(mobile, email, AccessType.FULL, accountManager.getDeviceIdForMagicLogin(), new Callback<FindUserResponse>() {
            @Override
            public void success(FindUserResponse findUserResponse) {
                handleFindUserResponse(findUserResponse);
            }

            @Override
            public void error(CitrusError error) {
                loginScreen.sendError(error);
            }

            public void handleFindUserResponse(FindUserResponse findUserResponse) {
                loginScreen.onShowLoginScreen(findUserResponse);
            }
        });
    }

    /**
     * A null account is skipped. Otherwise the lookup's limited scope token is copied onto the
     * account before it is stored, so the stored account carries both tokens.
     */
    void saveAccount(FindUserResponse findUserResponse, CitrusAccount citrusAccount){
        if (citrusAccount != null) {
            citrusAccount.setLimitedScopeToken(findUserResponse.getLimitedScopeToken());
            accountManager.addAccount(citrusAccount);
        }
    }

    /**
     * The password type is passed back with any error so the UI can show the error against the
     * right input.
     */
    void login(final FindUserResponse findUserResponse, String passwordOrOtp, final PasswordType passwordType){
        String deviceId = accountManager.getDeviceIdForMagicLogin();
        loginService.signIn(findUserResponse, passwordOrOtp, passwordType, deviceId, new Callback<MagicLoginResponse>() {
            @Override
            public void success(MagicLoginResponse magicLoginResponse) {
                handleMagicLoginResponse(magicLoginResponse);
            }

            @Override
            public void error(CitrusError error) {
                // A failed sign-in reaches onLoginError, not sendError, so the listener is not
                // told and the login screen stays open.
                loginScreen.onLoginError(passwordType, error);
            }

            public void handleMagicLoginResponse(MagicLoginResponse magicLoginResponse) {
                CitrusAccount citrusAccount = magicLoginResponse.getCitrusAccount();
                saveAccount(findUserResponse, citrusAccount);
                loginScreen.sendResponse();
            }
        });
    }

    /**
     * The result is only logged. The caller gets no success or error.
     */
    void sendOtp(String emailId){
        loginService.sendOtp(emailId, false, new Callback<CitrusUMResponse>() {
            @Override
            public void success(CitrusUMResponse citrusUMResponse) {
                handleSendOtpResponse(citrusUMResponse);
            }

            @Override
            public void error(CitrusError error) {
                CitrusLogger.e("Error occurred while sending otp. "+ error.getMessage());
            }

            public void handleSendOtpResponse(CitrusUMResponse citrusUMResponse) {
                CitrusLogger.i("OTP Sent Successfully");
            }
        });
    }

    /**
     * Uses the same service call as sendOtp but with true. On success the server reply is replaced
     * by a fixed SendOTPResponse. The callback may be null.
     */
    void resendOtp(String mobile, final Callback<SendOTPResponse> otpCallback){
        loginService.sendOtp(mobile, true, new Callback<CitrusUMResponse>() {
            @Override
            public void success(CitrusUMResponse citrusUMResponse) {
                handleResendOtpResponse(citrusUMResponse);
            }

            @Override
            public void error(CitrusError error) {
                if (otpCallback != null) {
                    otpCallback.error(error);
                }
                CitrusLogger.e("Error occurred while sending otp. "+ error.getMessage());
            }

            public void handleResendOtpResponse(CitrusUMResponse citrusUMResponse) {
                SendOTPResponse sendOTPResponse = new SendOTPResponse("R-212-99", "OTP has been resent successfully", "R-212-99");

                if (otpCallback != null) {
                    otpCallback.success(sendOTPResponse);
                }

                CitrusLogger.i("OTP Sent Successfully");
            }
        });
    }

    /**
     * The lookup always uses LIMITED access whatever accessType is. The accessType only decides
     * what happens with the result.
     */
    void loginWithCredentials(final String mobile, final String email, final AccessType accessType){

        loginService.findUser(mobile, email, AccessType.LIMITED, accountManager.getDeviceIdForMagicLogin(), new Callback<FindUserResponse>() {
            @Override
            public void success(FindUserResponse findUserResponse) {
                handleFindUserResponse(findUserResponse);
            }

            @Override
            public void error(CitrusError error) {
                // The failure event carries the raw mobile and email joined by a colon.
                AnalyticsEvent analyticsEvent = new AnalyticsEvent("NORMAL_LOGIN_FAILED_UUID", mobile + ":" + email, "3.6.5" + accountManager.getAppInfo());
                accountManager.recordAndSubmitEvent(analyticsEvent);
                loginScreen.sendError(error);
            }

            public void handleFindUserResponse(final FindUserResponse findUserResponse) {
                // The LIMITED path builds the account from the lookup alone, with null as the
                // third argument, saves it and reports success without any login screen.
                if (accessType == AccessType.LIMITED) {

                    CitrusAccount citrusAccount = new CitrusAccount(findUserResponse.getCitrusUser(),
                            findUserResponse.getLimitedScopeToken(), null);
                    saveAccount(findUserResponse, citrusAccount);
                    AnalyticsEvent analyticsEvent = new AnalyticsEvent("LIMITED_LOGIN_ATTEMPTED", findUserResponse.getUUID(), "3.6.5" + accountManager.getAppInfo());
                    accountManager.recordAndSubmitEvent(analyticsEvent);
                    loginScreen.sendResponse();
                } else {
                    /*Authenticate the user with Magic Login if available, else fall back to the full login flow*/
                    if(isMagicLoginAvailable(findUserResponse)){
                        AnalyticsEvent analyticsEvent = new AnalyticsEvent("MAGIC_LOGIN_ATTEMPTED_UUID", findUserResponse.getUUID(), "3.6.5" + accountManager.getAppInfo());
                        accountManager.recordAndSubmitEvent(analyticsEvent);
                        // This cast holds because isMagicLoginAvailable only returns true when
                        // accountManager is a MagicAccountManager.
                        CitrusAccount citrusAccount = ((MagicAccountManager)accountManager).getAccountWithUUID(findUserResponse.getUUID());
                        loginService.magicLogin(citrusAccount, new Callback<MagicLoginResponse>() {
                            @Override
                            public void success(MagicLoginResponse magicLoginResponse) {
                                handleMagicLoginResponse(magicLoginResponse);
                            }

                            @Override
                            public void error(CitrusError error) {
                                AnalyticsEvent analyticsEvent = new AnalyticsEvent("MAGIC_LOGIN_FAILED_UUID", findUserResponse.getUUID(), "3.6.5" + accountManager.getAppInfo());
                                accountManager.recordAndSubmitEvent(analyticsEvent);
                                CitrusLogger.e("Unable to login using Magic Login");
                                // If magic login fails, a new FULL lookup runs, so the user ends
                                // up on the normal login screen.
                                startFullLogin(mobile, email);
                                CitrusLogger.e(error.getMessage());
                            }

                            public void handleMagicLoginResponse(MagicLoginResponse magicLoginResponse) {
                                CitrusAccount citrusAccount = magicLoginResponse.getCitrusAccount();
                                saveAccount(findUserResponse, citrusAccount);
                                loginScreen.sendResponse();
                            }
                        });
                        // Stops the normal full login from also starting while magic login is
                        // still running.
                        return;
                    }

                    AnalyticsEvent analyticsEvent = new AnalyticsEvent("NORMAL_LOGIN_ATTEMPTED_UUID", findUserResponse.getUUID(), "3.6.5" + accountManager.getAppInfo());
                    accountManager.recordAndSubmitEvent(analyticsEvent);
                    startFullLogin(mobile, email);
                }
            }
        });
    }

    /**
     * True only when the manager is a MagicAccountManager, it holds an account for this uuid, and
     * that account's device token has a non-empty identifier and access token.
     */
    boolean isMagicLoginAvailable(FindUserResponse findUserResponse) {
        boolean shouldDoMagicAuth = false;
        String uuid = findUserResponse.getUUID();

        if (accountManager instanceof MagicAccountManager) {

            CitrusAccount citrusAccount = ((MagicAccountManager) accountManager).getAccountWithUUID(uuid);

            if (citrusAccount != null && citrusAccount.getDeviceToken() != null) {
                DeviceToken deviceToken = citrusAccount.getDeviceToken();

                if (!TextUtils.isEmpty(deviceToken.getDeviceIdentifier()) &&
                        !TextUtils.isEmpty(deviceToken.getAccessToken())) {
                    shouldDoMagicAuth = true;
                }
            }
        }

        return shouldDoMagicAuth;
    }

    /**
     * Without a stored limited scope token, the callback gets an error and no request is made.
     * With a null callback, nothing happens.
     */
    void verifyMobile(String otp, Callback<VerifyMobileResponse> verifyMobileResponseCallback){
        AccessToken accessToken = accountManager.getToken(TokenType.LIMITED_SCOPE_TOKEN);
        if (accessToken != null) {
            loginService.verifyMobile(accessToken, otp, verifyMobileResponseCallback);
        } else {
            if (verifyMobileResponseCallback != null)
                verifyMobileResponseCallback.error(new CitrusError("Have you Signed In? Token not found!!!"));
        }
    }

    /**
     * Follows the same token rule as verifyMobile: no token means an immediate error to a non-null
     * callback and no request.
     */
    void updateMobile(String mobile, Callback<UpdateMobileResponse> updateMobileResponseCallback){
        AccessToken accessToken = accountManager.getToken(TokenType.LIMITED_SCOPE_TOKEN);
        if (accessToken != null) {
            loginService.updateMobile(accessToken, mobile, updateMobileResponseCallback);
        } else {
            if (updateMobileResponseCallback != null)
                updateMobileResponseCallback.error(new CitrusError("Have you Signed In? Token not found!!!"));
        }
    }

    /**
     * Passes the callback to the service unchanged, and it receives the result directly.
     */
    void resendOtpByUuid(String uuid, Callback<SendOTPResponse> otpResponseCallback){
        loginService.sendOtpForUuid(uuid, otpResponseCallback);
    }
}
