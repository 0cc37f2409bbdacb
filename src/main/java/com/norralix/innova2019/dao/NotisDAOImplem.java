/*
 * Stores notifications in the SQLite table "notifications" and reads them back as Notification
 * objects. select returns all rows sorted by noti_order, and getLastId reports the highest stored
 * id. insert writes with replace and delete empties the table, after which getLastId returns 0.
 * The class keeps no fields, and each call opens its own database handle.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Notification;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class NotisDAOImplem implements GenericDAO<Notification> {
    @Override
    public ArrayList<Notification> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<Notification> notifications = new ArrayList<>();
        // Ascending by noti_order; rows with equal order keep SQLite's order.
        Cursor cursor = database.rawQuery("SELECT * FROM notifications ORDER BY noti_order", null);

        if(cursor.moveToFirst()){
            do{
                Notification x = new Notification();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                // The column is called new, but the local is newX because new is a Java keyword
                // and cannot be a variable name.
                int newX = cursor.getInt(cursor.getColumnIndex("new"));
                int order = cursor.getInt(cursor.getColumnIndex("noti_order"));

                x.setId(id);
                x.setDate(date);
                x.setMessage(message);
                x.setUser(user);
                x.setNewNoti(newX);
                x.setOrder(order);

                notifications.add(x);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return notifications;
    }

    /**
     * Sorts ids descending and keeps one row, so the loop runs at most once; ids 3, 9 and 5 give
     * 9. An empty table leaves maxId at 0.
     */
    public int getLastId(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        int maxId = 0;
        Cursor cursor = database.rawQuery("SELECT * FROM notifications ORDER BY id DESC LIMIT 1 ", null);

        if(cursor.moveToFirst()){
            do{
                int id = cursor.getInt(cursor.getColumnIndex("id"));

                maxId = id;
            } while (cursor.moveToNext());
        }

        cursor.close();
        return maxId;
    }

    @Override
    public boolean insert(Notification n, EventDatabase db) {
        // false only when no writable database is available; the outcome of replace is not
        // checked.
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("id", n.getId());
            values.put("date", n.getDate());
            values.put("message", n.getMessage());
            values.put("user", n.getUser());
            values.put("new", n.getNewNoti());
            values.put("noti_order", n.getOrder());

            // INSERT OR REPLACE, so a notification that clashes on a unique key replaces the
            // stored row.
            database.replace("notifications", null, values);

            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase db) {
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            database.execSQL("DELETE FROM notifications");

            return true;
        }else{
            return false;
        }
    }

}
