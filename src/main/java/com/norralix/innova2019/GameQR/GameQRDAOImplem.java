/*
 * Reads and writes GameQR rows in the game_qr SQLite table of the EventDatabase passed to each
 * call. The list queries walk the cursor from the first row and map each row through parseObject.
 * The single-row lookups fill one GameQR in place and return it even when nothing matched. insert
 * stores all five columns with replace, so writing back a GameQR that was read earlier updates its
 * row; the scan screen uses this to set scanned to 1.
 */
package com.norralix.innova2019.GameQR;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;

import java.util.ArrayList;

public class GameQRDAOImplem implements GenericDAO<GameQR> {

    @Override
    public ArrayList<GameQR> select(com.norralix.innova2019.sqlite.EventDatabase db){
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        ArrayList<GameQR> gameQRS = new ArrayList<GameQR>();

        String query = "SELECT * FROM game_qr";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        // moveToFirst is false on an empty result, so the loop is skipped and an empty list is
        // returned rather than null.
        if (cursor.moveToFirst()) {
            do {
                GameQR gameQR = parseObject(cursor);
                gameQRS.add(gameQR);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return gameQRS;
    }

    @Override
    public boolean insert(GameQR data, com.norralix.innova2019.sqlite.EventDatabase db){
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", data.getId());
            contentValues.put("title", data.getTitle());
            contentValues.put("code", data.getCode());
            contentValues.put("scanned", data.getScanned());
            contentValues.put("url", data.getUrl());

            // replace is SQLite's insert-or-replace: a row that conflicts on a unique constraint
            // is overwritten instead of making the write fail.
            sqLiteDatabase.replace("game_qr", null, contentValues);
            return true;
        } else
            return false;
    }

    @Override
    public boolean delete(com.norralix.innova2019.sqlite.EventDatabase db) {
        if(db.getWritableDatabase() != null) {
            // Removes every row in the table; the method reports true whenever a writable database
            // was obtained.
            db.getWritableDatabase().execSQL("DELETE FROM game_qr");
            return true;
        } else
            return false;
    }

    public GameQR selectIdGameQR(com.norralix.innova2019.sqlite.EventDatabase db, int id) {
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();

        String query = "SELECT * FROM game_qr WHERE id = '" + id + "'";
        GameQR gameQR = new GameQR();

        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        // Each matching row overwrites the same object, so if several rows match, the last one
        // read wins. With no match, the GameQR from the no-argument constructor is returned
        // unchanged, never null.
        if (cursor.moveToFirst()) {
            do {
                int thisId = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                int scanned = cursor.getInt(cursor.getColumnIndex("scanned"));
                String url = cursor.getString(cursor.getColumnIndex("url"));

                gameQR.setId(thisId);
                gameQR.setTitle(title);
                gameQR.setCode(code);
                gameQR.setScanned(scanned);
                gameQR.setUrl(url);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return gameQR;
    }

    /**
     * Looks up the row whose code column equals the scanned text, with the same result rules as
     * selectIdGameQR: the last match wins and no match gives an unfilled GameQR.
     * GameQRScanActivity treats an id of 0 as no match.
     */
    public GameQR selectGameQR(com.norralix.innova2019.sqlite.EventDatabase db, String codeQR) {
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();

        // The scanned code is bound as an argument, never concatenated into the SQL
        String query = "SELECT * FROM game_qr WHERE code = ?";
        GameQR gameQR = new GameQR();

        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(codeQR)});

        if (cursor.moveToFirst()) {
            do {
                int thisId = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                int scanned = cursor.getInt(cursor.getColumnIndex("scanned"));
                String url = cursor.getString(cursor.getColumnIndex("url"));

                gameQR.setId(thisId);
                gameQR.setTitle(title);
                gameQR.setCode(code);
                gameQR.setScanned(scanned);
                gameQR.setUrl(url);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return gameQR;
    }

    public ArrayList<GameQR> selectCompleted(com.norralix.innova2019.sqlite.EventDatabase db){
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        ArrayList<GameQR> gameQRS = new ArrayList<GameQR>();

        // Only rows stored with scanned exactly 1 are returned; the scan screen compares this
        // count with select's count to decide whether every code has been found.
        String query = "SELECT * FROM game_qr WHERE scanned = 1";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                GameQR gameQR = parseObject(cursor);
                gameQRS.add(gameQR);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return gameQRS;
    }

    /**
     * Maps the cursor's current row; the caller must have moved the cursor onto a row and still
     * owns and closes it. Columns are looked up by name, so their order in the table does not
     * matter.
     */
    private GameQR parseObject(Cursor cursor) {
        GameQR gameQR = new GameQR();

        int thisId = cursor.getInt(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String code = cursor.getString(cursor.getColumnIndex("code"));
        int scanned = cursor.getInt(cursor.getColumnIndex("scanned"));
        String url = cursor.getString(cursor.getColumnIndex("url"));

        gameQR.setId(thisId);
        gameQR.setTitle(title);
        gameQR.setCode(code);
        gameQR.setScanned(scanned);
        gameQR.setUrl(url);

        return gameQR;
    }
}
