package com.norralix.innova2019.accessControl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes rows of the "access" table (user, date). The table has no key, so every insert
 * adds a row; callers clear it with delete before loading the server's list again.
 */
public class AccessControlDAOImplem implements GenericDAO<AccessControl> {

    @Override
    public ArrayList<AccessControl> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<AccessControl> accessControlArrayList = new ArrayList<>();

        // No ORDER BY: rows come back in the order they were inserted.
        Cursor cursor = db.rawQuery("SELECT * FROM " + AccessControl.TABLE_NAME, null);

        if (cursor.moveToFirst()) {
            do {
                AccessControl accessControl = new AccessControl();
                accessControl.setUser(cursor.getInt(cursor.getColumnIndex(AccessControl.COLUMN_USER)));
                accessControl.setDate(cursor.getString(cursor.getColumnIndex(AccessControl.COLUMN_DATE)));
                accessControlArrayList.add(accessControl);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return accessControlArrayList;
    }

    @Override
    public boolean insert(AccessControl accessControl, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(AccessControl.COLUMN_USER, accessControl.getUser());
            values.put(AccessControl.COLUMN_DATE, accessControl.getDate());

            db.insert(AccessControl.TABLE_NAME, null, values);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes every row; the table itself stays.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM " + AccessControl.TABLE_NAME);
            return true;
        } else {
            return false;
        }
    }
}
