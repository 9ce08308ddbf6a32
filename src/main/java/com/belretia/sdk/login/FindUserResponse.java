/*
 * Turns a find-user JSON reply into a FindUserResponse. A reply with an "error" key becomes an
 * error-only response. Otherwise the limited access token, the profile and the response code are
 * read from it. The response code picks the AvailableLoginType, matched ignoring case, and a login
 * message, matched exactly, in which the #### placeholder is replaced by the user's mobile number.
 * The presenter and processor read the result to choose between limited, magic and full login.
 */
package com.belretia.sdk.login;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class FindUserResponse extends BaseResponse{
    /**
     * Joined into the four templates below when the class is initialized, and searched for again
     * by getLoginMessage. Both uses must see the same text.
     */
    protected static String placeholder = "####";

    protected static final String motpWithPasswordMessage = "Please Sign in with MOTP sent on " + FindUserResponse.placeholder + " or by using your Citrus Password";

    protected static final String codeWithPasswordMessage = "Please Sign in with Verification Code sent on " + FindUserResponse.placeholder + " or by using your Citrus Password";

    protected static final String motpMessage = "Please Sign in with MOTP sent on " + FindUserResponse.placeholder;

    protected static final String codeMessage = "Please Sign in with Verification Code sent on " + FindUserResponse.placeholder;

    /**
     * The error-only constructor leaves this default, as well as a null user, token and message.
     */
    private AvailableLoginType availableLoginType = AvailableLoginType.LOGIN_NONE;

    private String loginMessage = null;
    private CitrusUser citrusUser = null;
    private AccessToken limitedScopeToken = null;
    private String responseCode;
    /**
     * Null unless the reply carried profile data.
     */
    private String requestedMobile = null;

    protected FindUserResponse(AvailableLoginType availableLoginType, String responseCode, String loginMessage, CitrusUser citrusUser, AccessToken limitedScopeToken) {
        this.availableLoginType = availableLoginType;
        this.responseCode = responseCode;
        this.loginMessage = loginMessage;
        this.citrusUser = citrusUser;
        this.limitedScopeToken = limitedScopeToken;
    }

    protected FindUserResponse(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    /**
     * Returns null for null input, or when responseData or its limitedAccessToken object is
     * missing, because getJSONObject throws and the exception is only printed.
     */
    static FindUserResponse fromJSON(JSONObject jsonObject){
        FindUserResponse findUserResponse = null;
        if(jsonObject != null){
            // The "error" key wins even if responseData is also present. optString turns a missing
            // error_description into "".
            if(jsonObject.has("error")){
                String error = jsonObject.optString("error");
                String errorDescription = jsonObject.optString("error_description");

                ErrorResponse errorResponse = new ErrorResponse(error, errorDescription);
                findUserResponse = new FindUserResponse(errorResponse);
            } else{
                try {
                    JSONObject data = jsonObject.getJSONObject("responseData");
                    JSONObject limitedAccessJSON = data.getJSONObject("limitedAccessToken");
                    AccessToken limitedScopeToken = AccessToken.fromJSON(limitedAccessJSON.toString());

                    // profileData is optional. optJSONObject gives null when it is absent, and
                    // that value is passed to CitrusUser.fromJSONObject unchanged.
                    JSONObject profileDetailsJSONObject = data.optJSONObject("profileData");
                    CitrusUser citrusUser = CitrusUser.fromJSONObject(profileDetailsJSONObject);

                    // The response code is read from the top-level object, not from responseData,
                    // and is "" when missing.
                    String responseCode = jsonObject.optString("responseCode");
                    AvailableLoginType availableLoginType = getAvailableLoginType(responseCode);
                    String loginMessage = getLoginMessage(responseCode, citrusUser.getMobileNo());

                    findUserResponse = new FindUserResponse(availableLoginType, responseCode, loginMessage, citrusUser, limitedScopeToken);

                    if(profileDetailsJSONObject != null){
                        findUserResponse.requestedMobile = profileDetailsJSONObject.optString("requestedMobile");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return findUserResponse;
    }

    /**
     * Sorts the codes into four groups and returns LOGIN_NONE for any other code, including "".
     * Matching ignores case, so "r-225-14" gives LOGIN_WITH_EOTP_OR_PASSWORD.
     */
    private static AvailableLoginType getAvailableLoginType(String responseCode){
        AvailableLoginType availableLoginType = AvailableLoginType.LOGIN_NONE;
        if ("R-225-01".equalsIgnoreCase(responseCode) || "R-225-08".equalsIgnoreCase(responseCode) || "R-225-04".equalsIgnoreCase(responseCode) || "R-225-11".equalsIgnoreCase(responseCode)) {
            availableLoginType = AvailableLoginType.LOGIN_WITH_MOTP;
        }else if ("R-225-02".equalsIgnoreCase(responseCode) || "R-225-09".equalsIgnoreCase(responseCode) || "R-225-05".equalsIgnoreCase(responseCode) || "R-225-12".equalsIgnoreCase(responseCode)) {
            availableLoginType = AvailableLoginType.LOGIN_WITH_MOTP_OR_PASSWORD;
        }else if ("R-225-03".equalsIgnoreCase(responseCode) || "R-225-06".equalsIgnoreCase(responseCode) || "R-225-07".equalsIgnoreCase(responseCode) || "R-225-10".equalsIgnoreCase(responseCode) || "R-225-13".equalsIgnoreCase(responseCode) || "R-225-15".equalsIgnoreCase(responseCode)) {
            availableLoginType = AvailableLoginType.LOGIN_WITH_LIMITED_ACCESS;
        } else if ("R-225-14".equalsIgnoreCase(responseCode)) {
            availableLoginType = AvailableLoginType.LOGIN_WITH_EOTP_OR_PASSWORD;
        }

        return availableLoginType;
    }

    /**
     * Matching here is exact and case-sensitive. For example, "R-225-02" with mobile "9999999999"
     * picks motpWithPasswordMessage, and the placeholder becomes "...sent on 9999999999 or by
     * using your Citrus Password".
     */
    private static String getLoginMessage(String responseCode, String mobileNumber){
        String loginMessage = "Some Error Occurred";

        if("R-225-01".equals(responseCode)){
            loginMessage = motpMessage;
        } else if ("R-225-02".equals(responseCode)) {
            loginMessage = motpWithPasswordMessage;
        } else if ("R-225-03".equals(responseCode)) {
            // Limited-scope and eOTP codes return fixed text at once, so they skip the placeholder
            // replacement at the end.
            return "User signed in with limited scope token";
        } else if ("R-225-04".equals(responseCode)) {
            loginMessage = codeMessage;
        } else if ("R-225-05".equals(responseCode)) {
            loginMessage = codeWithPasswordMessage;
        } else if ("R-225-06".equals(responseCode)) {
            return "User signed in with limited scope token";
        } else if ("R-225-07".equals(responseCode)) {
            return "User signed in with limited scope token";
        } else if ("R-225-08".equals(responseCode)) {
            loginMessage = motpMessage;
        } else if ("R-225-09".equals(responseCode)) {
            loginMessage = motpWithPasswordMessage;
        } else if ("R-225-10".equals(responseCode)) {
            return "User signed in with limited scope token";
        } else if ("R-225-11".equals(responseCode)) {
            loginMessage = codeMessage;
        } else if ("R-225-12".equals(responseCode)) {
            loginMessage = codeWithPasswordMessage;
        } else if ("R-225-13".equals(responseCode)) {
            return "User signed in with limited scope token";
        } else if ("R-225-14".equals(responseCode)) {
            return "Please Sign in with eOTP or by using your Citrus Password";
        } else if ("R-225-15".equals(responseCode)) {
            return "User signed in with limited scope token";
        } else {
            // An unknown code returns the fallback text without the placeholder replacement.
            return loginMessage;
        }

        // Only the eight template branches reach this line, and each of them contains the
        // placeholder.
        return loginMessage.replace(placeholder, mobileNumber);
    }

    AccessToken getLimitedScopeToken() {
        return limitedScopeToken;
    }

    public AvailableLoginType getAvailableLoginType() {
        return availableLoginType;
    }

    public CitrusUser getCitrusUser() {
        return citrusUser;
    }

    public String getLoginMessage() {
        return loginMessage;
    }

    public String getRequestedMobile() {
        return requestedMobile;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Error-only responses have no user, so this gives "".
     */
    public String getUUID(){
        return citrusUser != null ? citrusUser.getUuid() : "";
    }
}
