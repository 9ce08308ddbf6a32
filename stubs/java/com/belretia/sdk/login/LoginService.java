// Stands in for the payment SDK's LoginService type (written from its callers).
package com.belretia.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.belretia.sdk.Callback;
import com.belretia.sdk.Environment;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.login.magiclogin.DeviceToken;
import com.belretia.sdk.login.magiclogin.MagicLoginResponse;
import com.belretia.sdk.network.Api;
import com.belretia.sdk.network.BaseClient;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.response.CitrusError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the gateway's sign-in service. Every request carries the merchant's sign-in id and
 * secret as client_id and client_secret; a reply with an "error" key is reported as an error with
 * its error_description.
 */
public class LoginService extends BaseClient {

    private static LoginService instance;
    private final ApiExecutor apiExecutor;

    private LoginService(Context context, Environment environment) {
        super(context, environment);
        apiExecutor = ApiExecutor.getInstance(context);
    }

    /**
     * Returns the service; the arguments count only on the first call.
     *
     * @param environment the gateway, or null for the one in the merchant settings
     */
    public static synchronized LoginService getInstance(Activity activity, Environment environment) {
        if (instance == null) {
            instance = new LoginService(activity, environment);
        }
        return instance;
    }

    /** Looks up a user by mobile and/or e-mail. */
    public void findUser(String mobile, String email, AccessType accessType, String deviceId, Callback<FindUserResponse> callback) {
        call(Api.LOGIN_FIND_USER, null, params("mobile", mobile, "email", email, "accessType", accessType.name(), "deviceId", deviceId),
                callback, new Reply<FindUserResponse>() {
                    @Override
                    public FindUserResponse read(JSONObject json) throws CitrusException {
                        FindUserResponse response = FindUserResponse.fromJSON(json);
                        if (response == null) throw new CitrusException("Unable to find the user");
                        return response;
                    }
                });
    }

    /**
     * Signs a found user in with a password or OTP; with a device id the account also gets the
     * device token that magic login uses later.
     */
    public void signIn(final FindUserResponse findUserResponse, String passwordOrOtp, PasswordType passwordType, final String deviceId,
                       Callback<MagicLoginResponse> callback) {
        call(Api.LOGIN_SIGN_IN, findUserResponse.getLimitedScopeToken(), params("uuid", findUserResponse.getUUID(),
                "password", passwordOrOtp, "passwordType", passwordType == null ? null : passwordType.name(), "deviceId", deviceId),
                callback, new Reply<MagicLoginResponse>() {
                    @Override
                    public MagicLoginResponse read(JSONObject json) throws JSONException {
                        return new MagicLoginResponse(new CitrusAccount(findUserResponse.getCitrusUser(), findUserResponse.getLimitedScopeToken(),
                                fullToken(json), json.has("deviceToken") ? new DeviceToken(deviceId, json.getString("deviceToken")) : null));
                    }
                });
    }

    /** Signs a stored account in with its device token. */
    public void magicLogin(final CitrusAccount account, Callback<MagicLoginResponse> callback) {
        call(Api.LOGIN_MAGIC, null, params("uuid", account.getUuid(), "deviceId", account.getDeviceId(),
                "deviceToken", account.getDeviceToken() == null ? null : account.getDeviceToken().getAccessToken()),
                callback, new Reply<MagicLoginResponse>() {
                    @Override
                    public MagicLoginResponse read(JSONObject json) throws JSONException {
                        return new MagicLoginResponse(new CitrusAccount(account.getCitrusUser(),
                                account.getLimitedScopeToken(), fullToken(json), account.getDeviceToken()));
                    }
                });
    }

    /** Sends an OTP to a mobile number (byMobile) or an e-mail address. */
    public void sendOtp(String emailOrMobile, boolean byMobile, Callback<CitrusUMResponse> callback) {
        call(Api.LOGIN_SEND_OTP, null, params(byMobile ? "mobile" : "email", emailOrMobile), callback, new Reply<CitrusUMResponse>() {
            @Override
            public CitrusUMResponse read(JSONObject json) {
                return new CitrusUMResponse(json.optString("statusCode"), json.optString("message"));
            }
        });
    }

    /** Sends an OTP to the user with this UUID. */
    public void sendOtpForUuid(String uuid, Callback<SendOTPResponse> callback) {
        call(Api.LOGIN_SEND_OTP, null, params("uuid", uuid), callback, new Reply<SendOTPResponse>() {
            @Override
            public SendOTPResponse read(JSONObject json) {
                return new SendOTPResponse(json.optString("statusCode"), json.optString("message"), null);
            }
        });
    }

    /** Verifies the signed-in user's mobile with the OTP sent to it. */
    public void verifyMobile(AccessToken accessToken, String otp, Callback<VerifyMobileResponse> callback) {
        call(Api.LOGIN_VERIFY_MOBILE, accessToken, params("otp", otp), callback, new Reply<VerifyMobileResponse>() {
            @Override
            public VerifyMobileResponse read(JSONObject json) {
                return new VerifyMobileResponse(json.optString("statusCode"), json.optString("message"));
            }
        });
    }

    /** Gives the signed-in user a new mobile number. */
    public void updateMobile(AccessToken accessToken, String mobile, Callback<UpdateMobileResponse> callback) {
        call(Api.LOGIN_UPDATE_MOBILE, accessToken, params("mobile", mobile), callback, new Reply<UpdateMobileResponse>() {
            @Override
            public UpdateMobileResponse read(JSONObject json) {
                return new UpdateMobileResponse(json.optString("statusCode"), json.optString("message"));
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        instance = null;
    }

    @Override
    public String getBaseUrl() {
        return environment.getBaseUrl();
    }

    /** Reads the reply of a successful call. */
    private interface Reply<T> {
        T read(JSONObject json) throws CitrusException, JSONException;
    }

    private static AccessToken fullToken(JSONObject json) throws JSONException {
        return AccessToken.fromJSON(json.getJSONObject("fullAccessToken").toString());
    }

    /** The client credentials plus the given key/value pairs. */
    private Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", config.getSignInId());
        params.put("client_secret", config.getSignInSecret());
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private <T> void call(Api api, AccessToken token, Map<String, String> params, final Callback<T> callback, final Reply<T> reply) {
        ApiRequest request = new ApiRequest.Builder(api).params(params)
                .authorizationToken(token == null ? null : token.getHeaderAccessToken()).build();
        apiExecutor.executeCustomJsonApi(this, request, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject json) {
                try {
                    if (json == null) throw new CitrusException("The sign-in service sent no reply");
                    if (json.has("error")) throw new CitrusException(json.optString("error_description", json.optString("error")));
                    sendResponse(callback, reply.read(json));
                } catch (CitrusException | JSONException e) {
                    sendError(callback, new CitrusError(e.getMessage()));
                }
            }

            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }
}
