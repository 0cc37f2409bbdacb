/*
 * Stores and reads rows of the screen table, each holding an id and a name, through the
 * EventDatabase helper. select builds a Screen object for each row directly from the cursor.
 * insert and delete return false without writing when no writable database is available, and true
 * once the statement has been issued. delete removes every row, so replacing the stored screens
 * means calling delete before insert.
 */
package com.norralix.innova2019.qas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class ScreenDAOImplem implements GenericDAO<Screen> {

    @Override
    public ArrayList<Screen> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
            ArrayList<Screen> list = new ArrayList<>();
            String selectQuery = "SELECT * FROM screen";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // An empty table makes moveToFirst return false, and the method returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    Screen screen = new Screen();
                    // Only id and name are read, so any other column in the table is ignored here.
                    screen.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    screen.setName(cursor.getString(cursor.getColumnIndex("name")));

                    list.add(screen);

                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
    }

    @Override
    public boolean insert(Screen screen, EventDatabase database) {
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues screenValues = new ContentValues();

            screenValues.put("id", screen.getId());
            screenValues.put("name",screen.getName());
            // The row id returned by insert is not read, so a row rejected by a table constraint
            // leaves the table unchanged while this method still returns true.
            db.insert("screen",null,screenValues);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            // Leaves the table empty but keeps its definition, ready for new insert calls.
            db.execSQL("DELETE FROM screen");
            return true;
        }else {
            return false;
        }

    }



}
