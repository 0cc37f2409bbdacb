/*
 * Maps rows of the meetingsSlot SQLite table to and from MeetingSlot objects through GenericDAO's
 * select, insert and delete, plus a status update. No state is kept between calls; each call works
 * on the EventDatabase passed in. select and insert use the same twelve column keys, so a renamed
 * column must change in both.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.MeetingSlot;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetingsSlotsDAOImplem implements GenericDAO<MeetingSlot> {


    /**
     * Returns every row as a new MeetingSlot, sorted by id ascending. An empty table yields an
     * empty list, not null.
     */
    @Override
    public ArrayList<MeetingSlot> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<MeetingSlot> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM meetingsSlot ORDER BY id", null);
        // Si hemos encontrado algun registro
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                int id_meeting_slot, status, order, user, user_get, user_set;
                String date, time_end, time_start, comment, sender, location;
                MeetingSlot meetingSlot = new MeetingSlot();
                // getColumnIndex returns -1 for a name that is not in the result, so each key read
                // here must exist in the table.
                id_meeting_slot = c.getInt((c.getColumnIndex("id")));
                date = c.getString(c.getColumnIndex("date"));
                time_start = c.getString((c.getColumnIndex("time_start")));
                time_end = c.getString((c.getColumnIndex("time_end")));
                comment = c.getString((c.getColumnIndex("comment")));
                location = c.getString((c.getColumnIndex("location")));
                status = c.getInt((c.getColumnIndex("status")));
                user_get = c.getInt(c.getColumnIndex("user_get"));
                user_set = c.getInt(c.getColumnIndex("user_set"));
                user = c.getInt((c.getColumnIndex("user")));
                // The column meeting_slot_order feeds setOrder, and insert writes it back from
                // getOrder under the same key.
                order = c.getInt((c.getColumnIndex("meeting_slot_order")));
                sender = c.getString(c.getColumnIndex("sender"));
                meetingSlot.setId(id_meeting_slot);
                meetingSlot.setDate(date);
                meetingSlot.setTime_end(time_end);
                meetingSlot.setTime_start(time_start);
                meetingSlot.setComment(comment);
                meetingSlot.setLocation(location);
                meetingSlot.setStatus(status);
                meetingSlot.setUser_get(user_get);
                meetingSlot.setUser_set(user_set);
                meetingSlot.setUser(user);
                meetingSlot.setSender(sender);
                meetingSlot.setOrder(order);
                list.add(meetingSlot);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Writes t as one row that carries its own id. db.insert returns -1 if the row cannot be
     * written, but that result is not read, so true only means a writable database was returned.
     */
    @Override
    public boolean insert(MeetingSlot t, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues valores = new ContentValues();
            valores.put("id", t.getId());
            valores.put("date", t.getDate());
            valores.put("time_start", t.getTime_start());
            valores.put("time_end", t.getTime_end());
            valores.put("comment", t.getComment());
            valores.put("status", t.getStatus());
            valores.put("user_get", t.getUser_get());
            valores.put("user_set", t.getUser_set());
            valores.put("user", t.getUser());
            valores.put("sender", t.getSender());
            valores.put("location", t.getLocation());
            valores.put("meeting_slot_order", t.getOrder());

            db.insert("meetingsSlot", null, valores);
            return true;
        }
        return false;
    }

    /**
     * Deletes every slot row at once. It returns false only when no writable database is returned.
     */
    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            database.getWritableDatabase().execSQL("DELETE FROM meetingsSlot");
            return true;
        }
        return false;
    }

    /**
     * Sets status on the row matching the meeting's id, so status 2 and id 15 run update
     * meetingsSlot set status = 2 where id = 15. An id with no row changes nothing, yet the method
     * still returns true.
     */
    public boolean updateStatus(EventDatabase database, MeetingSlot meeting, int status) {
        if (database.getWritableDatabase() != null) {
            String query = "update meetingsSlot set status = " + status + " where id = " + meeting.getId();
            database.getWritableDatabase().execSQL(query);
            return true;
        }
        return false;
    }
}
