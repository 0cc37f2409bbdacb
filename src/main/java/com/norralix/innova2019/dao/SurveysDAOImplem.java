/*
 * Moves survey entries between the local SQLite surveys table and Survey objects. select returns
 * them in sort order, insert adds one row per Survey with the same five columns, and delete
 * empties the table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Survey;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SurveysDAOImplem implements GenericDAO <Survey> {

    /**
     * Rows come back by sort ascending, so a survey with sort 0 lists before one with sort 2;
     * equal sort values have no set order.
     */
    @Override
    public ArrayList<Survey> select(EventDatabase databaseHelper) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Survey> surveys = new ArrayList<>();
        String query = "SELECT * FROM surveys ORDER BY sort";
        Cursor c = db.rawQuery(query, null);
        // Move to first row
        if (c.moveToFirst()) {
            do {
                Survey survey = new Survey();


                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                // The desc column maps straight to the Survey desc field, and insert writes it
                // back under the same name.
                String desc = c.getString(c.getColumnIndex("desc"));
                String uri = c.getString(c.getColumnIndex("uri"));
                int sort = c.getInt(c.getColumnIndex("sort"));


                //Add to object
                survey.setId(id);
                survey.setName(name);
                survey.setDesc(desc);
                survey.setUri(uri);
                survey.setSort(sort);

                surveys.add(survey);
            } while (c.moveToNext());
        }
        c.close();
        return surveys;
    }

    /**
     * Stores id, name, desc, uri and sort, matching the columns select reads back. Returns false
     * only when the writable database is null.
     */
    @Override
    public boolean insert(Survey object, EventDatabase event) {
        if (event.getWritableDatabase() != null) {
            SQLiteDatabase db = event.getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            contentValue.put("id", object.getId());
            contentValue.put("name", object.getName());
            contentValue.put("desc", object.getDesc());
            contentValue.put("uri", object.getUri());
            contentValue.put("sort", object.getSort());


            db.insert("surveys", null, contentValue);

            return true;
        } else {
            return false;
        }
    }


    /**
     * Deletes all survey rows; the table itself stays.
     */
    @Override
    public boolean delete(EventDatabase event) {
        if (event.getWritableDatabase() != null) {

            event.getWritableDatabase().execSQL("DELETE FROM surveys");
            return true;
        } else {
            return false;
        }
    }

}
