/*
 * Reads, inserts and clears rows of the slot table, each holding an id plus a date, start time,
 * end time and location kept as strings. insert and delete first check for a writable database and
 * return true once their statement has been issued.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Slot;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SlotsDAOImplem implements GenericDAO<Slot> {

    /**
     * Each column is looked up by name, so the table's column order does not matter; an empty
     * table returns an empty list.
     */
    @Override
    public ArrayList<Slot> select(EventDatabase eventdb) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        ArrayList<Slot> slots = new ArrayList<>();
        String query = "SELECT * FROM slot";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Slot sl = new Slot();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
                String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
                String location = cursor.getString(cursor.getColumnIndex("location"));

                sl.setId(id);
                sl.setDate(date);
                sl.setTime_end(time_end);
                sl.setTime_start(time_start);
                sl.setLocation(location);

                slots.add(sl);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return slots;

    }

    /**
     * Adds one row with plain insert, using the same column names that select reads back.
     */
    @Override
    public boolean insert(Slot slot, EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", slot.getId());
            values.put("date", slot.getDate());
            values.put("time_start", slot.getTime_start());
            values.put("time_end", slot.getTime_end());
            values.put("location", slot.getLocation());
            db.insert("slot", null, values);
            return true;
        }
        return false;

    }

    /**
     * Removes every slot row but leaves the table in place.
     */
    @Override
    public boolean delete(EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null){
            SQLiteDatabase db = eventdb.getWritableDatabase();
            String query = "DELETE FROM slot";
            db.execSQL(query);
            return true;
        }
        return false;


    }

}
