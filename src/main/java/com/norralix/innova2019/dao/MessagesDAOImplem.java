/*
 * Stores chat messages in the SQLite "messages" table and rebuilds Message objects from its rows.
 * Read methods open a readable database, walk the cursor from first to last row and copy eleven
 * columns into each Message. select and selectMessages copy the columns inline, while
 * messageNotSend uses parseMessage. Writes use replace, so storing a message that clashes on a
 * unique key overwrites the old row. The class keeps no fields; each call gets its own database
 * handle from the helper and closes its own cursor.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Message;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * GenericDAO implementation for Message, with extra reads by chat_to and by send = 0, and a delete
 * by ref.
 */
public class MessagesDAOImplem implements GenericDAO<Message> {

    @Override
    public ArrayList<Message> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<Message> messages = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM messages", null);

        // An empty table makes moveToFirst return false, so an empty list comes back.
        if(cursor.moveToFirst()){
            do{
                Message x = new Message();

                // These reads duplicate parseMessage; a column change must be made here, in
                // selectMessages and in parseMessage alike.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int chat_to = cursor.getInt(cursor.getColumnIndex("chat_to"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int utc = cursor.getInt(cursor.getColumnIndex("utc"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int ref = cursor.getInt(cursor.getColumnIndex("ref"));
                int send = cursor.getInt(cursor.getColumnIndex("send"));
                String file = cursor.getString(cursor.getColumnIndex("file"));

                x.setId(id);
                x.setChat_to(chat_to);
                x.setSender(sender);
                x.setMessage(message);
                x.setDate(date);
                x.setReaded(readed);
                x.setUtc(utc);
                x.setType(type);
                x.setFile(file);
                x.setRef(ref);
                x.setSend(send);

                messages.add(x);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return messages;
    }

    @Override
    public boolean insert(Message m, EventDatabase db) {
        // false is returned only when the helper gives no writable database; the outcome of
        // replace itself is not checked.
        if(db.getWritableDatabase() != null){
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("id",m.getId());
            values.put("chat_to",m.getChat_to());
            values.put("sender",m.getSender());
            values.put("message",m.getMessage());
            values.put("date",m.getDate());
            values.put("readed",m.getReaded());
            values.put("utc",m.getUtc());
            values.put("type",m.getType());
            values.put("file",m.getFile());
            values.put("ref",m.getRef());
            values.put("send",m.getSend());

            // replace issues INSERT OR REPLACE: on a clash with a unique key the old row is
            // removed and this one inserted, instead of the insert failing.
            database.replace("messages", null, values);

            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase db) {
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            // Empties the table but keeps it in place.
            database.execSQL("DELETE FROM messages");

            return true;
        } else
            {
            return false;
        }
    }

    public boolean deleteMessage(int ref, EventDatabase db) {
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            // ref is an int, so the built statement is a plain numeric comparison; ref 42 gives
            // "DELETE FROM messages WHERE ref = 42". Every row with that ref is removed, and the
            // method still returns true when none match.
            String deleteQuery = "DELETE FROM messages WHERE ref = "+ref;
            database.execSQL(deleteQuery);

            return true;
        } else
        {
            return false;
        }
    }

    public ArrayList<Message> messageNotSend(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<Message> messagesResult = new ArrayList<>();
        // Only rows with send exactly 0 are returned; any other value counts as sent.
        Cursor cursor = database.rawQuery("SELECT * FROM messages WHERE send = 0", null);

        if(cursor.moveToFirst()){
            do{
                Message x = parseMessage(cursor);

                messagesResult.add(x);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return messagesResult;
    }

    public ArrayList<Message> selectMessages(EventDatabase db, int chat_to) {
        SQLiteDatabase database = db.getReadableDatabase();
        // chat_to is an int, so 7 yields "WHERE chat_to = 7". There is no ORDER BY, so rows come
        // back in SQLite's order.
        String query = "SELECT * FROM messages WHERE chat_to = "+chat_to;
        ArrayList<Message> messages = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                Message x = new Message();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                // Named chat_too because a local called chat_to would clash with the method
                // parameter.
                int chat_too = cursor.getInt(cursor.getColumnIndex("chat_to"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int utc = cursor.getInt(cursor.getColumnIndex("utc"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file_img = cursor.getString(cursor.getColumnIndex("file"));
                int ref = cursor.getInt(cursor.getColumnIndex("ref"));
                int send = cursor.getInt(cursor.getColumnIndex("send"));

                x.setId(id);
                x.setChat_to(chat_too);
                x.setSender(sender);
                x.setMessage(message);
                x.setDate(date);
                x.setReaded(readed);
                x.setUtc(utc);
                x.setType(type);
                x.setFile(file_img);
                x.setRef(ref);
                x.setSend(send);

                messages.add(x);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return messages;
    }

    /**
     * Public so other code can convert a row it already holds. The cursor must be on a row, and
     * closing it stays with the caller.
     */
    public Message parseMessage(Cursor cursor){
        Message message = new Message();

        message.setId(cursor.getInt(cursor.getColumnIndex("id")));
        message.setChat_to(cursor.getInt(cursor.getColumnIndex("chat_to")));
        message.setSender(cursor.getString(cursor.getColumnIndex("sender")));
        message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        message.setDate(cursor.getString(cursor.getColumnIndex("date")));
        message.setReaded(cursor.getInt(cursor.getColumnIndex("readed")));
        message.setUtc(cursor.getInt(cursor.getColumnIndex("utc")));
        message.setType(cursor.getInt(cursor.getColumnIndex("type")));
        message.setFile(cursor.getString(cursor.getColumnIndex("file")));
        message.setRef(cursor.getInt(cursor.getColumnIndex("ref")));
        message.setSend(cursor.getInt(cursor.getColumnIndex("send")));

        return message;
    }
}
