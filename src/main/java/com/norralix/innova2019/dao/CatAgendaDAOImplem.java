/*
 * Stores agenda categories in the catAgenda table and reads them back as CatAgenda objects through
 * EventDatabase: select returns them sorted by cat_age_order, insert adds one row and delete
 * clears the table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.CatAgenda;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatAgendaDAOImplem implements GenericDAO<CatAgenda> {
    /**
     * Returns all categories in ascending cat_age_order, or an empty list when the table is empty.
     * id_event is read but not filtered on, so the categories of every event come back together.
     */
    @Override
    public ArrayList<CatAgenda> select(EventDatabase eventDatabase) {
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        ArrayList<CatAgenda> aux = new ArrayList<>();
        Cursor cursor = data.rawQuery("SELECT * FROM catAgenda ORDER BY cat_age_order", null);
        if (cursor.moveToFirst()){
            do {
                CatAgenda item = new CatAgenda();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int id_event = cursor.getInt(cursor.getColumnIndex("id_event"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_age_order"));
                item.setId(id);
                item.setId_event(id_event);
                item.setName(name);
                item.setColor(color);
                item.setOrder(order);
                aux.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return aux;
    }

    /**
     * Uses plain insert, not replace as the board classes do. When a unique column already holds
     * the value, the stored row is not overwritten and SQLiteDatabase.insert returns -1, which is
     * not checked, so the method still returns true.
     */
    @Override
    public boolean insert(CatAgenda item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id",item.getId());
            values.put("id_event",item.getId_event());
            values.put("name",item.getName());
            values.put("color",item.getColor());
            values.put("cat_age_order",item.getOrder());
            data.insert("catAgenda",null,values);
            return true;
        }
        return false;
    }

    /**
     * Removes every category row in one statement.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String cad = "DELETE FROM catAgenda";
            data.execSQL(cad);
            return true;
        }
        return false;
    }
}
