/*
 * Opens the database file through SQLiteOpenHelper at schema version 1. onCreate builds all eight
 * tables the first time the file is opened, and onUpgrade does nothing. Columns added later
 * therefore come from UpdateDeviceDatabase, which alters an existing file. createDataBase only
 * forces that first open.
 */
package com.norledor.nmc.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;

/**
 * The device database (SmartNashik.db3 in Variables.DB_PATH): the user, the banks, the offline
 * complaints, the personal contacts, the FAQ data, the notifications and the transactions.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// Because onUpgrade is empty, raising this version number opens the file without changing
		// the schema.
		super(context, "SmartNashik.db3", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onCreate run against a file that already holds some of these tables
		// without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS APP_PREFERENCE (UserId TEXT, Name TEXT, Email TEXT, ContactNumber TEXT, DeviceId TEXT, DeviceToken TEXT, BloodGroup TEXT, ReadyToDonate INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Bank (Name TEXT, CID TEXT, Active INTEGER NOT NULL DEFAULT 1)");
		db.execSQL("CREATE TABLE IF NOT EXISTS OfflineComplaints (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Email TEXT, ContactNumber TEXT, DivisionId TEXT, Ward TEXT, WardId TEXT, WardDetailsId TEXT, Landmark TEXT, Location TEXT, Pincode TEXT, Latitude REAL, Longitude REAL, DepartmentId TEXT, ComplaintTitle TEXT, ComplaintDetails TEXT, TypicalComplaintId TEXT, Image TEXT, TimeStamp TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS PersonalContacts (Name TEXT, PhoneNumber TEXT, Image TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Department (Id INTEGER, DepartmentName TEXT, DepartmentCode TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS FAQs (Id INTEGER PRIMARY KEY AUTOINCREMENT, DepartmentId INTEGER NOT NULL, Question TEXT, Answer TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Notifications (Id INTEGER PRIMARY KEY AUTOINCREMENT, Message TEXT, ComplaintNo TEXT, Link TEXT, ImageURL TEXT, Published INTEGER NOT NULL DEFAULT 1)");
		// Transfered is 0 in each new row unless the insert sets it.
		db.execSQL("CREATE TABLE IF NOT EXISTS Transactions (Id INTEGER PRIMARY KEY AUTOINCREMENT, TransactionID TEXT, IndexNumber TEXT, AmountPaid REAL, PaidBy TEXT, TaxType TEXT, Transfered INTEGER NOT NULL DEFAULT 0, TransactionDate TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Creates the device database with its tables when it is not there yet.
	 */
	public void createDataBase() {
		// getWritableDatabase opens or creates the file and calls onCreate when it is new. The
		// handle it returns isn't kept.
		this.getWritableDatabase();
	}

	/**
	 * Adds the columns introduced after the first schema to an existing database. When a column is
	 * added, Variables.isExtraColumnInserted is set so the next download also reloads the device
	 * data that fills it.
	 */
	public void UpdateDeviceDatabase() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Checked first because SQLite rejects adding a column that already exists, so
			// repeated calls add it only once.
			if (!HasColumn(db, "Department", "DepartmentNameMarathi")) {
				db.execSQL("ALTER TABLE Department ADD COLUMN DepartmentNameMarathi TEXT");
				// Set only after execSQL returns, so a failed ALTER leaves the flag as it was. Any
				// exception is only logged.
				Variables.isExtraColumnInserted = true;
			}
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
	}

	static boolean HasColumn(SQLiteDatabase db, String table, String column) {
		// LIMIT 0 reads no rows, but the cursor still reports the table's columns, and
		// getColumnIndex returns -1 for a missing one. The table name is concatenated into the
		// SQL, so only fixed names should be passed.
		Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		boolean found = c.getColumnIndex(column) >= 0;
		c.close();
		return found;
	}
}
