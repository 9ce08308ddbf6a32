// Stands in for the payment SDK's BinServiceResponse type (written from its callers).
package com.belretia.sdk.classes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Details of a card looked up by its token: {"cardScheme","cardType","issuingBank","country"}.
 */
public class BinServiceResponse {
    /** Card scheme, e.g. VISA. */
    public String cardScheme;
    /** "credit" or "debit". */
    public String cardType;
    /** Bank that issued the card. */
    public String issuingBank;
    /** Country of issue. */
    public String country;

    /** Reads the gateway's reply; null when it is not such an object. */
    public static BinServiceResponse fromJSON(String json) {
        try {
            return new Gson().fromJson(json, BinServiceResponse.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
