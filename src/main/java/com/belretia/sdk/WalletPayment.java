/*
 * A payment that splits one amount across up to three sources: a netbanking or card option, a
 * CitrusCash balance and an MVCOption. Both public constructors check their inputs and then call
 * assignOptions, which sorts the option list into the three fields by runtime type. isAmountValid
 * then checks that their transaction amounts add up exactly to the total. Parcel writing and
 * reading both handle the superclass state first and then the three fields in one fixed order, so
 * the two methods must change together.
 */
package com.belretia.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CitrusCash;
import com.belretia.sdk.payment.MVCOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;

import java.math.BigDecimal;
import java.util.List;

class WalletPayment extends PaymentType implements Parcelable {

    /**
     * Parcelable factory; rebuilds each instance through the Parcel constructor below.
     */
    public static final Creator<WalletPayment> CREATOR = new Creator<WalletPayment>() {
        public WalletPayment createFromParcel(Parcel parcel) {
            return new WalletPayment(parcel);
        }
        public WalletPayment[] newArray(int size) {
            return new WalletPayment[size];
        }
    };

    private PaymentOption paymentOption = null;
    private CitrusCash citrusCash = null;
    private MVCOption mvcOption = null;

    protected WalletPayment() {
    }


    /**
     * Read order must match writeToParcel exactly: superclass state, then paymentOption,
     * citrusCash, mvcOption.
     */
    protected WalletPayment(Parcel in) {
        super(in);
        this.paymentOption = in.readParcelable(PaymentOption.class.getClassLoader());
        this.citrusCash = in.readParcelable(CitrusCash.class.getClassLoader());
        this.mvcOption = in.readParcelable(MVCOption.class.getClassLoader());
    }



    /**
     * The superclass receives the arguments before these checks run. For example, amount "0"
     * passes the blank check but fails the greater-than-zero check.
     */
    public WalletPayment(Amount amount, String billUrl, List<PaymentOption> list) throws CitrusException {
        super(amount, billUrl, list);
        if (amount == null || TextUtils.isEmpty(amount.getValue()))
            throw new CitrusException("Amount should be not null or blank.");
        if (!(amount.getValueAsDouble() > 0))
            throw new CitrusException("Amount should be greater than 0");
        if (billUrl == null)
            throw new CitrusException("billUrl should be not null.");
        if (list == null || list.size() == 0)
            throw new CitrusException("PaymentOptions List should be not null or empty");
        assignOptions();
    }

    public WalletPayment(PaymentBill paymentBill, List<PaymentOption> list) throws CitrusException {
        super(paymentBill);
        // The bill-based super constructor takes no list, so the list is stored here for
        // assignOptions to read.
        paymentOptionList = list;
        if (paymentBill == null)
            throw new CitrusException("PaymentBill should not be null.");
        if (list == null || list.size() == 0)
            throw new CitrusException("PaymentOptions List should be not null or empty");
        assignOptions();
    }


    /**
     * If the list holds several options of one group, the last one wins. Options of any other type
     * are skipped, and a null list leaves all three fields null.
     */
    private void assignOptions() {
        if(paymentOptionList != null)
        for(PaymentOption paymentOption : paymentOptionList) {
            if(paymentOption instanceof NetbankingOption || paymentOption instanceof CardOption)
                this.paymentOption = paymentOption;
            else if(paymentOption instanceof CitrusCash)
                this.citrusCash = (CitrusCash) paymentOption;
            else if(paymentOption instanceof MVCOption)
                this.mvcOption = (MVCOption) paymentOption;
        }
    }

    /**
     * BigDecimal compares exactly, and compareTo ignores scale, so "100.0" equals "100". An absent
     * option or a null transaction amount adds nothing. Example: total 100 with card 60 and
     * CitrusCash 40 sums to 100 and gives true; card 60 alone gives false.
     */
    public boolean isAmountValid() {
        BigDecimal amount = new BigDecimal(this.amount.getValue());
        BigDecimal summation = BigDecimal.ZERO;

        if(paymentOption != null && paymentOption.getTransactionAmount() != null)
            summation = summation.add(new BigDecimal(paymentOption.getTransactionAmount().getValue()));
        if(mvcOption != null && mvcOption.getTransactionAmount() != null)
            summation = summation.add(new BigDecimal(mvcOption.getTransactionAmount().getValue()));
        if(citrusCash != null && citrusCash.getTransactionAmount() != null)
            summation = summation.add(new BigDecimal(citrusCash.getTransactionAmount().getValue()));

         return amount.compareTo(summation) == 0;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    /**
     * Only a netbanking or card option counts here; CitrusCash and MVCOption do not.
     */
    public boolean hasNoPaymentOption() {
        return paymentOption == null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final String getIntentAction() {
        return "ACTION_WALLET_PG_PAYMENT";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Null options are written as a null marker, so the matching readParcelable returns null
        // for them.
        parcel.writeParcelable(this.paymentOption, 0);
        parcel.writeParcelable(this.citrusCash, 0);
        parcel.writeParcelable(this.mvcOption, 0);
    }
}
