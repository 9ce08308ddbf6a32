// Stands in for the payment SDK's CreditCardOption type (written from its callers).
package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;

/**
 * A credit card.
 */
public class CreditCardOption extends CardOption {

    /**
     * @param name   name of the card holder
     * @param number card number
     * @param cvv    card verification value
     * @param month  expiry month
     * @param year   expiry year
     */
    public CreditCardOption(String name, String number, String cvv, Month month, Year year) {
        super(name, number, cvv, month, year);
    }

    @Override
    public String getSaveDefaultPaymentOptionObject() {
        return savedOptionsObject(cardObject(), true);
    }

    @Override
    public String getDynamicPricingPaymentMode() {
        return "CREDIT_CARD";
    }

    @Override
    public String getCardType() {
        return CardType.CREDIT.getCardType();
    }
}
