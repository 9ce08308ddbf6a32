/*
 * Stores complaints in the OfflineComplaints table of the database reached through
 * Variables.dbHelper, reads them all back as RegisterComplaint objects, and deletes single rows by
 * Id. SaveOfflineComplaint writes every field except Id, while GetOfflineComplaint reads Id along
 * with the rest, so an Id taken from a read row can be passed to DeleteSavedComplaintId to remove
 * that row. The class holds no state of its own; each call fetches the writable database from the
 * shared helper.
 */
package com.norledor.nmc.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.RegisterComplaint;

import java.util.ArrayList;
import java.util.List;

public class ComplaintHelper {

    /**
     * Returns one RegisterComplaint per row, or an empty list when the table has no rows; any
     * exception is logged and the list built up to that point is returned.
     */
    public List<RegisterComplaint> GetOfflineComplaint(){
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        List<RegisterComplaint> complaintsList = new ArrayList<>();

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM OfflineComplaints", null);
            if (cursor != null) {
                cursor.moveToFirst();

                // On an empty result moveToFirst returns false but the do-while body still runs
                // once, so the getCount check keeps it from reading a missing row, and moveToNext
                // then ends the loop.
                do{
                    if (cursor.getCount() > 0) {
                        RegisterComplaint rgc = new RegisterComplaint();
                        // Id, Latitude and Longitude are fetched as strings and parsed, so a null
                        // or non-numeric value in any of them throws, stops the loop and ends up
                        // in the catch below.
                        rgc.Id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("Id")));
                        rgc.Name = cursor.getString(cursor.getColumnIndex("Name"));
                        rgc.Email = cursor.getString(cursor.getColumnIndex("Email"));
                        rgc.ContactNumber = cursor.getString(cursor.getColumnIndex("ContactNumber"));
                        rgc.DivisionId = cursor.getString(cursor.getColumnIndex("DivisionId"));
                        rgc.Ward = cursor.getString(cursor.getColumnIndex("Ward"));
                        rgc.WardId = cursor.getString(cursor.getColumnIndex("WardId"));
                        rgc.WardDetailsId = cursor.getString(cursor.getColumnIndex("WardDetailsId"));
                        rgc.Landmark = cursor.getString(cursor.getColumnIndex("Landmark"));
                        rgc.Location = cursor.getString(cursor.getColumnIndex("Location"));
                        rgc.Pincode = cursor.getString(cursor.getColumnIndex("Pincode"));
                        rgc.Latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("Latitude")));
                        rgc.Longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("Longitude")));
                        rgc.DepartmentId =  cursor.getString(cursor.getColumnIndex("DepartmentId"));
                        rgc.ComplaintTitle = cursor.getString(cursor.getColumnIndex("ComplaintTitle"));
                        rgc.ComplaintDetails = cursor.getString(cursor.getColumnIndex("ComplaintDetails"));
                        rgc.TypicalComplaintId =  cursor.getString(cursor.getColumnIndex("TypicalComplaintId"));
                        rgc.Image = cursor.getString(cursor.getColumnIndex("Image"));
                        rgc.TimeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));

                        complaintsList.add(rgc);
                    }

                } while(cursor.moveToNext());
                cursor.close();
            }
        }catch (Exception e){
            AppLogging.Log(e);
        }

        return  complaintsList;
    }

    /**
     * Inserts one row built from rc; Id is not put, so its value is left to the table. Latitude
     * and Longitude are stored as doubles and come back through getString and parseDouble when
     * read.
     */
    public void SaveOfflineComplaint(RegisterComplaint rc){
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("Name", rc.Name);
        value.put("Email", rc.Email);
        value.put("ContactNumber",rc.ContactNumber);
        value.put("DivisionId", rc.DivisionId);
        value.put("Ward", rc.Ward);
        value.put("WardId", rc.WardId);
        value.put("WardDetailsId", rc.WardDetailsId);
        value.put("Landmark",rc.Landmark);
        value.put("Location",rc.Location);
        value.put("Pincode",rc.Pincode);
        value.put("Latitude",rc.Latitude);
        value.put("Longitude",rc.Longitude);
        value.put("DepartmentId", rc.DepartmentId);
        value.put("ComplaintTitle", rc.ComplaintTitle);
        value.put("TypicalComplaintId", rc.TypicalComplaintId);
        value.put("ComplaintDetails",rc.ComplaintDetails);
        value.put("Image",rc.Image);
        value.put("TimeStamp",rc.TimeStamp);

        db.insert("OfflineComplaints", null, value);
    }

    /**
     * Removes the row whose Id equals id, for example id 7 gives the clause "Id = 7"; when no row
     * matches, nothing changes.
     */
    public void DeleteSavedComplaintId(int id) {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        db.delete("OfflineComplaints", "Id = " + id,null);
    }
}
