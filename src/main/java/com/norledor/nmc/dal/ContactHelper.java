/*
 * Keeps personal contacts in the PersonalContacts table of the database from Variables.dbHelper:
 * one row is inserted per Contact, all rows are deleted at once, and all rows are read back as
 * Contact objects carrying name, phone number and image. There is no update or single-row delete,
 * so changing the stored set here means deleting everything and saving again. Each call gets the
 * writable database from the shared helper.
 */
package com.norledor.nmc.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {

    public void SavePersonalContact(Contact contact){
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("Name", contact.Name);
        value.put("PhoneNumber", contact.PhoneNumber);
        value.put("Image",contact.Image);

        db.insert("PersonalContacts", null, value);
    }

    /**
     * A null where clause makes delete remove every row in the table.
     */
    public void DeleteSavedContacts() {
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        db.delete("PersonalContacts", null, null);
    }

    /**
     * Reads every row into a Contact; an empty table gives an empty list because the getCount
     * check skips the one pass the do-while always makes, and any exception is logged with the
     * contacts read so far returned.
     */
    public List<Contact> GetPersonalContacts(){
        SQLiteDatabase db = Variables.dbHelper.getWritableDatabase();
        List<Contact> contactsList = new ArrayList<>();

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM PersonalContacts", null);
            if (cursor != null) {
                cursor.moveToFirst();

                do{
                    if (cursor.getCount() > 0) {
                        Contact contact = new Contact();
                        contact.Name = cursor.getString(cursor.getColumnIndex("Name"));
                        contact.PhoneNumber = cursor.getString(cursor.getColumnIndex("PhoneNumber"));
                        contact.Image = cursor.getString(cursor.getColumnIndex("Image"));

                        contactsList.add(contact);
                    }

                } while(cursor.moveToNext());
                cursor.close();
            }
        }catch (Exception e){
            AppLogging.Log(e);
        }

        return  contactsList;
    }
}
