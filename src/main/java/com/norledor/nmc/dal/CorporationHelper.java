/*
 * Reads and writes the Department, Division, Ward, WardNew, WardDetails, Corporator,
 * AdministrationCategory and AdministrationContacts tables through two SQLite helpers held in
 * Variables: department methods and the bulk delete use dbHelper, and every other method uses
 * backOfficeDBHelper. Save methods copy entity fields into ContentValues keyed by column name and
 * insert one row. Get methods run a raw query, walk the cursor with a do-while and map each row
 * back into an entity. Errors raised inside a read's query or mapping are caught and logged
 * through AppLogging, so the caller gets whatever was built before the error instead of an
 * exception.
 */
package com.norledor.nmc.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Administration;
import com.norledor.nmc.entities.AdministrationContact;
import com.norledor.nmc.entities.Corporator;
import com.norledor.nmc.entities.Department;
import com.norledor.nmc.entities.Division;
import com.norledor.nmc.entities.Ward;
import com.norledor.nmc.entities.WardDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and no fields, so it keeps no state between calls; each call fetches its
 * database from Variables again.
 */
public class CorporationHelper {

	/**
	 * Stores the entity's own DepartmentId in the Id column. SQLiteDatabase.insert reports a row
	 * that breaks a table constraint by returning -1 rather than by throwing, and that return
	 * value is not used here.
	 */
	public static void SaveDepartment(Department item) {
		SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("Id", item.DepartmentId);
		values.put("DepartmentName", item.DepartmentName);
		values.put("DepartmentNameMarathi", item.DepartmentNameMarathi);
		db.insert("Department", null, values);
	}

	/**
	 * Reads from dbHelper, the same database SaveDepartment writes. Rows are sorted by
	 * DepartmentCode, a column that sets the order but is not copied into the entity.
	 */
	public static List<Department> GetDepartmentData() {
		SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
		List<Department> items = new ArrayList<Department>();
		try {
			Cursor cur = db
					.rawQuery(
							"SELECT * FROM Department Order By DepartmentCode",
							null);
			// An empty result does not reach this branch; a query with no rows still yields a
			// cursor, and the count test inside the loop handles it.
			if (cur == null) {
				return items;
			}
			cur.moveToFirst();// roll pointer to first record on the cur
			// A do-while runs its body once even when the cursor has no rows, so the getCount test
			// keeps that pass from reading a missing row. moveToNext then returns false and the
			// method returns an empty list.
			do {
				if (cur.getCount() > 0) {
					Department item = new Department();
					// Id is fetched as text and parsed. A null or non-numeric value throws
					// NumberFormatException, and the catch logs it, so the list holds only the
					// rows mapped before that one. The same holds for every parsed column in this
					// class.
					item.DepartmentId = Integer.parseInt(cur.getString(cur
							.getColumnIndex("Id")));
					item.DepartmentName = cur.getString(cur
							.getColumnIndex("DepartmentName"));
					item.DepartmentNameMarathi = cur.getString(cur
							.getColumnIndex("DepartmentNameMarathi"));
					items.add(item);
				}
			} while (cur.moveToNext());

			cur.close();
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
		return items;
	}

	/**
	 * Writes to backOfficeDBHelper, unlike departments. GetDivisionsNew does not read this table;
	 * it builds divisions from WardNew rows instead.
	 */
	public static void SaveDivision(Division item) {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("Id", item.DivisionId);
		values.put("DivisionName", item.DivisionName);
		values.put("Publish", item.Publish);
		db.insert("Division", null, values);
	}

	/**
	 * Writes to the Ward table, which GetWards reads. GetWardsNew reads WardNew, which no method
	 * in this class writes.
	 */
	public static void SaveWard(Ward item) {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("Id", item.WardId);
		values.put("DivisionId", item.DivisionId);
		values.put("WardNo", item.WardNo);
		values.put("WardName", item.WardName);
		values.put("DivisionName", item.DivisionName);
		values.put("Publish", item.Publish);
		db.insert("Ward", null, values);
	}

	/**
	 * Returns wards sorted by WardNo. Publish is not read here and stays unset on each Ward,
	 * whereas GetWardsNew fills it.
	 */
	public static List<Ward> GetWards() {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
		List<Ward> items = new ArrayList<Ward>();
		try {
			Cursor cur = db.rawQuery(
					"SELECT * FROM Ward Order By WardNo", null);
			if (cur == null) {
				return items;
			}
			cur.moveToFirst();// roll pointer to first record on the cur
			do {
				if (cur.getCount() > 0) {
					Ward item = new Ward();
					item.WardId = Integer.parseInt(cur.getString(cur
							.getColumnIndex("Id")));
					item.WardName = cur.getString(cur
							.getColumnIndex("WardName"));
					item.WardNo = Integer.parseInt(cur.getString(cur
							.getColumnIndex("WardNo")));
					item.DivisionName = cur.getString(cur
							.getColumnIndex("DivisionName"));
					item.DivisionId = Integer.parseInt(cur.getString(cur
							.getColumnIndex("DivisionId")));
					items.add(item);
				}
			} while (cur.moveToNext());

			cur.close();
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
		return items;
	}

	/**
	 * Passing null as the where clause deletes every row of Department and FAQs in dbHelper.
	 * Tables in backOfficeDBHelper are left untouched.
	 */
	public static void DeleteAllCorporationDetails() {
		SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
		db.delete("Department", null, null);
		db.delete("FAQs", null, null);
	}

	/**
	 * Uses the same mapping as GetWards but reads WardNew and also parses Publish, so a row with a
	 * null Publish ends the read at that row.
	 */
	public static List<Ward> GetWardsNew() {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
		List<Ward> items = new ArrayList<Ward>();
		try {
			Cursor cur = db.rawQuery(
					"SELECT * FROM WardNew Order By WardNo", null);
			if (cur == null) {
				return items;
			}
			cur.moveToFirst();// roll pointer to first record on the cur
			 do { 
			if (cur.getCount() > 0) {
				 Ward item = new Ward(); 
				 item.WardId = Integer.parseInt(cur.getString(cur .getColumnIndex("Id"))); 
				 item.WardName =cur.getString(cur .getColumnIndex("WardName"));
				 item.WardNo = Integer.parseInt(cur.getString(cur  .getColumnIndex("WardNo")));
				 item.DivisionName = cur.getString(cur .getColumnIndex("DivisionName"));
				 item.DivisionId = Integer.parseInt(cur.getString(cur .getColumnIndex("DivisionId")));
				 item.Publish = Integer.parseInt(cur.getString(cur .getColumnIndex("Publish")));
				 items.add(item); } }
				while (cur.moveToNext());
			cur .close();
			}
		catch (Exception ex) { 
			AppLogging.Log(ex); }
		 
		return items;
	}

	/**
	 * Derives the division list from WardNew rows rather than from a division table. Each ward row
	 * carries its DivisionId and DivisionName, and a division is kept only the first time its id
	 * appears. Because rows arrive sorted by WardNo, divisions are listed in order of their
	 * lowest-numbered ward. For example, wards 1 (division 2), 2 (division 2) and 3 (division 1)
	 * yield divisions [2, 1].
	 */
	public static List<Division> GetDivisionsNew() {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
		List<Division> items = new ArrayList<Division>();
		try {
			Cursor cur = db.rawQuery(
					"SELECT * FROM WardNew Order By WardNo", null);
			if (cur == null) {
				return items;
			}
			cur.moveToFirst();// roll pointer to first record on the cur
			 do { 
			if (cur.getCount() > 0) {
				// The duplicate check is a linear scan of the divisions collected so far. When a
				// later ward repeats an id, its DivisionName is dropped, so the name from the
				// first ward with that id is kept.
				Boolean goodToAdd = true;
				 Division item = new Division();
				 item.DivisionName = cur.getString(cur .getColumnIndex("DivisionName")); 
				 item.DivisionId = Integer.parseInt(cur.getString(cur .getColumnIndex("DivisionId")));
				 // skip divisions already collected from earlier wards
				 for(Division divItem : items)
				 {
					 if (divItem.DivisionId == item.DivisionId)
					 {
						 goodToAdd = false;
						 break;
					 }
						 
				 }
				 if (goodToAdd)
					 items.add(item); } }
				while (cur.moveToNext());
			cur .close();
			}
		catch (Exception ex) { 
			AppLogging.Log(ex); }
		 
		return items;
	}

	

	/**
	 * Returns null only when the cursor is null. With no matching rows it returns an empty
	 * WardDetails. With several matching rows it returns the last one, because each row overwrites
	 * the same object.
	 */
	public static WardDetails GetWardDetails(int wardNo) {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
		WardDetails item = new WardDetails();
		try {
			// wardNo is an int, so only its decimal form is joined into the SQL. For example, 7
			// gives WHERE WardNo = 7.
			Cursor cur = db.rawQuery("SELECT * FROM WardDetails Where WardNo = "
					+ String.valueOf(wardNo), null);
			if (cur == null) {
				return null;
			}
			cur.moveToFirst();// roll pointer to first record on the cur

			do {
				if (cur.getCount() > 0) {
					item.Id = Integer.parseInt(cur.getString(cur
							.getColumnIndex("Id")));
					item.Description = cur.getString(cur
							.getColumnIndex("Description"));
					item.WardNo = Integer.parseInt(cur.getString(cur
							.getColumnIndex("WardNo")));
					item.Publish = Integer.parseInt(cur.getString(cur
							.getColumnIndex("Publish")));
					
				}
			} while (cur.moveToNext());

			cur.close();
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
		return item;
	}

	/**
	 * Lists ordinary corporators by excluding any row flagged as mayor, deputy mayor or standing
	 * committee chairman; GetCorporator fetches those three one at a time. In SQL, a NULL flag
	 * fails the = 0 test, so such rows are left out too. There is no ORDER BY, so rows come back
	 * in whatever order SQLite scans them.
	 */
	public static List<Corporator> GetCorporators() {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
		List<Corporator> items = new ArrayList<Corporator>();
		try {
			Cursor cur = db.rawQuery("SELECT * FROM Corporator WHERE IsMayor = 0 AND IsDeputyMayor = 0 AND IsStandingCommiteeChairman = 0 ", null);

			if (cur == null) {
				return items;
			}
			cur.moveToFirst();// roll pointer to first record on the cur

			do {
				if (cur.getCount() > 0) {
					Corporator item = new Corporator();
					item.Id = Integer.parseInt(cur.getString(cur.getColumnIndex("Id")));
					// Corporator keeps WardNo as a string, while Ward parses it to int.
					item.WardNo = cur.getString(cur.getColumnIndex("WardNo"));
					item.Name = cur.getString(cur.getColumnIndex("Name"));
					item.NameMarathi = cur.getString(cur.getColumnIndex("NameMarathi"));
					item.Gender = cur.getString(cur.getColumnIndex("Gender"));
					item.MobileNumber = cur.getString(cur.getColumnIndex("MobileNumber"));
					item.AlternateMobileNumber = cur.getString(cur.getColumnIndex("AlternateMobileNumber"));
					item.Landline = cur.getString(cur.getColumnIndex("Landline"));
					item.Fax = cur.getString(cur.getColumnIndex("Fax"));
					item.Email = cur.getString(cur.getColumnIndex("Email"));
					item.Party = cur.getString(cur.getColumnIndex("Party"));
					item.Address = cur.getString(cur.getColumnIndex("Address"));
					item.AddressMarathi = cur.getString(cur.getColumnIndex("AddressMarathi"));
					item.Description = cur.getString(cur.getColumnIndex("Description"));
					item.ImageURL = cur.getString(cur.getColumnIndex("ImageURL"));
					item.Active = Integer.parseInt(cur.getString(cur.getColumnIndex("Active")));
					item.UpdatedDate = cur.getString(cur.getColumnIndex("UpdatedDate"));
					item.CreatedDate = cur.getString(cur.getColumnIndex("CreatedDate"));
					// The three role flags are parsed to int, so a NULL flag stops the read at
					// that row. The WHERE clause only guarantees each is 0 when present.
					item.IsMayor = Integer.parseInt(cur.getString(cur.getColumnIndex("IsMayor")));
					item.IsDeputyMayor = Integer.parseInt(cur.getString(cur.getColumnIndex("IsDeputyMayor")));
					item.IsStandingCommiteeChairman  = Integer.parseInt(cur.getString(cur.getColumnIndex("IsStandingCommiteeChairman")));
					items.add(item);
				}
			} while (cur.moveToNext());

			cur.close();
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
		return items;
	}

	// 1 = mayor, 2 = deputy mayor, 3 = standing committee chairman
	public static Corporator GetCorporator(int corporatorId) {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
		Corporator item = null;
		try {
			Cursor cur = null;
			switch (corporatorId) {
			case 1:
				cur = db.rawQuery(
						"SELECT * FROM Corporator WHERE IsMayor = 1", null);
				break;
			case 2:
				cur = db.rawQuery(
						"SELECT * FROM Corporator WHERE IsDeputyMayor = 1",
						null);
				break;
			case 3:
				cur = db.rawQuery(
						"SELECT * FROM Corporator WHERE IsStandingCommiteeChairman = 1",
						null);
				break;
			}
			// Reached with a null cursor for any corporatorId outside 1 to 3, because the switch
			// has no default.
			if (cur == null) {
				return null;
			}
			cur.moveToFirst();// roll pointer to first record on the cur

			do {
				if (cur.getCount() > 0) {
					// A new object is made for each row, so if several rows carry the same flag,
					// the last one read is returned.
					item = new Corporator();
					item.Id = Integer.parseInt(cur.getString(cur
							.getColumnIndex("Id")));
					item.WardNo = cur.getString(cur.getColumnIndex("WardNo"));
					item.Name = cur.getString(cur.getColumnIndex("Name"));
					item.NameMarathi = cur.getString(cur
							.getColumnIndex("NameMarathi"));
					item.Gender = cur.getString(cur.getColumnIndex("Gender"));
					item.MobileNumber = cur.getString(cur
							.getColumnIndex("MobileNumber"));
					item.AlternateMobileNumber = cur.getString(cur
							.getColumnIndex("AlternateMobileNumber"));
					item.Landline = cur.getString(cur.getColumnIndex("Landline"));
					item.Fax = cur.getString(cur.getColumnIndex("Fax"));
					item.Email = cur.getString(cur.getColumnIndex("Email"));
					item.Party = cur.getString(cur.getColumnIndex("Party"));
					item.Address = cur.getString(cur.getColumnIndex("Address"));
					item.AddressMarathi = cur.getString(cur
							.getColumnIndex("AddressMarathi"));
					item.Description = cur.getString(cur
							.getColumnIndex("Description"));
					item.ImageURL = cur.getString(cur.getColumnIndex("ImageURL"));
					item.Active = Integer.parseInt(cur.getString(cur
							.getColumnIndex("Active")));
					item.UpdatedDate = cur.getString(cur
							.getColumnIndex("UpdatedDate"));
					item.CreatedDate = cur.getString(cur
							.getColumnIndex("CreatedDate"));
					item.IsMayor = Integer.parseInt(cur.getString(cur
							.getColumnIndex("IsMayor")));
					item.IsDeputyMayor = Integer.parseInt(cur.getString(cur
							.getColumnIndex("IsDeputyMayor")));
					item.IsStandingCommiteeChairman = Integer
							.parseInt(cur.getString(cur
									.getColumnIndex("IsStandingCommiteeChairman")));

				}
			} while (cur.moveToNext());

			cur.close();
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
		return item;
	}
	
	/**
	 * No Id is put, so the stored id is left to the table. NameMarathi and AddressMarathi, which
	 * both readers load, are not written here either, so they keep whatever the table gives an
	 * unset column.
	 */
	public static void SaveCorporator(Corporator item) {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("WardNo", item.WardNo);
		values.put("Name", item.Name);
		values.put("Gender", item.Gender);
		values.put("MobileNumber", item.MobileNumber);
		values.put("AlternateMobileNumber", item.AlternateMobileNumber);
		values.put("Landline", item.Landline);
		values.put("Fax", item.Fax);
		values.put("Email", item.Email);
		values.put("Party", item.Party);
		values.put("Address", item.Address);
		values.put("Description", item.Description);
		values.put("ImageURL", item.ImageURL);
		values.put("Active", item.Active);
		values.put("UpdatedDate", item.UpdatedDate);
		values.put("CreatedDate", item.CreatedDate);
		values.put("IsMayor", item.IsMayor);
		values.put("IsDeputyMayor", item.IsDeputyMayor);
		values.put("IsStandingCommiteeChairman", item.IsStandingCommiteeChairman);

		db.insert("Corporator", null, values);
	}

	/**
	 * Returns every contact across all categories, with no filter and no ORDER BY. It maps fewer
	 * columns than GetContactsByAdministrationCategory and skips the Marathi fields. Category
	 * comes from the CategoryName column stored on each contact row, not from
	 * AdministrationCategory.
	 */
	public static List<AdministrationContact> GetAdministrationContacts() {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
		List<AdministrationContact> items = new ArrayList<AdministrationContact>();
		try {
			Cursor cur = db.rawQuery(
					"SELECT * FROM AdministrationContacts", null);

			if (cur == null) {
				return items;
			}
			cur.moveToFirst();// roll pointer to first record on the cur

			do {
				if (cur.getCount() > 0) {
					AdministrationContact item = new AdministrationContact();
					item.Id = Integer.parseInt(cur.getString(cur
							.getColumnIndex("Id")));
					item.Category = cur.getString(cur
							.getColumnIndex("CategoryName"));
					item.CategoryId = Integer.parseInt(cur.getString(cur
							.getColumnIndex("CategoryId")));
					item.Designation = cur.getString(cur
							.getColumnIndex("Designation"));
					item.Description = cur.getString(cur
							.getColumnIndex("Description"));
					item.Department = cur.getString(cur
							.getColumnIndex("Department"));
					item.Phone = cur.getString(cur.getColumnIndex("Phone"));
					item.AlternateContactNumber = cur.getString(cur
							.getColumnIndex("AlternatePhoneNumber"));
					item.Mobile = cur.getString(cur
							.getColumnIndex("MobileNumber"));
					item.Fax = cur.getString(cur.getColumnIndex("Fax"));
					item.Email = cur.getString(cur.getColumnIndex("Email"));
					item.FirstName = cur.getString(cur
							.getColumnIndex("FirstName"));
					item.LastName = cur.getString(cur
							.getColumnIndex("LastName"));

					items.add(item);
				}
			} while (cur.moveToNext());

			cur.close();
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
		return items;
	}

	/**
	 * Builds each active category, sorted by SortOrder, with its contacts already attached. Every
	 * category row runs one more query through GetContactsByAdministrationCategory while this
	 * cursor is still open, so three active categories cost four queries. Inactive categories and
	 * their contacts are left out entirely.
	 */
	public static List<Administration> GetAdministrationData() {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
		List<Administration> items = new ArrayList<Administration>();
		try {
			Cursor cur = db
					.rawQuery(
							"SELECT * FROM AdministrationCategory WHERE Active = 1 Order By SortOrder",
							null);
			if (cur == null) {
				return items;
			}
			cur.moveToFirst();// roll pointer to first record on the cur

			do {
				if (cur.getCount() > 0) {
					Administration item = new Administration();
					// The parsed Id is held in a local so the same value sets the entity's Id and
					// keys the contacts lookup below.
					int CategoryId = Integer.parseInt(cur.getString(cur
							.getColumnIndex("Id")));
					item.Id = CategoryId;
					item.Category = cur.getString(cur
							.getColumnIndex("CategoryName"));
					item.CategoryMarathi = cur.getString(cur
							.getColumnIndex("CategoryNameMarathi"));
					item.SortOrder = Integer.parseInt(cur.getString(cur
							.getColumnIndex("SortOrder")));

					// If the nested read fails, it logs inside its own catch and returns a partial
					// list. The category is still added and this loop carries on.
					item.lstAdministrationContacts = GetContactsByAdministrationCategory(CategoryId);
					items.add(item);
				}
			} while (cur.moveToNext());

			cur.close();
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
		return items;
	}

	/**
	 * Returns one category's contacts sorted by SortOrder. A category with no contacts, or a null
	 * cursor, gives an empty list rather than null.
	 */
	public static List<AdministrationContact> GetContactsByAdministrationCategory(
			int CategoryId) {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();
		List<AdministrationContact> items = new ArrayList<AdministrationContact>();
		try {
			// CategoryId is an int, so the query text stays numeric. For example, 4 gives Where
			// CategoryId = 4 Order By SortOrder.
			Cursor cur = db.rawQuery(
					"SELECT * FROM AdministrationContacts Where CategoryId = "
							+ String.valueOf(CategoryId) + " Order By SortOrder ", null);
			if (cur == null) {
				return items;
			}
			cur.moveToFirst();
			do {
				if (cur.getCount() > 0) {
					AdministrationContact item = new AdministrationContact();
					item.Id = Integer.parseInt(cur.getString(cur
							.getColumnIndex("Id")));
					item.Category = cur.getString(cur
							.getColumnIndex("CategoryName"));
					item.CategoryMarathi = cur.getString(cur
							.getColumnIndex("CategoryName"));
					item.CategoryId = Integer.parseInt(cur.getString(cur
							.getColumnIndex("CategoryId")));
					item.Designation = cur.getString(cur
							.getColumnIndex("Designation"));
					item.DesignationMarathi = cur.getString(cur
							.getColumnIndex("DesignationMarathi"));
					item.Description = cur.getString(cur
							.getColumnIndex("Description"));
					item.Department = cur.getString(cur
							.getColumnIndex("Department"));
					item.DepartmentMarathi = cur.getString(cur
							.getColumnIndex("DepartmentMarathi"));
					item.Phone = cur.getString(cur.getColumnIndex("Phone"));
					item.AlternateContactNumber = cur.getString(cur
							.getColumnIndex("AlternatePhoneNumber"));
					item.Mobile = cur.getString(cur
							.getColumnIndex("MobileNumber"));
					item.Fax = cur.getString(cur.getColumnIndex("Fax"));
					item.Email = cur.getString(cur.getColumnIndex("Email"));
					item.FirstName = cur.getString(cur
							.getColumnIndex("FirstName"));
					item.LastName = cur.getString(cur
							.getColumnIndex("LastName"));
					item.FirstNameMarathi = cur.getString(cur
							.getColumnIndex("FirstNameMarathi"));
					item.LastNameMarathi = cur.getString(cur
							.getColumnIndex("LastNameMarathi"));
					items.add(item);
				}
			} while (cur.moveToNext());
			cur.close();
		} catch (Exception ex) {
			AppLogging.Log(ex);
		}
		return items;
	}

	/**
	 * Stores the category name on each contact row, which is where both readers take Category
	 * from. Id, SortOrder and the Marathi columns are not put. The sorted reader orders by
	 * SortOrder, so contacts saved here all share whatever SortOrder the table gives them.
	 */
	public static void SaveAdministrationContact(AdministrationContact item) {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("CategoryId", item.CategoryId);
		values.put("CategoryName", item.Category);
		values.put("Designation", item.Designation);
		values.put("Department", item.Department);
		values.put("Phone", item.Phone);
		values.put("AlternatePhoneNumber", item.AlternateContactNumber);
		values.put("MobileNumber", item.Mobile);
		values.put("Fax", item.Fax);
		values.put("Email", item.Email);
		values.put("Description", item.Description);
		values.put("FirstName", item.FirstName);
		values.put("LastName", item.LastName);
		db.insert("AdministrationContacts", null, values);

	}

	/**
	 * Keeps the caller's Id, because GetAdministrationData uses that id to fetch contacts by
	 * CategoryId; contacts saved with the same CategoryId attach to this category. Only rows saved
	 * with Active equal to 1 are returned by GetAdministrationData. CategoryNameMarathi, which
	 * that reader loads, is not written here.
	 */
	public static void SaveAdministrationCategory(Administration item) {
		SQLiteDatabase db = Variables.backOfficeDBHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("Id", item.Id);
		values.put("CategoryName", item.Category);
		values.put("SortOrder", item.SortOrder);
		values.put("Active", item.Active);
		db.insert("AdministrationCategory", null, values);

	}


}
