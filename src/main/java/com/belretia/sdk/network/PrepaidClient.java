package com.belretia.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belretia.sdk.Callback;
import com.belretia.sdk.Environment;
import com.belretia.sdk.SubscriptionRequest;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.classes.UpdateSubscriptionRequest;
import com.belretia.sdk.classes.Utils;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.response.SubscriptionResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton client for the prepaid wallet APIs: balance, load money, send money, cashout, cashout
 * info and auto-load subscriptions. It holds no cached data of its own.
 */
public class PrepaidClient extends BaseClient {

    /**
     * Set once by getInstance and reset to null by destroy().
     */
    private static PrepaidClient instance;
    private ApiExecutor apiExecutor;

    private PrepaidClient(Context context, Environment environment) {
        super(context, environment);
        apiExecutor = ApiExecutor.getInstance(context);
    }

    /**
     * Returns an instance of {@link PrepaidClient}
     *
     * @param context     Application context
     * @param environment Environment
     * @return Singleton instance of {@link PrepaidClient}
     */
    public static PrepaidClient getInstance(Context context, Environment environment) {
        // The context and environment are used only when the instance is first created. Later
        // calls ignore them until destroy() runs.
        if (instance == null) {
            synchronized (PrepaidClient.class) {
                if (instance == null) {
                    instance = new PrepaidClient(context, environment);
                }
            }
        }
        return instance;
    }

    /**
     * Builds request to retrieve citrus cash balance
     *
     * @param token access token
     * @return {@link ApiRequest}
     */
    private ApiRequest buildBalanceRequest(String token) {
        return new ApiRequest.Builder(Api.PREPAID_GET_BALANCE).authorizationToken(token).build();
    }

    /**
     * Builds request to save cash out information
     *
     * @param token             access token
     * @param jsonCashoutObject json string representation of {@link CashoutInfo} object
     * @return {@link ApiRequest}
     */
    private ApiRequest buildSaveCashoutInfoRequest(String token, String jsonCashoutObject) {
        RequestBody requestBodyJSON = new RequestBody(RequestBodyType.JSON, jsonCashoutObject);

        // The cashout info is sent as a JSON body, while most other prepaid calls send their
        // values as params.
        return new ApiRequest.Builder(Api.PREPAID_SAVE_CASHOUT_INFO).authorizationToken(token).requestBody(requestBodyJSON).build();
    }

    /**
     * Builds request for deactivate subscription
     *
     * @param token          access token
     * @param subscriptionId id of subscription
     * @param status         status of subscription
     * @return {@link ApiRequest}
     */
    private ApiRequest buildDeactivateSubscriptionRequest(String token, String subscriptionId, String status) {
        Map<String, String> params = new HashMap<>();
        // The status comes from the caller. deactivateSubscription always passes "Inactive".
        params.put("subscriptionId", subscriptionId);
        params.put("status", status);

        return new ApiRequest.Builder(Api.PREPAID_DEACTIVATE_SUBSCRIPTION).authorizationToken(token).params(params).build();
    }

    /**
     * Builds request for generating load money payment request
     *
     * @param accessToken        access token
     * @param amount             amount to be loaded
     * @param redirectionUrlBase redirection url base
     * @param currency           currency unit for the amount
     * @return {@link ApiRequest}
     */
    private ApiRequest buildPrepaidBillRequest(String accessToken, String amount, String currency, String redirectionUrlBase) {
        // Holds amount, currency and redirect. Note that the argument order is accessToken,
        // amount, currency, redirectionUrlBase, which differs from the order in the doc above.
        Map<String, String> params = new HashMap<>(3);
        params.put("amount", amount);
        params.put("currency", currency);
        // The redirection URL base is sent under the key "redirect".
        params.put("redirect", redirectionUrlBase);

        return new ApiRequest.Builder(Api.PREPAID_GET_PREPAID_BILL).authorizationToken(accessToken).params(params).build();
    }

    /**
     * Builds request for sending money
     *
     * @param accessToken signin token
     * @param amount      amount to be sent
     * @param currency    currency unit
     * @param message     message for receiver
     * @param mobile      receiver mobile number
     * @return {@link ApiRequest}
     */
    private ApiRequest buildSendMoneyRequest(String accessToken, String amount, String currency, String message, String mobile) {
        Map<String, String> params = new HashMap<>(4);
        params.put("amount", amount);
        params.put("currency", currency);
        params.put("message", message);
        // The receiver's mobile number is sent under the key "to".
        params.put("to", mobile);

        return new ApiRequest.Builder(Api.PREPAID_SEND_MONEY_BY_MOBILE).authorizationToken(accessToken).params(params).build();
    }

    /**
     * Builds request for cashout
     *
     * @param token  signin token
     * @param amount amount to be cashout.
     * @param owner  name of owner
     * @param ifsc   IFSC code of bank
     * @return {@link ApiRequest}
     */
    private ApiRequest buildCashoutRequest(String token, String amount, String currency, String owner, String accountNumber, String ifsc) {
        Map<String, String> params = new HashMap<>(5);
        params.put("amount", amount);
        params.put("currency", currency);
        params.put("owner", owner);
        // The account number is sent under the key "account".
        params.put("account", accountNumber);
        params.put("ifsc", ifsc);

        return new ApiRequest.Builder(Api.PREPAID_CASHOUT).authorizationToken(token).params(params).build();
    }

    /**
     * Builds request for create subscription
     *
     * @param token           signin token
     * @param pan             card number
     * @param expiry          card expiry date
     * @param cardHolder      card holder name
     * @param authRefId       Citrus's id
     * @param thresholdAmount threshold amount
     * @param loadAmount      amount for auto load
     * @param type            subscription type
     * @return {@link ApiRequest}
     */
    private ApiRequest buildCreateSubscriptionRequest(String token, String pan, String expiry, String cardHolder,
                                                      String authRefId, String thresholdAmount,
                                                      String loadAmount, String type) {
        // Card-based subscription: the raw card fields pan, expiry and holder are sent. The
        // saved-card variant sends a "token" instead of these.
        Map<String, String> params = new HashMap<>();
        params.put("pan", pan);
        params.put("expiry", expiry);
        params.put("holder", cardHolder);
        params.put("authRefId", authRefId);
        params.put("thresholdAmount", thresholdAmount);
        params.put("loadAmount", loadAmount);
        params.put("type", type);

        return new ApiRequest.Builder(Api.PREPAID_CREATE_SUBSCRIPTION).authorizationToken(token).params(params).build();
    }

    /**
     * Builds request for get cashout info
     *
     * @param token access token
     * @return {@link ApiRequest}
     */
    private ApiRequest buildGetCashoutInfoRequest(String token) {
        return new ApiRequest.Builder(Api.PREPAID_GET_CASHOUT_INFO).authorizationToken(token).build();
    }

    /**
     * Builds request for update subscription
     *
     * @param token           signin token
     * @param subscriptionId  subscription id
     * @param thresholdAmount threshold amount
     * @param loadAmount      amount to be auto loaded
     * @return {@link ApiRequest}
     */
    private ApiRequest buildUpdateSubscriptionRequest(String token, String subscriptionId, String thresholdAmount, String loadAmount) {
        // Same endpoint as the auth-ref variant below, minus the authRefId param.
        Map<String, String> params = new HashMap<>();
        params.put("subscriptionId", subscriptionId);
        params.put("thresholdAmount", thresholdAmount);
        params.put("loadAmount", loadAmount);

        return new ApiRequest.Builder(Api.PREPAID_UPDATE_SUBSCRIPTION).authorizationToken(token).params(params).build();
    }

    /**
     * Builds request for update subscription using citrus auth id
     *
     * @param token           signin token
     * @param subscriptionId  subscription id
     * @param thresholdAmount threshold amount
     * @param loadAmount      amount to be auto loaded
     * @param authRefId       citrus's reference id
     * @return {@link ApiRequest}
     */
    private ApiRequest buildUpdateSubscriptionWithAuthRefRequest(String token, String subscriptionId, String thresholdAmount, String loadAmount, String authRefId) {
        // Same endpoint and fields as buildUpdateSubscriptionRequest, plus authRefId.
        Map<String, String> params = new HashMap<>();
        params.put("subscriptionId", subscriptionId);
        params.put("thresholdAmount", thresholdAmount);
        params.put("loadAmount", loadAmount);
        params.put("authRefId", authRefId);

        return new ApiRequest.Builder(Api.PREPAID_UPDATE_SUBSCRIPTION).authorizationToken(token).params(params).build();
    }

    /**
     * Builds request for subscription for saved card
     *
     * @param token            signin token
     * @param authRefId      citrus's authRef id
     * @param thresholdAmount threshold amount
     * @param loadAmount      amount to be auto loaded
     * @param type            subscription type
     * @param userToken      user token of the saved card
     * @return {@link ApiRequest}
     */
    private ApiRequest buildSavedCardSubscriptionRequest(String token, String authRefId, String
            thresholdAmount, String loadAmount, String type, String userToken) {
        // Uses the same create endpoint as a card subscription. The saved card is named by "token"
        // in place of pan, expiry and holder.
        Map<String, String> params = new HashMap<>();
        params.put("authRefId", authRefId);
        params.put("thresholdAmount", thresholdAmount);
        params.put("loadAmount", loadAmount);
        params.put("type", type);
        params.put("token", userToken);

        return new ApiRequest.Builder(Api.PREPAID_CREATE_SUBSCRIPTION).authorizationToken(token).params(params).build();
    }

    /**
     * Builds request for retrieving active subscription
     *
     * @param token signin token
     * @return {@link ApiRequest}
     */
    private ApiRequest buildGetActiveSubscriptionRequest(String token) {
        return new ApiRequest.Builder(Api.PREPAID_GET_ACTIVE_SUBSCRIPTION).authorizationToken(token).build();
    }

    /**
     * Gets balance of citrus cash
     *
     * @param accessToken access token
     * @param callback    callback to listen response or errors
     */
    public synchronized void getBalance(AccessToken accessToken, final Callback<Amount> callback) {
        // The request is sent only when validate() passes, and this branch has no else.
        if (validate()) {
            ApiRequest apiRequest = buildBalanceRequest(accessToken.getHeaderAccessToken());
            apiExecutor.executeCustomObjectApi(this, apiRequest, callback);
        }
    }

    /**
     * Create a subscription for auto load money
     *
     * @param accessToken         signin token
     * @param subscriptionRequest {@link SubscriptionRequest} with details to create subscription
     * @param callback            callback to listen response or errors
     */
    public void createSubscription(AccessToken accessToken, SubscriptionRequest subscriptionRequest, Callback<SubscriptionResponse> callback) {
        ApiRequest apiRequest;
        // subscriptionRequest and accessToken must not be null, since both are read before any
        // request is built. The flag picks between the saved-card form and the full card form.
        if (subscriptionRequest.isSavedCardSubscription()) {
            apiRequest = buildSavedCardSubscriptionRequest(accessToken.getHeaderAccessToken(), subscriptionRequest.getAuthRefId(),
                    subscriptionRequest.getThresholdAmount(), subscriptionRequest.getLoadAmount(), subscriptionRequest.getType(),
                    subscriptionRequest.getToken());
        } else {
            apiRequest = buildCreateSubscriptionRequest(accessToken.getHeaderAccessToken(), subscriptionRequest.getPan(), subscriptionRequest.getExpiry(),
                    subscriptionRequest.getHolder(), subscriptionRequest.getAuthRefId(), subscriptionRequest.getThresholdAmount(),
                    subscriptionRequest.getLoadAmount(), subscriptionRequest.getType());
        }
        // Unlike getBalance, there is no validate() check before the request is sent.
        apiExecutor.executeCustomObjectApi(this, apiRequest, callback);
    }

    /**
     * loads money in citrus wallet
     *
     * @param accessToken        signin token
     * @param amount             amount to be loaded
     * @param redirectionUrlBase redirection url base
     * @param callback           callback for listening response or errors
     */
    public void loadMoney(AccessToken accessToken, Amount amount, String redirectionUrlBase, Callback<CitrusPrepaidBill> callback) {
        // amount must not be null, because its value and currency are read directly.
        ApiRequest apiRequest = buildPrepaidBillRequest(accessToken.getHeaderAccessToken(), amount.getValue(), amount.getCurrency(), redirectionUrlBase);
        // Sent to the environment's load-money URL instead of getBaseUrl(), unlike every other
        // call in this class.
        apiExecutor.executeCustomObjectApi(environment.getLoadMoneyUrl(), this, apiRequest, callback);
    }

    /**
     * sends money to another user
     *
     * @param accessToken signin token
     * @param amount      amount to be sent
     * @param mobile      mobile of receiver
     * @param message     message to be sent
     * @param callback    callback for listening response or errors
     */
    public synchronized void sendMoneyByMobile(AccessToken accessToken, Amount amount, final String mobile, String message, final Callback<PaymentResponse> callback) {
        if (validate()) {
            // Checks run in order: amount, then an empty mobile, then the mobile format. The first
            // failure is reported and stops the call.
            if (amount == null || TextUtils.isEmpty(amount.getValue())) {
                sendError(callback, new CitrusError("Please enter the amount to be sent.", CitrusResponse.Status.FAILED));
                return;
            }
            if (TextUtils.isEmpty(mobile)) {
                sendError(callback, new CitrusError("Please enter the mobile number of your friend to send the money", CitrusResponse.Status.FAILED));
                return;
            }
            // Any result other than -1 from isValidMobileNumber counts as a valid number.
            if (Utils.isValidMobileNumber(mobile) != -1) {
                ApiRequest apiRequest = buildSendMoneyRequest(accessToken.getHeaderAccessToken(), amount.getValue(),
                        amount.getCurrency(), message, mobile);
                apiExecutor.executeCustomObjectApi(this, apiRequest, callback);
            } else {
                sendError(callback, new CitrusError("Invalid Mobile Number", CitrusResponse.Status.FAILED));
            }
        }

    }

    /**
     * Cashouts money from citrus wallet to your bank account
     *
     * @param accessToken signin token
     * @param cashoutInfo {@link CashoutInfo} object with user bank details and amount to be cashout
     * @param callback    callback for listening response or errors
     */
    public synchronized void cashout(final AccessToken accessToken, @NonNull final CashoutInfo cashoutInfo, final Callback<PaymentResponse> callback) {
        // The balance is fetched first, and the cashout request is sent only from inside its
        // success callback. cashoutInfo and its amount must not be null. getBalance is
        // synchronized on this same instance, and that is allowed because the lock is re-entrant.
        getBalance(accessToken, new Callback<Amount>() {
            @Override
            public void success(Amount balance) {
                // Cashout only when the balance covers the requested amount
                if (balance.getValueAsDouble() >= cashoutInfo.getAmount().getValueAsDouble()) {
                    // The check uses >=, so an amount equal to the balance is allowed. For
                    // example, a balance of 500.00 allows a cashout of 500.00 but not 500.01.
                    ApiRequest apiRequest = buildCashoutRequest(accessToken.getHeaderAccessToken(), cashoutInfo.getAmount().getValue(),
                            cashoutInfo.getAmount().getCurrency(), cashoutInfo.getAccountHolderName(), cashoutInfo.getAccountNo(),
                            cashoutInfo.getIfscCode());
                    // PrepaidClient.this is needed here because inside the anonymous callback,
                    // this refers to the callback itself.
                    apiExecutor.executeCustomObjectApi(PrepaidClient.this, apiRequest, callback);
                } else {
                    sendError(callback, new CitrusError("The balance in your Citrus Cash account is insufficient. Please load money.", CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                // A failed balance lookup is passed on to the caller as it is, and no cashout
                // request is sent.
                sendError(callback, error);
            }
        });
    }

    /**
     * Updates subscription
     *
     * @param accessToken        signin token
     * @param subscriptionRequest {@link UpdateSubscriptionRequest} object with subscription details
     * @param callback           callback for listening response or errors
     */
    public void updateSubscription(AccessToken accessToken, UpdateSubscriptionRequest subscriptionRequest, Callback<SubscriptionResponse> callback) {
        ApiRequest apiRequest = buildUpdateSubscriptionRequest(accessToken.getHeaderAccessToken(), subscriptionRequest.getSubscriptionId(),
                subscriptionRequest.getThresholdAmount(), subscriptionRequest.getLoadAmount());
        apiExecutor.executeCustomObjectApi(this, apiRequest, callback);
    }

    /**
     * Deactivates subscription
     *
     * @param accessToken    signin token
     * @param subscriptionId id of subscription to be deactivated
     * @param callback       callback for listening response or errors
     */
    public void deactivateSubscription(AccessToken accessToken, String subscriptionId, Callback<SubscriptionResponse> callback) {
        // Deactivation always sends the status "Inactive".
        ApiRequest apiRequest = buildDeactivateSubscriptionRequest(accessToken.getHeaderAccessToken(), subscriptionId, "Inactive");
        apiExecutor.executeCustomObjectApi(this, apiRequest, callback);
    }

    /**
     * Retrieve cashout info
     *
     * @param accessToken signin token
     * @param callback    callback for listening response or errors
     */
    public synchronized void getCashoutInfo(AccessToken accessToken, final Callback<CashoutInfo> callback) {
        ApiRequest apiRequest = buildGetCashoutInfoRequest(accessToken.getHeaderAccessToken());
        apiExecutor.executeCustomJsonApi(this, apiRequest, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // fromJSON can return null. Both null cases and any network error end in the
                    // same message.
                    CashoutInfo cashoutInfo = CashoutInfo.fromJSON(jsonObject.toString());
                    if (cashoutInfo != null) {
                        sendResponse(callback, cashoutInfo);
                    } else {
                        sendError(callback, new CitrusError("Cashout info could not be received", CitrusResponse.Status.FAILED));
                    }
                } else {
                    sendError(callback, new CitrusError("Cashout info could not be received", CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                // The server's error is not passed on. The caller always gets this same generic
                // message.
                sendError(callback, new CitrusError("Cashout info could not be received", CitrusResponse.Status.FAILED));
            }
        });
    }

    /**
     * Saves latest cashout info
     *
     * @param accessToken signin token
     * @param cashoutInfo {@link CashoutInfo} to be saved
     * @param callback    callback for listening response or errors
     */
    public void saveCashoutInfo(AccessToken accessToken, CashoutInfo cashoutInfo, final Callback<CitrusResponse> callback) {
        // Only a null cashoutInfo is rejected here. Its individual fields are sent without any
        // checks.
        if (cashoutInfo != null) {
            ApiRequest apiRequest = buildSaveCashoutInfoRequest(accessToken.getHeaderAccessToken(), CashoutInfo.toJSON(cashoutInfo));
            apiExecutor.executeCustomJsonApi(this, apiRequest, new Callback<JSONObject>() {
                @Override
                public void success(JSONObject jsonObject) {
                    // The response body is ignored. Any success is reported with a fixed message.
                    sendResponse(callback, new CitrusResponse("Cashout Information Saved Successfully.", CitrusResponse.Status.SUCCESSFUL));
                }

                @Override
                public void error(CitrusError error) {
                    sendError(callback, error);
                }
            });
        } else {
            sendError(callback, new CitrusError("Please make sure amount, accountNo, accountHolderName and ifscCode are not null or empty.", CitrusResponse.Status.FAILED));
        }

    }

    /**
     * Updates subscription with citrus auth ref
     *
     * @param accessToken           signin token
     * @param subscriptionRequest {@link UpdateSubscriptionRequest} object with subscription details
     * @param callback              callback for listening response or errors
     */
    public void updateSubscriptionWithAuthRef(AccessToken accessToken, UpdateSubscriptionRequest subscriptionRequest, Callback<SubscriptionResponse> callback) {
        ApiRequest apiRequest = buildUpdateSubscriptionWithAuthRefRequest(accessToken.getHeaderAccessToken(), subscriptionRequest.getSubscriptionId(),
                subscriptionRequest.getThresholdAmount(), subscriptionRequest.getLoadAmount(), subscriptionRequest.getAuthRefId());
        apiExecutor.executeCustomObjectApi(this, apiRequest, callback);
    }

    /**
     * Retrieves active subscription
     *
     * @param accessToken signin token
     * @param callback    callback for listening response or errors
     */
    public void getActiveSubscription(AccessToken accessToken, Callback<SubscriptionResponse> callback) {
        ApiRequest apiRequest = buildGetActiveSubscriptionRequest(accessToken.getHeaderAccessToken());
        // The anonymous TypeToken subclass keeps the generic type ArrayList<SubscriptionResponse>
        // at run time, so the response can be read as a list.
        Type subscriptionListType = new TypeToken<ArrayList<SubscriptionResponse>>() {
        }.getType();
        apiExecutor.executeCustomObjectApi(this, apiRequest, subscriptionListType, new Callback<List<SubscriptionResponse>>() {
            @Override
            public void success(List<SubscriptionResponse> subscriptionList) {
                // Only the first subscription in the list is returned. An empty or null list still
                // counts as success but delivers null, so callers must handle a null response.
                if (subscriptionList != null && !subscriptionList.isEmpty()) {
                    SubscriptionResponse subscriptionResponse = subscriptionList.get(0);
                    sendResponse(callback, subscriptionResponse);
                } else {
                    sendResponse(callback, null);
                }
            }

            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // After this, the next getInstance call builds a new client and can take a different
        // environment.
        instance = null;
    }

    @Override
    public String getBaseUrl() {
        // All requests except loadMoney resolve against this base URL.
        return environment.getBaseUrl();
    }

    @Override
    public String toString() {
        return PrepaidClient.class.getSimpleName();
    }
}
