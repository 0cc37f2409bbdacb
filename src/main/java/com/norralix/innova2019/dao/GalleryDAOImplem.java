/*
 * Stores Gallery records in the Gallery table and reads them back sorted by gallery_order. insert
 * uses replace, so rewriting a gallery whose key already exists overwrites it, while delete clears
 * the whole table. parseGallery is the one place that maps columns to Gallery fields, and its
 * names must stay in step with the keys put in insert.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Gallery;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class GalleryDAOImplem implements GenericDAO<Gallery> {

    @Override
    public ArrayList<Gallery> select(EventDatabase db) {
        SQLiteDatabase mydatabase = db.getReadableDatabase();
        ArrayList<Gallery> listGallery = new ArrayList<>();

        // Sorting by gallery_order in SQL returns the list in that order with no sorting in Java;
        // rows with equal order values have no fixed relative order.
        Cursor cursor = mydatabase.rawQuery("SELECT * FROM Gallery ORDER BY gallery_order",null);
        if (cursor.moveToFirst()){
            do{
                Gallery gallery = parseGallery(cursor);
                listGallery.add(gallery);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return listGallery;
    }

    @Override
    public boolean insert(Gallery item, EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("name", item.getName());
            values.put("image", item.getImage());
            values.put("thumb", item.getThumb());
            values.put("date", item.getDate());
            values.put("total", item.getTotal());
            // The order property is saved as gallery_order, the column select sorts by.
            values.put("gallery_order", item.getOrder());

            // replace runs INSERT OR REPLACE: when a unique or primary key conflicts, the old row
            // is removed and this one written instead of the insert failing. Its -1 failure result
            // is not checked.
            mydatabase.replace("Gallery",null, values);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            mydatabase.execSQL("DELETE FROM Gallery");
            return true;
        }
        return false;
    }

    /**
     * Maps the cursor's current row; select positions the cursor before each call.
     */
    private Gallery parseGallery(Cursor cursor){
        Gallery gallery = new Gallery();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        int total = cursor.getInt(cursor.getColumnIndex("total"));
        int order = cursor.getInt(cursor.getColumnIndex("gallery_order"));

        gallery.setId(id);
        gallery.setName(name);
        gallery.setImage(image);
        gallery.setThumb(thumb);
        gallery.setDate(date);
        gallery.setTotal(total);
        gallery.setOrder(order);

        return gallery;
    }
}
