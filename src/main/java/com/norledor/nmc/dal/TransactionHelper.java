/*
 * Records payment transactions in the Transactions table of the database reached through
 * Variables.dbHelper and tracks whether each has been transferred. A transaction saved with
 * Transfered 0 is listed by GetPendingTransactions; UpdateTransactionTransfered sets the flag to
 * 1, after which it shows up in GetCompletedTransactions for its tax type instead. Both readers
 * return rows newest first by Id, log any exception and return what they had built so far.
 * SaveTransaction also raises a shared completion flag in Variables.
 */
package com.norledor.nmc.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Transaction;

import java.util.ArrayList;
import java.util.List;

public class TransactionHelper {

    // region GET
    public List<Transaction> GetPendingTransactions() {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        String selectQuery;
        List<Transaction> result = new ArrayList<>();
        try {
            selectQuery = "SELECT * FROM Transactions WHERE Transfered = 0 Order By Id DESC";

            Cursor c = db.rawQuery(selectQuery, null);
            // A null cursor yields null rather than the empty list returned when there are no
            // rows, so callers may receive either.
            if (c == null) return null;
            c.moveToFirst();
            // With no pending rows moveToFirst fails but the body still runs once; the getCount
            // check keeps it from reading a missing row.
            do {
                if (c.getCount() > 0) {
                    Transaction transaction = new Transaction();
                    transaction.TransactionId = c.getString(c.getColumnIndex("TransactionID"));
                    transaction.IndexNo = c.getString(c.getColumnIndex("IndexNumber"));
                    // AmountPaid and Transfered are read as text and parsed; a null or malformed
                    // value throws, and the catch returns the transactions gathered before that
                    // row.
                    transaction.Amount = Float.parseFloat(c.getString(c.getColumnIndex("AmountPaid")));
                    transaction.PaidBy = c.getString(c.getColumnIndex("PaidBy"));
                    transaction.TaxType = c.getString(c.getColumnIndex("TaxType"));
                    transaction.Transfered = Integer.parseInt(c.getString(c.getColumnIndex("Transfered")));
                    transaction.TransactionDate = c.getString(c.getColumnIndex("TransactionDate"));
                    result.add(transaction);
                }
            } while (c.moveToNext());
            c.close();
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }

        return result;
    }

    public List<Transaction> GetCompletedTransactions(String TaxType) {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        String selectQuery;
        List<Transaction> result = new ArrayList<>();
        try {
            selectQuery = "SELECT * FROM Transactions WHERE TaxType = ? AND Transfered = 1 Order By Id DESC";

            // String.valueOf turns a null tax type into the text "null", so such a call matches
            // only rows whose TaxType holds those four letters.
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(TaxType)});
            if (c == null) return null;
            c.moveToFirst();
            do {
                if (c.getCount() > 0) {
                    Transaction transaction = new Transaction();
                    transaction.TransactionId = c.getString(c.getColumnIndex("TransactionID"));
                    transaction.IndexNo = c.getString(c.getColumnIndex("IndexNumber"));
                    transaction.Amount = Float.parseFloat(c.getString(c.getColumnIndex("AmountPaid")));
                    transaction.PaidBy = c.getString(c.getColumnIndex("PaidBy"));
                    transaction.TaxType = c.getString(c.getColumnIndex("TaxType"));
                    transaction.Transfered = Integer.parseInt(c.getString(c.getColumnIndex("Transfered")));
                    transaction.TransactionDate = c.getString(c.getColumnIndex("TransactionDate"));

                    result.add(transaction);
                }
            } while (c.moveToNext());
            c.close();
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }
        return result;
    }

    // endregion

    // region SAVE
    public void SaveTransaction(Transaction pTransaction) {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("TransactionID", pTransaction.TransactionId);
        cv.put("IndexNumber", pTransaction.IndexNo);
        // Transfered is written from the caller's object, so a transaction saved with 1 skips the
        // pending list and appears straight away among the completed ones.
        cv.put("AmountPaid", pTransaction.Amount);
        cv.put("PaidBy", pTransaction.PaidBy);
        cv.put("TaxType", pTransaction.TaxType);
        cv.put("Transfered", pTransaction.Transfered);
        cv.put("TransactionDate", pTransaction.TransactionDate);
        db.insert("Transactions", null, cv);
        // The shared flag is set after the insert call returns, for other code reading
        // Variables.IsTransactionComplete; nothing in this class resets it.
        Variables.IsTransactionComplete = true;
    }
    // endregion

    // region UPDATE
    public void UpdateTransactionTransfered(String TransactionId) {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Every row with that TransactionID is flagged, moving it from the pending list to the
        // completed list of its tax type.
        cv.put("Transfered", 1);
        // a null id matches no row
        if (TransactionId != null)
            db.update("Transactions", cv, " TransactionID = ?", new String[]{TransactionId});
    }
    // endregion

}
