/*
 * Reads and writes the game_wall SQLite table through the EventDatabase passed to each call,
 * handling only its id column. select maps every row through parseObject into a list, insert
 * writes an id with replace, and delete empties the table.
 */
package com.norralix.innova2019.GameQR;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;

import java.util.ArrayList;

public class GameWallDAOImplem implements GenericDAO<GameWall> {

    @Override
    public ArrayList<GameWall> select(com.norralix.innova2019.sqlite.EventDatabase db){
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        ArrayList<GameWall> gameWalls = new ArrayList<GameWall>();

        String query = "SELECT * FROM game_wall";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        // An empty table skips the loop and gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                GameWall gameWall = parseObject(cursor);
                gameWalls.add(gameWall);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return gameWalls;
    }

    @Override
    public boolean insert(GameWall data, com.norralix.innova2019.sqlite.EventDatabase db){
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", data.getId());

            // Only id is written; replace overwrites a row that conflicts on a unique constraint
            // instead of failing.
            sqLiteDatabase.replace("game_wall", null, contentValues);
            return true;
        } else
            return false;
    }

    @Override
    public boolean delete(com.norralix.innova2019.sqlite.EventDatabase db) {
        if(db.getWritableDatabase() != null) {
            db.getWritableDatabase().execSQL("DELETE FROM game_wall");
            return true;
        } else
            return false;
    }

    private GameWall parseObject(Cursor cursor) {
        GameWall gameWall = new GameWall();
        // The cursor must already sit on a row; the caller closes it.
        gameWall.setId(cursor.getInt(cursor.getColumnIndex("id")));

        return gameWall;
    }
}
