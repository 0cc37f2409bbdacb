/*
 * Stores, reads and updates question rows in the qanative SQLite table through the EventDatabase
 * helper, and turns each row into a QANative with parseQANative. select returns every row, highest
 * play value first. insert, delete and the update methods each ask for a writable database and
 * return false without writing when it is null. Otherwise they return true once the statement has
 * been issued. likeMessage and totalMessagesLiked each change one counter column of the row with a
 * given id, while updateQANative rewrites every column it puts except send.
 */
package com.norralix.innova2019.qas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class QANativeDAOImplem implements GenericDAO<QANative> {

    @Override
    public ArrayList<QANative> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<QANative> list = new ArrayList<>();
        // Rows come back sorted by play from high to low, so stored play values 0, 3, 1 are listed
        // as 3, 1, 0.
        String selectQuery = "SELECT * FROM qanative ORDER BY play DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty result, so the do-while body never runs and an
        // empty list comes back. When it returns true, the cursor already sits on the first row,
        // which is why a do-while is used instead of a while.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseQANative(cursor));
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been turned into a QANative object.
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(QANative qa, EventDatabase database) {
        // A true result means the insert call was made, not that a row was added, because the
        // value returned by db.insert is not read.
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues qaValues = new ContentValues();

                // These keys must match the qanative column names that parseQANative reads back,
                // including send, which the update methods never write.
                qaValues.put("id", qa.getId());
                qaValues.put("name",qa.getName());
                qaValues.put("question",qa.getQuestion());
                qaValues.put("user",qa.getUser());
                qaValues.put("state",qa.getState());
                qaValues.put("play",qa.getPlay());
                qaValues.put("date_created",qa.getDate_created());
                qaValues.put("date_accepted",qa.getDate_accepted());
                qaValues.put("my_like",qa.getMy_like());
                qaValues.put("likes",qa.getLikes());
                qaValues.put("screen",qa.getScreen());
                qaValues.put("anonymous",qa.getAnonymous());
                qaValues.put("send",qa.getSend());

            // SQLiteDatabase.insert returns -1 instead of throwing when the row breaks a table
            // constraint, so a clash leaves the table unchanged and this method still returns
            // true.
            db.insert("qanative",null,qaValues);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            // Removes all rows but keeps the table itself.
            db.execSQL("DELETE FROM qanative");
            return true;
        }else {
            return false;
        }
    }

    /**
     * Changes only the my_like column of the row with this id. For example, likeMessage(db, 7, 1)
     * runs "update qanative set my_like = 1 where id = 7". If no row has that id, nothing changes
     * and the method still returns true.
     */
    public boolean likeMessage(EventDatabase database,int id,int my_like){
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            String query = "update qanative set my_like = "+my_like +" where id = " +id;
            db.execSQL(query);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Writes the likes count already held in qa into the stored row that has qa's id. The caller
     * must set the new count on qa before calling.
     */
    public boolean totalMessagesLiked(EventDatabase database,QANative qa){
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            String query = "update qanative set likes = "+qa.getLikes() +" where id = " +qa.getId();
            db.execSQL(query);
            return true;
        }else {
            return false;
        }
    }

    public boolean updateQANative(QANative qanative, EventDatabase database){
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues userValues = new ContentValues();
            userValues.put("id", qanative.getId());
            userValues.put("name",qanative.getName());
            userValues.put("question",qanative.getQuestion());
            userValues.put("user",qanative.getUser());
            userValues.put("state",qanative.getState());
            userValues.put("play",qanative.getPlay());
            userValues.put("date_created",qanative.getDate_created());
            userValues.put("date_accepted",qanative.getDate_accepted());
            userValues.put("my_like",qanative.getMy_like());
            userValues.put("likes",qanative.getLikes());
            userValues.put("screen",qanative.getScreen());
            userValues.put("anonymous",qanative.getAnonymous());

            // The id is bound as a string argument to "id= ?". Because send is not in the values,
            // the stored send column keeps its old value. If no row has that id, nothing changes.
            db.update("qanative", userValues,"id= ?", new String[] { String.valueOf(qanative.getId())});
            return true;
        }else {
            return false;
        }
    }

    /**
     * Reads each column by name from the row the cursor is on now, so the caller must have
     * positioned the cursor on a valid row first.
     */
    private QANative parseQANative(Cursor cursor) {

        QANative qa = new QANative();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String question = cursor.getString(cursor.getColumnIndex("question"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int play = cursor.getInt(cursor.getColumnIndex("play"));
        String date_created = cursor.getString(cursor.getColumnIndex("date_created"));
        String date_accepted = cursor.getString(cursor.getColumnIndex("date_accepted"));
        int my_like = cursor.getInt(cursor.getColumnIndex("my_like"));
        int likes = cursor.getInt(cursor.getColumnIndex("likes"));
        int screen = cursor.getInt(cursor.getColumnIndex("screen"));
        int anonymous = cursor.getInt(cursor.getColumnIndex("anonymous"));
        int send = cursor.getInt(cursor.getColumnIndex("send"));

        qa.setId(id);
        qa.setName(name);
        qa.setQuestion(question);
        qa.setUser(user);
        qa.setState(state);
        qa.setPlay(play);
        qa.setDate_created(date_created);
        qa.setDate_accepted(date_accepted);
        qa.setMy_like(my_like);
        qa.setLikes(likes);
        qa.setScreen(screen);
        qa.setAnonymous(anonymous);
        qa.setSend(send);

        return qa;
    }



}
