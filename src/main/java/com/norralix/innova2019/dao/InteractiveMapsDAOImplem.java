/*
 * Persists InteractiveMap entries in the interactive_map table and lists them ordered by
 * imap_order. Each entry holds an image, point id, description, number, type, x and y position,
 * and a points string. select maps the columns inline in its loop, so a column added to insert
 * must also be read there. insert overwrites on key conflict, and delete empties the table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.InteractiveMap;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class InteractiveMapsDAOImplem implements GenericDAO<InteractiveMap> {
    @Override
    public ArrayList<InteractiveMap> select(EventDatabase db) {
        SQLiteDatabase mydatabase = db.getReadableDatabase();
        ArrayList<InteractiveMap> list = new ArrayList<>();
        // imap_order sets the order of the returned list; an empty table yields an empty list.
        Cursor cursor = mydatabase.rawQuery("SELECT * FROM interactive_map ORDER BY imap_order",null);
        if (cursor.moveToFirst()){
            do{
                InteractiveMap map = new InteractiveMap();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                int idPoint = cursor.getInt(cursor.getColumnIndex("idPoint"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                String number = cursor.getString(cursor.getColumnIndex("number"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int x = cursor.getInt(cursor.getColumnIndex("x"));
                int y = cursor.getInt(cursor.getColumnIndex("y"));
                // imap_order is read here and passed to the model in this loop.
                int order = cursor.getInt(cursor.getColumnIndex("imap_order"));
                // array_points feeds the pointsArray property unparsed; insert writes it back
                // under the same key.
                String array_points = cursor.getString(cursor.getColumnIndex("array_points"));

                map.setId(id);
                map.setImage(image);
                map.setIdPoint(idPoint);
                map.setDesc(desc);
                map.setNumber(number);
                map.setType(type);
                map.setX(x);
                map.setY(y);
                map.setOrder(order);
                map.setPointsArray(array_points);

                list.add(map);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(InteractiveMap item, EventDatabase db) {
        // Takes the writable handle directly, without a null test, and returns true in every case
        // that does not throw. An exception from opening the database propagates to the caller.
        SQLiteDatabase mydatabase = db.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("id", item.getId());
        values.put("image", item.getImage());
        values.put("idPoint", item.getIdPoint());
        values.put("desc", item.getDesc());
        values.put("number", item.getNumber());
        values.put("type", item.getType());
        values.put("x", item.getX());
        values.put("y", item.getY());
        values.put("imap_order", item.getOrder());
        values.put("array_points", item.getPointsArray());
        // replace overwrites an existing row with the same unique key instead of failing.
        mydatabase.replace("interactive_map",null,values);

        return true;
    }

    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            mydatabase.execSQL("DELETE FROM interactive_map");
            return true;
        }
        return false;
    }
}
