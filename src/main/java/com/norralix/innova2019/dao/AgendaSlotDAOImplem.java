/*
 * Stores and reads agenda slots in the AgendaSlot table of the SQLite database that each call
 * opens through the passed EventDatabase. insert writes one slot with replace, delete empties the
 * table, and the three queries return all slots, the slots of one agenda, or the rows flagged my =
 * 1. All three queries share parseAgendaSlot to turn the current cursor row into an AgendaSlot.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.AgendaSlot;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaSlotDAOImplem implements GenericDAO<AgendaSlot> {

    public AgendaSlotDAOImplem() {
    }

    @Override
    public ArrayList<AgendaSlot> select(EventDatabase database) {
        // Each call opens its own handle from the EventDatabase, and no connection is kept in a
        // field, so the DAO holds no state between calls.
        SQLiteDatabase db = database.getReadableDatabase();
        String selectQuery = "SELECT * FROM AgendaSlot";
        ArrayList<AgendaSlot> contentList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst() ) {
            do {
                contentList.add(parseAgendaSlot(c));
            } while (c.moveToNext());
        }
        c.close();
        return contentList;
    }

    @Override
    public boolean insert(AgendaSlot item, EventDatabase database) {
        // The boolean reports only whether a writable handle was available, not how many rows
        // replace changed.
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("id", item.getId());
            cv.put("id_agenda", item.getId_agenda());
            cv.put("agenda_date", item.getAgenda_date());
            cv.put("time_start", item.getTime_start());
            cv.put("time_end", item.getTime_end());
            cv.put("capacity", item.getCapacity());
            cv.put("assistance", item.getAssistance());
            cv.put("my", item.getMy());

            // replace deletes any existing row that clashes with these values on a unique
            // constraint and then inserts them, so saving a slot a second time overwrites it
            // instead of failing.
            db.replace("AgendaSlot", null, cv);

        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            // Removes every row but keeps the table, so later inserts work without re-creating it.
            db.execSQL("DELETE FROM AgendaSlot");
            
        } else {
            return false;
        }
        return true;
    }

    public ArrayList<AgendaSlot> selectByAgenda(EventDatabase database, int id_agenda){

        SQLiteDatabase db = database.getReadableDatabase();
        String selectQuery = "SELECT * FROM AgendaSlot WHERE id_agenda = " + id_agenda;
        ArrayList<AgendaSlot> contentList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst() ) {
            do {
                contentList.add(parseAgendaSlot(c));
            } while (c.moveToNext());
        }
        c.close();

        return contentList;

    }

    public ArrayList<AgendaSlot> selectMySlots(EventDatabase database){

        SQLiteDatabase db = database.getReadableDatabase();
        // Only rows whose my column equals 1 come back, sorted by agenda_date and then time_start
        // as SQLite compares the stored values; rows with my set to 0 or any other value are left
        // out.
        String selectQuery = "SELECT * FROM AgendaSlot WHERE my = 1 ORDER BY agenda_date, time_start";
        ArrayList<AgendaSlot> contentList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst() ) {
            do {
                contentList.add(parseAgendaSlot(c));
            } while (c.moveToNext());
        }
        c.close();

        return contentList;

    }

    private AgendaSlot parseAgendaSlot(Cursor c){

        AgendaSlot item = new AgendaSlot();

        // Columns are looked up by name, so the column order of SELECT * does not matter; a column
        // missing from the table gives -1, and the getter then fails.
        int id = c.getInt(c.getColumnIndex("id"));
        int id_agenda = c.getInt(c.getColumnIndex("id_agenda"));
        String agenda_date = c.getString(c.getColumnIndex("agenda_date"));
        String time_start = c.getString(c.getColumnIndex("time_start"));
        String time_end = c.getString(c.getColumnIndex("time_end"));
        int capacity = c.getInt(c.getColumnIndex("capacity"));
        int assistance = c.getInt(c.getColumnIndex("assistance"));
        int my = c.getInt(c.getColumnIndex("my"));

        item.setId(id);
        item.setAgenda_date(agenda_date);
        item.setId_agenda(id_agenda);
        item.setTime_start(time_start);
        item.setTime_end(time_end);
        item.setCapacity(capacity);
        item.setAssistance(assistance);
        item.setMy(my);

        return item;

    }
}
