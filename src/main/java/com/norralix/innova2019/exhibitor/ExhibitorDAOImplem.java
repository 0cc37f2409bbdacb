/*
 * Reads and writes the exhibitor table of the EventDatabase through raw SQL and ContentValues. The
 * list queries and selectExhibitor map rows into Exhibitor objects by column name through
 * parseExhibitor; selectCategory does the same mapping inline. Reads return the full list ordered
 * by the sort column, the favorites, or one exhibitor by id. Writes replace whole rows, clear the
 * table, or change one favorite flag. Each method gets its database from the EventDatabase passed
 * in, and every reading method closes its cursor before returning.
 */
package com.norralix.innova2019.exhibitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class ExhibitorDAOImplem implements GenericDAO<Exhibitor> {
    @Override
    public ArrayList<Exhibitor> select(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM exhibitor order by sort", null);

        // moveToFirst is false for an empty result, which skips the do-while so no row is read
        // that does not exist; the caller then gets an empty list, not null.
        if (cursor.moveToFirst()) {

            do {
                exhibitorArrayList.add(parseExhibitor(cursor));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return exhibitorArrayList;
    }

    /**
     * Writes all seventeen fields with replace, which SQLite runs as INSERT OR REPLACE. A row that
     * clashes with an existing one on a unique or primary key overwrites that row instead of
     * failing. true only means a writable database was obtained; the result of replace is not
     * inspected.
     */
    @Override
    public boolean insert(Exhibitor exhibitor, EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase conn = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", exhibitor.getId());
            values.put("name", exhibitor.getName());
            values.put("stand", exhibitor.getStand());
            values.put("web", exhibitor.getWeb());
            values.put("phone", exhibitor.getPhone());
            values.put("mail", exhibitor.getMail());
            values.put("linkedin", exhibitor.getLinkedin());
            values.put("twitter", exhibitor.getTwitter());
            values.put("facebook", exhibitor.getFacebook());
            values.put("instagram", exhibitor.getInstagram());
            values.put("hidden", exhibitor.getHidden());
            values.put("categories", exhibitor.getCategories());
            values.put("logo", exhibitor.getLogo());
            values.put("sort", exhibitor.getSort());
            // The description is stored under the column named desc, which parseExhibitor reads
            // back into setDescription.
            values.put("desc", exhibitor.getDescription());
            values.put("favorite", exhibitor.getFavorite());
            values.put("user", exhibitor.getUser());
            conn.replace("exhibitor", null, values);

            return true;

        }

        return false;
    }

    /**
     * Removes every exhibitor row but keeps the table; true only means a writable database was
     * available.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase conn = eventDatabase.getWritableDatabase();
            conn.execSQL("DELETE FROM exhibitor");
            return true;
        }

        return false;
    }

    /**
     * Looks up one exhibitor by id and fills a single Exhibitor field by field, using the same
     * mapping as parseExhibitor written out inline. If several rows match, later rows overwrite
     * earlier ones. With no match, the caller gets a new Exhibitor with its constructor defaults.
     */
    public Exhibitor selectCategory(EventDatabase eventDatabase, int idExhibitor) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The id is an int, so for 42 the query is SELECT * FROM exhibitor WHERE id = 42.
        String sql = "SELECT * FROM exhibitor WHERE id = " + idExhibitor;
        Exhibitor exhibitor = new Exhibitor();

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            do {
                exhibitor.setId(cursor.getInt(cursor.getColumnIndex("id")));
                exhibitor.setName(cursor.getString(cursor.getColumnIndex("name")));
                exhibitor.setStand(cursor.getString(cursor.getColumnIndex("stand")));
                exhibitor.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                exhibitor.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                exhibitor.setMail(cursor.getString(cursor.getColumnIndex("mail")));
                exhibitor.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
                exhibitor.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                exhibitor.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
                exhibitor.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                exhibitor.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
                exhibitor.setCategories(cursor.getString(cursor.getColumnIndex("categories")));
                exhibitor.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                exhibitor.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
                exhibitor.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                exhibitor.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                exhibitor.setUser(cursor.getInt(cursor.getColumnIndex("user")));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return exhibitor;
    }

    /**
     * Returns only rows whose favorite column is exactly 1. With no ORDER BY, the order is
     * whatever SQLite yields, not the sort column.
     */
    public ArrayList<Exhibitor> getExhibitorFavorites(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<>();



        Cursor cursor = db.rawQuery("SELECT * FROM exhibitor WHERE favorite = 1", null);

        if (cursor.moveToFirst()) {

            do {
                exhibitorArrayList.add(parseExhibitor(cursor));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return exhibitorArrayList;
    }

    /**
     * Sets one exhibitor's favorite flag; for idExhibitor 12 and favorite 1 the statement is
     * update Exhibitor set favorite = 1 WHERE id = 12. Any value other than 1 keeps the row out of
     * getExhibitorFavorites. An id with no row changes nothing and still returns true.
     */
    public boolean updateFavorite(EventDatabase eventDatabase, int idExhibitor, int favorite) {

        if (eventDatabase.getWritableDatabase() != null) {

            String sql = "update Exhibitor set favorite = " + favorite + " WHERE id = " + idExhibitor;
            SQLiteDatabase conn = eventDatabase.getWritableDatabase();
            conn.execSQL(sql);

            return true;
        }

        return false;
    }

    /**
     * Same lookup as selectCategory but built with parseExhibitor. Each matching row replaces the
     * result, so the last one wins, and no match returns a new, unfilled Exhibitor.
     */
    public Exhibitor selectExhibitor(EventDatabase eventDatabase, final int id) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String sql = "SELECT * FROM exhibitor WHERE id = " + id;
        Exhibitor exhibitor = new Exhibitor();

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            do {
                exhibitor = parseExhibitor(cursor);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return exhibitor;
    }


    /**
     * Maps the cursor's current row into a new Exhibitor without moving the cursor, so callers
     * drive the iteration. Columns are found by name with getColumnIndex, so the query must select
     * all of them, as SELECT * does. A missing column gives index -1, which getInt and getString
     * reject.
     */
    private Exhibitor parseExhibitor(Cursor cursor) {

        Exhibitor exhibitor = new Exhibitor();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String stand = cursor.getString(cursor.getColumnIndex("stand"));
        String web = cursor.getString(cursor.getColumnIndex("web"));
        String mail = cursor.getString(cursor.getColumnIndex("mail"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String linkedin = cursor.getString(cursor.getColumnIndex("linkedin"));
        String twitter = cursor.getString(cursor.getColumnIndex("twitter"));
        String facebook = cursor.getString(cursor.getColumnIndex("facebook"));
        String instagram = cursor.getString(cursor.getColumnIndex("instagram"));
        int hidden = cursor.getInt(cursor.getColumnIndex("hidden"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        String description = cursor.getString(cursor.getColumnIndex("desc"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));

        exhibitor.setId(id);
        exhibitor.setName(name);
        exhibitor.setStand(stand);
        exhibitor.setWeb(web);
        exhibitor.setMail(mail);
        exhibitor.setPhone(phone);
        exhibitor.setLinkedin(linkedin);
        exhibitor.setTwitter(twitter);
        exhibitor.setFacebook(facebook);
        exhibitor.setInstagram(instagram);
        exhibitor.setHidden(hidden);
        exhibitor.setCategories(categories);
        exhibitor.setLogo(logo);
        exhibitor.setSort(sort);
        exhibitor.setDescription(description);
        exhibitor.setFavorite(favorite);
        exhibitor.setUser(user);

        return exhibitor;
    }

}
