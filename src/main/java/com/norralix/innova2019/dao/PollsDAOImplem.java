/*
 * Stores and reads rows of the SQLite poll table, converting cursor rows to Poll objects through
 * parsePoll. select lists every poll sorted by the play column, and selectPoll fetches one poll by
 * id. insert adds a new row, and updatePoll rewrites the row whose id matches. Both write paths
 * map the same getters to the same columns, and parsePoll reads those columns back, so a new field
 * has to be added in all three places.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Poll;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollsDAOImplem implements GenericDAO<Poll> {

    /**
     * Returns polls with the highest play value first; an empty table gives an empty list.
     */
    @Override
    public ArrayList<Poll> select(EventDatabase eventdb) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        ArrayList<Poll> polls = new ArrayList<>();
        Cursor cursor;
        String query = "SELECT * FROM poll ORDER BY play DESC";
        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Poll poll = parsePoll(cursor);
                polls.add(poll);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return polls;

    }

    /**
     * Starts from an empty Poll and overwrites it for each matching row, so the last row returned
     * wins and an unknown id yields the default Poll rather than null.
     */
    public Poll selectPoll(EventDatabase eventdb, int id) {

        SQLiteDatabase db = eventdb.getReadableDatabase();
        String query = "SELECT * FROM poll WHERE id = "+id;
        Cursor cursor;
        Poll poll = new Poll();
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
     * Adds a new row with SQLiteDatabase.insert; existing polls are changed through updatePoll
     * instead. The boolean only says a writable database was available.
     */
    @Override
    public boolean insert(Poll poll, EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", poll.getId());
            values.put("question", poll.getQuestion());
            values.put("screen", poll.getScreen());
            values.put("results", poll.getResults());
            values.put("closed", poll.getClosed());
            values.put("state", poll.getState());
            values.put("play", poll.getPlay());
            // The total vote count is kept in the column named votes.
            values.put("votes", poll.getTotal_votes());
            values.put("my_vote", poll.getMy_vote());
            values.put("answers", poll.getAnswers());
            values.put("one_vote", poll.getOne_vote());
            // The order value goes to poll_order, the column parsePoll reads it from.
            values.put("poll_order", poll.getOrder());
            db.insert("poll", null, values);
            return true;
        }
        return false;

    }

    /**
     * Clears the whole poll table.
     */
    @Override
    public boolean delete(EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null){
            SQLiteDatabase db = eventdb.getWritableDatabase();
            String query = "DELETE FROM poll";
            db.execSQL(query);
            return true;
        }
        return false;

    }

    /**
     * Overwrites every column of the row whose id matches, passing the id as a bound argument;
     * when no row matches, nothing is written and true is still returned.
     */
    public boolean updatePoll(Poll poll, EventDatabase eventdb) {

        if(eventdb.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The id is written back with the same value used in the WHERE clause, so the row
            // keeps its key.
            values.put("id", poll.getId());
            values.put("question", poll.getQuestion());
            values.put("screen", poll.getScreen());
            values.put("results", poll.getResults());
            values.put("closed", poll.getClosed());
            values.put("state", poll.getState());
            values.put("play", poll.getPlay());
            values.put("votes", poll.getTotal_votes());
            values.put("my_vote", poll.getMy_vote());
            values.put("answers", poll.getAnswers());
            values.put("one_vote", poll.getOne_vote());
            values.put("poll_order", poll.getOrder());
            db.update("poll", values, "id= ?", new String[]{String.valueOf(poll.getId())});
            return true;
        }
        return false;

    }

    //Funcion para parsear datos del cursor a un objeto de tipo Poll
    private Poll parsePoll(Cursor cursor) {
        // Each column is found by name, so the order of columns in SELECT * does not matter.
        Poll poll = new Poll();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String question = cursor.getString(cursor.getColumnIndex("question"));
        int screen = cursor.getInt(cursor.getColumnIndex("screen"));
        int results = cursor.getInt(cursor.getColumnIndex("results"));
        int closed = cursor.getInt(cursor.getColumnIndex("closed"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int play = cursor.getInt(cursor.getColumnIndex("play"));
        int votes = cursor.getInt(cursor.getColumnIndex("votes"));
        int my_vote = cursor.getInt(cursor.getColumnIndex("my_vote"));
        String answers = cursor.getString(cursor.getColumnIndex("answers"));
        int one_vote = cursor.getInt(cursor.getColumnIndex("one_vote"));
        int order = cursor.getInt(cursor.getColumnIndex("poll_order"));

        poll.setId(id);
        poll.setQuestion(question);
        poll.setScreen(screen);
        poll.setResults(results);
        poll.setClosed(closed);
        poll.setState(state);
        poll.setPlay(play);
        poll.setTotal_votes(votes);
        poll.setMy_vote(my_vote);
        poll.setAnswers(answers);
        poll.setOne_vote(one_vote);
        poll.setOrder(order);

        return poll;
    }
}
