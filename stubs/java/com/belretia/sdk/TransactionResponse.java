// Stands in for the payment SDK's TransactionResponse type (written from its callers).
package com.belretia.sdk;

import org.json.JSONObject;

/**
 * The gateway's result of a payment: the result JSON (TxStatus, TxMsg, TxId, txnDateTime, ...)
 * as the gateway sent it, with its status read out.
 */
public class TransactionResponse {

    private final String jsonResponse;
    private final TransactionStatus transactionStatus;
    private final String message;

    /**
     * @param json the gateway's result object
     */
    public TransactionResponse(JSONObject json) {
        jsonResponse = json.toString();
        transactionStatus = TransactionStatus.getTransactionStatus(json.optString("TxStatus"));
        message = json.optString("TxMsg");
    }

    /** Returns the result JSON as the gateway sent it. */
    public String getJsonResponse() {
        return jsonResponse;
    }

    /** Returns the status, or null when the gateway sent an unknown one. */
    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    /** Returns the gateway's message (TxMsg). */
    public String getMessage() {
        return message;
    }

    /**
     * Outcome of a transaction.
     */
    public enum TransactionStatus {
        SUCCESSFUL, FAILED, CANCELLED;

        /**
         * Maps a gateway status ("SUCCESS"/"SUCCESSFUL", "FAIL"/"FAILED", "CANCELED"/"CANCELLED",
         * any case) to its constant; null for anything else.
         */
        public static TransactionStatus getTransactionStatus(String status) {
            String upperStatus = status == null ? "" : status.toUpperCase(java.util.Locale.ROOT);
            if (upperStatus.startsWith("SUCCESS")) return SUCCESSFUL;
            if (upperStatus.startsWith("FAIL")) return FAILED;
            if (upperStatus.startsWith("CANCEL")) return CANCELLED;
            return null;
        }
    }
}
