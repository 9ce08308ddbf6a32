// Stands in for the payment SDK's CardSchemeCallBack type (written from its callers).
package com.belretia.sdk;

import com.belretia.sdk.payment.CardOption;

/**
 * Told the scheme of a card number as it is typed.
 */
public interface CardSchemeCallBack {

    /**
     * Called when the detected scheme changes; null when no scheme matches.
     */
    void onCardSchemeReceived(CardOption.CardScheme cardScheme);
}
