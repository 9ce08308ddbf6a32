package com.belretia.sdk.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debit card payment option. Its parcel layout is written and read here field by field, so both
 * methods must stay in the same order.
 */
public final class DebitCardOption extends CardOption implements Parcelable {

    DebitCardOption() {
    }

    /**
     * @param amount is the {@link Amount} object that contains the amount's value & currency that will be charged on this card.
     * @param name   is the name of the owner of this {@link DebitCardOption}
     * @param number is the card number of this {@link DebitCardOption}
     * @param cvv    is the card verification value of this {@link DebitCardOption}
     * @param month  is the expiry {@link Month} of the card.
     * @param year   is the expiry {@link Year} of the card.
     */
    public DebitCardOption(Amount amount, String name, String number, String cvv, Month month, Year year) {
        super(amount, name, number, cvv, month, year);
    }

    /**
     * @param name   is the name of the owner of this card.
     * @param number is the card number.
     * @param cvv    is the cvv of the card.
     * @param month  is the expiry {@link Month} of the card.
     * @param year   is the expiry {@link Year} of the card
     */
    public DebitCardOption(String name, String number, String cvv, Month month, Year year) {
        super(name, number, cvv, month, year);
    }

    /**
     * @param cardNumber is the card number.
     * @param cardType   {@link com.belretia.sdk.payment.CardOption.CardScheme}
     */
    public DebitCardOption(String cardNumber, CardScheme cardType) {
        super(cardNumber, cardType);
    }

    /**
     * @param cardNumber is the card number.
     * @param cardType   {@link com.belretia.sdk.payment.CardOption.CardScheme}
     * @param cvv        is the cvv of the card.
     */
    public DebitCardOption(String cardNumber, CardScheme cardType, String cvv) {
        super(cardNumber, cardType, cvv);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later value.
     */
    private DebitCardOption(Parcel in) {
        owner = in.readString();
        number = in.readString();
        cvv = in.readString();
        expiryDate = in.readString();
        bank = in.readString();
        holder = in.readString();
        scheme = (CardScheme) in.readSerializable();
        description = in.readString();
        walletId = in.readString();
        // A saved card is stored as one byte, 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        savedCard = in.readByte() != 0;
        amount = in.readParcelable(Amount.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(owner);
        dest.writeString(number);
        dest.writeString(cvv);
        dest.writeString(expiryDate);
        dest.writeString(bank);
        dest.writeString(holder);
        dest.writeSerializable(scheme);
        dest.writeString(description);
        dest.writeString(walletId);
        dest.writeByte((byte) (savedCard ? 1 : 0));
        // Amount is written last and read last, with Amount's class loader, so it can be rebuilt.
        dest.writeParcelable(amount, 0);
    }

    public static final Parcelable.Creator<DebitCardOption> CREATOR
            = new Parcelable.Creator<DebitCardOption>() {
        public DebitCardOption createFromParcel(Parcel in) {
            return new DebitCardOption(in);
        }

        public DebitCardOption[] newArray(int size) {
            return new DebitCardOption[size];
        }
    };

    /**
     * Builds the "payment" JSON that marks this card as the default option. The card is sent as
     * the only element of "paymentOptions", and "defaultOption" holds the same name.
     */
    @Override
    public String getSaveDefaultPaymentOptionObject() {
        JSONObject jsonObject = null;
        try {
            // new JSONObject() cannot throw, so jsonObject is never null at the return. On a
            // JSONException, the object built up to that point is returned.
            jsonObject = new JSONObject();
            JSONArray paymentOptionsArray = new JSONArray();
            JSONObject paymentOptionJSON = new JSONObject();
            {
                paymentOptionJSON.put("owner", owner);
                // This is the four-letter string "null", not JSON null. A null value passed to put
                // would drop the key entirely.
                paymentOptionJSON.put("bank", "null");
                paymentOptionJSON.put("type", "debit");
                paymentOptionJSON.put("number", number);
                // Null fields such as owner or scheme remove their key instead of writing null.
                // The scheme enum is written as its string form.
                paymentOptionJSON.put("scheme", scheme);
                paymentOptionJSON.put("expiryDate", expiryDate);
                paymentOptionJSON.put("name", getName());
            }
            paymentOptionsArray.put(paymentOptionJSON);

            jsonObject.put("paymentOptions", paymentOptionsArray);
            jsonObject.put("type", "payment");
            jsonObject.put("defaultOption", getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String getDynamicPricingPaymentMode() {
        // TextUtils.isEmpty treats both null and "" as no wallet. Any other walletId reports
        // wallet mode instead of a debit card.
        if (!TextUtils.isEmpty(walletId))
            return "CITRUS_WALLET";
        else
            return "DEBIT_CARD";
    }

    @Override
    public String getCardType() {
        // AMEX cards report the credit type even from a debit option. Every other scheme, and a
        // null scheme, reports debit.
        return (scheme == CardScheme.AMEX ? CardType.CREDIT : CardType.DEBIT).getCardType();
    }
}
