/*
 * Writes and reads FAQ rows in the FAQs table through the shared Variables.dbHelper. A
 * department's rows come back in insertion order, because they are sorted by the AUTOINCREMENT Id.
 */
package com.norledor.nmc.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.FAQ;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the FAQs rows of the dbHelper database.
 */
public class FAQHelper {

	public static void SaveFAQ(FAQ faq) {
		SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("DepartmentId", faq.DepartmentId);
		values.put("Question", faq.Question);
		values.put("Answer", faq.Answer);
		// Id is left out so SQLite assigns the next AUTOINCREMENT value. insert reports a failure
		// by returning -1, not by throwing.
		db.insert("FAQs", null, values);
	}

	/**
	 * Never returns null: with no rows, or on a read failure, the list is empty.
	 */
	public static List<FAQ> GetFAQsByDepartmentId(int departmentId) {
		SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
		List<FAQ> items = new ArrayList<FAQ>();
		try {
			// The id is bound as a string, but the INTEGER affinity of DepartmentId makes SQLite
			// compare it as a number, so "3" matches rows stored as 3.
			Cursor cur = db.rawQuery("SELECT * FROM FAQs WHERE DepartmentId = ? ORDER BY Id",
					new String[] { String.valueOf(departmentId) });
			while (cur.moveToNext()) {
				FAQ item = new FAQ();
				item.DepartmentId = cur.getInt(cur.getColumnIndex("DepartmentId"));
				item.Question = cur.getString(cur.getColumnIndex("Question"));
				item.Answer = cur.getString(cur.getColumnIndex("Answer"));
				items.add(item);
			}
			cur.close();
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
		return items;
	}
}
