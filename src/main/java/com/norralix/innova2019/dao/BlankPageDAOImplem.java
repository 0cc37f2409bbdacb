/*
 * Stores and reads blank page records in the blankPage table under the GenericDAO contract,
 * copying id, title, icon, type, content and to2 between rows and BlankPage models. select returns
 * all rows and selectBlankPages only one type, both with the same column-to-setter mapping, while
 * insert and delete write the table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.BlankPage;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * The to2 column pairs with setTo and getTo in select, insert and selectBlankPages, so renaming it
 * means changing all three together.
 */
public class BlankPageDAOImplem implements GenericDAO<BlankPage> {
    @Override
    public ArrayList<BlankPage> select(EventDatabase dbClass) {
        SQLiteDatabase db = dbClass.getReadableDatabase();


        ArrayList<BlankPage> mResult = new ArrayList<>();
        // No ORDER BY, so rows come in whatever order SQLite returns; an empty table gives an
        // empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM blankPage", null);

        if (cursor.moveToFirst()) {
            do {
                BlankPage record = new BlankPage();
                record.setId(cursor.getInt(cursor.getColumnIndex("id")));
                record.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                record.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));
                record.setContent(cursor.getString(cursor.getColumnIndex("content")));
                record.setTo(cursor.getInt(cursor.getColumnIndex("to2")));
                mResult.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mResult;

    }

    @Override
    public boolean insert(BlankPage r, EventDatabase dbClass) {
        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", r.getId());
            values.put("title", r.getTitle());
            values.put("icon", r.getIcon());
            values.put("type", r.getType());
            values.put("content", r.getContent());
            values.put("to2", r.getTo());
            db.insert("blankPage", null, values);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase dbClass) {
        if (dbClass.getWritableDatabase() != null) {
            SQLiteDatabase db = dbClass.getWritableDatabase();
            db.execSQL("DELETE FROM blankPage");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns pages whose type equals mType, mapped like select; no match gives an empty list.
     */
    public ArrayList<BlankPage> selectBlankPages(EventDatabase dbClass, int mType) {
        SQLiteDatabase db = dbClass.getReadableDatabase();
        String sql = "SELECT * FROM blankPage WHERE type = " + mType;
        ArrayList<BlankPage> mBlankPages = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                BlankPage blankPage = new BlankPage();
                blankPage.setId(cursor.getInt(cursor.getColumnIndex("id")));
                blankPage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                blankPage.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
                blankPage.setType(cursor.getInt(cursor.getColumnIndex("type")));
                blankPage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                blankPage.setTo(cursor.getInt(cursor.getColumnIndex("to2")));
                mBlankPages.add(blankPage);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return mBlankPages;
    }
}
