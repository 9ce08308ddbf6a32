/*
 * Record of one payment with its amount, payer, transaction id, an int Transfered flag and
 * TaxType. Implementing Serializable lets it be written with Java serialization.
 */
package com.norledor.nmc.entities;

import java.io.Serializable;

public class Transaction implements Serializable {

    public String TransactionDate;
    public String IndexNo;
    public float Amount;
    public String PaidBy;
    public String TransactionId;
    public int Transfered;
    public String TaxType;
}
