/*
 * Represents a wallet payment option whose type, code and bank are fixed by the no-argument
 * constructor. Those three values feed the MOTO request object and travel across a Parcel after
 * the superclass state. The icon comes either as a downloaded bitmap keyed by the same code or as
 * an app drawable looked up by name. The saved-option, wallet-charge and dynamic pricing methods
 * all return null.
 */
package com.belretia.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.BitmapCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterPassOption extends PaymentOption {
    private String type = null;
    private String code = null;
    private String bank = null;

    public MasterPassOption() {
        super();
        this.type = "wallet";
        this.code = "MPASSW";
        this.bank = "Masterpass Wallet";
    }

    @Override
    public void getBitmap(BitmapCallBack callback) {
        // The key is a literal rather than the code field, so it stays the same even when a parcel
        // has restored a different code.
        AssetDownloadManager.getInstance().getBankBitmap("MPASSW", callback);
    }

    @Override
    public Drawable getOptionIcon(Context context) {
        // Resolves the drawable by name at run time; getIdentifier returns 0 when the app bundles
        // no such resource, and the method then returns null.
        int resourceId = context.getResources().getIdentifier("masterpass", "drawable", context.getPackageName());

        if (0 != resourceId) {
            // From API 21 the overload that takes a theme is used, here with no theme; older
            // releases only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(resourceId, null);
            } else {
                return context.getResources().getDrawable(resourceId);
            }
        }

        return null;
    }

    @Override
    public JSONObject getMOTOPaymentOptionObject() throws JSONException {
        // Produces {"type":"paymentOptionToken","paymentMode":{type, code, bank}} from the current
        // field values.
        JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "paymentOptionToken");
            JSONObject paymentMode = new JSONObject();
                paymentMode.put("type", this.type);
                paymentMode.put("code", this.code);
                paymentMode.put("bank", this.bank);
            jsonObject.put("paymentMode", paymentMode);
        return jsonObject;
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

    /*
         Parcelable spec
      */
    public int describeContents() {
        return 0;
    }


    /**
     * Does not run the no-argument constructor, so the fields take whatever the parcel holds, read
     * in the order writeToParcel wrote them.
     */
    protected MasterPassOption(Parcel in) {
        super(in);
        type = in.readString();
        code = in.readString();
        bank = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(type);
        out.writeString(code);
        out.writeString(bank);
    }

    public final static Parcelable.Creator<MasterPassOption> CREATOR = new Parcelable.Creator<MasterPassOption>() {
        public MasterPassOption readFromParcel(Parcel src) {
            return new MasterPassOption(src);
        }

        public MasterPassOption[] allocArray(int size) {
            return new MasterPassOption[size];
        }

        public MasterPassOption createFromParcel(Parcel src) {
            return readFromParcel(src);
        }

        public MasterPassOption[] newArray(int size) {
            return allocArray(size);
        }
    };
}
