/*
 * Loads and saves ESurvey records in the esurveys table through an EventDatabase. Select and
 * insert map the same six columns: id, name, desc, clsoed, done and esurvey_order. Delete clears
 * the whole table. SelectESurvey fetches one survey by id and builds it with parseESurvey, while
 * select repeats that mapping inline, so a column change must be made in both places as well as in
 * insert.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.ESurvey;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class ESurveysDAOImplem implements GenericDAO<ESurvey> {

    @Override
    public ArrayList<ESurvey> select(EventDatabase eventDatabase) {

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        ArrayList<ESurvey> esurveys= new ArrayList<>();

        // Surveys are returned sorted by esurvey_order. No rows gives an empty list rather than
        // null.
        String query1 = "SELECT * FROM esurveys ORDER BY esurvey_order";

        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1.moveToFirst()) {
            do {

                final ESurvey esurvey = new ESurvey();
                int id=cursor1.getInt(cursor1.getColumnIndex("id"));
                String name=cursor1.getString(cursor1.getColumnIndex("name"));
                String desc=cursor1.getString(cursor1.getColumnIndex("desc"));
                // Reads the column clsoed, the same name insert writes, and passes its value to
                // setClosed.
                int closed=cursor1.getInt(cursor1.getColumnIndex("clsoed"));
                int done=cursor1.getInt(cursor1.getColumnIndex("done"));
                int order=cursor1.getInt(cursor1.getColumnIndex("esurvey_order"));

                esurvey.setId(id);
                esurvey.setName(name);
                esurvey.setDesc(desc);
                esurvey.setClosed(closed);
                esurvey.setDone(done);
                esurvey.setOrder(order);

                esurveys.add(esurvey);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        return esurveys;
    }

    @Override
    public boolean insert(ESurvey esurvey, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", esurvey.getId());
            values.put("name", esurvey.getName());
            values.put("desc", esurvey.getDesc());
            // This name must match the column read in select and parseESurvey, or the closed value
            // is lost on the way back.
            values.put("clsoed", esurvey.getClosed());
            values.put("done", esurvey.getDone());
            values.put("esurvey_order", esurvey.getOrder());
            db.insert("esurveys", null, values);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            String query = "DELETE FROM esurveys";
            db.execSQL(query);
            return true;
        }
        else{
            return false;
        }
    }

    public ESurvey selectESurvey(EventDatabase eventDatabase, int survey) {

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();


        // The int survey is joined into the SQL. For example, survey 7 gives SELECT * FROM
        // esurveys WHERE id = 7.
        String query1 = "SELECT * FROM esurveys WHERE id = "+survey;
        // Starts as a new ESurvey, so a missing id returns an object with default field values
        // rather than null.
        ESurvey esurvey = new ESurvey();
        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1.moveToFirst()) {
            // Each matching row replaces the previous result, so if several rows share the id, the
            // last row the cursor yields is returned.
            do {
                esurvey = parseESurvey(cursor1);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        return esurvey;
    }

    /**
     * Copies the cursor's current row into a new ESurvey. The caller moves and closes the cursor.
     */
    private ESurvey parseESurvey(Cursor cursor)
    {
        final ESurvey esurvey = new ESurvey();
        int id=cursor.getInt(cursor.getColumnIndex("id"));
        String name=cursor.getString(cursor.getColumnIndex("name"));
        String desc=cursor.getString(cursor.getColumnIndex("desc"));
        int closed=cursor.getInt(cursor.getColumnIndex("clsoed"));
        int done=cursor.getInt(cursor.getColumnIndex("done"));
        int order=cursor.getInt(cursor.getColumnIndex("esurvey_order"));

        esurvey.setId(id);
        esurvey.setName(name);
        esurvey.setDesc(desc);
        esurvey.setClosed(closed);
        esurvey.setDone(done);
        esurvey.setOrder(order);
        return esurvey;
    }
}
