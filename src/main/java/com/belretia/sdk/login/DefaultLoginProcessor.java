/*
 * Provides the stock login UI. When the API asks for the login screen, it opens a
 * LoginDialogFragment on the host AppCompatActivity and routes each dialog event back to the
 * CitrusLoginApi. onProceed stores the password or OTP the user entered, and
 * CitrusLoginApi.proceed reads them back through the getters, so they must be stored before
 * proceed is called. The last FindUserResponse and fragment are kept so that later hide and error
 * callbacks act on the same dialog.
 */
package com.belretia.sdk.login;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.response.CitrusError;

public class DefaultLoginProcessor extends CitrusLoginApi.LoginProcessor {
    /**
     * Stays null until a dialog has been shown. After that it keeps pointing at the most recent
     * dialog, even once it has been dismissed.
     */
    private LoginDialogFragment loginFragment = null;
    private String passwordOrOtp = null;
    private PasswordType passwordType = null;
    private FindUserResponse findUserResponse = null;

    /**
     * The context is the Activity that CitrusLoginApi passes in.
     */
    DefaultLoginProcessor(Context context) {
        super(context);
    }

    @Override
    public void onShowLoginScreen(FindUserResponse findUserResponse, CitrusLoginApi loginApi){
        showLoginScreen(findUserResponse, loginApi);
    }

    @Override
    public String getPasswordOrOTP() {
        return passwordOrOtp;
    }

    @Override
    public PasswordType getPasswordType() {
        return passwordType;
    }

    /**
     * For the eOTP-or-password login type, the dialog is told that eOTP login succeeded instead of
     * being closed. For every other type, or when no response has been stored, the dialog is
     * dismissed.
     */
    @Override
    public void onHideLoginScreen(){
        if(findUserResponse != null && findUserResponse.getAvailableLoginType() == AvailableLoginType.LOGIN_WITH_EOTP_OR_PASSWORD){
            if(loginFragment != null)
                loginFragment.onEotpLoginSuccess();
        }  else {
            dismissLoginFragment();
        }
    }

    @Override
    public void onLoginError(PasswordType passwordType, CitrusError citrusError) {
        if(loginFragment != null)
            loginFragment.showLoginError(passwordType, citrusError);
    }

    private void dismissLoginFragment(){
        if(loginFragment!=null){
            loginFragment.dismiss();
        }
    }

    /**
     * Shows nothing unless the context is an AppCompatActivity whose window is visible. In those
     * cases it returns without any callback, so the login waits.
     */
    private void showLoginScreen(final FindUserResponse findUserResponse, final CitrusLoginApi loginApi){
        // Stored before the visibility checks, so onHideLoginScreen later sees the login type even
        // if no dialog was opened.
        this.findUserResponse = findUserResponse;

        if(context instanceof AppCompatActivity){
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            if(!appCompatActivity.getWindow().getDecorView().isShown())
                return;

            FragmentManager fm = appCompatActivity.getSupportFragmentManager();

            // Each call builds a new fragment and replaces the stored reference.
            loginFragment = LoginDialogFragment.newInstance(findUserResponse.getCitrusUser(), findUserResponse.getAvailableLoginType());
            loginFragment.setLoginListener(new LoginDialogFragment.LoginListener() {

                       @Override
                       public void onCancel() {
                           loginApi.cancelLogin();
                       }

                       @Override
                       public void onSendEmailOtp(CitrusUser citrusUser) {
                           loginApi.sendOtpToEmail(citrusUser);
                       }

                       @Override
                       public void onResendOtp(CitrusUser citrusUser, Callback<SendOTPResponse> otpResponseCallback) {
                           loginApi.resendOtp(citrusUser, otpResponseCallback);
                       }

                       @Override
                       public void onVerifyMobile(String otp) {
                           // A successful verification closes the dialog. A failure is shown in
                           // the dialog as an MOTP login error.
                           loginApi.verifyMobile(otp, new Callback<VerifyMobileResponse>() {
                               @Override
                               public void success(VerifyMobileResponse verifyMobileResponse) {
                                   handleVerifyMobileResponse(verifyMobileResponse);
                               }

                               @Override
                               public void error(CitrusError error) {
                                   onLoginError(PasswordType.MOTP, error);
                               }

                               public void handleVerifyMobileResponse(VerifyMobileResponse verifyMobileResponse) {
                                   dismissLoginFragment();
                               }
                           });
                       }

                       @Override
                       public void onUpdateMobile(String newMobile, final Callback<UpdateMobileResponse> updateMobileResponseCallback) {
                           // If a verification code was sent, the success is passed to the
                           // dialog's callback so it can ask for the code. Any other success code
                           // closes the dialog. Errors go straight back to the dialog.
                           loginApi.updateMobile(newMobile, new Callback<UpdateMobileResponse>() {
                               @Override
                               public void success(UpdateMobileResponse updateMobileResponse) {
                                   handleUpdateMobileResponse(updateMobileResponse);
                               }

                               @Override
                               public void error(CitrusError error) {
                                   updateMobileResponseCallback.error(error);
                               }

                               public void handleUpdateMobileResponse(UpdateMobileResponse updateMobileResponse) {
                                   if (updateMobileResponse.getResponseCode() == UpdateMobileResponse.VERIFICATION_CODE_SENT_SUCCESSFULLY) {
                                       updateMobileResponseCallback.success(updateMobileResponse);
                                   } else {
                                       dismissLoginFragment();
                                   }
                               }
                           });
                       }

                       @Override
                       public void onProceed(final String passwordOrOtp, final PasswordType passwordType) {
                           // Both values must be set before proceed runs, because proceed reads
                           // them through getPasswordOrOTP and getPasswordType.
                           DefaultLoginProcessor.this.passwordOrOtp = passwordOrOtp;
                           DefaultLoginProcessor.this.passwordType = passwordType;

                           loginApi.proceed(findUserResponse);
                       }

                       @Override
                       public void onRetryLogin(String email, String mobile) {
                           loginApi.setEmail(email);
                           loginApi.setMobile(mobile);
                           loginApi.doLogin();
                       }
                   }
            );

            loginFragment.show(fm, "login_fragment");
        }
    }
}
