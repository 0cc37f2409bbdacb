/*
 * Reads and writes rows of the Attendee table through an EventDatabase helper, turning each row
 * into an Attendee model and back. Each list query runs its SQL, walks the cursor from the first
 * row with a do/while loop, hands every row to parseAttendee and closes the cursor before
 * returning, so an empty result gives an empty list rather than null. Whole rows are written from
 * the model by dynamicInsert and updateAttendee, while the favorite flag, note and image each have
 * a single-column update. No state is kept between calls, and the column names in the writers must
 * match those read back in parseAttendee.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Holds no fields, so one instance works with any EventDatabase passed to its methods; each call
 * gets its own database handle from that helper.
 */
public class AttendeeDAOImplem {

    public AttendeeDAOImplem() {

    }

    /**
     * Returns every attendee sorted by orderAZ; the loop body runs only after moveToFirst
     * succeeds, so an empty table yields an empty list.
     */
    public ArrayList<Attendee> select(EventDatabase dbClass) {
        SQLiteDatabase db = dbClass.getReadableDatabase();
        ArrayList<Attendee> mResult = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee ORDER BY orderAZ", null);
        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        // The Attendee objects are already built when the cursor closes, so the returned list
        // stays usable afterwards.
        cursor.close();
        return mResult;

    }


    /**
     * Writes the whole attendee as one row with SQLiteDatabase.replace, which deletes an existing
     * row that clashes on a unique or primary key and inserts the new one, so a clashing row is
     * replaced instead of the write failing.
     */
    public boolean dynamicInsert(Attendee r, EventDatabase dbClass, Context c) {
        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The four *_search columns are copied as they are, while most display text columns
            // below go through getters that take the Context c.
            values.put("name_search", r.getName_search());
            values.put("last_name_search", r.getLast_name_search());
            values.put("position_search", r.getPosition_search());
            values.put("company_search", r.getCompany_search());

            values.put("id", r.getId());
            values.put("event", r.getEvent());

            // Because these getters take the Context, what is stored depends on what the model
            // returns for that Context; updateAttendee does not write these columns at all.
            values.put("name", r.getName(c));
            values.put("deactivated", r.getDeactivated());
            values.put("lastname", r.getLastName(c));
            values.put("position", r.getPosition(c));
            values.put("company", r.getCompany(c));
            values.put("img", r.getImg(c));
            values.put("role", r.getRole());
            values.put("description", r.getDescription(c));
            values.put("web", r.getWeb(c));
            values.put("linkedin", r.getLinkedin(c));
            values.put("twitter", r.getTwitter(c));
            values.put("facebook", r.getFacebook(c));
            values.put("behance", r.getBehance(c));
            values.put("youtube", r.getYoutube(c));
            values.put("contactmail", r.getContactmail(c));
            values.put("instagram", r.getInstagram(c));
            values.put("is_vip", r.getVip());
            values.put("is_sponsor", r.getSponsor());
            values.put("is_speaker", r.getSpeaker());
            values.put("is_exhibitor", r.getExhibitor());
            values.put("is_favorite", r.getFavorite());
            values.put("note", r.getNote());
            values.put("soundcloud", r.getSoundCloud(c));
            // Column and getter names do not pair one to one: orderTime takes getOrder, orderAZ
            // takes getOrden and dynamic_fields takes getFields; parseAttendee reads them back
            // with the matching setters.
            values.put("orderTime", r.getOrder());
            values.put("score", r.getScore());
            values.put("subroles", r.getSubroles());
            values.put("sponsor_category", r.getSponsor_category());
            values.put("is_organizer", r.getIsOrganizer());
            values.put("perms_leads", r.getPerms_leads());
            values.put("qr_public", r.getQr_public());
            values.put("dynamic_fields", r.getFields());
            values.put("num_att", r.getNum_att());
            values.put("orderAZ", r.getOrden());
            values.put("networking", r.getNetworking());
            values.put("user_exhibitor", r.getUser_exhibitor());
            values.put("stand", r.getStand());
            values.put("phone", r.getPhone());
            values.put("dni", r.getDni());
            values.put("register_validated", r.getRegister_validated());
            values.put("status", r.getStatus());
            // The row id returned by replace is not checked, so true means only that a writable
            // database was obtained, not that the row was stored.
            db.replace("Attendee", null, values);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Empties the whole Attendee table; false is returned only when the helper gives no writable
     * database.
     */
    public boolean delete(EventDatabase dbClass) {


        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            db.execSQL("DELETE FROM Attendee");
            return true;
        } else {
            return false;
        }


    }

    /**
     * Removes every row whose num_att equals the given value, which may match none, one or many
     * rows; the int is placed in the SQL text as a plain number.
     */
    public boolean deleteLast(EventDatabase dbClass, int num_att) {


        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            String sql = "DELETE FROM Attendee WHERE num_att = " + num_att;

            db.execSQL(sql);
            return true;
        } else {
            return false;
        }


    }

    /**
     * Looks up one attendee by id; when nothing matches, the result is a fresh Attendee from the
     * no-argument constructor, not null, so a miss cannot be told from the return value alone and
     * attendeeExists answers that instead.
     */
    public Attendee selectAttendee(EventDatabase dbClass, int attendeeId) {

        SQLiteDatabase db = dbClass.getReadableDatabase();
        String sql = "SELECT * FROM Attendee WHERE id = " + attendeeId;

        Attendee myAgenda = new Attendee();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // If several rows share the id, each pass overwrites myAgenda and the last row
                // returned wins.
                myAgenda = parseAttendee(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return myAgenda;


    }


    public ArrayList<Attendee> getRandomAttendees(EventDatabase dbClass) {
        SQLiteDatabase db = dbClass.getReadableDatabase();
        ArrayList<Attendee> mResult = new ArrayList();
        // RANDOM() shuffles the rows and LIMIT 5 keeps at most five, so a table of three rows
        // yields all three in random order and each call can return a different set.
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee ORDER BY RANDOM() LIMIT 5", null);
        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;

    }

    public boolean attendeeExists(EventDatabase dbClass, int attendeeId) {
        SQLiteDatabase db = dbClass.getReadableDatabase();
        String sql = "SELECT * FROM Attendee WHERE id = " + attendeeId;
        Cursor cursor = db.rawQuery(sql, null);
        // Only the row count matters; the cursor is closed on both branches before returning.
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }


    }

    /**
     * Writes setFav into is_favorite unchanged for the row with id userId, with no range check;
     * the favorites queries look for 1 and removeFavorites resets to 0. An id with no row changes
     * nothing and still returns true.
     */
    public boolean setFavorite(EventDatabase dbClass, int userId, int setFav) {
        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            String sql = "update Attendee set is_favorite = " + setFav + " where id = " + userId;
            db.execSQL(sql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the note for one attendee; mNote must not be null, since replace is called on it.
     */
    public boolean setNote(EventDatabase dbClass, int userId, String mNote) {
        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            // Single quotes are stripped so the note can be embedded in the SQL literal
            mNote = mNote.replace("'", "");
            // With quotes stripped, a note such as it's fine is saved as its fine.
            String sql = "update Attendee set note = '" + mNote + "' where id = " + userId;
            db.execSQL(sql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the row matched by id with flags, role, ordering and contact fields from the model,
     * leaving name, last name, position, company, image, description, web and social links,
     * soundcloud and orderAZ as stored. An absent id inserts nothing; update then affects no row
     * and the method still returns true.
     */
    public boolean updateAttendee(Attendee r, EventDatabase dbClass) {
        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name_search", r.getName_search());
            values.put("last_name_search", r.getLast_name_search());
            values.put("position_search", r.getPosition_search());
            values.put("company_search", r.getCompany_search());

            values.put("id", r.getId());
            values.put("event", r.getEvent());


            values.put("deactivated", r.getDeactivated());

            values.put("role", r.getRole());

            values.put("is_vip", r.getVip());
            values.put("is_sponsor", r.getSponsor());
            values.put("is_speaker", r.getSpeaker());
            values.put("is_exhibitor", r.getExhibitor());
            values.put("is_favorite", r.getFavorite());
            values.put("note", r.getNote());

            values.put("orderTime", r.getOrder());
            values.put("score", r.getScore());
            values.put("subroles", r.getSubroles());
            values.put("sponsor_category", r.getSponsor_category());
            values.put("is_organizer", r.getIsOrganizer());
            values.put("perms_leads", r.getPerms_leads());
            values.put("qr_public", r.getQr_public());
            values.put("dynamic_fields", r.getFields());
            values.put("num_att", r.getNum_att());
            values.put("networking", r.getNetworking());
            values.put("user_exhibitor", r.getUser_exhibitor());
            values.put("stand", r.getStand());
            values.put("phone", r.getPhone());
            values.put("dni", r.getDni());
            values.put("register_validated", r.getRegister_validated());
            values.put("status", r.getStatus());

            // The id is bound as a string for the ? placeholder; since id is also in values, that
            // column is rewritten with the same value.
            db.update("Attendee", values, "id= ?", new String[]{String.valueOf(r.getId())});


            return true;
        } else {
            return false;
        }

    }

    /**
     * Replaces the img column for one attendee; the image string is bound through the ?
     * placeholder, so unlike setNote it needs no quote stripping.
     */
    public boolean setImage(EventDatabase dbClass, int attendeeId, String image) {
        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            String sql = "update Attendee set img = ? where id = " + attendeeId;
            db.execSQL(sql, new Object[]{image});

            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists rows whose is_speaker is 1, sorted by orderAZ; sponsors and exhibitors follow the same
     * pattern on is_sponsor and is_exhibitor.
     */
    public ArrayList<Attendee> speakers(EventDatabase dbClass) {


        SQLiteDatabase db = dbClass.getReadableDatabase();

        ArrayList<Attendee> mResult = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_speaker = 1 ORDER BY orderAZ", null);

        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;

    }

    public ArrayList<Attendee> sponsors(EventDatabase dbClass) {


        SQLiteDatabase db = dbClass.getReadableDatabase();

        ArrayList<Attendee> mResult = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_sponsor = 1 ORDER BY orderAZ", null);

        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;

    }

    public ArrayList<Attendee> exhibitors(EventDatabase dbClass) {

        SQLiteDatabase db = dbClass.getReadableDatabase();

        ArrayList<Attendee> mResult = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_exhibitor = 1 ORDER BY orderAZ", null);

        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;

    }

    /**
     * Lists attendees that are neither exhibitor, speaker nor sponsor, sorted by name then
     * lastname; a row whose flag is NULL fails the = 0 test in SQL and is left out.
     */
    public ArrayList<Attendee> delegates(EventDatabase dbClass) {

        SQLiteDatabase db = dbClass.getReadableDatabase();

        ArrayList<Attendee> mResult = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_exhibitor = 0  and is_speaker = 0  and is_sponsor = 0 ORDER BY name, lastname", null);

        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;


    }

    /**
     * All four conditions must hold: not VIP, not deactivated, validated, and status equal to 3;
     * results are sorted by orderTime.
     */
    public ArrayList<Attendee> onlyAttendees(EventDatabase dbClass) {

        SQLiteDatabase db = dbClass.getReadableDatabase();

        ArrayList<Attendee> mResult = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_vip = 0  and deactivated = 0 and register_validated = 1 and status = 3 ORDER BY orderTime", null);


        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);

                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;


    }

    /**
     * Unlike onlyAttendees, filters only on register_validated = 1, so VIP, deactivated rows and
     * any status are included, sorted by orderTime.
     */
    public ArrayList<Attendee> getDelegates(EventDatabase dbClass) {

        SQLiteDatabase db = dbClass.getReadableDatabase();

        ArrayList<Attendee> mResult = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE register_validated = 1 ORDER BY orderTime", null);


        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);

                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;


    }

    /**
     * Favorite attendees that are neither VIP nor deactivated; with no ORDER BY, SQLite guarantees
     * no order, so callers needing one must sort.
     */
    public ArrayList<Attendee> getAttendeeFavorites(EventDatabase dbClass) {
        SQLiteDatabase db = dbClass.getReadableDatabase();
        ArrayList<Attendee> mResult = new ArrayList();

        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_vip = 0  and deactivated = 0 and is_favorite = 1", null);
        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;
    }

    /**
     * Favorite exhibitors, also unsorted; the sponsor and speaker variants below differ only in
     * the flag tested.
     */
    public ArrayList<Attendee> getExhibitorFavorites(EventDatabase dbClass) {
        SQLiteDatabase db = dbClass.getReadableDatabase();
        ArrayList<Attendee> mResult = new ArrayList();

        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_exhibitor = 1  and is_favorite = 1", null);
        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;
    }

    public ArrayList<Attendee> getSponsorFavorites(EventDatabase dbClass) {
        SQLiteDatabase db = dbClass.getReadableDatabase();
        ArrayList<Attendee> mResult = new ArrayList();

        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_sponsor = 1  and is_favorite = 1", null);
        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;
    }

    public ArrayList<Attendee> getSpeakerFavorites(EventDatabase dbClass) {
        SQLiteDatabase db = dbClass.getReadableDatabase();
        ArrayList<Attendee> mResult = new ArrayList();

        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_speaker = 1  and is_favorite = 1", null);
        if (cursor.moveToFirst()) {
            do {
                Attendee record = parseAttendee(cursor);
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;
    }

    /**
     * Deletes the attendee with the given id; a missing id deletes nothing and still returns true.
     */
    public boolean deleteAttendee(EventDatabase dbClass, int atte_id) {


        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            String sql = "DELETE FROM Attendee WHERE id = " + atte_id;

            db.execSQL(sql);

            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds an Attendee from the row the cursor is on without moving it, so the caller drives
     * iteration. Every column read here must be in the cursor's result, which the SELECT * queries
     * in this class provide; a narrower projection would break the getColumnIndex lookups.
     */
    public Attendee parseAttendee(Cursor cursor) {

        Attendee currenttlyAttendee = new Attendee();


        currenttlyAttendee.setName_search(cursor.getString(cursor.getColumnIndex("name_search")));
        currenttlyAttendee.setLast_name_search(cursor.getString(cursor.getColumnIndex("last_name_search")));
        currenttlyAttendee.setPosition_search(cursor.getString(cursor.getColumnIndex("position_search")));
        currenttlyAttendee.setCompany_search(cursor.getString(cursor.getColumnIndex("company_search")));

        currenttlyAttendee.setId(cursor.getInt(cursor.getColumnIndex("id")));
        currenttlyAttendee.setEvent(cursor.getInt(cursor.getColumnIndex("event")));

        // Plain setters store the column text directly, while dynamicInsert writes it through
        // Context-taking getters, so a round trip passes through both paths.
        currenttlyAttendee.setName(cursor.getString(cursor.getColumnIndex("name")));
        currenttlyAttendee.setDeactivated(cursor.getInt(cursor.getColumnIndex("deactivated")));
        currenttlyAttendee.setLastname(cursor.getString(cursor.getColumnIndex("lastname")));
        currenttlyAttendee.setPosition(cursor.getString(cursor.getColumnIndex("position")));
        currenttlyAttendee.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        currenttlyAttendee.setImg(cursor.getString(cursor.getColumnIndex("img")));
        currenttlyAttendee.setRole(cursor.getInt(cursor.getColumnIndex("role")));

        currenttlyAttendee.setDescription(cursor.getString(cursor.getColumnIndex("description")));

        currenttlyAttendee.setWeb(cursor.getString(cursor.getColumnIndex("web")));
        currenttlyAttendee.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
        currenttlyAttendee.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
        currenttlyAttendee.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
        currenttlyAttendee.setBehance(cursor.getString(cursor.getColumnIndex("behance")));
        currenttlyAttendee.setYoutube(cursor.getString(cursor.getColumnIndex("youtube")));
        currenttlyAttendee.setContactmail(cursor.getString(cursor.getColumnIndex("contactmail")));
        currenttlyAttendee.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
        currenttlyAttendee.setVip(cursor.getInt(cursor.getColumnIndex("is_vip")));
        currenttlyAttendee.setSponsor(cursor.getInt(cursor.getColumnIndex("is_sponsor")));
        currenttlyAttendee.setSpeaker(cursor.getInt(cursor.getColumnIndex("is_speaker")));
        currenttlyAttendee.setExhibitor(cursor.getInt(cursor.getColumnIndex("is_exhibitor")));
        currenttlyAttendee.setQr_public(cursor.getString(cursor.getColumnIndex("qr_public")));
        currenttlyAttendee.setIsOrganizer(cursor.getInt(cursor.getColumnIndex("is_organizer")));
        currenttlyAttendee.setPerms_leads(cursor.getInt(cursor.getColumnIndex("perms_leads")));

        currenttlyAttendee.setNum_att(cursor.getInt(cursor.getColumnIndex("num_att")));
        currenttlyAttendee.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")));
        currenttlyAttendee.setNote(cursor.getString(cursor.getColumnIndex("note")));


        currenttlyAttendee.setScore(cursor.getInt(cursor.getColumnIndex("score")));
        currenttlyAttendee.setOrder(cursor.getInt(cursor.getColumnIndex("orderTime")));

        currenttlyAttendee.setSubroles(cursor.getString(cursor.getColumnIndex("subroles")));
        currenttlyAttendee.setSoundCloud(cursor.getString(cursor.getColumnIndex("soundcloud")));

        currenttlyAttendee.setSponsor_category(cursor.getInt(cursor.getColumnIndex("sponsor_category")));
        currenttlyAttendee.setFields(cursor.getString(cursor.getColumnIndex("dynamic_fields")));

        // orderAZ goes into setOrden and orderTime into setOrder, mirroring the pairing in
        // dynamicInsert.
        currenttlyAttendee.setOrden(cursor.getInt(cursor.getColumnIndex("orderAZ")));

        currenttlyAttendee.setNetworking(cursor.getInt(cursor.getColumnIndex("networking")));
        currenttlyAttendee.setUser_exhibitor(cursor.getInt(cursor.getColumnIndex("user_exhibitor")));
        currenttlyAttendee.setStand(cursor.getString(cursor.getColumnIndex("stand")));
        currenttlyAttendee.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        currenttlyAttendee.setDni(cursor.getString(cursor.getColumnIndex("dni")));
        currenttlyAttendee.setRegister_validated(cursor.getInt(cursor.getColumnIndex("register_validated")));
        currenttlyAttendee.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        return currenttlyAttendee;
    }


    /**
     * Clears the favorite flag on every row, so each favorites query returns an empty list
     * afterwards.
     */
    public boolean removeFavorites(EventDatabase dbClass) {
        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            String sql = "update Attendee set is_favorite = 0";
            db.execSQL(sql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets every note to the empty string rather than NULL.
     */
    public boolean removeNotes(EventDatabase dbClass) {
        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            String sql = "update Attendee set note = ''";
            db.execSQL(sql);
            return true;
        } else {
            return false;
        }
    }


}
