/*
 * Reads and writes exhibitor categories in the catExhibitor SQLite table through the GenericDAO
 * contract. select loads every row ordered by cat_exhi_order, insert writes one row with replace
 * semantics, delete empties the table, and selectCategory fetches a single row by id. Each method
 * opens the database from the passed EventDatabase on every call. Each read maps the columns id,
 * name, color and cat_exhi_order onto a CatExhibitor by column name.
 */
package com.norralix.innova2019.exhibitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatExhibitorDAOImplem implements GenericDAO<CatExhibitor> {

    @Override
    public ArrayList<CatExhibitor> select(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<CatExhibitor> catExhibitors = new ArrayList<>();


        Cursor cursor = db.rawQuery("SELECT * FROM catExhibitor order by cat_exhi_order", null);

        // An empty table makes moveToFirst false, so the loop is skipped and an empty list is
        // returned.
        if(cursor.moveToFirst())
        {
            do {
                CatExhibitor catExhibitor = new CatExhibitor();
                catExhibitor.setId(cursor.getInt(cursor.getColumnIndex("id")));
                catExhibitor.setName(cursor.getString(cursor.getColumnIndex("name")));
                catExhibitor.setColor(cursor.getString(cursor.getColumnIndex("color")));
                catExhibitor.setOrder(cursor.getInt(cursor.getColumnIndex("cat_exhi_order")));
                catExhibitors.add(catExhibitor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return catExhibitors;
    }

    @Override
    public boolean insert(CatExhibitor catExhibitor, EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase() != null)
        {

            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues reg = new ContentValues();
            reg.put("id", catExhibitor.getId());
            reg.put("name", catExhibitor.getName());
            reg.put("color", catExhibitor.getColor());
            reg.put("cat_exhi_order", catExhibitor.getOrder());

            // replace is SQLite INSERT OR REPLACE: a row that clashes on a unique or primary key
            // is deleted and rewritten, so loading the same category twice updates it rather than
            // failing.
            db.replace("catExhibitor", null, reg);
            // true only reports that a writable database was obtained; the row id returned by
            // replace is not looked at.
            return true;
        }
        else return false;

    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase() != null)
        {


            // Removes every category row in one statement; the table itself stays.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM catExhibitor");
            return true;

        }
        else return false;
    }

    public CatExhibitor selectCategory(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM catExhibitor WHERE id = " + id;
        // When no row matches, this freshly constructed object is returned as is, so callers get
        // an object and never null.
        CatExhibitor catExhibitor = new CatExhibitor();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                // If several rows share the id, each pass overwrites the fields, leaving the last
                // row's values.
                catExhibitor.setId(cursor.getInt(cursor.getColumnIndex("id")));
                catExhibitor.setColor(cursor.getString(cursor.getColumnIndex("color")));
                catExhibitor.setName(cursor.getString(cursor.getColumnIndex("name")));
                catExhibitor.setOrder(cursor.getInt(cursor.getColumnIndex("cat_exhi_order")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return catExhibitor;
    }
}
