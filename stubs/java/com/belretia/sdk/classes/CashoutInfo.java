// Stands in for the payment SDK's CashoutInfo type (written from its callers).
package com.belretia.sdk.classes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Bank account to cash out to, with the amount:
 * {"amount":{"value","currency"},"accountNo","accountHolderName","ifscCode"}.
 */
public class CashoutInfo {

    private Amount amount;
    private String accountNo;
    private String accountHolderName;
    private String ifscCode;

    /** Returns the JSON text of the info. */
    public static String toJSON(CashoutInfo cashoutInfo) {
        return new Gson().toJson(cashoutInfo);
    }

    /** Reads the info; null when the text is not such an object. */
    public static CashoutInfo fromJSON(String json) {
        try {
            return new Gson().fromJson(json, CashoutInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** Returns the amount to cash out. */
    public Amount getAmount() {
        return amount;
    }

    /** Returns the name of the account holder. */
    public String getAccountHolderName() {
        return accountHolderName;
    }

    /** Returns the account number. */
    public String getAccountNo() {
        return accountNo;
    }

    /** Returns the IFSC code of the branch. */
    public String getIfscCode() {
        return ifscCode;
    }
}
