/*
 * Stores news items in the SQLite table "noticia" and rebuilds News objects from its rows through
 * parseNews. select returns every row sorted by order_news, and selectNews fetches one row by id.
 * insert writes with replace and delete empties the table. The class keeps no fields, and each
 * call manages its own cursor.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.News;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class NewsDAOImplem implements GenericDAO<News> {
    @Override
    public ArrayList<News> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<News> news = new ArrayList<>();
        // Sorted ascending by order_news: stored values 3, 1, 2 come back as 1, 2, 3. Rows with
        // equal values keep SQLite's order.
        Cursor cursor = database.rawQuery("SELECT * FROM noticia ORDER BY order_news", null);

        if(cursor.moveToFirst()){
            do{
               News x = parseNews(cursor);

                news.add(x);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return news;
    }

    @Override
    public boolean insert(News n, EventDatabase db) {
        // false only when no writable database is available; the outcome of replace is not
        // checked.
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("id", n.getId());
            values.put("title", n.getTitle());
            values.put("body", n.getBody());
            values.put("date", n.getDate());
            values.put("hidden", n.getHidden());
            values.put("image_array", n.getImage_array());
            // The model's order field is stored under order_news. A column literally named order
            // would need quoting, since ORDER is an SQL keyword.
            values.put("order_news", n.getOrder());

            // INSERT OR REPLACE, so a clash on a unique key overwrites the stored item.
            database.replace("noticia", null, values);

            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase db) {
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            database.execSQL("DELETE FROM noticia");

            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns a blank News rather than null when no row has this id. If several rows match, the
     * last one read wins.
     */
    public News selectNews(EventDatabase db, int id) {
        SQLiteDatabase database = db.getReadableDatabase();
        String selectQuery = "SELECT * FROM noticia WHERE id = "+id;
        News newsResult = new News();
        Cursor cursor = database.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()){
            do{
                News x = parseNews(cursor);

                newsResult = x;
            } while (cursor.moveToNext());
        }

        cursor.close();
        return newsResult;
    }

    /**
     * Reads the current row by column name; the caller positions and closes the cursor.
     */
    public News parseNews(Cursor cursor){
        News news = new News();

        news.setId(cursor.getInt(cursor.getColumnIndex("id")));
        news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        news.setBody(cursor.getString(cursor.getColumnIndex("body")));
        news.setDate(cursor.getString(cursor.getColumnIndex("date")));
        news.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
        // The image list is kept as a single string column and is not split here.
        news.setImage_array(cursor.getString(cursor.getColumnIndex("image_array")));
        news.setOrder(cursor.getInt(cursor.getColumnIndex("order_news")));

        return news;
    }
}
