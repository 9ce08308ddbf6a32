// Stands in for the payment SDK's NetbankingOption type (written from its callers).
package com.belretia.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.BitmapCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paying through a bank's net banking: the bank's name and its code at the gateway.
 */
public class NetbankingOption extends PaymentOption {

    private final String bankName;
    private final String bankCode;

    /**
     * @param bankName name of the bank as shown to the user
     * @param bankCode the gateway's code of the bank
     */
    public NetbankingOption(String bankName, String bankCode) {
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.name = bankName;
    }

    /** Returns the name of the bank. */
    public String getBankName() {
        return bankName;
    }

    @Override
    public void getBitmap(BitmapCallBack callback) {
        AssetDownloadManager.getInstance().getBankBitmap(bankCode, callback);
    }

    @Override
    public Drawable getOptionIcon(Context context) {
        return null;
    }

    /** {"type":"paymentOptionToken","paymentMode":{"type":"netbanking","code","bank"}}. */
    @Override
    public JSONObject getMOTOPaymentOptionObject() throws JSONException {
        return paymentToken(bankObject());
    }

    @Override
    public String getSaveDefaultPaymentOptionObject() {
        return savedOptionsObject(bankObject(), true);
    }

    @Override
    public JSONObject getWalletChargePaymentOptionObject() throws JSONException {
        return walletChargeObject(getDynamicPricingPaymentMode(), getMOTOPaymentOptionObject());
    }

    @Override
    public String getSavePaymentOptionObject() {
        return savedOptionsObject(bankObject(), false);
    }

    @Override
    public String getDynamicPricingPaymentMode() {
        return "NET_BANKING";
    }

    private JSONObject bankObject() {
        try {
            return new JSONObject().put("type", "netbanking").put("code", bankCode).put("bank", bankName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
