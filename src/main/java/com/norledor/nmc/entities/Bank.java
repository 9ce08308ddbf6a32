/*
 * Plain record of a bank name, an int Active flag and CID.
 */
package com.norledor.nmc.entities;

public class Bank {
	public String Name;
	public int Active;
	public String CID;
}
