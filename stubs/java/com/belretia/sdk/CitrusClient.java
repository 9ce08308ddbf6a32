// Stands in for the payment SDK's CitrusClient type (written from its callers).
package com.belretia.sdk;

import android.content.Context;

import com.belretia.sdk.classes.CitrusConfig;
import com.belretia.sdk.network.Api;
import com.belretia.sdk.network.PgClient;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's entry to the payment SDK. It reads the merchant settings that the app ships (see
 * {@link CitrusConfig}) and pays through the gateway they name.
 */
public class CitrusClient {

    private static CitrusClient instance;
    private final CitrusConfig config;
    private final PgClient pgClient;
    private final ApiExecutor apiExecutor;

    private CitrusClient(Context context) {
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
     * Pays a {@link PaymentType.PGPayment}: fetches the merchant's bill from its bill URL (with the
     * amount added as a query parameter), then charges the bill on the payment option at the
     * gateway. A paid result reaches callback.success with the gateway's result JSON; anything else
     * reaches callback.error with the gateway's message.
     */
    public void simpliPay(PaymentType paymentType, final Callback<TransactionResponse> callback) {
        if (!pgClient.validate()) {
            pgClient.sendError(callback, new CitrusError("Please make sure SignIn Id, SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank", CitrusResponse.Status.FAILED));
            return;
        }
        if (!(paymentType instanceof PaymentType.PGPayment)) {
            pgClient.sendError(callback, new CitrusError("Only PGPayment can be paid here.", CitrusResponse.Status.FAILED));
            return;
        }
        final PaymentType.PGPayment payment = (PaymentType.PGPayment) paymentType;
        Map<String, String> params = new HashMap<>(2);
        params.put("amount", payment.getAmount().getValue());
        params.put("currency", payment.getAmount().getCurrency());
        ApiRequest billRequest = new ApiRequest.Builder(Api.MERCHANT_BILL).params(params).build();
        apiExecutor.executeCustomObjectApi(payment.getBillUrl(), pgClient, billRequest, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject json) {
                PaymentBill bill = json != null ? PaymentBill.fromJSON(json) : null;
                if (bill != null) {
                    charge(payment, bill, callback);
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
