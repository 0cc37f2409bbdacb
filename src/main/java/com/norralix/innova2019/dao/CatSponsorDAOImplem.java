/*
 * Keeps sponsor categories in the catSponsor table and maps them to CatSponsor objects through
 * EventDatabase. Each row has a name, a color, a sort value and a cat_sponsor_order position.
 * select lists them by cat_sponsor_order, selectCategory looks one up by id, insert adds a row and
 * delete clears the table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.CatSponsor;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatSponsorDAOImplem implements GenericDAO<CatSponsor> {
    /**
     * Returns every category in ascending cat_sponsor_order, or an empty list for an empty table.
     * The sort column is read and stored on each item but plays no part in the ordering.
     */
    @Override
    public ArrayList<CatSponsor> select(EventDatabase eventDatabase) {
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        ArrayList<CatSponsor> aux = new ArrayList<>();
        Cursor cursor = data.rawQuery("SELECT * FROM catSponsor order by cat_sponsor_order", null);
        if (cursor.moveToFirst()){
            do {
                CatSponsor item = new CatSponsor();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int sort = cursor.getInt(cursor.getColumnIndex("sort"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_sponsor_order"));
                item.setId(id);
                item.setName(name);
                item.setColor(color);
                item.setSort(sort);
                item.setOrder(order);
                aux.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return aux;
    }

    /**
     * Uses insert rather than the replace used in CatSponsor2DAOImplem. When a unique column
     * already holds the value, the existing row stays as it was and insert returns -1; that result
     * is not checked, so true is still returned.
     */
    @Override
    public boolean insert(CatSponsor item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id",item.getId());
            values.put("name",item.getName());
            values.put("color",item.getColor());
            values.put("sort",item.getSort());
            values.put("cat_sponsor_order",item.getOrder());
            data.insert("catSponsor",null,values);
            return true;
        }
        return false;
    }

    /**
     * Removes all catSponsor rows in one statement.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String cad = "DELETE FROM catSponsor";
            data.execSQL(cad);
            return true;
        }
        return false;
    }

    /**
     * Returns the category whose id is id_category. When none matches, the result is the fresh
     * CatSponsor with no field set; with several matches, the last row read wins because every
     * pass writes into the same object.
     */
    public CatSponsor selectCategory(EventDatabase eventDatabase,int id_category){
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        String cad = "SELECT * FROM catSponsor WHERE id = "+id_category;
        CatSponsor aux = new CatSponsor();
        Cursor cursor = data.rawQuery(cad,null);
        if (cursor.moveToFirst()){
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int sort = cursor.getInt(cursor.getColumnIndex("sort"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_sponsor_order"));
                aux.setId(id);
                aux.setColor(color);
                aux.setName(name);
                aux.setSort(sort);
                aux.setOrder(order);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return aux;
    }

}
