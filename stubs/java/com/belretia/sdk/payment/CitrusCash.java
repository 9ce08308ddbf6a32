// Stands in for the payment SDK's CitrusCash type (written from its callers).
package com.belretia.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.belretia.sdk.classes.Amount;
import com.fenrorio.graphics.BitmapCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part of a split payment taken from the prepaid wallet. Like the other wallet options it has
 * no icon and is neither charged alone nor saved, so those hooks return null.
 */
public class CitrusCash extends PaymentOption {

    /**
     * @param amount amount taken from the wallet
     */
    public CitrusCash(Amount amount) {
        this.amount = amount;
    }

    @Override
    public void getBitmap(BitmapCallBack callback) {
    }

    @Override
    public Drawable getOptionIcon(Context context) {
        return null;
    }

    @Override
    public JSONObject getMOTOPaymentOptionObject() {
        return null;
    }

    @Override
    public String getSaveDefaultPaymentOptionObject() {
        return null;
    }

    @Override
    public JSONObject getWalletChargePaymentOptionObject() throws JSONException {
        return walletChargeObject("PREPAID_CARD", null);
    }

    @Override
    public String getSavePaymentOptionObject() {
        return null;
    }

    @Override
    public String getDynamicPricingPaymentMode() {
        return "CITRUS_WALLET";
    }
}
