/*
 * Reads and writes the roles table, where each role has an id, a name and a color string. select
 * and selectRole build their rows inline instead of through a shared parser. The three column
 * names therefore appear in insert and in both readers, and they have to be kept in step.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Roles;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class RolesDAOImplem implements GenericDAO<Roles> {

    /**
     * Returns all roles, or an empty list when the table has no rows.
     */
    @Override
    public ArrayList<Roles> select(EventDatabase eventdb) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        ArrayList<Roles> roles = new ArrayList<>();
        String query = "SELECT * FROM roles";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Roles rl = new Roles();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));

                rl.setId(id);
                rl.setName(name);
                rl.setColor(color);

                roles.add(rl);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return roles;

    }

    /**
     * Adds a row with plain insert; the boolean only shows that a writable database was obtained.
     */
    @Override
    public boolean insert(Roles roles, EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", roles.getId());
            values.put("name", roles.getName());
            values.put("color", roles.getColor());
            db.insert("roles", null, values);
            return true;
        }
        return false;

    }

    /**
     * Deletes every role row.
     */
    @Override
    public boolean delete(EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null){
            SQLiteDatabase db = eventdb.getWritableDatabase();
            String query = "DELETE FROM roles";
            db.execSQL(query);
            return true;
        }
        return false;


    }

    /**
     * Copies each matching row into the same Roles object, so the last one wins; for an unknown
     * id, the fresh Roles is returned untouched.
     */
    public Roles selectRole(EventDatabase eventdb, int id_role) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        String query = "SELECT * FROM roles where id = "+id_role;
        Roles rl = new Roles();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));

                rl.setId(id);
                rl.setName(name);
                rl.setColor(color);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return rl;

    }

}
