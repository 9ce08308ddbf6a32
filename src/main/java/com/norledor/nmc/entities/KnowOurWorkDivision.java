/*
 * Id and division name pair, the same shape as KnowOurWorkDepartment.
 */
package com.norledor.nmc.entities;

public class KnowOurWorkDivision 
{
	public int Id;
	public String DivisionName;
}
