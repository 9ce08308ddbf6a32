// Stands in for the payment SDK's FlashResponseData type (written from its callers).
package com.fenrorio.citrusbrowser.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card data a payment page hands to the web view's JS bridge: {"txnDetails":{"txnType":...}}.
 */
public class FlashResponseData {

    private TxnDetails txnDetails = new TxnDetails(null);

    /**
     * Reads the page's JSON; unreadable data leaves no transaction type.
     */
    public void parseResponse(String response) {
        if (response == null) {
            return;
        }
        try {
            String type = new JSONObject(response).getJSONObject("txnDetails").optString("txnType");
            for (TxnType txnType : TxnType.values()) {
                if (txnType.name().equalsIgnoreCase(type)) {
                    txnDetails = new TxnDetails(txnType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Returns the transaction; never null. */
    public TxnDetails getTxnDetails() {
        return txnDetails;
    }
}
