/*
 * Keeps a separate SQLite table, messages_not_send, of MessageNotSend records, with the same
 * columns the messages table uses except id. Read methods walk the cursor from first to last row
 * and copy ten columns into each record, either inline or through parseMessageNotSend. Rows are
 * written with replace, removed all at once or by ref, and marked sent by updateSend. The methods
 * interact through the send column: after updateSend for a ref, selectNotSend no longer returns
 * those rows, while select and selectMessageNotSends still do until deleteMessageNotSend removes
 * them. The class keeps no fields; each call opens its own handle and closes its own cursor.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.MessageNotSend;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * GenericDAO implementation for MessageNotSend, plus a send-flag update, a delete by ref and reads
 * by send state and by chat_to.
 */
public class MessagesNotSendDAOImplem implements GenericDAO<MessageNotSend> {

    @Override
    public ArrayList<MessageNotSend> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<MessageNotSend> messages = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM messages_not_send", null);

        // An empty table makes moveToFirst return false, so an empty list is returned.
        if(cursor.moveToFirst()){
            do{
                MessageNotSend x = new MessageNotSend();

                // Ten columns are copied; unlike the messages table, no id column is read. The
                // same list appears in selectMessageNotSends and parseMessageNotSend, so a column
                // change must be made in all three.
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
    public boolean insert(MessageNotSend m, EventDatabase db) {
        // false only when no writable database is available; the outcome of replace is not
        // checked.
        if(db.getWritableDatabase() != null){
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();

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

            // INSERT OR REPLACE: a row clashing on a unique key is replaced instead of the insert
            // failing.
            database.replace("messages_not_send", null, values);

            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase db) {
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            // Clears every row, sent or not.
            database.execSQL("DELETE FROM messages_not_send");

            return true;
        } else
            {
            return false;
        }
    }

    /**
     * Marks rows as sent without removing them. It returns true even when no row has the given
     * ref.
     */
    public boolean updateSend(EventDatabase db, int ref) {
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            // ref is an int, so ref 5 gives "update messages_not_send set send = 1 where ref = 5".
            // Every row with that ref is flagged, not just one.
            String updateQuery = "update messages_not_send set send = 1 where ref = "+ref;
            database.execSQL(updateQuery);

            return true;
        }else{
            return false;
        }
    }

    public boolean deleteMessageNotSend(int ref, EventDatabase db) {
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            // Removes every row with this ref. Zero matches is not an error, and true is still
            // returned.
            String deleteQuery = "DELETE FROM messages_not_send WHERE ref = "+ref;
            database.execSQL(deleteQuery);

            return true;
        } else
        {
            return false;
        }
    }

    public ArrayList<MessageNotSend> selectNotSend(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<MessageNotSend> messagesResult = new ArrayList<>();
        // Rows flagged by updateSend have send = 1 and drop out of this result.
        Cursor cursor = database.rawQuery("SELECT * FROM messages_not_send WHERE send = 0", null);

        if(cursor.moveToFirst()){
            do{
                MessageNotSend x = parseMessageNotSend(cursor);

                messagesResult.add(x);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return messagesResult;
    }

    public ArrayList<MessageNotSend> selectMessageNotSends(EventDatabase db, int chat_to) {
        SQLiteDatabase database = db.getReadableDatabase();
        // chat_to is an int, so 7 yields "WHERE chat_to = 7". Rows come back in SQLite's order,
        // since there is no ORDER BY.
        String query = "SELECT * FROM messages_not_send WHERE chat_to = "+chat_to;
        ArrayList<MessageNotSend> messages = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                MessageNotSend x = new MessageNotSend();

                // Named chat_too to avoid clashing with the chat_to parameter.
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
     * Converts the row the cursor is on. The caller positions the cursor and closes it.
     */
    public MessageNotSend parseMessageNotSend(Cursor cursor){
        MessageNotSend message = new MessageNotSend();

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
