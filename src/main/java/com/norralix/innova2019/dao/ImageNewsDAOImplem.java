/*
 * Maps ImageNews items to the id, description and image columns of the imagenews table. select
 * lists every row, and selectImageNews looks one up by id; both convert rows through
 * parseImageNews. insert replaces on key conflict, and delete clears the table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.ImageNews;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class ImageNewsDAOImplem implements GenericDAO<ImageNews> {


    @Override
    public ArrayList<ImageNews> select(EventDatabase db) {
        SQLiteDatabase mydatabase = db.getReadableDatabase();
        ArrayList<ImageNews> list = new ArrayList<>();
        // There is no ORDER BY, so the list follows SQLite's own row order.
        Cursor cursor = mydatabase.rawQuery("SELECT * FROM imagenews",null);
        if (cursor.moveToFirst()){
            do{
                ImageNews news = parseImageNews(cursor);

                list.add(news);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(ImageNews item, EventDatabase db) {

        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("description", item.getDescription());
            values.put("image", item.getImage());
            // replace overwrites a row with the same unique key instead of failing, and its result
            // is not checked before returning true.
            mydatabase.replace("imagenews",null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null){
            SQLiteDatabase mydatabase = db.getWritableDatabase();
            mydatabase.execSQL("DELETE FROM imagenews");
            return true;
        }
        return false;
    }

    /**
     * For id 3 this queries "SELECT * FROM imagenews WHERE id = 3". With no match, it returns the
     * blank ImageNews built before the query. With several matches, each is parsed in turn and the
     * last is kept.
     */
    public ImageNews selectImageNews(EventDatabase db, int id){
        SQLiteDatabase mydatabase = db.getReadableDatabase();
        String query = "SELECT * FROM imagenews WHERE id = "+id;
        ImageNews news = new ImageNews();
        Cursor cursor = mydatabase.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do{
                news = parseImageNews(cursor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return news;
    }

    /**
     * Reads only the three columns of the current row and leaves the cursor where it is.
     */
    public ImageNews parseImageNews(Cursor cursor){
        ImageNews news = new ImageNews();

        news.setId(cursor.getInt(cursor.getColumnIndex("id")));
        news.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        news.setImage(cursor.getString(cursor.getColumnIndex("image")));

        return news;
    }
}
