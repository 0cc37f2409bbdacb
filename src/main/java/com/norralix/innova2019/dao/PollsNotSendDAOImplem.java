/*
 * Keeps poll answers in the pollNotSend table, where each row holds a poll id, the chosen answer
 * and a send flag. selectPollsNotSend returns only the rows whose send value is 0, select returns
 * all rows, and selectPoll looks a row up by poll id. Rows are written with replace and read back
 * through parsePoll.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.PollNotSend;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollsNotSendDAOImplem implements GenericDAO<PollNotSend> {
    @Override
    public ArrayList<PollNotSend> select(EventDatabase eventdb) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        ArrayList<PollNotSend> polls = new ArrayList<>();
        Cursor cursor;
        String query = "SELECT * FROM pollNotSend";
        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                PollNotSend poll = parsePoll(cursor);
                polls.add(poll);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return polls;

    }

    /**
     * Filters on send = 0, so rows with any other send value are left out.
     */
    public ArrayList<PollNotSend> selectPollsNotSend(EventDatabase eventdb) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        ArrayList<PollNotSend> polls = new ArrayList<>();
        Cursor cursor;
        String query = "SELECT * FROM pollNotSend WHERE send = 0";
        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                PollNotSend poll = parsePoll(cursor);
                polls.add(poll);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return polls;

    }

    /**
     * Matches on the poll column, not on a row id; the last matching row is returned, or a default
     * PollNotSend when there is none.
     */
    public PollNotSend selectPoll(EventDatabase eventdb, int id_poll) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        String query = "SELECT * FROM pollNotSend WHERE poll = "+id_poll;
        Cursor cursor;
        PollNotSend poll = new PollNotSend();
        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                poll = parsePoll(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return poll;

    }

    /**
     * With replace, a row that clashes with an existing one on a unique key takes that row's place
     * rather than failing; true only means a writable database was available.
     */
    @Override
    public boolean insert(PollNotSend poll, EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("poll", poll.getPoll());
            values.put("answer", poll.getAnswer());
            values.put("send", poll.getSend());
            db.replace("pollNotSend", null, values);
            return true;
        }
        return false;

    }

    /**
     * Empties pollNotSend entirely, including rows whose send value is still 0.
     */
    @Override
    public boolean delete(EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null){
            SQLiteDatabase db = eventdb.getWritableDatabase();
            String query = "DELETE FROM pollNotSend";
            db.execSQL(query);
            return true;
        }
        return false;

    }

    //Funcion para parsear datos del cursor a un objeto de tipo PollNotSend
    private PollNotSend parsePoll(Cursor cursor) {
        // The poll column feeds setPoll and the answer column feeds setAnswer; no other key is
        // read.
        PollNotSend poll = new PollNotSend();
        int idPoll = cursor.getInt(cursor.getColumnIndex("poll"));
        int idAnnouncement = cursor.getInt(cursor.getColumnIndex("answer"));
        int send = cursor.getInt(cursor.getColumnIndex("send"));

        poll.setPoll(idPoll);
        poll.setAnswer(idAnnouncement);
        poll.setSend(send);

        return poll;
    }
}
