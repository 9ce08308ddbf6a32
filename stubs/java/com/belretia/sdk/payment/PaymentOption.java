// Stands in for the payment SDK's PaymentOption type (written from its callers).
package com.belretia.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belretia.sdk.classes.Amount;
import com.fenrorio.graphics.BitmapCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A way to pay (card, net banking, wallet, ...), with the amount it carries and, once saved at the
 * gateway, its name and token. Subclasses give the JSON the gateway takes for it.
 */
public abstract class PaymentOption implements Parcelable {

    protected Amount amount;
    protected String description;
    protected String name;
    protected String token;

    /**
     * An option with no amount.
     */
    public PaymentOption() {
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} wrote.
     */
    protected PaymentOption(Parcel in) {
        amount = in.readParcelable(Amount.class.getClassLoader());
        description = in.readString();
        name = in.readString();
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(amount, 0);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Hands the option's icon, fetched from the gateway, to the callback. */
    public abstract void getBitmap(BitmapCallBack callback);

    /** Returns the option's icon from the app's resources, or null. */
    public abstract Drawable getOptionIcon(Context context);

    /** Returns the option as a payment token object for charging, or null. */
    public abstract JSONObject getMOTOPaymentOptionObject() throws JSONException;

    /** Returns the JSON that saves this option as the default one, or null. */
    public abstract String getSaveDefaultPaymentOptionObject();

    /** Returns the option's part of a split wallet charge, or null. */
    public abstract JSONObject getWalletChargePaymentOptionObject() throws JSONException;

    /** Returns the JSON that saves this option, or null. */
    public abstract String getSavePaymentOptionObject();

    /** Returns the payment mode name used for dynamic pricing, or null. */
    public abstract String getDynamicPricingPaymentMode();

    /** Returns the amount charged on this option, or null. */
    public Amount getTransactionAmount() {
        return amount;
    }

    /** Returns the gateway's token of a saved option, or null. */
    public String getToken() {
        return token;
    }

    /** Returns the option's name. */
    public String getName() {
        return name;
    }

    /** {"type":"paymentOptionToken","paymentMode":paymentMode}, as the gateway charges it. */
    static JSONObject paymentToken(JSONObject paymentMode) throws JSONException {
        return new JSONObject().put("type", "paymentOptionToken").put("paymentMode", paymentMode);
    }

    /** {"type":"payment","paymentOptions":[option]}, plus "defaultOption" when saving as default. */
    String savedOptionsObject(JSONObject option, boolean asDefault) {
        try {
            JSONObject json = new JSONObject().put("type", "payment").put("paymentOptions", new JSONArray().put(option));
            return (asDefault ? json.put("defaultOption", getName()) : json).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** {"paymentMode","amount","currency"} plus the payment token, for a split wallet charge. */
    JSONObject walletChargeObject(String paymentMode, JSONObject paymentToken) throws JSONException {
        JSONObject json = new JSONObject().put("paymentMode", paymentMode).put("paymentToken", paymentToken);
        return amount == null ? json : json.put("amount", amount.getValue()).put("currency", amount.getCurrency());
    }
}
