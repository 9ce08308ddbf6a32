/*
 * Holds a transaction's identifiers, amount, signature, post data and cancellation flag as plain
 * get/set fields, and carries them across an Android Parcel after the superclass state. Every JSON
 * builder, the icon lookup and the dynamic pricing mode return null, and getBitmap does nothing,
 * so callers that build requests from a generic payment option get null back for this type. Values
 * reach the object only through the setters or the parcel constructor, since the no-argument
 * constructor leaves every field at its default.
 */
package com.belretia.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenrorio.graphics.BitmapCallBack;

import org.json.JSONObject;

public class LpOption extends PaymentOption implements Parcelable {
    private String transactionId;
    private String merchantOrderId;
    private double amountValue;
    private String amountCurrency;
    private boolean isTxnCancelled;
    private String signature;
    private String postData;

    public LpOption(){

    }

    /*
        Parcelable spec
     */
    protected LpOption(Parcel in) {
        // The superclass reads its own fields first, matching super.writeToParcel in
        // writeToParcel; the reads below must follow the same order as the writes, or each field
        // picks up its neighbour's value.
        super(in);
        transactionId = in.readString();
        merchantOrderId = in.readString();
        amountValue = in.readDouble();
        amountCurrency = in.readString();
        signature = in.readString();
        postData = in.readString();
        try {
            // The flag travels as the text produced by String.valueOf; Boolean.parseBoolean yields
            // true only for "true", ignoring case, and false for anything else, null included.
            isTxnCancelled = Boolean.parseBoolean(in.readString());
        } catch (Exception e) {
            e.printStackTrace();
            isTxnCancelled = false;
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(transactionId);
        out.writeString(merchantOrderId);
        out.writeDouble(amountValue);
        out.writeString(amountCurrency);
        out.writeString(signature);
        out.writeString(postData);
        // Written as a string rather than a byte, so the reader turns it back into a boolean with
        // parseBoolean.
        out.writeString(String.valueOf(isTxnCancelled));
    }

    /**
     * createFromParcel and newArray, which Android calls, forward to readFromParcel and
     * allocArray.
     */
    public final static Parcelable.Creator<LpOption> CREATOR = new Parcelable.Creator<LpOption>() {
        public LpOption readFromParcel(Parcel src) {
            return new LpOption(src);
        }

        public LpOption[] allocArray(int size) {
            return new LpOption[size];
        }

        public LpOption createFromParcel(Parcel src) {
            return readFromParcel(src);
        }

        public LpOption[] newArray(int size) {
            return allocArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * No image is produced and the callback is never invoked.
     */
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
    public JSONObject getWalletChargePaymentOptionObject() {
        return null;
    }

    @Override
    public String getSavePaymentOptionObject() {
        return null;
    }

    @Override
    public String getDynamicPricingPaymentMode() {
        return null;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getMerchantOrderId() {
        return merchantOrderId;
    }

    public void setMerchantOrderId(String merchantOrderId) {
        this.merchantOrderId = merchantOrderId;
    }

    public double getAmountValue() {
        return amountValue;
    }

    public void setAmountValue(double amountValue) {
        this.amountValue = amountValue;
    }

    public String getAmountCurrency() {
        return amountCurrency;
    }

    public void setAmountCurrency(String amountCurrency) {
        this.amountCurrency = amountCurrency;
    }

    public boolean isTxnCancelled() {
        return isTxnCancelled;
    }

    public void setTxnCancelled(boolean txnCancelled) {
        isTxnCancelled = txnCancelled;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
