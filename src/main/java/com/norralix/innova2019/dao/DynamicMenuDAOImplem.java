/*
 * Persists DynamicMenu entries in the MenuDynamic table through an EventDatabase. Select returns
 * all rows as DynamicMenu objects, insert adds one row with id, name, icon and url, and delete
 * empties the table. A full reload therefore takes one delete followed by one insert per entry.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.DynamicMenu;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class DynamicMenuDAOImplem implements GenericDAO<DynamicMenu> {

    @Override
    public ArrayList<DynamicMenu> select(EventDatabase eventDatabase) {

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        ArrayList<DynamicMenu> dynamicMenus= new ArrayList<>();

        // There is no ORDER BY, so entries come back in whatever order SQLite returns them, not
        // sorted by id or by any menu position.
        String query1 = "SELECT * FROM MenuDynamic";

        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1.moveToFirst()) {
            do {

                final DynamicMenu dynamicMenu = new DynamicMenu();
                int id=cursor1.getInt(cursor1.getColumnIndex("id"));
                String name=cursor1.getString(cursor1.getColumnIndex("name"));
                // The icon is stored and read as an int, so the value written by insert is the
                // same integer that select hands back.
                int icon=cursor1.getInt(cursor1.getColumnIndex("icon"));
                String url=cursor1.getString(cursor1.getColumnIndex("url"));

                dynamicMenu.setId(id);
                dynamicMenu.setName(name);
                dynamicMenu.setIcon(icon);
                dynamicMenu.setUrl(url);

                dynamicMenus.add(dynamicMenu);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        return dynamicMenus;
    }

    @Override
    public boolean insert(DynamicMenu dynamicMenu, EventDatabase eventDatabase) {
        // A true result means a writable handle existed, not that the row was actually written.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", dynamicMenu.getId());
            values.put("name", dynamicMenu.getName());
            values.put("icon", dynamicMenu.getIcon());
            values.put("url", dynamicMenu.getUrl());
            db.insert("MenuDynamic", null, values);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // Removes all menu entries at once; there is no way here to delete a single entry.
            String query = "DELETE FROM MenuDynamic";
            db.execSQL(query);
            return true;
        }
        else{
            return false;
        }
    }
}
