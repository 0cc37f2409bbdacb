/*
 * Persists Gamification entries in the gamification table and lists them ordered by gamif_order.
 * select maps the seven columns inline in its loop rather than through a helper, so a new column
 * must be added both there and to the ContentValues in insert. insert overwrites on key conflict
 * through replace, and delete empties the table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Gamification;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class GamificationDAOImplem implements GenericDAO<Gamification> {

    @Override
    public ArrayList<Gamification> select(EventDatabase db) {
        SQLiteDatabase mydatabase = db.getReadableDatabase();
        ArrayList<Gamification> list = new ArrayList<>();

        // gamif_order fixes the list order; a table with no rows makes moveToFirst false and
        // yields an empty list.
        Cursor cursor = mydatabase.rawQuery("SELECT * FROM gamification ORDER BY gamif_order",null);
        if (cursor.moveToFirst()){
            do{
                Gamification gamification = new Gamification();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                int tasks = cursor.getInt(cursor.getColumnIndex("tasks"));
                // task_array is copied as the stored string, with no parsing here.
                String task_array = cursor.getString(cursor.getColumnIndex("task_array"));
                int module = cursor.getInt(cursor.getColumnIndex("module"));
                int order = cursor.getInt(cursor.getColumnIndex("gamif_order"));

                gamification.setId(id);
                gamification.setTitle(title);
                gamification.setDesc(desc);
                // tasks is an int stored alongside task_array, and nothing here checks that the
                // two agree.
                gamification.setTasks(tasks);
                gamification.setTask_array(task_array);
                gamification.setModule(module);
                gamification.setOrder(order);

                list.add(gamification);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    @Override
    public boolean insert(Gamification item, EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("title", item.getTitle());
            values.put("desc", item.getDesc());
            values.put("tasks", item.getTasks());
            values.put("task_array", item.getTask_array());
            values.put("module", item.getModule());
            values.put("gamif_order", item.getOrder());

            // replace overwrites an existing row with the same unique key rather than failing.
            mydatabase.replace("gamification",null,values);

            // True shows only that a writable handle was obtained, not the outcome of replace,
            // which returns -1 on failure without throwing.
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            mydatabase.execSQL("DELETE FROM gamification");
            return true;
        }
        return false;
    }
}
