/*
 * Keeps the qaNotSend table of questions, each with a send flag, and maps its rows to QANotSend
 * objects through parseQa. Rows can be read in three ways: all of them, only those whose send
 * column is 0, or a single row by id. insert uses replace, so a new row that clashes with a unique
 * constraint overwrites the stored one instead of failing. delete empties the whole table.
 */
package com.norralix.innova2019.qas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class QANativeNotSendDAOImplem  implements GenericDAO<QANotSend> {
    @Override
    public ArrayList<QANotSend> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<QANotSend> list = new ArrayList<>();
        // Unlike the next method, this returns rows whatever their send value.
        String selectQuery = "SELECT * FROM qaNotSend";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(parseQa(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList<QANotSend> selectQasNotSend(EventDatabase database){
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<QANotSend> list = new ArrayList<>();
        // Keeps only rows whose send column equals 0.
        String selectQuery = "SELECT * FROM qaNotSend WHERE send = 0";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(parseQa(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns a blank new QANotSend when no row has this id. If more than one row matched, the
     * loop would overwrite qaNotSend on each pass, so the last row read would be returned.
     */
    public  QANotSend selectQaNotSend(EventDatabase database, int id){
        SQLiteDatabase db = database.getReadableDatabase();
        String selectQuery = "SELECT * FROM qaNotSend WHERE id = "+ id;
        QANotSend qaNotSend = new QANotSend();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                qaNotSend=parseQa(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return qaNotSend;
    }

    @Override
    public boolean insert(QANotSend qaNotSend, EventDatabase database) {
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", qaNotSend.getId());
            contentValues.put("name",qaNotSend.getName());
            contentValues.put("question",qaNotSend.getQuestion());
            contentValues.put("anonymous",qaNotSend.getAnonymous());
            contentValues.put("screen",qaNotSend.getScreen());
            contentValues.put("send",qaNotSend.getSend());

            // db.replace runs INSERT OR REPLACE. Storing the same question again, for example with
            // send changed from 0 to 1, therefore overwrites the old row when the table's key
            // clashes, rather than adding a second one.
            db.replace("qaNotSend",null,contentValues);
            return true;
        }else {
            return false;
        }
    }



    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            // Clears every row, sent or not.
            db.execSQL("DELETE FROM qaNotSend");
            return true;
        }else {
            return false;
        }
    }

    /**
     * Reads only the six columns this table stores from the cursor's current row. The caller must
     * have positioned the cursor on a row.
     */
    private QANotSend parseQa(Cursor cursor) {
        QANotSend  qa = new QANotSend ();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String question = cursor.getString(cursor.getColumnIndex("question"));
        int anonymous = cursor.getInt(cursor.getColumnIndex("anonymous"));
        int screen = cursor.getInt(cursor.getColumnIndex("screen"));
        int send = cursor.getInt(cursor.getColumnIndex("send"));
        qa.setId(id);
        qa.setName(name);
        qa.setQuestion(question);
        qa.setAnonymous(anonymous);
        qa.setScreen(screen);
        qa.setSend(send);
        return qa;
    }
}
