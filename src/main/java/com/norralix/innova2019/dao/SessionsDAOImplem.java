/*
 * Tracks a state value for each event in the Session table. select reads every row, and
 * selectSession reads the row for one event. insert adds rows, delete removes them all, and
 * deleteSession removes those of a single event. updateState takes its event id from
 * PreferencesNorralix rather than from its caller, so it only touches rows of the event stored
 * there.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Session;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SessionsDAOImplem implements GenericDAO<Session> {

    @Override
    public ArrayList<Session> select(EventDatabase eventdb) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        ArrayList<Session> sessions = new ArrayList<>();
        String query = "SELECT * FROM Session";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Session ss = new Session();
                int event = cursor.getInt(cursor.getColumnIndex("event"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));

                ss.setEvent(event);
                ss.setState(state);

                sessions.add(ss);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sessions;

    }

    /**
     * The last row for this event wins; an unknown event returns a new Session rather than null.
     */
    public Session selectSession(EventDatabase eventdb, int id_event) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        String query = "SELECT * FROM Session WHERE event = "+id_event;
        Session ss = new Session();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                int event = cursor.getInt(cursor.getColumnIndex("event"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                ss.setEvent(event);
                ss.setState(state);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ss;

    }
	
	    /**
	     * The event id is read from preferences before the database check. Every Session row for
	     * that event gets the new state, and true is returned even when no row matches.
	     */
	    public boolean updateState(EventDatabase eventdb, Context context, int state) {

        int idEvent = PreferencesNorralix.getIdEvent(context);
        if (eventdb.getWritableDatabase()!=null){
            // The state is put inside quotes, so SQLite receives a text literal and converts it
            // according to the column's declared type.
            String query = "update Session set state = '"+state+"' where event = "+idEvent;
            SQLiteDatabase db=eventdb.getWritableDatabase();
            db.execSQL(query);
            return true;
        }
        return false;


    }

    @Override
    public boolean insert(Session sessions, EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("event", sessions.getEvent());
            values.put("state", sessions.getState());
            db.insert("Session", null, values);
            return true;
        }
        return false;

    }

    @Override
    public boolean delete(EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null){
            SQLiteDatabase db = eventdb.getWritableDatabase();
            String query = "DELETE FROM Session";
            db.execSQL(query);
            return true;
        }
        return false;

    }

    /**
     * The event is passed as a bound String argument rather than joined into the SQL text, and
     * every row with that event is removed.
     */
    public boolean deleteSession(EventDatabase eventdb, String event_) {

        if(eventdb.getWritableDatabase()!=null){
            SQLiteDatabase db = eventdb.getWritableDatabase();
            String query = "DELETE FROM Session where event = ?";
            db.execSQL(query, new Object[]{event_});
            return true;
        }
        return false;

    }

}
