/*
 * Reads and writes phone book data in the database reached through Variables.backOfficeDBHelper,
 * which is separate from the Variables.dbHelper store used by the other helpers here. Categories
 * come from PhoneBookCategory in SortOrder order, and GetPhoneBookData attaches to each one the
 * contacts whose PhoneBookCategoryId equals that category's Id. Contact rows carry their own
 * copies of the category name in both languages, so a contact is read without joining to its
 * category. The save methods insert single rows under the same column names the readers expect,
 * and every reader logs any exception and returns what it had gathered.
 */
package com.norledor.nmc.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.PhoneBook;
import com.norledor.nmc.entities.PhoneBookItem;
import com.norledor.nmc.helpers.ValidationHelper;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookHelper {

    // region GET
    public static List<PhoneBookItem> GetContactsByPhoneBookCategory(int phoneBookCategoryId) {
        SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
        String selectQuery;
        List<PhoneBookItem> result = new ArrayList<>();
        try {
            // The id is an int, so concatenating it yields only digits, e.g. category 7 gives "...
            // PhoneBookCategoryId = 7".
            selectQuery = "SELECT * FROM Contacts Where PhoneBookCategoryId = " + String.valueOf(phoneBookCategoryId);
            Cursor c = db.rawQuery(selectQuery, null);
            if (c == null) return result;
            // An empty result still enters the do-while once; the getCount check keeps it from
            // adding an item.
            c.moveToFirst();
            do {
                if (c.getCount() > 0) {
                    PhoneBookItem p = new PhoneBookItem();
                    // Id and category id are read as text and parsed; a null or non-numeric value
                    // throws, the catch logs it, and the items added before that row are returned.
                    p.Id = Integer.parseInt(c.getString(c.getColumnIndex("Id")));
                    p.Category = c.getString(c.getColumnIndex("PhoneBookCategoryName"));
                    p.CategoryMarathi = c.getString(c.getColumnIndex("PhoneBookCategoryNameMarathi"));
                    p.CategoryId = Integer.parseInt(c.getString(c.getColumnIndex("PhoneBookCategoryId")));
                    p.Name = c.getString(c.getColumnIndex("Name"));
                    p.Description = c.getString(c.getColumnIndex("Description"));
                    p.Address = c.getString(c.getColumnIndex("Address"));
                    p.NameMarathi = c.getString(c.getColumnIndex("NameMarathi"));
                    p.DescriptionMarathi = c.getString(c.getColumnIndex("DescriptionMarathi"));
                    p.AddressMarathi = c.getString(c.getColumnIndex("AddressMarathi"));
                    // The ContactNumber column lands in the Telephone field; SavePhoneBookItem
                    // writes it back under the same column name.
                    p.Telephone = c.getString(c.getColumnIndex("ContactNumber"));
                    p.AlternateContactNumber = c.getString(c.getColumnIndex("AlternateContactNumber"));
                    p.Fax = c.getString(c.getColumnIndex("Fax"));
                    p.Email = c.getString(c.getColumnIndex("Email"));
                    String lng = c.getString(c.getColumnIndex("Longitude"));
                    // Coordinates are parsed only when present, so a blank Longitude or Latitude
                    // leaves the field at the value a new PhoneBookItem starts with.
                    if (!ValidationHelper.isNullOrBlank(lng))
                        p.Longitude = Double.parseDouble(lng);
                    String lat = c.getString(c.getColumnIndex("Latitude"));
                    if (!ValidationHelper.isNullOrBlank(lat))
                        p.Latitude = Double.parseDouble(lat);
                    result.add(p);
                }
            } while (c.moveToNext());
            c.close();
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }

        return result;
    }

    public static List<String> GetHospitalCategories() {
        SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
        String selectQuery;
        List<String> result = new ArrayList<>();
        try {
            selectQuery = "SELECT * FROM HospitalCategory";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c == null) return result;
            c.moveToFirst();
            do {
                if (c.getCount() > 0) {
                    // Names come back in whatever order the table yields them, since the query has
                    // no ORDER BY.
                    result.add(c.getString(c.getColumnIndex("CategoryName")));
                }
            } while (c.moveToNext());
            c.close();
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }

        return result;
    }

    public static List<PhoneBook> GetPhoneBookData() {
        SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
        String selectQuery;
        List<PhoneBook> result = new ArrayList<>();
        try {
            selectQuery = "SELECT * FROM PhoneBookCategory Order By SortOrder";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c == null) return result;
            c.moveToFirst();
            do {
                if (c.getCount() > 0) {
                    PhoneBook pb = new PhoneBook();
                    // The parsed Id doubles as the key for fetching this category's contacts
                    // below.
                    int categoryId = Integer.parseInt(c.getString(c.getColumnIndex("Id")));
                    pb.Id = categoryId;
                    pb.Category = c.getString(c.getColumnIndex("CategoryName"));
                    pb.CategoryMarathi = c.getString(c.getColumnIndex("CategoryNameMarathi"));
                    pb.SortOrder = Integer.parseInt(c.getString(c.getColumnIndex("SortOrder")));
                    // get all contacts associated with this category
                    pb.lstPhoneBookItems = GetContactsByPhoneBookCategory(categoryId);
                    result.add(pb);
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
    public static void SaveHospitalCategory(String name) {
        SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("CategoryName", name);
        db.insert("HospitalCategory", null, cv);
    }

    public static void SavePhoneBookCategory(PhoneBook p) {
        SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The category row is inserted with the caller's Id rather than a generated one, so
        // contacts saved with that value as PhoneBookCategoryId are the ones GetPhoneBookData
        // nests under it.
        cv.put("Id", p.Id);
        cv.put("CategoryName", p.Category);
        cv.put("CategoryNameMarathi", p.CategoryMarathi);
        cv.put("Active", p.Active);
        cv.put("SortOrder", p.SortOrder);
        cv.put("CreatedDate", p.CreatedDate);
        db.insert("PhoneBookCategory", null, cv);
    }

    public static void SavePhoneBookItem(PhoneBookItem item) {
        SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Id", item.Id);
        // Category id and both category names are copied onto the contact row;
        // GetContactsByPhoneBookCategory reads the names from here, not from PhoneBookCategory.
        cv.put("PhoneBookCategoryId", item.CategoryId);
        cv.put("PhoneBookCategoryName", item.Category);
        cv.put("PhoneBookCategoryNameMarathi", item.CategoryMarathi);
        cv.put("Name", item.Name);
        cv.put("NameMarathi", item.NameMarathi);
        cv.put("Description", item.Description);
        cv.put("DescriptionMarathi", item.DescriptionMarathi);
        cv.put("Address", item.Address);
        cv.put("AddressMarathi", item.AddressMarathi);
        cv.put("ContactNumber", item.Telephone);
        cv.put("AlternateContactNumber", item.AlternateContactNumber);
        cv.put("Fax", item.Fax);
        cv.put("Email", item.Email);
        // Coordinates are put as numbers and later read back as strings that are parsed to double.
        cv.put("Longitude", item.Longitude);
        cv.put("Latitude", item.Latitude);
        // Active, UpdatedDate and CreatedDate are stored but not read back by
        // GetContactsByPhoneBookCategory.
        cv.put("Active", item.Active);
        cv.put("UpdatedDate", item.UpdatedDate);
        cv.put("CreatedDate", item.CreatedDate);
        db.insert("Contacts", null, cv);
    }

    // endregion

}
