/*
 * Stores Meeting records in the meetings table, lists them ordered by meeting_order, and can
 * change one meeting's status. select maps twelve columns inline, and insert writes the same
 * twelve keys, so the two lists must stay matched. insert uses plain insert rather than replace:
 * on a unique-key conflict the existing row stays and SQLiteDatabase.insert returns -1.
 * updateStatus is the only method here that edits a row in place.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Meeting;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetingsDAOImplem implements GenericDAO<Meeting> {

    @Override
    public ArrayList<Meeting> select(EventDatabase db) {
        SQLiteDatabase mydatabase = db.getReadableDatabase();
        ArrayList<Meeting> list = new ArrayList<>();
        // meeting_order sets the list order; an empty table yields an empty list.
        Cursor cursor = mydatabase.rawQuery("SELECT * FROM meetings ORDER BY meeting_order",null);
        if (cursor.moveToFirst()){
            do{
                Meeting meeting = new Meeting();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
                String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                // status is the column that updateStatus rewrites.
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int user_get = cursor.getInt(cursor.getColumnIndex("user_get"));
                int user_set = cursor.getInt(cursor.getColumnIndex("user_set"));
                // user, user_get and user_set are three separate int columns copied as stored,
                // with nothing here relating them.
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                String location = cursor.getString(cursor.getColumnIndex("location"));
                int order = cursor.getInt(cursor.getColumnIndex("meeting_order"));

                meeting.setId(id);
                meeting.setDate(date);
                meeting.setTime_end(time_end);
                meeting.setTime_start(time_start);
                meeting.setComment(comment);
                meeting.setStatus(status);
                meeting.setUser_get(user_get);
                meeting.setUser_set(user_set);
                meeting.setUser(user);
                meeting.setSender(sender);
                meeting.setOrder(order);
                meeting.setLocation(location);

                list.add(meeting);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    @Override
    public boolean insert(Meeting item, EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("date", item.getDate());
            values.put("time_start", item.getTime_start());
            values.put("time_end", item.getTime_end());
            values.put("comment", item.getComment());
            values.put("status", item.getStatus());
            values.put("user_get", item.getUser_get());
            values.put("user_set", item.getUser_set());
            values.put("user", item.getUser());
            values.put("sender", item.getSender());
            values.put("meeting_order", item.getOrder());
            values.put("location", item.getLocation());

            // The row id returned by insert is ignored, so true means only that a writable handle
            // was obtained.
            mydatabase.insert("meetings",null,values);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            // Deletes every meeting, since the statement has no WHERE clause.
            mydatabase.execSQL("DELETE FROM meetings");
            return true;
        }
        return false;
    }

    /**
     * For a meeting with id 7 and status 2, this runs "update meetings set status = 2 where id =
     * 7". Only the stored row changes, and the Meeting passed in keeps its old status. True is
     * returned whether or not a row matched.
     */
    public boolean updateStatus(EventDatabase db, Meeting meeting, int status){
        if (db.getWritableDatabase() != null){
            String query = "update meetings set status = "+status+" where id = "+meeting.getId();
            db.getWritableDatabase().execSQL(query);
            return true;
        }
        return false;
    }


}
