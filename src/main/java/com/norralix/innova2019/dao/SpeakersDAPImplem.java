/*
 * Loads speaker rows from the local SQLite speaker table into Speaker objects and writes them
 * back. The select methods differ only in their WHERE or ORDER BY clause, and all of them hand
 * each row to parseSpeaker. The insert, delete and updateFavorite methods return false only when
 * the EventDatabase gives no writable database. The favorite column links updateFavorite, which
 * writes it, with getSpeakerFavorites, which filters on the value 1.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SpeakersDAPImplem implements GenericDAO<Speaker> {

    public SpeakersDAPImplem() {
    }

    /**
     * Reads every speaker with no ORDER BY, so the list follows whatever order SQLite returns; an
     * empty table gives an empty list, never null.
     */
    @Override
    public ArrayList<Speaker> select(EventDatabase databaseHelper) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Speaker> speakers = new ArrayList<>();
        String query = "SELECT * FROM speaker";
        Cursor c = db.rawQuery(query, null);
        // Move to first row


        if (c.moveToFirst()) {
            // moveToFirst is false on an empty result, so the do-while body runs only when there
            // is at least one row to parse.
            do {
                Speaker speaker;

                speaker = parseSpeaker(c);

                speakers.add(speaker);
            } while (c.moveToNext());
        }

        // The cursor is closed once every row has been turned into a Speaker, so nothing returned
        // depends on it staying open.
        c.close();
        return speakers;
    }


    /**
     * Each Speaker field goes to the column of the same name, and replace runs as INSERT OR
     * REPLACE: if the new row clashes with a stored one on a unique or primary key, the old row is
     * removed and this one stored, so writing the same speaker twice keeps a single row.
     */
    @Override
    public boolean insert(Speaker object, EventDatabase event) {
        if (event.getWritableDatabase() != null) {
            SQLiteDatabase db = event.getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            contentValue.put("id", object.getId());
            contentValue.put("name", object.getName());
            contentValue.put("lastname", object.getLastname());
            contentValue.put("company", object.getCompany());
            contentValue.put("position", object.getPosition());
            contentValue.put("email", object.getEmail());
            contentValue.put("web", object.getWeb());
            contentValue.put("city", object.getCity());
            contentValue.put("country", object.getCountry());
            contentValue.put("description", object.getDescription());
            contentValue.put("linkedin", object.getLinkedin());
            contentValue.put("twitter", object.getTwitter());
            contentValue.put("facebook", object.getFacebook());
            contentValue.put("instagram", object.getInstagram());
            contentValue.put("sort", object.getSort());
            contentValue.put("image", object.getImage());
            // The favorite flag comes from the object, so re-inserting a speaker overwrites any
            // flag set earlier through updateFavorite with the object's value.
            contentValue.put("favorite", object.getFavorite());
            contentValue.put("user", object.getUser());

            db.replace("speaker", null, contentValue);
            return true;
        } else {
            return false;
        }
    }


    /**
     * No WHERE clause, so every speaker row goes, favorite flags included.
     */
    @Override
    public boolean delete(EventDatabase event) {
        if (event.getWritableDatabase() != null) {
            event.getWritableDatabase().execSQL("DELETE FROM speaker");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts from a blank Speaker, so an id with no row returns that empty object rather than
     * null; if several rows shared the id, the loop would keep the last one.
     */
    public Speaker selectSpeaker(EventDatabase event, int id) {
        SQLiteDatabase db = event.getReadableDatabase();
        String query = "SELECT * FROM speaker WHERE id = " + id;
        Speaker speaker = new Speaker();

        Cursor cursor = db.rawQuery(query, null);
        // Move to first row
        if (cursor.moveToFirst()) {
            do {
                speaker = parseSpeaker(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return speaker;
    }

    public ArrayList<Speaker> speakersSorted(EventDatabase event) {
        SQLiteDatabase db = event.getReadableDatabase();
        ArrayList<Speaker> speakers = new ArrayList<>();
        // The concatenation yields "ORDER BY sort ,name , lastname": rows sort by sort, ties by
        // name, then by lastname. Example: (sort 1, Luis), (sort 0, Zoe), (sort 1, Ana) come back
        // as Zoe, Ana, Luis.
        String query = "SELECT * FROM speaker ORDER BY sort ," + "name" + " , " + "lastname";
        Cursor cursor = db.rawQuery(query, null);
        Log.e("cursorspik", "select: " + cursor.getCount() );
        // Move to first row
        if (cursor.moveToFirst()) {
            do {
                Speaker speaker = parseSpeaker(cursor);
                speakers.add(speaker);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return speakers;
    }

    //Method that Parses DataBase to Speaker
    private Speaker parseSpeaker(Cursor cursor){
        // Reads only the row the cursor points at and never moves it; callers position the cursor
        // first. Columns are looked up by name, so their order in the table does not matter.
        Speaker speaker = new Speaker();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String lastname = cursor.getString(cursor.getColumnIndex("lastname"));
        String company = cursor.getString(cursor.getColumnIndex("company"));
        String position = cursor.getString(cursor.getColumnIndex("position"));
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String web = cursor.getString(cursor.getColumnIndex("web"));
        String city = cursor.getString(cursor.getColumnIndex("city"));
        String country = cursor.getString(cursor.getColumnIndex("country"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String linkedin = cursor.getString(cursor.getColumnIndex("linkedin"));
        String twitter = cursor.getString(cursor.getColumnIndex("twitter"));
        String facebook = cursor.getString(cursor.getColumnIndex("facebook"));
        String instagram = cursor.getString(cursor.getColumnIndex("instagram"));
        // sort, user and favorite are read as ints; a favorite of 1 is what getSpeakerFavorites
        // selects.
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));
        int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
        String image = cursor.getString(cursor.getColumnIndex("image"));

        speaker.setId(id);
        speaker.setName(name);
        speaker.setLastname(lastname);
        speaker.setCompany(company);
        speaker.setPosition(position);
        speaker.setEmail(email);
        speaker.setWeb(web);
        speaker.setCity(city);
        speaker.setCountry(country);
        speaker.setDescription(description);
        speaker.setLinkedin(linkedin);
        speaker.setTwitter(twitter);
        speaker.setFacebook(facebook);
        speaker.setInstagram(instagram);
        speaker.setSort(sort);
        speaker.setImage(image);
        speaker.setUser(user);
        speaker.setFavorite(favorite);

        return speaker;
    }
    /**
     * Only rows whose favorite is exactly 1 are returned, with no ORDER BY.
     */
    public ArrayList<Speaker> getSpeakerFavorites(EventDatabase databaseHelper) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Speaker> speakers = new ArrayList<>();
        String query = "SELECT * FROM speaker WHERE favorite = 1";
        Cursor c = db.rawQuery(query, null);
        // Move to first row
        if (c.moveToFirst()) {
            do {

                Speaker speaker = parseSpeaker(c);

                speakers.add(speaker);
            } while (c.moveToNext());
        }
        c.close();
        return speakers;
    }

    /**
     * Writes value unchanged into favorite for the row with this id; SQLite table names ignore
     * case, so "Speaker" is the speaker table. Example: (db, 7, 1) makes speaker 7 appear in
     * getSpeakerFavorites, and (db, 7, 0) removes it. It returns true even when no row has that
     * id.
     */
    public boolean updateFavorite(EventDatabase appdatabase, int id, int value) {
        if (appdatabase.getWritableDatabase() != null) {
            String query;
            query = "update Speaker set favorite = " + value + " WHERE id = " + id;
            appdatabase.getWritableDatabase().execSQL(query);
            return true;
        } else {
            return false;
        }
    }
}
