/*
 * Keeps a local list of media notifications in the Notifications table of the database reached
 * through Variables.dbHelper. New rows are stored with Published set to 1, and the update methods
 * set it to 0 for one message text or for every row, so Published = 1 marks rows not yet cleared.
 * The read methods either list rows newest first by Id or count the rows still flagged 1. Read
 * failures are logged through AppLogging and not thrown; the save and update methods have no
 * catch.
 */
package com.norledor.nmc.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.MultiMediaNotification;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    // region GET
    public List<MultiMediaNotification> GetMediaNotifications(boolean includeRead) {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        String selectQuery;
        List<MultiMediaNotification> result = new ArrayList<>();
        try {
            if (includeRead)
                selectQuery = "SELECT * FROM Notifications Order By Id DESC";
            else selectQuery = "SELECT * FROM Notifications WHERE Published = 1 Order By Id DESC";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c == null) return null;
            // On an empty result moveToFirst fails, yet the do-while body still runs once; the
            // getCount check keeps it from reading a row that does not exist, so the list comes
            // back empty.
            c.moveToFirst();
            do {
                if (c.getCount() > 0) {
                    MultiMediaNotification n = new MultiMediaNotification();
                    // Only four columns are mapped; Id and Published drive ordering and filtering
                    // but are not copied into the entity.
                    n.Message = c.getString(c.getColumnIndex("Message"));
                    n.ComplaintNo = c.getString(c.getColumnIndex("ComplaintNo"));
                    n.Link = c.getString(c.getColumnIndex("Link"));
                    n.ImageURL = c.getString(c.getColumnIndex("ImageURL"));
                    result.add(n);
                }
            } while (c.moveToNext());
            c.close();
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }

        return result;
    }

    public int GetUnreadMediaNotificationCount() {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        String selectQuery;
        int unreadCount = 0;
        try {

            // COUNT(*) always yields exactly one row, so the loop runs once and the result is 0
            // when nothing is flagged.
            selectQuery = "SELECT COUNT(*) as unread_count FROM Notifications WHERE Published = 1";

            Cursor c = db.rawQuery(selectQuery, null);
            if (c == null) return 0;
            c.moveToFirst();
            do {
                if (c.getCount() > 0) {
                    unreadCount = Integer.parseInt(c.getString(c.getColumnIndex("unread_count")));
                }
            } while (c.moveToNext());
            c.close();
        } catch (Exception ex) {
            AppLogging.Log(ex);
        }

        return unreadCount;
    }

    // endregion

    // region SAVE
    public void SaveMediaNotification(MultiMediaNotification n) {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Message", n.Message);
        cv.put("ComplaintNo", n.ComplaintNo);
        cv.put("Link", n.Link);
        cv.put("ImageURL", n.ImageURL);
        // Every saved notification starts flagged, so it appears in both listings and in the count
        // until an update clears it.
        cv.put("Published", 1);
        db.insert("Notifications", null, cv);
    }

    // endregion

    // region UPDATE
    public void UpdateMediaNotification(String Message) {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Matching is by exact message text, so every row sharing that text is cleared together,
        // not just one notification.
        cv.put("Published", 0);
        // a null message matches no row
        if (Message != null)
            db.update("Notifications", cv, " Message = ?", new String[]{Message});
    }

    public void UpdateMediaNotifications() {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Published", 0);
        // Null where-clause and arguments update every row, so afterwards
        // GetMediaNotifications(false) returns an empty list and the count is 0.
        db.update("Notifications", cv, null, null);
    }

    // endregion

}
