/*
 * Keeps attendees in the Attendee_messages table, each row holding profile text, role flags and a
 * noRead value. dynamicInsert writes one attendee, select reads every row back into Attendee
 * objects, setReaded sets noRead to 0 for one id, and delete empties the table. Each method opens
 * its own handle from the passed EventDatabase, so the class keeps no state. It offers select and
 * delete like the GenericDAO classes but does not implement that interface.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AttendeeChatsDAOImplem {

    public AttendeeChatsDAOImplem() {
    }

    public ArrayList<Attendee> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        String selectQuery = "SELECT * FROM Attendee_messages";
        ArrayList<Attendee> contentList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Attendee a = new Attendee();
                // Every column named here must exist in the table, since getColumnIndex returns -1
                // for an unknown name and the getter then fails.
                a.setId(c.getInt(c.getColumnIndex("id")));
                a.setEvent(c.getInt(c.getColumnIndex("event")));
                a.setName(c.getString(c.getColumnIndex("name")));
                a.setLastname(c.getString(c.getColumnIndex("lastname")));
                a.setPosition(c.getString(c.getColumnIndex("position")));
                a.setCompany(c.getString(c.getColumnIndex("company")));
                a.setImg(c.getString(c.getColumnIndex("img")));
                a.setRole(c.getInt(c.getColumnIndex("role")));

                a.setDescription(c.getString(c.getColumnIndex("description")));
                a.setWeb(c.getString(c.getColumnIndex("web")));
                a.setLinkedin(c.getString(c.getColumnIndex("linkedin")));
                a.setTwitter(c.getString(c.getColumnIndex("twitter")));
                a.setFacebook(c.getString(c.getColumnIndex("facebook")));
                a.setBehance(c.getString(c.getColumnIndex("behance")));
                a.setYoutube(c.getString(c.getColumnIndex("youtube")));
                a.setContactmail(c.getString(c.getColumnIndex("contactmail")));
                a.setInstagram(c.getString(c.getColumnIndex("instagram")));
                // The is_* columns are read as integers and handed to the setters unchanged; no
                // conversion to boolean happens here.
                a.setVip(c.getInt(c.getColumnIndex("is_vip")));
                a.setSponsor(c.getInt(c.getColumnIndex("is_sponsor")));
                a.setSpeaker(c.getInt(c.getColumnIndex("is_speaker")));
                a.setExhibitor(c.getInt(c.getColumnIndex("is_exhibitor")));
                a.setFavorite(c.getInt(c.getColumnIndex("is_favorite")));
                a.setNote(c.getString(c.getColumnIndex("note")));
                a.setScore(c.getInt(c.getColumnIndex("score")));
                // Column and property names differ in places: orderTime feeds setOrder and
                // dynamic_fields feeds setFields.
                a.setOrder(c.getInt(c.getColumnIndex("orderTime")));
                a.setSubroles(c.getString(c.getColumnIndex("subroles")));

                // deactivated, is_organizer, perms_leads and qr_public are written by
                // dynamicInsert but not read back here, so Attendee objects from select keep
                // whatever values the constructor gives those properties.
                a.setNoRead(c.getInt(c.getColumnIndex("noRead")));
                a.setSoundCloud(c.getString(c.getColumnIndex("soundcloud")));

                a.setFields(c.getString(c.getColumnIndex("dynamic_fields")));

                contentList.add(a);
            } while (c.moveToNext());
        }
        c.close();
        return contentList;
    }


    /**
     * Text fields come from getters that take the Context, while role, flags, note, order, score,
     * subroles and noRead come from plain getters; the boolean reports only whether a writable
     * handle was obtained.
     */
    public boolean dynamicInsert(Attendee item, EventDatabase database, Context ctx) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", item.getId());
            cv.put("name", item.getName(ctx));
            cv.put("deactivated", item.getDeactivated());
            cv.put("lastname", item.getLastName(ctx));
            cv.put("position", item.getPosition(ctx));
            cv.put("company", item.getCompany(ctx));
            cv.put("img", item.getImg(ctx));
            cv.put("role", item.getRole());
            cv.put("description", item.getDescription(ctx));
            cv.put("web", item.getWeb(ctx));
            cv.put("linkedin", item.getLinkedin(ctx));
            cv.put("twitter", item.getTwitter(ctx));
            cv.put("facebook", item.getFacebook(ctx));
            cv.put("behance", item.getBehance(ctx));
            cv.put("youtube", item.getYoutube(ctx));
            cv.put("contactmail", item.getContactmail(ctx));
            cv.put("instagram", item.getInstagram(ctx));
            cv.put("is_vip", item.getVip());
            cv.put("is_sponsor", item.getSponsor());
            cv.put("is_speaker", item.getSpeaker());
            cv.put("is_exhibitor", item.getExhibitor());
            cv.put("is_favorite", item.getFavorite());
            cv.put("note", item.getNote());
            cv.put("soundcloud", item.getSoundCloud(ctx));
            cv.put("orderTime", item.getOrder());
            cv.put("score", item.getScore());
            cv.put("subroles", item.getSubroles());
            cv.put("is_organizer", item.getIsOrganizer());
            cv.put("perms_leads", item.getPerms_leads());
            cv.put("qr_public", item.getQr_public());
            cv.put("dynamic_fields", item.getFields());
            cv.put("noRead", item.getNoRead());

            // Unlike replace, insert never overwrites an existing row; on a clash with a unique
            // key SQLiteDatabase.insert returns -1 instead of throwing.
            db.insert("Attendee_messages", null, cv);
        } else {
            return false;
        }
        return true;
    }

    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            // Clears every row, including the noRead values, while the table itself stays.
            db.execSQL("DELETE FROM Attendee_messages");

        } else {
            return false;
        }
        return true;
    }

    public boolean setReaded(EventDatabase database, int id_attendee) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            // Sets noRead to 0 only on the row whose id equals id_attendee; for example, passing
            // 42 changes just that row, and an id with no row changes nothing and still returns
            // true.
            db.execSQL("update Attendee_messages set noRead = 0 where id = "+id_attendee);

        } else {
            return false;
        }
        return true;
    }

}
