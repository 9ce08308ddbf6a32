/*
 * Property tax account for one index number. It mixes float amounts with text fields such as
 * Excess, the rebate fields and the dates, so those strings need parsing before any arithmetic.
 */
package com.norledor.nmc.entities;

public class PropertyTax {
	
	public String IndexNo;
	public String OwnerName;
	public String Address;
	public String HouseNo;
	public String SubWard;
	public float ArrearsOutstanding;
	public String Excess;	
	public float CurrentOutstanding;
	public float TotalBalance;
	public float AfterDueDate;
	public float BeforeDueDate;
	/**
	 * Set to zero at construction, so it stays 0 until a value is assigned or read in.
	 */
	public float OnlineDiscount=0;
	public String DueDate;
	public String SolarRebate;
	public String Sollar;
	public String Rebate;
	public String Shasti;
	public String BillNo;
	public String BillDate;
	public float NetOutStanding;
	public float AmountPaid;
	public String PaidBy;
	public String MerchantTransactionId;
	
}
