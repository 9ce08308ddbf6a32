// Stands in for the payment SDK's CardOption type (written from its callers).
package com.belretia.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.BitmapCallBack;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment card: holder, number, CVV, expiry ("MM/YYYY") and scheme, which is read from the
 * number when not given.
 */
public abstract class CardOption extends PaymentOption {

    protected String owner;
    protected String number;
    protected String cvv;
    protected String expiryDate;
    protected String bank;
    protected String holder;
    protected CardScheme scheme;
    protected String walletId;
    protected boolean savedCard;

    protected CardOption() {
    }

    /**
     * A card with the amount charged on it.
     */
    protected CardOption(Amount amount, String name, String number, String cvv, Month month, Year year) {
        this(name, number, cvv, month, year);
        this.amount = amount;
    }

    /**
     * @param name   name of the card holder
     * @param number card number
     * @param cvv    card verification value
     * @param month  expiry month
     * @param year   expiry year
     */
    protected CardOption(String name, String number, String cvv, Month month, Year year) {
        this(number, CardScheme.getCardScheme(number), cvv);
        this.owner = name;
        this.holder = name;
        this.name = name;
        this.expiryDate = month != null && year != null ? month + "/" + year : null;
    }

    /**
     * A card known by number and scheme.
     */
    protected CardOption(String cardNumber, CardScheme scheme) {
        this(cardNumber, scheme, null);
    }

    /**
     * A card known by number, scheme and CVV.
     */
    protected CardOption(String cardNumber, CardScheme scheme, String cvv) {
        this.number = cardNumber;
        this.scheme = scheme;
        this.cvv = cvv;
    }

    /** Returns "credit" or "debit". */
    public abstract String getCardType();

    @Override
    public void getBitmap(BitmapCallBack callback) {
        AssetDownloadManager.getInstance().getBankBitmap(String.valueOf(scheme), callback);
    }

    @Override
    public Drawable getOptionIcon(Context context) {
        return null;
    }

    /** {"type":"paymentOptionToken","paymentMode":{"type","holder","number","scheme","expiry","cvv"}}. */
    @Override
    public JSONObject getMOTOPaymentOptionObject() throws JSONException {
        return paymentToken(new JSONObject().put("type", getCardType()).put("holder", holder).put("number", number)
                .put("scheme", scheme).put("expiry", expiryDate).put("cvv", cvv));
    }

    @Override
    public JSONObject getWalletChargePaymentOptionObject() throws JSONException {
        return walletChargeObject(getDynamicPricingPaymentMode(), getMOTOPaymentOptionObject());
    }

    @Override
    public String getSavePaymentOptionObject() {
        return savedOptionsObject(cardObject(), false);
    }

    /** The card as a saved option: {"owner","type","number","scheme","expiryDate","name"}. */
    JSONObject cardObject() {
        try {
            return new JSONObject().put("owner", owner).put("type", getCardType()).put("number", number)
                    .put("scheme", scheme).put("expiryDate", expiryDate).put("name", getName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Card schemes, told apart by the leading digits of the number.
     */
    public enum CardScheme {
        VISA("4"),
        MASTER_CARD("5[1-5]|2(22[1-9]|2[3-9]\\d|[3-6]\\d\\d|7[01]\\d|720)"),
        AMEX("3[47]"),
        DINERS("3(0[0-5]|[689])"),
        JCB("35(2[89]|[3-8])"),
        RUPAY("508[5-9]|60(69|7\\d|8[0-5])|652[12]|8[12]"),
        DISCOVER("6(011|4[4-9]|5)"),
        MAESTRO("5[06-8]|6");

        private final Pattern prefix;

        CardScheme(String prefix) {
            this.prefix = Pattern.compile(prefix);
        }

        /**
         * Returns the scheme of a card number (spaces and dashes are ignored), or null when no
         * scheme matches.
         */
        public static CardScheme getCardScheme(String cardNumber) {
            String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
            for (CardScheme scheme : values()) {
                if (scheme.prefix.matcher(digits).lookingAt()) {
                    return scheme;
                }
            }
            return null;
        }
    }

    /**
     * Credit or debit.
     */
    public enum CardType {
        CREDIT, DEBIT;

        /** Returns the gateway's name of the type: "credit" or "debit". */
        public String getCardType() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
