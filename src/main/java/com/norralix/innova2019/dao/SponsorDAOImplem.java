/*
 * Copies sponsor rows between the local SQLite sponsor table and Sponsor objects. Three readers,
 * select, selectCategory and getSponsorFavorites, each repeat the same column-to-field mapping
 * inline, and insert writes the reverse mapping. The table column desc feeds the Sponsor
 * description field in both directions. updateFavorite sets the favorite column, which
 * getSponsorFavorites then filters on the value 1.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Sponsor;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SponsorDAOImplem implements GenericDAO<Sponsor> {

    /**
     * Returns every sponsor ordered by sort ascending; rows with equal sort have no set order
     * among themselves. An empty table gives an empty list.
     */
    @Override
    public ArrayList<Sponsor> select(EventDatabase databaseHelper) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Sponsor> sponsor = new ArrayList<>();
        String query = "SELECT * FROM sponsor order by sort";
        Cursor c = db.rawQuery(query, null);
        // Move to first row
        if (c.moveToFirst()) {
            // A new Sponsor is created on each pass, so every list entry is a separate object.
            do {
                Sponsor sponsorModel = new Sponsor();


                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String web = c.getString(c.getColumnIndex("web"));
                String mail = c.getString(c.getColumnIndex("mail"));
                String phone = c.getString(c.getColumnIndex("phone"));
                String linkedin = c.getString(c.getColumnIndex("linkedin"));
                String twitter = c.getString(c.getColumnIndex("twitter"));
                String facebook = c.getString(c.getColumnIndex("facebook"));
                String instagram = c.getString(c.getColumnIndex("instagram"));
                String youtube = c.getString(c.getColumnIndex("youtube"));
                int hidden = c.getInt(c.getColumnIndex("hidden"));
                int category = c.getInt(c.getColumnIndex("category"));
                String logo = c.getString(c.getColumnIndex("logo"));
                // The stored column is named desc but fills the description field; insert writes
                // the same column, so the two stay in step.
                String description = c.getString(c.getColumnIndex("desc"));
                int sort = c.getInt(c.getColumnIndex("sort"));
                int favorite = c.getInt(c.getColumnIndex("favorite"));


                //Add to object

                sponsorModel.setId(id);
                sponsorModel.setName(name);
                sponsorModel.setWeb(web);
                sponsorModel.setMail(mail);
                sponsorModel.setPhone(phone);
                sponsorModel.setLinkedin(linkedin);
                sponsorModel.setTwitter(twitter);
                sponsorModel.setFacebook(facebook);
                sponsorModel.setInstagram(instagram);
                sponsorModel.setYoutube(youtube);
                sponsorModel.setHidden(hidden);
                sponsorModel.setCategory(category);
                sponsorModel.setLogo(logo);
                sponsorModel.setSort(sort);
                sponsorModel.setDescription(description);
                sponsorModel.setFavorite(favorite);

                sponsor.add(sponsorModel);
            } while (c.moveToNext());
        }

        // Closed after the loop; the list holds only the Sponsor objects built from it.
        c.close();
        return sponsor;
    }

    /**
     * Uses a plain insert, not the replace the speaker and task writers use, so a row whose key is
     * already present is handled by the table's own constraints. The columns match the ones the
     * readers use, with description stored under desc.
     */
    @Override
    public boolean insert(Sponsor object, EventDatabase event) {
        if (event.getWritableDatabase() != null) {
            SQLiteDatabase db = event.getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            contentValue.put("id", object.getId());
            contentValue.put("name", object.getName());
            contentValue.put("web", object.getWeb());
            contentValue.put("phone", object.getPhone());
            contentValue.put("mail", object.getMail());
            contentValue.put("linkedin", object.getLinkedin());
            contentValue.put("twitter", object.getTwitter());
            contentValue.put("facebook", object.getFacebook());
            contentValue.put("instagram", object.getInstagram());
            contentValue.put("youtube", object.getYoutube());
            contentValue.put("hidden", object.getHidden());
            contentValue.put("category", object.getCategory());
            contentValue.put("logo", object.getLogo());
            contentValue.put("sort", object.getSort());
            contentValue.put("desc", object.getDescription());
            contentValue.put("favorite", object.getFavorite());
            db.insert("sponsor", null, contentValue);

            return true;
        } else {
            return false;
        }
    }


    /**
     * Empties the whole sponsor table, so any favorite flags stored there are lost as well.
     */
    @Override
    public boolean delete(EventDatabase event) {
        if (event.getWritableDatabase() != null) {

            event.getWritableDatabase().execSQL("DELETE FROM sponsor");
            return true;
        } else {
            return false;
        }
    }


    /**
     * Despite its name it looks the sponsor up by its id column. With no match the blank Sponsor
     * built first comes back instead of null; with several matches each pass overwrites the same
     * object, so the last row wins.
     */
    public Sponsor selectCategory(EventDatabase event, int id) {
        SQLiteDatabase db = event.getReadableDatabase();
        String query = "SELECT * FROM sponsor WHERE id = " + id;
        Sponsor sponsorModel = new Sponsor();

        Cursor c = db.rawQuery(query, null);
        // Move to first row

        if (c.moveToFirst()) {
            do {
                sponsorModel.setId(c.getInt(c.getColumnIndex("id")));
                sponsorModel.setName(c.getString(c.getColumnIndex("name")));
                sponsorModel.setWeb(c.getString(c.getColumnIndex("web")));
                sponsorModel.setPhone(c.getString(c.getColumnIndex("phone")));
                sponsorModel.setMail(c.getString(c.getColumnIndex("mail")));
                sponsorModel.setLinkedin(c.getString(c.getColumnIndex("linkedin")));
                sponsorModel.setInstagram(c.getString(c.getColumnIndex("instagram")));
                sponsorModel.setFacebook(c.getString(c.getColumnIndex("facebook")));
                sponsorModel.setTwitter(c.getString(c.getColumnIndex("twitter")));
                sponsorModel.setYoutube(c.getString(c.getColumnIndex("youtube")));
                sponsorModel.setHidden(c.getInt(c.getColumnIndex("hidden")));
                sponsorModel.setCategory(c.getInt(c.getColumnIndex("category")));
                sponsorModel.setLogo(c.getString(c.getColumnIndex("logo")));
                // Same desc-to-description mapping as in select, so a sponsor read here and one
                // read there carry equal text.
                sponsorModel.setDescription(c.getString(c.getColumnIndex("desc")));
                sponsorModel.setSort(c.getInt(c.getColumnIndex("sort")));
                sponsorModel.setFavorite(c.getInt(c.getColumnIndex("favorite")));

            } while (c.moveToNext());
        }
        c.close();
        return sponsorModel;
    }

    /**
     * Stores value unchanged in favorite for the matching id; "Sponsor" names the sponsor table
     * because SQLite ignores case in table names. Example: (db, 4, 1) makes sponsor 4 show in
     * getSponsorFavorites, and (db, 4, 0) hides it. It returns true whether or not a row matched.
     */
    public boolean updateFavorite(EventDatabase appdatabase, int id, int value) {
        if (appdatabase.getWritableDatabase() != null) {
            String query;
            query = "update Sponsor set favorite = " + value + " WHERE id = " + id;
            appdatabase.getWritableDatabase().execSQL(query);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same row mapping as select but keeps only rows with favorite equal to 1, and has no ORDER
     * BY, so the list need not follow sort.
     */
    public ArrayList<Sponsor> getSponsorFavorites(EventDatabase databaseHelper) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Sponsor> sponsor = new ArrayList<>();
        String query = "SELECT * FROM sponsor WHERE favorite = 1";
        Cursor c = db.rawQuery(query, null);
        // Move to first row
        if (c.moveToFirst()) {
            do {
                Sponsor sponsorModel = new Sponsor();


                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String web = c.getString(c.getColumnIndex("web"));
                String mail = c.getString(c.getColumnIndex("mail"));
                String phone = c.getString(c.getColumnIndex("phone"));
                String linkedin = c.getString(c.getColumnIndex("linkedin"));
                String twitter = c.getString(c.getColumnIndex("twitter"));
                String facebook = c.getString(c.getColumnIndex("facebook"));
                String instagram = c.getString(c.getColumnIndex("instagram"));
                String youtube = c.getString(c.getColumnIndex("youtube"));
                int hidden = c.getInt(c.getColumnIndex("hidden"));
                int category = c.getInt(c.getColumnIndex("category"));
                String logo = c.getString(c.getColumnIndex("logo"));
                String description = c.getString(c.getColumnIndex("desc"));
                int sort = c.getInt(c.getColumnIndex("sort"));
                int favorite = c.getInt(c.getColumnIndex("favorite"));

                //Add to object

                sponsorModel.setId(id);
                sponsorModel.setName(name);
                sponsorModel.setWeb(web);
                sponsorModel.setMail(mail);
                sponsorModel.setPhone(phone);
                sponsorModel.setLinkedin(linkedin);
                sponsorModel.setTwitter(twitter);
                sponsorModel.setFacebook(facebook);
                sponsorModel.setInstagram(instagram);
                sponsorModel.setYoutube(youtube);
                sponsorModel.setHidden(hidden);
                sponsorModel.setCategory(category);
                sponsorModel.setLogo(logo);
                sponsorModel.setSort(sort);
                sponsorModel.setDescription(description);
                sponsorModel.setFavorite(favorite);

                // Each parsed sponsor is appended in cursor order, which is the order the caller
                // receives.
                sponsor.add(sponsorModel);
            } while (c.moveToNext());
        }

        c.close();
        return sponsor;
    }
}
