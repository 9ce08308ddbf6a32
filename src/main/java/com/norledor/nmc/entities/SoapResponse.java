/*
 * Four string results: status, owner name, index number and receipt number.
 */
package com.norledor.nmc.entities;

public class SoapResponse {
    public String Status;
    public String OwnerName;
    public String IndexNo;
    public String ReceiptNo;
}
