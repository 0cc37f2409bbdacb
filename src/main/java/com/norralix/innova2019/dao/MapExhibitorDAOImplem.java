/*
 * Stores exhibitor map entries, each an id, an image and an order, in exhibitor_map, and reads
 * them back sorted by map_order. parseMapExhibitor does the column-to-field mapping for select and
 * must use the same names that insert writes. insert replaces on key conflict, and delete removes
 * all rows.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.MapExhibitor;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorDAOImplem implements GenericDAO<MapExhibitor> {

    @Override
    public ArrayList<MapExhibitor> select(EventDatabase db) {
        SQLiteDatabase mydatabase = db.getReadableDatabase();
        ArrayList<MapExhibitor> list = new ArrayList<>();

        // ORDER BY map_order returns the maps in stored order; no rows gives an empty list.
        Cursor cursor = mydatabase.rawQuery("SELECT * FROM exhibitor_map ORDER BY map_order",null);
        if (cursor.moveToFirst()){
            do{
                MapExhibitor mapExhibitor = parseMapExhibitor(cursor);

                list.add(mapExhibitor);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    @Override
    public boolean insert(MapExhibitor item, EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("image", item.getImage());
            // The order property is saved as map_order, the column select sorts by.
            values.put("map_order", item.getOrder());

            // replace overwrites a row with the same unique key rather than failing.
            mydatabase.replace("exhibitor_map",null, values);
            return true;
        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            mydatabase.execSQL("DELETE FROM exhibitor_map");
            return true;
        }
        return false;
    }

    /**
     * Reads the current row only; select moves the cursor between calls.
     */
    private MapExhibitor parseMapExhibitor(Cursor cursor){
        MapExhibitor mapExhibitor = new MapExhibitor();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        int order = cursor.getInt(cursor.getColumnIndex("map_order"));

        mapExhibitor.setId(id);
        mapExhibitor.setImage(image);
        mapExhibitor.setOrder(order);

        return mapExhibitor;
    }
}
