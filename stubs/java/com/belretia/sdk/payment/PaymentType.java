// Stands in for the payment SDK's PaymentType type (written from its callers).
package com.belretia.sdk.payment;

import android.os.Parcel;
import android.text.TextUtils;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment to make: the amount, the URL of the merchant's bill (or the bill itself) and the
 * options it is paid with.
 */
public abstract class PaymentType {

    protected Amount amount;
    protected String billUrl;
    protected PaymentBill paymentBill;
    protected List<PaymentOption> paymentOptionList;

    protected PaymentType() {
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} wrote.
     */
    protected PaymentType(Parcel in) {
        amount = in.readParcelable(Amount.class.getClassLoader());
        billUrl = in.readString();
        String bill = in.readString();
        try {
            paymentBill = bill == null ? null : PaymentBill.fromJSON(new JSONObject(bill));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paymentOptionList = new ArrayList<>();
        in.readList(paymentOptionList, PaymentOption.class.getClassLoader());
    }

    /**
     * A payment whose bill is fetched from billUrl.
     */
    protected PaymentType(Amount amount, String billUrl, List<PaymentOption> paymentOptionList) {
        this.amount = amount;
        this.billUrl = billUrl;
        this.paymentOptionList = paymentOptionList;
    }

    /**
     * A payment of a bill already fetched.
     */
    protected PaymentType(PaymentBill paymentBill) {
        this.paymentBill = paymentBill;
        this.amount = paymentBill != null ? paymentBill.getAmount() : null;
    }

    /** Returns the intent action of the screen that makes this kind of payment. */
    public abstract String getIntentAction();

    /** Writes amount, bill URL, bill and options. */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(amount, flags);
        dest.writeString(billUrl);
        dest.writeString(paymentBill == null ? null : paymentBill.getJSON().toString());
        dest.writeList(paymentOptionList);
    }

    /** Returns the amount to pay. */
    public Amount getAmount() {
        return amount;
    }

    /** Returns the URL of the merchant's bill. */
    public String getBillUrl() {
        return billUrl;
    }

    /** Returns the bill given instead of a bill URL, or null. */
    public PaymentBill getPaymentBill() {
        return paymentBill;
    }

    /** Returns the options the payment is made with. */
    public List<PaymentOption> getPaymentOptionList() {
        return paymentOptionList;
    }

    /**
     * A payment through the gateway with one card or net-banking option.
     */
    public static class PGPayment extends PaymentType {

        private final PaymentOption paymentOption;
        private final CitrusUser user;

        /**
         * @param amount        amount to pay, above 0
         * @param billUrl       URL of the merchant's bill for this payment
         * @param paymentOption the card or bank to pay with
         * @param user          the payer, may be null
         * @throws CitrusException when amount, bill URL or option is missing or the amount is not
         *                         above 0
         */
        public PGPayment(Amount amount, String billUrl, PaymentOption paymentOption, CitrusUser user) throws CitrusException {
            super(amount, billUrl, Collections.singletonList(paymentOption));
            if (amount == null || TextUtils.isEmpty(amount.getValue()))
                throw new CitrusException("Amount should be not null or blank.");
            if (!(amount.getValueAsDouble() > 0))
                throw new CitrusException("Amount should be greater than 0");
            if (billUrl == null)
                throw new CitrusException("billUrl should be not null.");
            if (paymentOption == null)
                throw new CitrusException("PaymentOption should be not null.");
            this.paymentOption = paymentOption;
            this.user = user;
        }

        @Override
        public String getIntentAction() {
            return "ACTION_PG_PAYMENT";
        }

        /** Returns the card or bank paid with. */
        public PaymentOption getPaymentOption() {
            return paymentOption;
        }

        /** Returns the payer, or null. */
        public CitrusUser getUser() {
            return user;
        }
    }
}
