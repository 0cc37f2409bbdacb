/*
 * Stores and reads subroles in the local SQLite subroles table. Reading builds each Subrole from
 * the id, name and num_items columns, while writing stores those same three; delete clears the
 * table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Subrole;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SubRolesDAOImplem implements GenericDAO <Subrole> {
    /**
     * Reads every subrole with no ORDER BY, so the list follows the order SQLite returns; an empty
     * table yields an empty list.
     */
    @Override
    public ArrayList<Subrole> select(EventDatabase databaseHelper) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Subrole> subroles = new ArrayList<>();
        String query = "SELECT * FROM subroles";
        Cursor c = db.rawQuery(query, null);
        // Move to first row
        if (c.moveToFirst()) {
            do {
                Subrole subrole = new Subrole();


                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                int num_items = c.getInt(c.getColumnIndex("num_items"));
                c.getString(c.getColumnIndex("items"));


                //Add to object
                subrole.setId(id);
                subrole.setName(name);
                subrole.setNum_items(num_items);

                subroles.add(subrole);
            } while (c.moveToNext());
        }
        c.close();
        return subroles;
    }

    /**
     * Writes only id, name and num_items. Returns false only when no writable database is given.
     */
    @Override
    public boolean insert(Subrole object, EventDatabase event) {
        if (event.getWritableDatabase() != null) {
            SQLiteDatabase db = event.getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            contentValue.put("id", object.getId());
            contentValue.put("name", object.getName());
            contentValue.put("num_items", object.getNum_items());

            // Writes into the subroles table. The return value of insert is not checked, so the
            // method returns true whether or not the row was stored.
            db.insert("subroles", null, contentValue);

            return true;
        } else {
            return false;
        }
    }


    /**
     * Removes every subrole row with one statement.
     */
    @Override
    public boolean delete(EventDatabase event) {
        if (event.getWritableDatabase() != null) {

            event.getWritableDatabase().execSQL("DELETE FROM subroles");
            return true;
        } else {
            return false;
        }
    }

}
