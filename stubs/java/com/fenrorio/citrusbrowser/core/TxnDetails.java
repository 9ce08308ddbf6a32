// Stands in for the payment SDK's type of FlashResponseData.getTxnDetails() (written from its callers).
package com.fenrorio.citrusbrowser.core;

/**
 * The transaction a payment page reports.
 */
public class TxnDetails {

    private final TxnType txnType;

    TxnDetails(TxnType txnType) {
        this.txnType = txnType;
    }

    /** Returns how the transaction is paid, or null when the page did not say. */
    public TxnType getTxnType() {
        return txnType;
    }
}
