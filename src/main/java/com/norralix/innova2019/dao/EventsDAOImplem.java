/*
 * Reads and writes rows of the Event table through the EventDatabase passed to each call,
 * converting each row to an Event and back column by column. select walks every row through
 * parseEvent, and selectEventById does the same mapping inline for one id. insert writes one
 * Event, delete empties the table, and setEventJoined flags a single row. Each method opens its
 * own handle from the given EventDatabase, so nothing is kept between calls. The column keys
 * written in insert must match the names read back in parseEvent and selectEventById.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Event;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class EventsDAOImplem implements GenericDAO<Event> {

    /**
     * Returns every Event row in the order SQLite yields it, because the query has no ORDER BY. An
     * empty table gives an empty list, not null.
     */
    @Override
    public ArrayList<Event> select(EventDatabase db) {
        SQLiteDatabase mydatabase = db.getReadableDatabase();
        ArrayList<Event> eventList = new ArrayList<Event>();

        Cursor cursor = mydatabase.rawQuery("SELECT * FROM Event",null);
        // moveToFirst is false on an empty result, which skips the do-while entirely; without this
        // check the body would read from a cursor positioned before the first row.
        if (cursor.moveToFirst()){
            do{
                Event event = parseEvent(cursor);
                eventList.add(event);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return eventList;
    }

    /**
     * Writes the fourteen fields as one new row. The row id returned by SQLiteDatabase.insert is
     * not checked, and that call returns -1 rather than throwing when a constraint rejects the
     * row, so true means only that a writable handle was non-null.
     */
    @Override
    public boolean insert(Event item, EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("name", item.getName());
            values.put("logo", item.getLogo());
            values.put("date_start", item.getDate_start());
            values.put("date_end", item.getDate_end());
            values.put("ubicacion", item.getUbicacion());
            values.put("joined", item.getJoined());
            values.put("event_code", item.getEvent_code());
            values.put("access_code", item.getAccess_code());
            values.put("perms_access_code", item.getPerms_access_code());
            values.put("main_image", item.getMain_image());
            values.put("eb_type", item.getEb_type());
            values.put("background", item.getBackground());
            // The forceUpdate property is stored under force_update_android, the same column
            // parseEvent reads it back from.
            values.put("force_update_android", item.getForceUpdate());
            mydatabase.insert("Event", null, values);
            return true;
        }
        return false;
    }

    /**
     * Removes every row of Event, since the statement has no WHERE clause.
     */
    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            mydatabase.execSQL("DELETE FROM Event");
            return true;
        }
        return false;
    }

    /**
     * Copies the same fields as parseEvent into one Event created before the query. With no
     * matching row, that untouched Event is returned. With several matches, each row overwrites
     * the same object, so the last row's values remain.
     */
    public Event selectEventById(EventDatabase db, int event_id){
        SQLiteDatabase mydatabase = db.getReadableDatabase();
        // event_id is an int, so the text is built without quoting; for 12 it reads "SELECT * FROM
        // Event WHERE id = 12".
        String query = "SELECT * FROM Event WHERE id = "+event_id;
        Event event = new Event();
        Cursor cursor = mydatabase.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do{
                event.setId(cursor.getInt(cursor.getColumnIndex("id")));
                event.setName(cursor.getString(cursor.getColumnIndex("name")));
                event.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                event.setDate_start(cursor.getString(cursor.getColumnIndex("date_start")));
                event.setDate_end(cursor.getString(cursor.getColumnIndex("date_end")));
                event.setUbicacion(cursor.getString(cursor.getColumnIndex("ubicacion")));
                event.setJoined(cursor.getInt(cursor.getColumnIndex("joined")));
                event.setEvent_code(cursor.getInt(cursor.getColumnIndex("event_code")));
                event.setPerms_access_code(cursor.getInt(cursor.getColumnIndex("perms_access_code")));
                event.setAccess_code(cursor.getString(cursor.getColumnIndex("access_code")));
                event.setMain_image(cursor.getString(cursor.getColumnIndex("main_image")));
                event.setEb_type(cursor.getInt(cursor.getColumnIndex("eb_type")));
                event.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                event.setForceUpdate(cursor.getString(cursor.getColumnIndex("force_update_android")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return event;
    }

    /**
     * Establece el valor 1 en el campo "joined" de la tabla "Event"
     * para el evento indicado.
     * */
    public boolean setEventJoined(EventDatabase db, int event_id){
        // For event_id 5 this runs "update Event set joined = 1 where id = 5". execSQL reports no
        // row count, so true comes back even when no row has that id.
        if (db.getWritableDatabase() != null){
            String query = "update Event set joined = 1 where id = "+event_id;
            db.getWritableDatabase().execSQL(query);

            return true;
        }
        return false;
    }

    /**
     * Maps only the row the cursor currently points at and never moves the cursor. The caller
     * positions it first, as select does with moveToFirst and moveToNext.
     */
    public Event parseEvent(Cursor cursor){
        Event event = new Event();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        String date_start = cursor.getString(cursor.getColumnIndex("date_start"));
        String date_end = cursor.getString(cursor.getColumnIndex("date_end"));
        String ubicacion = cursor.getString(cursor.getColumnIndex("ubicacion"));
        // joined is read as an int, the same column setEventJoined sets to 1.
        int joined = cursor.getInt(cursor.getColumnIndex("joined"));
        int event_code = cursor.getInt(cursor.getColumnIndex("event_code"));
        String access_code = cursor.getString(cursor.getColumnIndex("access_code"));
        int perms_access_code = cursor.getInt(cursor.getColumnIndex("perms_access_code"));
        String main_image = cursor.getString(cursor.getColumnIndex("main_image"));
        int eb_type = cursor.getInt(cursor.getColumnIndex("eb_type"));
        String background = cursor.getString(cursor.getColumnIndex("background"));
        String forceUpdate = cursor.getString(cursor.getColumnIndex("force_update_android"));

        event.setId(id);
        event.setName(name);
        event.setLogo(logo);
        event.setDate_start(date_start);
        event.setDate_end(date_end);
        event.setUbicacion(ubicacion);
        event.setJoined(joined);
        event.setEvent_code(event_code);
        event.setAccess_code(access_code);
        event.setPerms_access_code(perms_access_code);
        event.setMain_image(main_image);
        event.setEb_type(eb_type);
        event.setBackground(background);
        event.setForceUpdate(forceUpdate);

        return event;
    }

}
