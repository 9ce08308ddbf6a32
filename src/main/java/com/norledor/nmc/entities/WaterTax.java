/*
 * Water tax account for one index number, using a subset of PropertyTax's fields. It lacks the
 * house number, due-date, bill and rebate fields, and its OnlineDiscount likewise starts at zero.
 */
package com.norledor.nmc.entities;

public class WaterTax {

	public String IndexNo;
	public String OwnerName;
	public String Address;
	public String SubWard;
	public float ArrearsOutstanding;
	public String Excess;
	public float CurrentOutstanding;
	public float TotalBalance;
	public float OnlineDiscount=0;
	public float AmountPaid;
	public String PaidBy;
	public String MerchantTransactionId;
	
}
