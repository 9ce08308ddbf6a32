// Stands in for the payment SDK's PaymentBill type (written from its callers).
package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Amount;

import org.json.JSONObject;

/**
 * The merchant's bill for a payment, fetched from the bill URL:
 * {"merchantTxnId","amount":{"value","currency"},"returnUrl","notifyUrl","requestSignature"}.
 * The gateway is sent it as it came.
 */
public class PaymentBill {

    private final Amount amount;
    private final JSONObject json;

    private PaymentBill(Amount amount, JSONObject json) {
        this.amount = amount;
        this.json = json;
    }

    /**
     * Reads a bill; null when it has no amount.
     */
    public static PaymentBill fromJSON(JSONObject json) {
        JSONObject amount = json.optJSONObject("amount");
        return amount == null ? null : new PaymentBill(new Amount(amount.optString("value"), amount.optString("currency", "INR")), json);
    }

    /** Returns the amount of the bill. */
    public Amount getAmount() {
        return amount;
    }

    /** Returns the bill as the merchant sent it. */
    public JSONObject getJSON() {
        return json;
    }
}
