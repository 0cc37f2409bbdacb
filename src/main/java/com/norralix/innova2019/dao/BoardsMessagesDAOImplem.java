/*
 * Stores board messages in the messageBoard table and reads them back as MessageBoard objects
 * through EventDatabase. Reads come in three scopes, namely every message, the messages of one
 * board by id_board, and the direct replies to one message by reply_of, and each copies the same
 * eleven columns into a new MessageBoard per row. Writes store a whole message with INSERT OR
 * REPLACE, delete all messages or those of one board, or update the liked and times_liked columns
 * of a single message by id. The column mapping is repeated in the three readers, so a column
 * added to the table has to be added to each of them and to insert.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.MessageBoard;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class BoardsMessagesDAOImplem implements GenericDAO<MessageBoard> {
    /**
     * Returns every stored message in whatever order SQLite yields, since the query has no ORDER
     * BY; an empty table gives an empty list.
     */
    @Override
    public ArrayList<MessageBoard> select(EventDatabase eventDatabase) {
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        ArrayList<MessageBoard> aux = new ArrayList<>();
        Cursor cursor = data.rawQuery("SELECT * FROM messageBoard", null);
        if (cursor.moveToFirst()){
            do {
                MessageBoard item = new MessageBoard();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int id_board = cursor.getInt(cursor.getColumnIndex("id_board"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int reply_of = cursor.getInt(cursor.getColumnIndex("reply_of"));
                int times_liked = cursor.getInt(cursor.getColumnIndex("times_liked"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                item.setId(id);
                item.setId_board(id_board);
                item.setUser(user);
                item.setMessage(message);
                item.setDate(date);
                item.setReaded(readed);
                item.setReply_of(reply_of);
                item.setTimes_liked(times_liked);
                item.setLiked(liked);
                item.setFile(file);
                item.setType(type);
                aux.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return aux;
    }

    /**
     * Stores a message with replace, so a message whose unique key already exists is overwritten
     * instead of duplicated. true reflects only that a writable database was obtained, because the
     * result of replace is not checked.
     */
    @Override
    public boolean insert(MessageBoard item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id",item.getId());
            values.put("id_board",item.getId_board());
            values.put("user",item.getUser());
            values.put("message",item.getMessage());
            values.put("date",item.getDate());
            values.put("readed",item.getReaded());
            values.put("reply_of",item.getReply_of());
            values.put("times_liked",item.getTimes_liked());
            values.put("liked",item.getLiked());
            values.put("type",item.getType());
            values.put("file",item.getFile());
            data.replace("messageBoard",null,values);
            return true;
        }
        return false;
    }

    /**
     * Empties the whole messageBoard table, across every board.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String sql = "DELETE FROM messageBoard";
            data.execSQL(sql);
            return true;
        }
        return false;
    }

    /**
     * Returns the messages of the board with the given id_board, in no set order, or an empty list
     * when that board has none.
     */
    public ArrayList<MessageBoard> selectMessagesBoard(EventDatabase eventDatabase,int id_board){
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        String cad = "SELECT * FROM messageBoard WHERE id_board = "+id_board;
        ArrayList<MessageBoard> array = new ArrayList<>();
        Cursor cursor = data.rawQuery(cad,null);
        if (cursor.moveToFirst()){
            do {
                MessageBoard item = new MessageBoard();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                // A separate local name is needed because Java does not let a local variable
                // redeclare the id_board parameter in the same method.
                int id_board2 = cursor.getInt(cursor.getColumnIndex("id_board"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int reply_of = cursor.getInt(cursor.getColumnIndex("reply_of"));
                int times_liked = cursor.getInt(cursor.getColumnIndex("times_liked"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                item.setId(id);
                item.setId_board(id_board2);
                item.setUser(user);
                item.setMessage(message);
                item.setDate(date);
                item.setReaded(readed);
                item.setReply_of(reply_of);
                item.setTimes_liked(times_liked);
                item.setLiked(liked);
                item.setFile(file);
                item.setType(type);
                array.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return array;
    }

    /**
     * Returns the messages whose reply_of equals the id of the given message, which is one level
     * of replies only. For a message with id 40, rows with reply_of 40 come back, while rows
     * replying to those come back only if the caller repeats the call with each reply. item must
     * be non-null because its id is read to build the query.
     */
    public ArrayList<MessageBoard> selectReplies(EventDatabase eventDatabase,MessageBoard item) {
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        String cad = "SELECT * FROM messageBoard WHERE reply_of = " + item.getId();
        ArrayList<MessageBoard> aux = new ArrayList<>();
        Cursor cursor = data.rawQuery(cad, null);
        if (cursor.moveToFirst()) {
            do {
                MessageBoard item2 = new MessageBoard();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int id_board = cursor.getInt(cursor.getColumnIndex("id_board"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int reply_of = cursor.getInt(cursor.getColumnIndex("reply_of"));
                int times_liked = cursor.getInt(cursor.getColumnIndex("times_liked"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                item2.setId(id);
                item2.setId_board(id_board);
                item2.setUser(user);
                item2.setMessage(message);
                item2.setDate(date);
                item2.setReaded(readed);
                item2.setReply_of(reply_of);
                item2.setTimes_liked(times_liked);
                item2.setLiked(liked);
                item2.setFile(file);
                item2.setType(type);
                aux.add(item2);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return aux;
    }

    /**
     * Deletes only the messages of one board; unlike delete, the messages of other boards remain.
     */
    public boolean deleteMessagesBoard(EventDatabase eventDatabase,int id_board){
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String cad = "DELETE FROM messageBoard WHERE id_board = "+id_board;
            data.execSQL(cad);
            return true;
        }
        return false;
    }

    /**
     * Overwrites the liked column of one message with the given value and leaves times_liked as it
     * is, so a count change goes through totalMessagesLiked or updateBoard.
     */
    public boolean likeMessage(EventDatabase eventDatabase,int id_message,int liked){
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String cad = "update messageBoard set liked = "+liked+" where id = "+id_message;
            data.execSQL(cad);
            return true;
        }
        return false;
    }

    /**
     * Copies the times_liked value already held in item into the row with item's id; no count is
     * computed here, so the caller must have changed it on item first. For example, item with id 5
     * and times_liked 3 produces set times_liked = 3 where id = 5.
     */
    public boolean totalMessagesLiked(EventDatabase eventDatabase,MessageBoard item){
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String cad = "update messageBoard set times_liked = "+ item.getTimes_liked() +" where id = "+item.getId();
            data.execSQL(cad);
            return true;
        }
        return false;
    }

    /**
     * Writes both times_liked and liked from item in one statement to the messageBoard row whose
     * id equals item's id; the board table is not touched.
     */
    public boolean updateBoard(EventDatabase eventDatabase,MessageBoard item){
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String cad = "update messageBoard set times_liked = "+ item.getTimes_liked() +", liked = "+ item.getLiked() +" where id = "+item.getId();
            data.execSQL(cad);
            return true;
        }
        return false;
    }
}
