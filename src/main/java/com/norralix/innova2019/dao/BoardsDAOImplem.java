/*
 * Maps rows of the board table to Board objects and back, through the readable and writable SQLite
 * handles of EventDatabase. select loads every board sorted by board_order, selectBoard loads one
 * by id, insert writes or overwrites one row, setReaded sets the readed flag of one board to 0,
 * and delete empties the table. Each read walks a Cursor column by column into setters, and each
 * write builds matching ContentValues or SQL text, so the column names must match the table schema
 * and agree across every method.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Board;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class BoardsDAOImplem implements GenericDAO<Board> {
    /**
     * Returns every board row as a Board, in ascending board_order; an empty table gives an empty
     * list, not null. Each value is fetched by column name, so the physical column order of the
     * table does not matter.
     */
    @Override
    public ArrayList<Board> select(EventDatabase eventDatabase) {
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        ArrayList<Board> aux = new ArrayList<>();
        Cursor cursor = data.rawQuery("SELECT * FROM board ORDER BY board_order", null);
        // moveToFirst is false when the query matched no rows, which skips the do-while body that
        // would otherwise read from a cursor positioned before the first row.
        if (cursor.moveToFirst()){
            do {
                Board item = new Board();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                // The integer flags private, readed and disabled pass through unchanged as ints;
                // the disabled column feeds setUnableChat.
                int priv = cursor.getInt(cursor.getColumnIndex("private"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                int disabled = cursor.getInt(cursor.getColumnIndex("disabled"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String icon = cursor.getString(cursor.getColumnIndex("icon"));
                int nUsers = cursor.getInt(cursor.getColumnIndex("n_users"));
                int nMessages = cursor.getInt(cursor.getColumnIndex("n_messages"));
                String users = cursor.getString(cursor.getColumnIndex("users"));
                String userImage1 = cursor.getString(cursor.getColumnIndex("userimage1"));
                String userImage2 = cursor.getString(cursor.getColumnIndex("userimage2"));
                int nNews = cursor.getInt(cursor.getColumnIndex("n_news"));
                int order = cursor.getInt(cursor.getColumnIndex("board_order"));
                int chat_images = cursor.getInt(cursor.getColumnIndex("chat_images"));
                item.setUserImage1(userImage1);
                item.setUserImage2(userImage2);
                item.setId(id);
                item.setName(name);
                item.setColor(color);
                item.setPrivate(priv);
                item.setReaded(readed);
                item.setDesc(desc);
                item.setUnableChat(disabled);
                item.setImage(image);
                item.setIcon(icon);
                item.setN_users(nUsers);
                item.setN_messages(nMessages);
                item.setN_news(nNews);
                item.setUsers(users);
                item.setOrder(order);
                item.setChat_images(chat_images);
                aux.add(item);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after the loop has copied every value into Board objects, so
        // the returned list does not depend on it.
        cursor.close();
        return aux;
    }
    /**
     * Writes one board with replace, which issues INSERT OR REPLACE: a row that conflicts on a
     * unique column is removed and the new values are stored in its place. The result of replace
     * is not checked, so true only says that a writable database was obtained, not that a row was
     * written.
     */
    @Override
    public boolean insert(Board item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id",item.getId());
            values.put("name",item.getName());
            values.put("color",item.getColor());
            values.put("private",item.getPrivate());
            values.put("readed",item.getReaded());
            values.put("desc",item.getDesc());
            values.put("disabled",item.getUnableChat());
            values.put("n_messages",item.getN_messages());
            values.put("n_users",item.getN_users());
            values.put("image",item.getImage());
            values.put("icon",item.getIcon());
            values.put("userimage1",item.getUserImage1());
            values.put("userimage2",item.getUserImage2());
            values.put("n_news",item.getN_news());
            values.put("users",item.getUsers());
            values.put("board_order",item.getOrder());
            values.put("chat_images",item.getChat_images());
            // The 17 columns put here are the same 17 that select and selectBoard read back.
            data.replace("board",null,values);
            return true;
        }

        return false;
    }

    /**
     * Removes every row of the board table in one statement; nothing is filtered by id.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String sql = "DELETE FROM board";
            data.execSQL(sql);
            return true;
        }
        return false;
    }

    /**
     * Returns the board whose id equals id_board. When no row matches, the Board created before
     * the query is returned with no setter called, so its fields keep their defaults. If several
     * rows matched, each pass overwrites the same object and the last row read wins.
     */
    public Board selectBoard(EventDatabase eventDatabase, int id_board){
        SQLiteDatabase data = eventDatabase.getReadableDatabase();
        // id_board is an int, so the concatenated text is always a plain number; for example,
        // id_board 12 gives WHERE id = 12.
        String cad = "SELECT * FROM board WHERE id = "+id_board;
        Board aux = new Board();
        Cursor cursor = data.rawQuery(cad,null);
        if (cursor.moveToFirst()){
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int priv = cursor.getInt(cursor.getColumnIndex("private"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                int disabled = cursor.getInt(cursor.getColumnIndex("disabled"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                String icon = cursor.getString(cursor.getColumnIndex("icon"));
                int nUsers = cursor.getInt(cursor.getColumnIndex("n_users"));
                int nMessages = cursor.getInt(cursor.getColumnIndex("n_messages"));
                String userImage1 = cursor.getString(cursor.getColumnIndex("userimage1"));
                String userImage2 = cursor.getString(cursor.getColumnIndex("userimage2"));
                int nNews = cursor.getInt(cursor.getColumnIndex("n_news"));
                String users = cursor.getString(cursor.getColumnIndex("users"));
                int order = cursor.getInt(cursor.getColumnIndex("board_order"));
                int chat_images = cursor.getInt(cursor.getColumnIndex("chat_images"));
                aux.setId(id);
                aux.setName(name);
                aux.setColor(color);
                aux.setPrivate(priv);
                aux.setReaded(readed);
                aux.setDesc(desc);
                aux.setUnableChat(disabled);
                aux.setN_users(nUsers);
                aux.setN_messages(nMessages);
                aux.setIcon(icon);
                aux.setImage(image);
                aux.setUserImage1(userImage1);
                aux.setUserImage2(userImage2);
                aux.setN_news(nNews);
                aux.setUsers(users);
                aux.setOrder(order);
                aux.setChat_images(chat_images);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return aux;
    }

    /**
     * Sets readed to 0 only for the board whose id is id_board; other boards keep their value. As
     * with insert, true means a writable database was obtained, not that a row matched.
     */
    public boolean setReaded(EventDatabase eventDatabase,int id_board){
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase data = eventDatabase.getWritableDatabase();
            String cad = "update board set readed = 0 where id = "+id_board;
            data.execSQL(cad);
            return true;
        }
        return false;
    }
}
