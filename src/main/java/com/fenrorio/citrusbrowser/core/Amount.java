/*
 * Wraps a money amount kept as text, with the currency always INR. getValue strips leading zeros
 * for display, getNumericValue parses the text, and equals compares the parsed numbers and the
 * currency, ignoring case.
 */
package com.fenrorio.citrusbrowser.core;

import android.text.TextUtils;

/**
 * Amount object describing amount object.
 *
 */
public class Amount {


	/**
	 * amount's value.
	 */
	private final String value;

	/**
	 * currency of the amount object.
	 */
	private final String currency;

	public Amount(String value) {

		this.value = value;
		this.currency = "INR";
	}

	public String getValue() {

		if(!TextUtils.isEmpty(value)){
			// The lookahead keeps the last character, so "007.50" becomes "7.50" and "000" becomes
			// "0" instead of an empty string.
			return value.replaceFirst("^0+(?!$)", "");
		}else{
			return value;
		}
	}

	public String getCurrency() {
		return currency;
	}

	public double getNumericValue() {

		// Null or empty text counts as 0.0, and any other text that is not a number makes
		// parseDouble throw NumberFormatException.
		return !TextUtils.isEmpty(value) ? Double.parseDouble(value) : 0.0;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		if (other instanceof Amount) {
			Amount amount = (Amount) other;
			// Amounts are compared by number, not by text, so "05" and "5.0" are equal.
			if (this.getNumericValue() == amount.getNumericValue()
					&& currency.equalsIgnoreCase(amount.getCurrency())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "Amount{" + "value='" + value + '\'' + ", currency='" + currency
				+ '\'' + '}';
	}
}
