/*
 * Stores the app user's profile in APP_PREFERENCE and a list of banks in Bank, both in the
 * database reached through Variables.dbHelper. User details are written from and matched against
 * the shared Variables.AppUserData object rather than passed in: SaveUserDetails inserts a new
 * row, UpdateUserDetails changes ReadyToDonate on rows with the same Name, and GetUserInfo reads
 * the table back into a new AppPreference. Read failures are logged and not thrown.
 */
package com.norledor.nmc.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.entities.Bank;
import com.norledor.nmc.helpers.ValidationHelper;

import java.util.ArrayList;
import java.util.List;

public class UserHelper {

    // region GET
    public static List<Bank> GetBankData() {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        String selectQuery;
        List<Bank> result = new ArrayList<>();
        try {
            // Only banks with Active = 1 are returned, so a bank saved with any other Active value
            // is stored but never listed here.
            selectQuery = "SELECT * FROM Bank WHERE Active = 1";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c == null) return result;
            c.moveToFirst();
            do {
                if (c.getCount() > 0) {
                    Bank b = new Bank();
                    b.Name = c.getString(c.getColumnIndex("Name"));
                    b.CID = c.getString(c.getColumnIndex("CID"));
                    // Active is read as text and parsed; a null value throws and the catch returns
                    // the banks gathered before that row.
                    b.Active = Integer.parseInt(c.getString(c.getColumnIndex("Active")));
                    result.add(b);
                }
            } while (c.moveToNext());
            c.close();
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }

        return result;
    }
    //endregion

    // region SAVE
    public static void SaveBankDetail(Bank bank) {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Name", bank.Name);
        cv.put("CID", bank.CID);
        cv.put("Active", bank.Active);
        db.insert("Bank", null, cv);
    }
    //endregion

    public AppPreference GetUserInfo() {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        String selectQuery;
        AppPreference appPreference = null;
        try {
            selectQuery = "SELECT * FROM APP_PREFERENCE";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c == null) return null;
            c.moveToFirst();
            // Each row overwrites appPreference, so with several rows the last one the cursor
            // yields is returned; with none it stays null.
            do {
                if (c.getCount() > 0) {
                    appPreference = new AppPreference();
                    appPreference.UserId = c.getString(c.getColumnIndex("UserId"));
                    appPreference.Name = c.getString(c.getColumnIndex("Name"));
                    appPreference.Email = c.getString(c.getColumnIndex("Email"));
                    appPreference.ContactNumber = c.getString(c.getColumnIndex("ContactNumber"));
                    appPreference.DeviceId = c.getString(c.getColumnIndex("DeviceId"));
                    appPreference.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                    appPreference.BloodGroup = c.getString(c.getColumnIndex("BloodGroup"));
                    // If parsing ReadyToDonate throws, the catch returns the object already filled
                    // in for this row, with ReadyToDonate not set from the table.
                    appPreference.ReadyToDonate = Integer.parseInt(c.getString(c.getColumnIndex("ReadyToDonate")));
                }
            } while (c.moveToNext());
            c.close();
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }
        return appPreference;
    }

    public long SaveUserDetails() {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("UserId", Variables.AppUserData.UserId);
        cv.put("Name", Variables.AppUserData.Name);
        cv.put("Email", Variables.AppUserData.Email);
        cv.put("ContactNumber", Variables.AppUserData.ContactNumber);
        cv.put("DeviceId", Variables.AppUserData.DeviceId);
        cv.put("DeviceToken", Variables.AppUserData.DeviceToken);
        cv.put("BloodGroup", Variables.AppUserData.BloodGroup);
        cv.put("ReadyToDonate", Variables.AppUserData.ReadyToDonate);
        // Each call inserts another row and returns its row id, or -1 when SQLite rejects it;
        // GetUserInfo then reads the last row back.
        return db.insert("APP_PREFERENCE", null, cv);
    }

    public void UpdateUserDetails() {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if (!ValidationHelper.isNullOrBlank(String.valueOf(Variables.AppUserData.ReadyToDonate)))
            cv.put("ReadyToDonate", Variables.AppUserData.ReadyToDonate);

        // Only ReadyToDonate is changed, on every row whose Name equals the current name;
        // String.valueOf turns a null name into the text "null".
        db.update("APP_PREFERENCE", cv, "Name = ?", new String[]{String.valueOf(Variables.AppUserData.Name)});
    }
}
