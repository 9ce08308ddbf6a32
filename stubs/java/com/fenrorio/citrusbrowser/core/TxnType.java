// Stands in for the payment SDK's TxnType type (written from its callers).
package com.fenrorio.citrusbrowser.core;

/**
 * How a payment page's transaction is paid.
 */
public enum TxnType {
    CREDIT_CARD, DEBIT_CARD
}
