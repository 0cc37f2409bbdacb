/*
 * Reads and writes rows of the SQLite Photo table through EventDatabase, turning each cursor row
 * into a Photo with parsePhoto. Each read method opens the readable database, walks the cursor
 * from moveToFirst to the end and closes it before returning the list. Each write method first
 * checks for a writable database and returns false without one. The column names written by insert
 * are the ones parsePhoto reads back, so the two must change together.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Photo;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class PhotoDAOImplem implements GenericDAO<Photo> {
    /**
     * Returns every Photo row in the order SQLite yields them; an empty table gives an empty list
     * because moveToFirst returns false and the loop never runs.
     */
    @Override
    public ArrayList<Photo> select(EventDatabase eventdb) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        ArrayList<Photo> photos = new ArrayList<>();
        String query = "SELECT * FROM Photo";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Photo photo = parsePhoto(cursor);
                photos.add(photo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photos;

    }

    /**
     * Returns only the photos whose gallery column equals the given value, which is placed into
     * the SQL text as an int.
     */
    public ArrayList<Photo> selectByGalley(EventDatabase eventdb, int gallery) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        String query = "SELECT * FROM Photo WHERE gallery = "+gallery;
        ArrayList<Photo> photos = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Photo photo = parsePhoto(cursor);
                photos.add(photo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photos;

    }

    /**
     * Always returns exactly four entries: up to four matching photos, then blank Photo objects
     * for the rest. For example, two matches give two parsed photos followed by two new Photo()
     * placeholders, and no matches give four placeholders.
     */
    public ArrayList<Photo> selectByGalleyLimit(EventDatabase eventdb, int gallery) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        String query = "SELECT * FROM Photo WHERE gallery = "+gallery+ " LIMIT 4";
        ArrayList<Photo> photos = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Photo photo = parsePhoto(cursor);
                    photos.add(photo);
                } while (cursor.moveToNext());
            }

            // The guard ensures at least one placeholder is needed before the do-while adds its
            // first one.
            if (photos.size() < 4) {
                do{
                    Photo photo_empty = new Photo();
                    photos.add(photo_empty);
                } while (photos.size() < 4);
            }

        } else {
            // Nothing was read on this branch, so photos is still empty and the loop adds four
            // placeholders.
            if (photos.size() < 4) {
                do{
                    Photo photo_empty = new Photo();
                    photos.add(photo_empty);
                } while (photos.size() < 4);
            }
        }

        cursor.close();
        return photos;

    }
	
    /**
     * Uses replace rather than insert, so a row that clashes on a unique key is swapped for the
     * new values instead of being rejected; true only reports that a writable database was
     * obtained.
     */
    @Override
    public boolean insert(Photo photo, EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", photo.getId());
            values.put("user", photo.getUser());
            values.put("image", photo.getImage());
            values.put("thumb", photo.getThumb());
            values.put("desc", photo.getDesc());
            values.put("likes", photo.getLikes());
            values.put("my_like", photo.getMy_like());
            values.put("gallery", photo.getGallery());
            // The model's order value is stored under photo_order, the name parsePhoto reads it
            // from.
            values.put("photo_order", photo.getOrder());
            db.replace("Photo", null, values);
            return true;
        }
        return false;
    }

    /**
     * Like select, but sorted by likes with the highest first; rows with equal likes have no
     * defined relative order.
     */
    public ArrayList<Photo> getPhotosOrderByLikes(EventDatabase eventdb) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        ArrayList<Photo> photos = new ArrayList<>();
        String query = "SELECT * FROM Photo ORDER BY likes DESC";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Photo photo = parsePhoto(cursor);
                photos.add(photo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return photos;

    }

    /**
     * Removes every row of Photo but leaves the table in place.
     */
    @Override
    public boolean delete(EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null){
            SQLiteDatabase db = eventdb.getWritableDatabase();
            String query = "DELETE FROM Photo";
            db.execSQL(query);
            return true;
        }
        return false;

    }

    /**
     * Sets my_like on the row with the given id; if no row has that id, nothing changes and true
     * is still returned.
     */
    public boolean likePhoto(EventDatabase eventdb, int id, int like) {

        if (eventdb.getWritableDatabase()!=null){
            String query = "update Photo set my_like = "+like+" where id = "+id;
            SQLiteDatabase db=eventdb.getWritableDatabase();
            db.execSQL(query);
            return true;
        }
        return false;


    }

    /**
     * Writes the photo's current likes count to the row with the same id and leaves its other
     * columns unchanged.
     */
    public boolean totalPhotoLiked(EventDatabase eventdb, Photo photo) {

        if (eventdb.getWritableDatabase()!=null){
            String query = "update Photo set likes = "+photo.getLikes()+" where id = "+photo.getId();
            SQLiteDatabase db=eventdb.getWritableDatabase();
            db.execSQL(query);
            return true;
        }
        return false;

    }

    //Funcion para parsear datos del cursor a un objeto de tipo Photo
    private Photo parsePhoto(Cursor cursor) {
        // Columns are looked up by name, so their position in SELECT * does not matter, but each
        // named column must be present in the result.
        Photo photo = new Photo();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));
        int likes = cursor.getInt(cursor.getColumnIndex("likes"));
        int my_like = cursor.getInt(cursor.getColumnIndex("my_like"));
        int gallery = cursor.getInt(cursor.getColumnIndex("gallery"));
        int order = cursor.getInt(cursor.getColumnIndex("photo_order"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));

        photo.setId(id);
        photo.setUser(user);
        photo.setImage(image);
        photo.setThumb(thumb);
        photo.setDesc(desc);
        photo.setLikes(likes);
        photo.setMy_like(my_like);
        photo.setGallery(gallery);
        photo.setOrder(order);

        return photo;
    }

}
