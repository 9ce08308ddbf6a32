package com.belretia.sdk.network;

import android.content.Context;

import com.belretia.sdk.Callback;
import com.belretia.sdk.Environment;
import com.belretia.sdk.SaveCardResponse;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.logger.CitrusLogger;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton client for the payment-gateway APIs. It keeps two in-memory caches of payment options,
 * one for the merchant vanity and one for the "prepaid" vanity.
 */
public class PgClient extends BaseClient {

    /**
     * Set once by getInstance and reset to null by destroy().
     */
    private static PgClient instance;
    /**
     * These stay null until a fetch succeeds. Failed fetches are never stored, so the next call
     * tries again.
     */
    private MerchantPaymentOption merchantPaymentOption, loadMoneyPaymentOption;
    private ApiExecutor apiExecutor;

    private PgClient(Context context, Environment environment) {
        super(context, environment);
        apiExecutor = ApiExecutor.getInstance(context);
    }

    /**
     * Returns an instance of {@link PgClient}
     *
     * @param context     Application context
     * @param environment Environment
     * @return Singleton instance of {@link PgClient}
     */
    public static PgClient getInstance(Context context, Environment environment) {
        // The context and environment are used only by the call that creates the instance. Later
        // calls get the existing client and ignore both arguments until destroy() resets it.
        if (instance == null) {
            synchronized (PgClient.class) {
                if (instance == null) {
                    instance = new PgClient(context, environment);
                }
            }
        }
        return instance;
    }

    /**
     * Builds request to fetch merchant payment options
     *
     * @param vanity Merchant vanity unique identifier
     * @return {@link ApiRequest}
     */
    private ApiRequest buildMerchantPaymentRequest(String vanity) {
        Map<String, String> params = new HashMap<>(1);
        params.put("vanity", vanity);

        // The vanity is the only param sent, which is why the map is sized for one entry.
        return new ApiRequest.Builder(Api.PG_MERCHANT_PAYMENT).params(params).build();
    }

    private ApiRequest buildSetDefaultPaymentOptionRequest(String token, String content) {
        // The content string is sent as the JSON body as it is, with no parsing or checking here.
        RequestBody requestBody = new RequestBody(RequestBodyType.JSON, content);

        return new ApiRequest.Builder(Api.PG_SET_DEFAULT_PAYMENT_OPTION).authorizationToken(token).requestBody(requestBody).build();
    }

    private void requestMerchantPaymentOptions(String vanity, final Callback<MerchantPaymentOption> callback) {
        // When validate() fails, the callback gets the blank-credentials error and no request is
        // made.
        if (validate()) {
            ApiRequest apiRequest = buildMerchantPaymentRequest(vanity);
            apiExecutor.executeCustomJsonApi(this, apiRequest, new Callback<JSONObject>() {
                @Override
                public void success(JSONObject jsonObject) {
                    // A successful call with no JSON body is still reported to the caller as a
                    // failure.
                    if (jsonObject != null) {
                        MerchantPaymentOption merchantPaymentOption = MerchantPaymentOption.getMerchantPaymentOptions(jsonObject);
                        sendResponse(callback, merchantPaymentOption);
                    } else {
                        sendError(callback, new CitrusError("ERROR: Unable to fetch merchant payment options", CitrusResponse.Status.FAILED));
                    }
                }

                @Override
                public void error(CitrusError error) {
                    sendError(callback, error);
                }
            });
        } else {
            sendError(callback, new CitrusError("Please make sure SignIn Id, SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank", CitrusResponse.Status.FAILED));
        }
    }

    /**
     * Builds request to retrieve bin details using token
     *
     * @param token token
     * @return {@link ApiRequest}
     */
    private ApiRequest buildBinInfoRequest(String token) {
        // The token goes into the URL path, not the authorization header.
        return new ApiRequest.Builder(Api.PG_GET_BIN_INFO_USING_TOKEN).pathParams(token).build();
    }

    /**
     * Builds request for saving payment option
     *
     * @param token             signin token
     * @param savePaymentObject payment object or JSON string
     * @return {@link ApiRequest}
     */
    private ApiRequest buildSavePaymentOptionRequest(String token, String savePaymentObject) {
        RequestBody requestBody = new RequestBody(RequestBodyType.JSON, savePaymentObject);

        return new ApiRequest.Builder(Api.PG_SAVE_PAYMENT_OPTION).authorizationToken(token).requestBody(requestBody).build();
    }

    /**
     * Builds request for deleting payment option
     *
     * @param token       signin token
     * @param paymentUUID unique payment option
     * @return {@link ApiRequest}
     */
    private ApiRequest buildDeletePaymentOptionRequest(String token, String paymentUUID) {
        return new ApiRequest.Builder(Api.PG_DELETE_PAYMENT_OPTION).authorizationToken(token).pathParams(paymentUUID).build();
    }

    /**
     * Builds request to get data needed for moto payment
     *
     * @param motoRequestJson json request body
     * @return {@link ApiRequest}
     */
    public ApiRequest buildMotoRequest(String motoRequestJson) {
        RequestBody requestBody = new RequestBody(RequestBodyType.JSON, motoRequestJson);

        return new ApiRequest.Builder(Api.PG_MOTO_REQUEST).requestBody(requestBody).build();
    }

    /**
     * Builds request for saving card details to the server
     *
     * @param token       signin token
     * @param cardDetails card details json
     * @return {@link ApiRequest}
     */
    public ApiRequest buildSaveCardRequest(String token, String cardDetails) {
        RequestBody requestBody = new RequestBody(RequestBodyType.JSON, cardDetails);

        return new ApiRequest.Builder(Api.PG_SAVE_CARD).authorizationToken(token).requestBody(requestBody).build();
    }

    /**
     * Returns cached instance of {@link MerchantPaymentOption}
     *
     * @return instance of {@link MerchantPaymentOption}
     */
    public MerchantPaymentOption getMerchantPaymentOption() {
        return merchantPaymentOption;
    }

    /**
     * Retrieves merchant payment options using vanity.
     * Cached instance will be returned if available.
     *
     * @param callback callback for listening api response. Receives response or error
     */
    public synchronized void getMerchantPaymentOptions(final Callback<MerchantPaymentOption> callback) {
        // The cache is only filled in the success callback. Until a response arrives the field
        // stays null, so any other call made in the meantime sends its own request.
        if (merchantPaymentOption == null) {
            requestMerchantPaymentOptions(config.getVanity(), new Callback<MerchantPaymentOption>() {
                @Override
                public void success(MerchantPaymentOption merchantPaymentOption) {
                    // Qualified with PgClient.this because the callback parameter has the same
                    // name as the field.
                    PgClient.this.merchantPaymentOption = merchantPaymentOption;
                    sendResponse(callback, merchantPaymentOption);
                }

                @Override
                public void error(CitrusError error) {
                    // The error is logged and passed on, and nothing is cached, so a later call
                    // retries the fetch.
                    CitrusLogger.e("%s.getMerchantPaymentOptions().error(): %s", "PgClient", error);
                    sendError(callback, error);
                }
            });
        } else {
            // Served from the cache without any network call. clearMerchantPaymentOption() forces
            // a refetch.
            CitrusLogger.d("%s.getMerchantPaymentOptions() already cached", toString());
            sendResponse(callback, merchantPaymentOption);
        }
    }

    /**
     * Save the card details to the server
     *
     * @param accessToken   access token of user
     * @param paymentOption payment option with card details
     * @param callback      callback for listening api response.will receive respective response
     */
    public void saveCard(AccessToken accessToken, PaymentOption paymentOption, Callback<SaveCardResponse> callback) {
        if (validate()) {
            if (paymentOption != null) {
                // accessToken must not be null here, because its header value is read before the
                // request is built.
                ApiRequest apiRequest = buildSaveCardRequest(accessToken.getHeaderAccessToken(), paymentOption.getSavePaymentOptionObject());
                apiExecutor.executeCustomObjectApi(this, apiRequest, callback);
            } else {
                sendError(callback, new CitrusError("PaymentOption is null.", CitrusResponse.Status.FAILED));
            }
        } else {
            sendError(callback, new CitrusError("Please make sure SignIn Id, SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank", CitrusResponse.Status.FAILED));
        }
    }

    /**
     * Retrieves bin details.
     *
     * @param token    token
     * @param callback callback for listening api response.will receive respective response
     */
    public synchronized void getBinInfo(String token, final Callback<BinServiceResponse> callback) {
        // Unlike the other calls, this one has no validate() check before the request.
        ApiRequest apiRequest = buildBinInfoRequest(token);
        apiExecutor.executeCustomJsonApi(this, apiRequest, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // The JSON object is turned back into a string because BinServiceResponse
                    // parses from a string.
                    BinServiceResponse binServiceResponse = BinServiceResponse.fromJSON(jsonObject.toString());
                    sendResponse(callback, binServiceResponse);
                } else {
                    sendError(callback, new CitrusError("Unable to get bin service response", CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }

    /**
     * Returns cached instance of {@link MerchantPaymentOption}
     * This is used for retrieving load money payment Options
     * It use merchant vanity as prepaid
     *
     * @return instance of {@link MerchantPaymentOption}
     */
    public MerchantPaymentOption getLoadMoneyPaymentOption() {
        return loadMoneyPaymentOption;
    }

    /**
     * Retrieves payment options for loading money using vanity as prepaid
     *
     * @param callback callback for listening api response.will receive respective response
     */
    public synchronized void getLoadMoneyPaymentOptions(final Callback<MerchantPaymentOption> callback) {
        CitrusLogger.d("%s.getLoadMoneyPaymentOptions() ", toString());
        if (loadMoneyPaymentOption == null) {
            // The fixed vanity "prepaid" is used in place of the configured one. Its result goes
            // to the separate loadMoneyPaymentOption cache, so the two caches never mix.
            requestMerchantPaymentOptions("prepaid", new Callback<MerchantPaymentOption>() {
                @Override
                public void success(MerchantPaymentOption merchantPaymentOption) {
                    // As with the merchant cache, only a success is stored.
                    loadMoneyPaymentOption = merchantPaymentOption;
                    sendResponse(callback, merchantPaymentOption);
                }

                @Override
                public void error(CitrusError error) {
                    sendError(callback, error);
                }
            });
        } else {
            sendResponse(callback, loadMoneyPaymentOption);
        }
    }

    /**
     * Set default payment for the method supplied
     *
     * @param accessToken   access token
     * @param paymentOption payment option like card, netbanking
     * @param callback      callback for listening api response
     */
    public void setDefaultPaymentOption(AccessToken accessToken, PaymentOption paymentOption, final Callback<CitrusResponse> callback) {
        // This locks the same monitor as the synchronized methods of this class, so it cannot run
        // at the same time as them.
        synchronized (PgClient.this) {
            if (validate()) {
                if (paymentOption != null) {
                    ApiRequest apiRequest = buildSetDefaultPaymentOptionRequest(accessToken.getHeaderAccessToken(), paymentOption.getSaveDefaultPaymentOptionObject());
                    apiExecutor.executeCustomObjectApi(this, apiRequest, new Callback<JSONObject>() {
                        @Override
                        public void success(JSONObject result) {
                            // The response body is ignored. Any success is reported with a fixed
                            // message.
                            sendResponse(callback, new CitrusResponse("Payment Option Saved Successfully.", CitrusResponse.Status.SUCCESSFUL));
                        }

                        @Override
                        public void error(CitrusError error) {
                            sendError(callback, error);
                        }
                    });
                } else {
                    sendError(callback, new CitrusError("PaymentOption is null.", CitrusResponse.Status.FAILED));
                }
            } else {
                sendError(callback, new CitrusError("Please make sure SignIn Id, SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank", CitrusResponse.Status.FAILED));
            }
        }
    }

    /**
     * This method clears the locally cached merchant payment options
     */
    public void clearMerchantPaymentOption() {
        // Not synchronized. The next getMerchantPaymentOptions call fetches again from the server.
        merchantPaymentOption = null;
    }

    /**
     * Saves payment option
     *
     * @param accessToken   access token
     * @param paymentOption payment option like card, netbanking
     * @param callback      callback for listening api response
     */
    public void savePaymentOption(AccessToken accessToken, PaymentOption paymentOption, final Callback<CitrusResponse> callback) {
        synchronized (PgClient.this) {
            if (validate()) {
                if (paymentOption != null) {
                    ApiRequest apiRequest = buildSavePaymentOptionRequest(accessToken.getHeaderAccessToken(), paymentOption.getSavePaymentOptionObject());
                    apiExecutor.executeCustomObjectApi(this, apiRequest, callback);
                } else {
                    sendError(callback, new CitrusError("PaymentOption is null.", CitrusResponse.Status.FAILED));
                }
            } else {
                sendError(callback, new CitrusError("Please make sure SignIn Id, SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank", CitrusResponse.Status.FAILED));
            }
        }
    }

    public void clearLoadMoneyPaymentOption() {
        // The next getLoadMoneyPaymentOptions call fetches again from the server.
        loadMoneyPaymentOption = null;
    }

    /**
     * Deletes payment option from the user account
     *
     * @param accessToken   access token
     * @param paymentOption payment option like card, netbanking
     * @param callback      callback for listening api response
     */
    public void deletePaymentOption(AccessToken accessToken, PaymentOption paymentOption, final Callback<CitrusResponse> callback) {
        synchronized (PgClient.this) {
            if (validate()) {
                if (paymentOption != null) {
                    // The payment option's own token names the item to delete in the path. The
                    // user's access token goes in the header.
                    ApiRequest apiRequest = buildDeletePaymentOptionRequest(accessToken.getHeaderAccessToken(), paymentOption.getToken());
                    // The response is read as plain text and not parsed. Its content is never
                    // looked at.
                    apiExecutor.executeStringApi(this, apiRequest, new Callback<String>() {
                        @Override
                        public void success(String result) {
                            sendResponse(callback, new CitrusResponse("Payment Option Deleted Successfully.", CitrusResponse.Status.SUCCESSFUL));
                        }

                        @Override
                        public void error(CitrusError error) {
                            sendError(callback, error);
                        }
                    });
                } else {
                    sendError(callback, new CitrusError("PaymentOption is null.", CitrusResponse.Status.FAILED));
                }
            } else {
                sendError(callback, new CitrusError("Please make sure SignIn Id, SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank", CitrusResponse.Status.FAILED));
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // After this, the next getInstance call builds a new client and can take a different
        // environment. Both caches start empty again.
        instance = null;
    }

    @Override
    public String getBaseUrl() {
        // Every PgClient request resolves against the environment's base URL.
        return environment.getBaseUrl();
    }

    @Override
    public String toString() {
        // Used as the tag in this class's log messages.
        return PgClient.class.getSimpleName();
    }
}
