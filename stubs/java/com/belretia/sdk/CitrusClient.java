// Stands in for the payment SDK's CitrusClient type (written from its callers).
package com.belretia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusConfig;
import com.belretia.sdk.login.BaseAccountManager;
import com.belretia.sdk.login.TokenType;
import com.belretia.sdk.network.Api;
import com.belretia.sdk.network.PgClient;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.transaction.TransactionDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's entry to the payment SDK. It reads the merchant settings that the app ships (see
 * {@link CitrusConfig}) and pays through the gateway they name.
 */
public class CitrusClient {

    private static CitrusClient instance;
    private final Context context;
    private final CitrusConfig config;
    private final PgClient pgClient;
    private final ApiExecutor apiExecutor;

    private CitrusClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        config = CitrusConfig.getInstance(context);
        pgClient = PgClient.getInstance(context, config.getEnvironment());
        apiExecutor = ApiExecutor.getInstance(context);
    }

    /**
     * Returns the client, made and configured from the app's settings on the first call.
     */
    public static synchronized CitrusClient getInstance(Context context) {
        if (instance == null) {
            instance = new CitrusClient(context);
        }
        return instance;
    }

    /**
     * Fetches the ways the merchant takes payment (the net-banking banks among them).
     */
    public void getMerchantPaymentOptions(Callback<MerchantPaymentOption> callback) {
        pgClient.getMerchantPaymentOptions(callback);
    }

    /**
     * Pays a {@link PaymentType.PGPayment} or a {@link WalletPayment}: takes the bill the payment
     * carries, or fetches the merchant's bill from its bill URL (with the amount and currency added
     * as query parameters), then charges the bill at the gateway: a PGPayment on its card or bank,
     * a WalletPayment split between a card or bank, wallet cash and MVC of the signed-in account. A
     * paid result reaches callback.success with the result JSON; anything else reaches
     * callback.error with the gateway's message.
     */
    public void simpliPay(PaymentType paymentType, final Callback<TransactionResponse> callback) {
        if (!pgClient.validate()) {
            pgClient.sendError(callback, new CitrusError("Please make sure SignIn Id, SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank", CitrusResponse.Status.FAILED));
            return;
        }
        if (!(paymentType instanceof PaymentType.PGPayment) && !(paymentType instanceof WalletPayment)) {
            pgClient.sendError(callback, new CitrusError("Only PGPayment and WalletPayment can be paid here.", CitrusResponse.Status.FAILED));
            return;
        }
        final PaymentType payment = paymentType;
        if (payment.getPaymentBill() != null) {
            pay(payment, payment.getPaymentBill(), callback);
            return;
        }
        Map<String, String> params = new HashMap<>(2);
        params.put("amount", payment.getAmount().getValue());
        params.put("currency", payment.getAmount().getCurrency());
        ApiRequest billRequest = new ApiRequest.Builder(Api.MERCHANT_BILL).params(params).build();
        apiExecutor.executeCustomObjectApi(payment.getBillUrl(), pgClient, billRequest, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject json) {
                PaymentBill bill = json != null ? PaymentBill.fromJSON(json) : null;
                if (bill != null) {
                    pay(payment, bill, callback);
                } else {
                    pgClient.sendError(callback, new CitrusError("Unable to get the bill", CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                pgClient.sendError(callback, error);
            }
        });
    }

    private void pay(PaymentType payment, PaymentBill bill, Callback<TransactionResponse> callback) {
        if (payment instanceof WalletPayment) {
            walletCharge((WalletPayment) payment, bill, callback);
        } else {
            charge((PaymentType.PGPayment) payment, bill, callback);
        }
    }

    /**
     * Sends {"vanity","bill","paymentOptions":[each option's wallet-charge part]} with the signed-in
     * account's full token. The reply is read as {@link TransactionDetails}; a paid one reaches the
     * callback as the fields of its return-URL post (TxStatus, TxMsg, TxId, amount, ...).
     */
    private void walletCharge(WalletPayment payment, PaymentBill bill, final Callback<TransactionResponse> callback) {
        AccessToken token = BaseAccountManager.getManager(context).getToken(TokenType.FULL_SCOPE_TOKEN);
        JSONObject body = new JSONObject();
        try {
            JSONArray parts = new JSONArray();
            for (PaymentOption option : payment.getPaymentOptionList()) {
                parts.put(option.getWalletChargePaymentOptionObject());
            }
            body.put("vanity", config.getVanity()).put("bill", bill.getJSON()).put("paymentOptions", parts);
        } catch (JSONException e) {
            pgClient.sendError(callback, new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
            return;
        }
        if (!payment.isAmountValid() || token == null) {
            pgClient.sendError(callback, new CitrusError(token == null ? "Please sign in to pay from the wallet"
                    : "The payment options must add up to the amount", CitrusResponse.Status.FAILED));
            return;
        }
        ApiRequest request = new ApiRequest.Builder(Api.PG_WALLET_CHARGE).authorizationToken(token.getHeaderAccessToken())
                .requestBody(new RequestBody(RequestBodyType.JSON, body.toString())).build();
        apiExecutor.executeCustomJsonApi(pgClient, request, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject json) {
                TransactionDetails details = json != null ? TransactionDetails.fromJson(json.toString()) : null;
                if (details != null && details.getTransactionStatus() == TransactionResponse.TransactionStatus.SUCCESSFUL) {
                    JSONObject result = new JSONObject();
                    for (String field : details.toQueryString().split("&")) {
                        try {
                            result.put(URLDecoder.decode(field.substring(0, field.indexOf('=')), "UTF-8"),
                                    URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8"));
                        } catch (JSONException | UnsupportedEncodingException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    pgClient.sendResponse(callback, new TransactionResponse(result));
                } else {
                    String message = details != null && !TextUtils.isEmpty(details.getDescription()) ? details.getDescription() : "Transaction failed";
                    pgClient.sendError(callback, new CitrusError(message, CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                pgClient.sendError(callback, error);
            }
        });
    }

    /** Sends {"vanity","bill","paymentToken","userDetails"?} to the gateway's charge endpoint. */
    private void charge(PaymentType.PGPayment payment, PaymentBill bill, final Callback<TransactionResponse> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("vanity", config.getVanity()).put("bill", bill.getJSON())
                    .put("paymentToken", payment.getPaymentOption().getMOTOPaymentOptionObject());
            if (payment.getUser() != null) {
                body.put("userDetails", new JSONObject(CitrusUser.toJSON(payment.getUser())));
            }
        } catch (JSONException e) {
            pgClient.sendError(callback, new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
            return;
        }
        ApiRequest chargeRequest = new ApiRequest.Builder(Api.PG_CHARGE)
                .requestBody(new RequestBody(RequestBodyType.JSON, body.toString())).build();
        apiExecutor.executeCustomJsonApi(pgClient, chargeRequest, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject json) {
                TransactionResponse response = json != null ? new TransactionResponse(json) : null;
                if (response != null && response.getTransactionStatus() == TransactionResponse.TransactionStatus.SUCCESSFUL) {
                    pgClient.sendResponse(callback, response);
                } else {
                    String message = response != null && !response.getMessage().isEmpty() ? response.getMessage() : "Transaction failed";
                    pgClient.sendError(callback, new CitrusError(message, CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                pgClient.sendError(callback, error);
            }
        });
    }
}
