/*
 * Keeps sponsor categories in the catSponsor2 table and maps them to CatSponsor2 objects through
 * EventDatabase. Each row has a name, a color, a columns count and a cat_spo_order position.
 * select returns them sorted by that position, selectCategory fetches one by id, insert writes or
 * overwrites one row, and delete empties the table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.CatSponsor2;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatSponsor2DAOImplem implements GenericDAO<CatSponsor2> {
    /**
     * Returns all categories in ascending cat_spo_order; a table with no rows gives an empty list.
     */
    @Override
    public ArrayList<CatSponsor2> select(EventDatabase eventDatabase) {
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        ArrayList<CatSponsor2> aux = new ArrayList<>();
        Cursor cursor = data.rawQuery("SELECT * FROM catSponsor2 order by cat_spo_order", null);
        if (cursor.moveToFirst()){
            do {
                CatSponsor2 item = new CatSponsor2();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int columns = cursor.getInt(cursor.getColumnIndex("columns"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_spo_order"));
                item.setId(id);
                item.setName(name);
                item.setColor(color);
                item.setColumns(columns);
                item.setOrder(order);
                aux.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return aux;
    }

    /**
     * Writes with replace, so inserting a category whose unique key already exists replaces the
     * stored row instead of failing. true means only that a writable database was obtained,
     * because the result of replace is not checked.
     */
    @Override
    public boolean insert(CatSponsor2 item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id",item.getId());
            values.put("name",item.getName());
            values.put("color",item.getColor());
            values.put("columns",item.getColumns());
            values.put("cat_spo_order",item.getOrder());
            data.replace("catSponsor2",null,values);
            return true;
        }
        return false;
    }

    /**
     * Clears the whole catSponsor2 table in one statement.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String cad = "DELETE FROM catSponsor2";
            data.execSQL(cad);
            return true;
        }
        return false;
    }

    /**
     * Returns the category with the given id. When none matches, it returns a CatSponsor2 with no
     * setter called; when more than one row matches, the loop overwrites the same object and the
     * last row read wins. For example, id_category 3 builds WHERE id = 3.
     */
    public CatSponsor2 selectCategory(EventDatabase eventDatabase,int id_category){
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        String cad = "SELECT * FROM catSponsor2 WHERE id = "+id_category;
        CatSponsor2 aux = new CatSponsor2();
        Cursor cursor = data.rawQuery(cad,null);
        if (cursor.moveToFirst()){
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int columns = cursor.getInt(cursor.getColumnIndex("columns"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_spo_order"));
                aux.setId(id);
                aux.setColor(color);
                aux.setName(name);
                aux.setColumns(columns);
                aux.setOrder(order);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return aux;
    }
}
