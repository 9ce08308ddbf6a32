/*
 * Runs a login session for a host Activity. A Builder collects email, mobile, access type,
 * environment and a dialog flag. doLogin hands the credentials to a LoginApiPresenter and may show
 * a modal progress dialog. The presenter answers through the LoginCallbacks methods here, which
 * hide the dialog and pass screens and errors to the current LoginProcessor and the final result
 * to the optional listener. The processor then calls the package-private methods to cancel, handle
 * OTPs and mobile numbers, retry, or proceed, and proceed reads the password or OTP the processor
 * stored.
 */
package com.belretia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.Environment;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.logger.CitrusLogger;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.views.CitrusProgressBar;

public class CitrusLoginApi implements LoginCallbacks {
    private final Activity activity;
    private LoginApiPresenter loginApiPresenter = null;
    /**
     * Starts as a DefaultLoginProcessor and can only be replaced by a non-null processor, so it is
     * never null.
     */
    private LoginProcessor loginProcessor;
    private String email;
    private String mobile;
    private final boolean showLoginDialog;
    private final AccessType accessType;
    private CitrusLoginApiListener listener = null;
    private CitrusProgressBar citrusProgressBar;

    /**
     * Reachable only through Builder.build. A null activity fails at once because both the dialog
     * and the default processor need it.
     */
    private CitrusLoginApi(Activity activity, String email, String mobile, AccessType accessType, boolean showLoginDialog, Environment environment) {
        if(activity==null)
            throw new IllegalArgumentException("Activity should not be null.");

        this.email = email;
        this.mobile = mobile;
        this.accessType = accessType;
        this.activity = activity;
        this.showLoginDialog = showLoginDialog;

        // The environment comes straight from the Builder, which leaves it null unless
        // environment() was called.
        LoginService loginService = LoginService.getInstance(activity, environment);
        BaseAccountManager baseAccountManager = BaseAccountManager.getManager(activity);
        this.loginProcessor = new DefaultLoginProcessor(activity);
        // Passing this as the LoginCallbacks means every asynchronous presenter result comes back
        // to onLoginError, onShowLoginScreen, sendError or sendResponse.
        this.loginApiPresenter = new LoginApiPresenter(this, loginService, baseAccountManager);
    }

    /**
     * Setting the reference to null after dismissing makes repeated calls no-ops, because several
     * callbacks may each try to hide the dialog.
     */
    private void hideProgressBar(){
        if(showLoginDialog && citrusProgressBar != null){
            citrusProgressBar.hide();
            citrusProgressBar.dismiss();
            citrusProgressBar = null;
        }
    }

    /**
     * A fresh dialog is built on every call, and it cannot be cancelled by back press or outside
     * touch while a request is running.
     */
    private void showProgressBar(){
        if(showLoginDialog){
            citrusProgressBar = new CitrusProgressBar(activity);
            citrusProgressBar.setCancelable(false);
            citrusProgressBar.setCanceledOnTouchOutside(false);
            citrusProgressBar.setMessage("Logging in...");
            citrusProgressBar.show();
        }
    }

    /**
     * Only tells the listener. It does not hide the progress dialog or stop the presenter.
     */
    void cancelLogin(){
        if(listener != null)
            listener.onLoginCancelled();
    }

    void sendOtpToEmail(CitrusUser citrusUser){
        if(citrusUser != null)
            loginApiPresenter.sendOtp(citrusUser.getEmailId());
    }

    /**
     * citrusUser must be non-null. A verified user gets the OTP resent to the mobile number, and
     * any other user gets it resent by uuid.
     */
    void resendOtp(CitrusUser citrusUser, Callback<SendOTPResponse> otpResponseCallback){
        if(citrusUser.isMobileVerified()){
            loginApiPresenter.resendOtp(citrusUser.getMobileNo(), otpResponseCallback);
        } else {
            loginApiPresenter.resendOtpByUuid(citrusUser.getUuid(), otpResponseCallback);
        }
    }

    /**
     * Used together with setMobile by the retry path so that the next doLogin runs with the edited
     * credentials.
     */
    void setEmail(String email) {
        this.email = email;
    }

    void updateMobile(String mobile, Callback<UpdateMobileResponse> updateMobileResponseCallback){
        loginApiPresenter.updateMobile(mobile, updateMobileResponseCallback);
    }

    void setMobile(String mobile){
        this.mobile = mobile;
    }

    void verifyMobile(String otp, Callback<VerifyMobileResponse> verifyMobileResponseCallback){
        loginApiPresenter.verifyMobile(otp, verifyMobileResponseCallback);
    }

    public void doLogin(){
        if(accessType == AccessType.FULL && TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(email)){
            String error = "Mobile number is required for full access type.";
            CitrusLogger.e(error);
            sendError(new CitrusError(error));
            return;
        }

        loginApiPresenter.loginWithCredentials(mobile, email, accessType);
        // The dialog is shown after the lookup has been started, and any later callback hides it.
        showProgressBar();
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * The dialog is hidden first so it does not sit over the error or the login screen the
     * processor shows.
     */
    @Override
    public void onLoginError(PasswordType passwordType, CitrusError error){
        hideProgressBar();
        loginProcessor.onLoginError(passwordType, error);
    }

    @Override
    public void onShowLoginScreen(FindUserResponse findUserResponse){
        hideProgressBar();
        loginProcessor.onShowLoginScreen(findUserResponse, this);
    }

    /**
     * The processor must have stored the user's input before this call. The default processor sets
     * both values in onProceed just before calling here.
     */
    public void proceed(FindUserResponse findUserResponse){
        String passwordOrOtp = loginProcessor.getPasswordOrOTP();
        PasswordType passwordType = loginProcessor.getPasswordType();

        loginApiPresenter.login(findUserResponse, passwordOrOtp, passwordType);
    }

    @Override
    public void sendError(CitrusError error){
        if(listener != null)
            listener.onError(error);
        hideProgressBar();
    }

    /**
     * Only FULL access closes the login screen. The LIMITED path never opens it, because the
     * presenter reports success straight after the lookup.
     */
    @Override
    public void sendResponse() {
        hideProgressBar();

        if(accessType == AccessType.FULL){
            loginProcessor.onHideLoginScreen();
        }

        if(listener != null)
            listener.onLoginSuccess();
    }

    public void setListener(CitrusLoginApiListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument is ignored, so the current processor stays in place.
     */
    public void setLoginProcessor(LoginProcessor loginProcessor){
        if(loginProcessor!=null)
            this.loginProcessor = loginProcessor;
    }

    @Keep
    public interface CitrusLoginApiListener{
        void onLoginSuccess();
        void onError(CitrusError error);
        void onLoginCancelled();
    }

    /**
     * Abstracts the login UI. Subclasses must show the screen and return the entered secret and
     * its type. Hiding and error display do nothing unless overridden.
     */
    @Keep
    public static abstract class LoginProcessor{
        protected Context context;

        protected LoginProcessor(Context context) {
            this.context = context;
        }

        public abstract void onShowLoginScreen(FindUserResponse findUserResponse, CitrusLoginApi loginApi);

        public void onHideLoginScreen(){

        }

        public void onLoginError(PasswordType passwordType, CitrusError citrusError){

        }

        public abstract String getPasswordOrOTP();

        public abstract PasswordType getPasswordType();
    }

    /**
     * Defaults are empty email and mobile, FULL access, a visible dialog and a null environment.
     */
    @Keep
    public static class Builder{
        private String email = "" ;
        private String mobile = "";
        private Environment environment;
        private AccessType accessType = AccessType.FULL;
        private Activity activity;
        private boolean showLoginDialog = true;

        public Builder(Activity activity){
            this.activity = activity;
        }

        public Builder email(String email){
            this.email = email;
            return this;
        }

        public Builder mobile(String mobile){
            this.mobile = mobile;
            return this;
        }

        public Builder environment(Environment environment) {
            this.environment = environment;
            return this;
        }

        /**
         * A null argument keeps the current value, which starts as FULL.
         */
        public Builder accessType(AccessType accessType) {
            if(accessType != null)
                this.accessType = accessType;
            return this;
        }

        public Builder showLoginDialog(boolean showLoginDialog){
            this.showLoginDialog = showLoginDialog;
            return this;
        }

        /**
         * Throws IllegalArgumentException through the constructor if the activity passed to the
         * Builder was null.
         */
        public CitrusLoginApi build(){
            return new CitrusLoginApi(activity, email, mobile, accessType, showLoginDialog, environment);
        }
    }
}
