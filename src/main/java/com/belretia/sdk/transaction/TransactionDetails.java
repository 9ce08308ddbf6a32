/*
 * Turns a transaction response JSON into a value object and writes it back out as a URL query
 * string. fromJson reads the top-level status fields and the nested txnMsg object, maps recognised
 * payment entries to CitrusCash or MVCOption, and collects custom parameters into a map before
 * handing everything to the constructor. toQueryString then emits a fixed sequence of pairs,
 * encoded through encode, and derives the status text and response code from the parsed status. No
 * shown method changes an instance after construction.
 */
package com.belretia.sdk.transaction;

import android.text.TextUtils;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.CitrusCash;
import com.belretia.sdk.payment.MVCOption;
import com.belretia.sdk.payment.PaymentOption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction details parsed from the transaction response json.
 */
public class TransactionDetails {
    private String redirectUrl;
    private String responseCode;
    private TransactionResponse.TransactionStatus transactionStatus;
    private String description;
    private String merchantTransactionId;
    private CitrusUser user;
    private String signature;
    private Amount amount;
    private List<PaymentOption> paymentOptions;
    private String authIdCode;
    /**
     * Read from txnMsg.pgTxnId but written to the query string under the name pgTxnNo.
     */
    private String pgTxnId;
    private String issuerRefNo;
    /**
     * Maps template name to value; stays null when the response has no custom parameter entries.
     */
    private Map<String, String> customParameters;

    /**
     * issuerRefNo comes before pgTxnId in this parameter list, and fromJson passes them in that
     * order.
     */
    public TransactionDetails(String redirectUrl, String responseCode, TransactionResponse.TransactionStatus transactionStatus,
                              String description, String merchantTransactionId, CitrusUser user, String signature, Amount amount,
                              List<PaymentOption> paymentOptions, String authIdCode, String issuerRefNo, String pgTxnId, Map<String, String> customParameters) {
        this.redirectUrl = redirectUrl;
        this.responseCode = responseCode;
        this.transactionStatus = transactionStatus;
        this.description = description;
        this.merchantTransactionId = merchantTransactionId;
        this.user = user;
        this.signature = signature;
        this.amount = amount;
        this.paymentOptions = paymentOptions;

        this.authIdCode = authIdCode;
        this.issuerRefNo = issuerRefNo;
        this.pgTxnId = pgTxnId;
        this.customParameters = customParameters;
    }

    /**
     * Returns null when the response is null or empty, when it is not valid JSON, or when it has
     * no txnMsg object. optString gives an empty string for a missing key, so most fields are ""
     * rather than null when absent.
     */
    public static TransactionDetails fromJson (String response) {

        TransactionDetails transactionDetails = null;

        if (!TextUtils.isEmpty(response)) {
            try {

                JSONObject transactionDetailsJson = new JSONObject(response);

                String redirectUrl = transactionDetailsJson.optString("redirectUrl");

                String responseCode = transactionDetailsJson.optString("responseCode");

                String txnStatus = transactionDetailsJson.optString("txnStatus");

                // A missing txnStatus reaches getTransactionStatus as an empty string, since
                // optString never returns null here.
                TransactionResponse.TransactionStatus transactionStatus = TransactionResponse.TransactionStatus.getTransactionStatus(txnStatus);

                // Unlike the opt calls, getJSONObject throws when txnMsg is absent or not an
                // object, and the catch below turns that into a null result.
                JSONObject txnMessageJson = transactionDetailsJson.getJSONObject("txnMsg");

                String description = txnMessageJson.optString("description");

                String txnId = txnMessageJson.optString("merchantTransactionId");

                String amountValue = txnMessageJson.optString("amount");

                String currency = txnMessageJson.optString("currency");

                // Amount is built from the raw strings, so a missing amount or currency is passed
                // in as an empty string.
                Amount amount = new Amount(amountValue, currency);

                String signature = txnMessageJson.optString("signature");

                // optJSONObject yields null for a missing userDetails, and that null is passed
                // straight to CitrusUser.fromJSONObject.
                JSONObject userDetails = txnMessageJson.optJSONObject("userDetails");

                CitrusUser user = CitrusUser.fromJSONObject(userDetails, false);


                List<PaymentOption> paymentOptions = null;
                // Payment details are read from the top level, not from inside txnMsg.
                JSONArray paymentDetailsJSONArray = transactionDetailsJson.optJSONArray("paymentDetailsLst");
                if(paymentDetailsJSONArray != null) {
                    for(int i=0; i<paymentDetailsJSONArray.length(); i++) {
                        JSONObject paymentDetailsJson = paymentDetailsJSONArray.optJSONObject(i);
                             String paymentMode = paymentDetailsJson.optString("paymentMode");
                             String amountStr = paymentDetailsJson.optString("amount");
                             String currencyStr = paymentDetailsJson.optString("currency");
                             PaymentOption paymentOption = null;
                             // Mode matching ignores case: a prepaid card becomes CitrusCash, MVC
                             // becomes MVCOption with a null second argument, and any other mode
                             // is dropped. The list is created only on the first match, so it
                             // stays null when nothing matches. Example: entries with modes
                             // prepaid_card and CARD give a one-element list.
                             if ("PREPAID_CARD".equalsIgnoreCase(paymentMode)) {
                                 paymentOption = new CitrusCash(new Amount(amountStr, currencyStr));
                             } else if ("MVC".equalsIgnoreCase(paymentMode)) {
                                 paymentOption = new MVCOption(new Amount(amountStr, currencyStr), null);
                             }
                             if(paymentOption != null) {
                                 if(paymentOptions == null) {
                                     paymentOptions = new ArrayList<>();
                                 }
                                 paymentOptions.add(paymentOption);
                             }
                    }
                }

                Map<String, String> customParameters = null;
                // Custom parameters, unlike payment details, are read from txnMsg.
                JSONArray customParametersJSONArray = txnMessageJson.optJSONArray("transactionCustomParameter");
                if(customParametersJSONArray != null) {

                    for(int i=0; i<customParametersJSONArray.length(); i++) {
                        JSONObject customParameterJson = customParametersJSONArray.optJSONObject(i);
                        if(customParameterJson != null) {
                            String paramValue = customParameterJson.optString("paramValue", "");
                            JSONObject parameterTemplate = customParameterJson.optJSONObject("parameterTemplate");
                            String templateName = parameterTemplate.optString("templateName", null);
                            // The map is created for the first non-null entry even when that entry
                            // has no templateName, so it can exist and still be empty.
                            if(customParameters == null) {
                                customParameters = new HashMap<>();
                            }
                            // Entries without a template name are skipped, and a repeated name
                            // keeps the last value: ref=A followed by ref=B leaves ref=B.
                            if(templateName != null) {
                                customParameters.put(templateName, paramValue);
                            }
                        }
                    }
                }

                // Missing values come back as empty strings and become empty query values.
                String authIdCode = txnMessageJson.optString("authIdCode");
                String issuerRefNo = txnMessageJson.optString("issuerRefNo");
                String pgTxnId = txnMessageJson.optString("pgTxnId");

                transactionDetails = new TransactionDetails(redirectUrl, responseCode, transactionStatus,
                        description, txnId, user, signature, amount, paymentOptions,
                        authIdCode, issuerRefNo, pgTxnId, customParameters);

            } catch (JSONException e) {
                // Parse errors are printed and swallowed, so callers see only a null return.
                e.printStackTrace();
            }
        }
        return transactionDetails;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public TransactionResponse.TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public String getDescription() {
        return description;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    /**
     * Method which joins the contents of transaction details and forms a uri string.
     * @return convertedString
     */
    public final String toQueryString() {
        // Parameters are written in a fixed order with values URL-encoded (UTF-8); a null field
        // appears as the text "null".
        StringBuffer buffer = new StringBuffer();

        buffer.append("pgTxnNo=");
        buffer.append(encode(pgTxnId));

        buffer.append("&issuerRefNo=");
        buffer.append(encode(issuerRefNo));

        buffer.append("&authIdCode=");
        buffer.append(encode(authIdCode));

        buffer.append("&TxId=");
        buffer.append(encode(this.getMerchantTransactionId()));

        if (this.amount != null) {
            buffer.append("&amount=");
            // The amount is written as Amount formats it with pattern #.00 and is not URL-encoded.
            buffer.append(amount.getValueAsFormattedDouble("#.00"));
            buffer.append("&currency=");
            buffer.append(encode(amount.getCurrency()));
        }
        // The whole status block is left out when no status was parsed.
        if (this.transactionStatus != null) {
            String responseTxStatus = "";
            String message = "";
            // This local code, not the parsed responseCode field, is what pgRespCode carries.
            String responseCode = "";
            // Any status other than these three cases keeps an empty TxStatus, message and
            // pgRespCode. Example: FAILED with an empty description gives TxStatus=FAIL,
            // description and TxMsg both Transaction+Failed, and pgRespCode=1.
            switch (this.transactionStatus) {
                case SUCCESSFUL:
                    responseTxStatus = "SUCCESS";
                    message = "Transaction Successful";
                    responseCode = "0";
                    break;
                case FAILED:
                    responseTxStatus = "FAIL";
                    message = "Transaction Failed";
                    responseCode = "1";
                    break;
                case CANCELLED:
                    responseTxStatus = "CANCELED";
                    message = "Transaction Cancelled By User";
                    responseCode = "3";
                    break;
            }

            // A non-empty parsed description replaces the default message, and that same text is
            // written as both description and TxMsg.
            if (!TextUtils.isEmpty(description)) {
                message = description;
            }

            buffer.append("&TxStatus=");
            buffer.append(responseTxStatus);

            buffer.append("&description=");
            buffer.append(encode(message));

            buffer.append("&TxMsg=");
            buffer.append(encode(message));

            buffer.append("&pgRespCode=");
            buffer.append(responseCode);
        }

        buffer.append("&signature=");
        buffer.append(encode(this.signature));

        buffer.append("&paymentMode=");
        // paymentMode is always the literal WALLET, whatever payment options were parsed.
        buffer.append("WALLET");

        // User fields, address fields and custom parameters are all written only when a user was
        // parsed.
        if(this.user != null) {
            buffer.append("&firstName=");
            buffer.append(encode(this.user.getFirstName()));

            buffer.append("&lastName=");
            buffer.append(encode(this.user.getLastName()));

            buffer.append("&email=");
            buffer.append(encode(this.user.getEmailId()));

            buffer.append("&mobileNo=");
            buffer.append(encode(this.user.getMobileNo()));

            CitrusUser.Address address = this.user.getAddress();
            // Address pairs are skipped when the user has no address.
            if(address != null) {
                buffer.append("&addressStreet1=");
                buffer.append(encode(address.getStreet1()));

                buffer.append("&addressStreet2=");
                buffer.append(encode(address.getStreet2()));

                buffer.append("&mobileNo=");
                buffer.append(encode(this.user.getMobileNo()));

                buffer.append("&addressCity=");
                buffer.append(encode(address.getCity()));

                buffer.append("&addressCountry=");
                buffer.append(encode(address.getCountry()));

                buffer.append("&addressState=");
                buffer.append(encode(address.getState()));

                buffer.append("&addressZip=");
                buffer.append(encode(address.getZip()));
            }
            // Add custom params if present
            if(this.customParameters != null) {
                // HashMap iteration decides the order of the custom pairs, so that order is
                // unspecified; keys and values are both encoded.
                for(String key : this.customParameters.keySet()) {
                    buffer.append("&");
                    buffer.append(encode(key));
                    buffer.append("=");
                    buffer.append(encode(customParameters.get(key)));
                }
            }
        }
        return buffer.toString();
    }

    /**
     * URLEncoder applies form encoding, so spaces become +, turning Transaction Cancelled By User
     * into Transaction+Cancelled+By+User. Every Java platform must support UTF-8, so the catch is
     * not expected to run.
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
