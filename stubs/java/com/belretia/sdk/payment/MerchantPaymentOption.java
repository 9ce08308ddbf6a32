// Stands in for the payment SDK's MerchantPaymentOption type (written from its callers).
package com.belretia.sdk.payment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ways a merchant takes payment, as the gateway lists them:
 * {"netBanking":[{"bankName","issuerCode"}, ...]}.
 */
public class MerchantPaymentOption {

    private final ArrayList<NetbankingOption> netbankingOptionList = new ArrayList<>();

    /**
     * Reads the gateway's list; banks without a name are skipped.
     */
    public static MerchantPaymentOption getMerchantPaymentOptions(JSONObject json) {
        MerchantPaymentOption options = new MerchantPaymentOption();
        JSONArray banks = json.optJSONArray("netBanking");
        for (int i = 0; banks != null && i < banks.length(); i++) {
            JSONObject bank = banks.optJSONObject(i);
            if (bank != null && !bank.optString("bankName").isEmpty()) {
                options.netbankingOptionList.add(new NetbankingOption(bank.optString("bankName"), bank.optString("issuerCode")));
            }
        }
        return options;
    }

    /** Returns the net-banking banks, in the gateway's order; never null. */
    public ArrayList<NetbankingOption> getNetbankingOptionList() {
        return netbankingOptionList;
    }
}
