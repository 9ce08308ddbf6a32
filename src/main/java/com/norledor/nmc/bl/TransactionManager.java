/*
 * Forwards transaction storage to one TransactionHelper: saving, listing pending and completed
 * transactions, and flagging a transaction as transferred.
 */
package com.norledor.nmc.bl;

import com.norledor.nmc.dal.TransactionHelper;
import com.norledor.nmc.entities.Transaction;

import java.util.List;

public class TransactionManager
{
	TransactionHelper transactionHelper = new TransactionHelper();

	public void SaveTransaction( Transaction transaction )
	{
		transactionHelper.SaveTransaction( transaction );
	}

	public List< Transaction > GetPendingTransactions()
	{
		return transactionHelper.GetPendingTransactions();
	}

	/**
	 * taxType is handed to the helper exactly as given.
	 */
	public List< Transaction > GetCompletedTransactions( String taxType )
	{
		return transactionHelper.GetCompletedTransactions( taxType );
	}

	/**
	 * The id is a String here, unlike the int ids in the complaint manager, and it reaches the
	 * helper unchanged.
	 */
	public void UpdateTransactionTransfered( String id )
	{
		transactionHelper.UpdateTransactionTransfered( id );
	}
}
