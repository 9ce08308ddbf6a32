/*
 * Describes a payment charged against a campaign code: it holds the amount to buy, the code and an
 * optional maximum balance, and builds a readable description from them. Only the wallet-charge
 * builder produces a request, tagged with payment mode "MVC", which is also its dynamic pricing
 * mode; the other builders and the icon lookup return null. Parcelling appends the balance and the
 * code after the superclass state.
 */
package com.belretia.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belretia.sdk.classes.Amount;
import com.fenrorio.graphics.BitmapCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MVCOption extends PaymentOption {
    private Amount maxBalance = null;
    private String campaignCode = null;

    public MVCOption(Amount buyAmount, String campCode) {
        amount = buyAmount;
        campaignCode = campCode;
        description = "MVC Campaign " + campCode;
    }
    /**
     * Package-private, and maxBal must be non-null because its value is read at once. For code "X"
     * and balance 250.0 the description becomes "MVC Campaign X Balance Amount: 250.0".
     */
    MVCOption(Amount buyAmount, String campCode, Amount maxBal) {
        this(buyAmount, campCode);
        maxBalance = maxBal;
        description += " Balance Amount: "+ maxBal.getValueAsDouble();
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
        JSONObject jsonObject = new JSONObject();

        // With no amount the method returns an empty object. Amounts are sent as strings, so 150.5
        // becomes "150.5", and maxBalance is added only when it is set.
        if (amount != null) {
            jsonObject.put("paymentMode", "MVC");
            jsonObject.put("campaignCode", campaignCode);
            if (maxBalance != null)
                jsonObject.put("maxBalance", String.valueOf(maxBalance.getValueAsDouble()));
            jsonObject.put("amount", String.valueOf(amount.getValueAsDouble()));
            jsonObject.put("currency", amount.getCurrency());

        }

        return jsonObject;
    }

    @Override
    public String getSavePaymentOptionObject() {
        return null;
    }

    @Override
    public String getDynamicPricingPaymentMode() {
        return "MVC";
    }

    public Amount getMaxBalanceRounded() {
        int maxBal;
        // Floors the value and then casts to int, so 99.75 gives 99 and a new Amount built from
        // "99". This needs maxBalance set, and only the constructor taking a balance assigns it.
        maxBal = (int) Math.floor(maxBalance.getValueAsDouble());

        return new Amount(String.valueOf(maxBal));
    }

    public Amount getMaxBalance() {
        return maxBalance;
    }

    /*
        Parcelable spec
     */

    public int describeContents() {
        return 0;
    }

    protected MVCOption(Parcel in) {
        // Reads the superclass fields first, then the balance and the code, in the order
        // writeToParcel writes them.
        super(in);
        maxBalance = in.readParcelable(Amount.class.getClassLoader());
        campaignCode = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(maxBalance, 0);
        out.writeString(campaignCode);
    }

    public final static Parcelable.Creator<MVCOption> CREATOR = new Parcelable.Creator<MVCOption>() {
        public MVCOption readFromParcel(Parcel src) {
            return new MVCOption(src);
        }

        public MVCOption[] allocArray(int size) {
            return new MVCOption[size];
        }

        public MVCOption createFromParcel(Parcel src) {
            return readFromParcel(src);
        }

        public MVCOption[] newArray(int size) {
            return allocArray(size);
        }
    };
}
