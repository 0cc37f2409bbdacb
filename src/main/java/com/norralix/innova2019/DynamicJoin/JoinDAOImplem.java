/*
 * Stores dynamic form-field definitions (Join objects) in the SQLite table dynamicJoin, reads them
 * back with a few fixed filters, and updates their stored values. Every read runs one query, walks
 * the cursor row by row through parseJoin, then closes the cursor. Each Join's option list is kept
 * as JSON text in the join_options column: insert writes it and parseJoin rebuilds it, so both
 * must use the same keys. Write methods get a writable database and return false only when none is
 * available.
 */
package com.norralix.innova2019.DynamicJoin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GenericDAO implementation for Join rows; the extra select and update methods are used directly
 * by callers holding this concrete type.
 */
public class JoinDAOImplem implements GenericDAO<Join> {
    @Override
    public ArrayList<Join> select(EventDatabase eventDatabase) {
        // Returns all rows in the order SQLite yields them; an empty table gives an empty list
        // because moveToFirst returns false and the do-while body never runs.
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<Join> joinArrayList = new ArrayList<Join>();

        String query = "SELECT * FROM dynamicJoin";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                Join join = this.parseJoin(cursor);
                joinArrayList.add(join);
            } while( cursor.moveToNext() );
        }

        //closing cursor
        cursor.close();

        return joinArrayList;
    }

    @Override
    public boolean insert(Join join, EventDatabase eventDatabase) {
        // Returns true once a writable database is obtained, whatever db.insert itself reports;
        // db.insert signals a rejected row with -1 rather than by throwing.
        if(eventDatabase.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // Options are nested as {"options":[{"id":..,"value":..,"color":..},...]}; a Join with
            // two options gives an array of two objects, and an empty option list gives
            // {"options":[]}.
            JSONArray joinOptionsArray = new JSONArray();
            JSONObject joinOptionsObject = new JSONObject();
            try{
                for(JoinOption joinOption : join.getJoinOptions()){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id",joinOption.getId());
                    jsonObject.put("value",joinOption.getValue());
                    jsonObject.put("color",joinOption.getColor());

                    joinOptionsArray.put(jsonObject);
                }
                joinOptionsObject.put("options",joinOptionsArray);
            }
            catch(JSONException e){
                // On a JSONException the loop stops and the object is still written below with
                // whatever it holds, e.g. "{}" if the "options" key was never added.
                e.printStackTrace();
            }

            ContentValues contentValues = new ContentValues();
            // The row id comes from the Join itself rather than being generated by SQLite.
            contentValues.put("id", join.getId());
            contentValues.put("title",join.getTitle());
            contentValues.put("type",join.getType());
            contentValues.put("ref",join.getRef());
            contentValues.put("placeholder",join.getPlaceholder());
            contentValues.put("is_required",join.getRequired());
            contentValues.put("is_filter",join.getIs_filter());
            contentValues.put("is_main",join.getIs_main());
            contentValues.put("join_options",joinOptionsObject.toString());
            contentValues.put("value",join.getValue());
            contentValues.put("at_join",join.getAt_join());
            contentValues.put("at_edit_profile",join.getAt_edit_profile());
            contentValues.put("at_profile",join.getAt_profile());
            db.insert("dynamicJoin",null, contentValues);

            return true;
        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes every row but keeps the table, so later inserts need no schema work.
            String delete = "DELETE FROM dynamicJoin";
            db.execSQL(delete);

            return true;
        }

        return false;
    }

    public ArrayList<Join> selectMultichoice(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<Join> joinArrayList = new ArrayList<Join>();

        // Only rows whose type column is exactly 6.
        String query = "SELECT * FROM dynamicJoin WHERE type = 6";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                Join join = this.parseJoin(cursor);
                joinArrayList.add(join);
            } while( cursor.moveToNext() );
        }

        //closing cursor
        cursor.close();

        return joinArrayList;
    }

    public ArrayList<Join> selectFilters(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<Join> joinArrayList = new ArrayList<Join>();

        // Only rows whose is_filter is exactly 1; other non-zero values are excluded.
        String query = "SELECT * FROM dynamicJoin WHERE is_filter = 1";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                Join join = this.parseJoin(cursor);
                joinArrayList.add(join);
            } while( cursor.moveToNext() );
        }

        //closing cursor
        cursor.close();

        return joinArrayList;
    }

    public ArrayList<Join> selectAtEditProfile(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<Join> joinArrayList = new ArrayList<Join>();

        // Any non-zero at_edit_profile counts, so values such as 2 are included here while
        // selectAtProfile requires exactly 1 in its own column.
        String query = "SELECT * FROM dynamicJoin WHERE at_edit_profile != 0";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                Join join = this.parseJoin(cursor);
                joinArrayList.add(join);
            } while( cursor.moveToNext() );
        }

        //closing cursor
        cursor.close();

        return joinArrayList;
    }

    public ArrayList<Join> selectAtProfile(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<Join> joinArrayList = new ArrayList<Join>();

        String query = "SELECT * FROM dynamicJoin WHERE at_profile = 1";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                Join join = this.parseJoin(cursor);
                joinArrayList.add(join);
            } while( cursor.moveToNext() );
        }

        //closing cursor
        cursor.close();

        return joinArrayList;
    }

    public boolean updatePhoto(EventDatabase eventDatabase, String img){
        if(eventDatabase.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // Every row with type 4 receives the same img string, bound as a parameter; the
            // profile fragment calls this with the photo string returned by the server.
            String query = "update dynamicJoin set value = ? where type = 4";
            db.execSQL(query, new Object[]{img});

            return true;
        }

        return false;
    }

    public boolean updateField(EventDatabase eventDatabase,Join join){
        if(eventDatabase.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // A null value is bound as SQL NULL rather than the text "null".
            String value = join.getValue() == null ? null : String.valueOf(join.getValue());

            // The id is an int concatenated into the SQL while the value is bound; an id matching
            // no row updates nothing and raises no error.
            String query = "update dynamicJoin set value = ? where id = "+join.getId();
            db.execSQL(query, new Object[]{value});

            return true;
        }

        return false;
    }

    private Join parseJoin(Cursor cursor){
        Join join = new Join();
        // Columns are looked up by name, so their order in the table does not matter.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String ref = cursor.getString(cursor.getColumnIndex("ref"));
        String placeholder = cursor.getString(cursor.getColumnIndex("placeholder"));
        int isRequired = cursor.getInt(cursor.getColumnIndex("is_required"));
        int isFilter = cursor.getInt(cursor.getColumnIndex("is_filter"));
        int isMain = cursor.getInt(cursor.getColumnIndex("is_main"));
        String joinOptionsString = cursor.getString(cursor.getColumnIndex("join_options"));
        String value = cursor.getString(cursor.getColumnIndex("value"));
        int atJoin = cursor.getInt(cursor.getColumnIndex("at_join"));
        int atEditProfile = cursor.getInt(cursor.getColumnIndex("at_edit_profile"));
        int atProfile = cursor.getInt(cursor.getColumnIndex("at_profile"));

        join.setId(id);
        join.setTitle(title);
        join.setType(type);
        join.setRef(ref);
        join.setPlaceholder(placeholder);
        join.setRequired(isRequired);
        join.setIs_filter(isFilter);
        join.setIs_main(isMain);
        join.setValue(value);
        join.setAt_join(atJoin);
        join.setAt_edit_profile(atEditProfile);
        join.setAt_profile(atProfile);

        // The option list is always set, even after a parse failure, so callers get an empty or
        // partly filled list rather than null.
        ArrayList<JoinOption> joinOptions = new ArrayList<JoinOption>();
        try {
            JSONObject joinOptionsObject = new JSONObject(joinOptionsString);
            JSONArray jsonArray = joinOptionsObject.getJSONArray("options");

            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                JoinOption joinOption = new JoinOption();
                joinOption.setId(jsonObject.getInt("id"));
                joinOption.setValue(jsonObject.getString("value"));
                joinOption.setColor(jsonObject.getString("color"));

                joinOptions.add(joinOption);
            }
        } catch (JSONException e) {
            // Malformed JSON, a missing "options" key or a bad entry stops the loop; options
            // parsed before the failure stay in the list.
            e.printStackTrace();
        }

        join.setJoinOptions(joinOptions);

        return join;
    }
}
