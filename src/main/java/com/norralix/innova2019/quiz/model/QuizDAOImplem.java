/*
 * Maps Quiz objects to rows of the local SQLite "quiz" table through the EventDatabase helper.
 * Reads run a raw SELECT and turn each cursor row into a Quiz with parseQuiz. Writes use
 * insert-or-replace, a delete of every row, and an update that sets maked for one quiz. The write
 * methods return false only when no writable database is obtained.
 */
package com.norralix.innova2019.quiz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class QuizDAOImplem implements GenericDAO<Quiz> {

    @Override
    public ArrayList<Quiz> select(EventDatabase database) {
        final SQLiteDatabase db = database.getReadableDatabase();
        final ArrayList<Quiz> quizs = new ArrayList<>();
        // Fetches every row with no ORDER BY, so the list follows SQLite's row order.
        String selectQuery = "SELECT * FROM " + Quiz.TABLE_NAME;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                Quiz quiz = parseQuiz(cursor);
                quizs.add(quiz);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return quizs;
    }

    public Quiz selectQuiz(EventDatabase database, int id_quiz) {

        final SQLiteDatabase db = database.getReadableDatabase();
        // id_quiz is an int, so concatenating it into the SQL yields a plain number literal.
        String selectQuery = "SELECT * FROM " + Quiz.TABLE_NAME + " WHERE " + Quiz.COLUMN_ID + " = " + id_quiz;
        // If no row matches, this blank Quiz with id 0 and null strings is returned rather than
        // null; if several rows matched, the last one read would win.
        Quiz quiz = new Quiz();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                quiz = parseQuiz(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return quiz;
    }

    @Override
    public boolean insert(Quiz quiz, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            final SQLiteDatabase db = database.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Quiz.COLUMN_ID, quiz.getId());
            values.put(Quiz.COLUMN_TITLE, quiz.getTitle());
            values.put(Quiz.COLUMN_LIMIT_TIME, quiz.getLimit_time());
            values.put(Quiz.COLUMN_MAKED, quiz.getMaked());
            values.put(Quiz.COLUMN_LAUNCH_TIME, quiz.getLaunch_time());
            values.put(Quiz.COLUMN_QUIZ_ARRAY, quiz.getStrArrayQuiz());
            values.put(Quiz.COLUMN_DESC, quiz.getDesc());
            values.put(Quiz.COLUMN_CLOSED, quiz.getClosed());
            values.put(Quiz.COLUMN_SHOW_ANSWERS, quiz.getShow_answers());

            // replace inserts the row, or on a uniqueness conflict removes the clashing row first;
            // its returned row id is not checked, so true means only that a writable database was
            // available.
            db.replace(Quiz.TABLE_NAME, null, values);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            final SQLiteDatabase db = database.getWritableDatabase();
            // Removes every quiz row, not a single quiz.
            String deleteAllQuery = "DELETE FROM " + Quiz.TABLE_NAME;
            db.execSQL(deleteAllQuery);
            return true;
        } else {
            return false;
        }
    }

    public boolean updateQuiz(EventDatabase database, int id) {
        if (database.getWritableDatabase() != null) {
            final SQLiteDatabase db = database.getWritableDatabase();

            // Sets maked to 1 for the given id; an id with no row changes nothing and the method
            // still returns true.
            String updateQuery = "update Quiz set maked = 1 WHERE id = " + id;
            db.execSQL(updateQuery);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the cursor's current row by column name, so the query must return every column named
     * in Quiz; the question list is not restored here, and callers decode the stored JSON with
     * getGsonQuestionArrayList.
     */
    private Quiz parseQuiz(Cursor cursor) {
        Quiz quiz = new Quiz();
        int id = cursor.getInt(cursor.getColumnIndex(Quiz.COLUMN_ID));
        String title = cursor.getString(cursor.getColumnIndex(Quiz.COLUMN_TITLE));
        int limit_time = cursor.getInt(cursor.getColumnIndex(Quiz.COLUMN_LIMIT_TIME));
        int maked = cursor.getInt(cursor.getColumnIndex(Quiz.COLUMN_MAKED));
        String launch_time = cursor.getString(cursor.getColumnIndex(Quiz.COLUMN_LAUNCH_TIME));
        String quiz_array = cursor.getString(cursor.getColumnIndex(Quiz.COLUMN_QUIZ_ARRAY));
        String desc = cursor.getString(cursor.getColumnIndex(Quiz.COLUMN_DESC));
        int closed = cursor.getInt(cursor.getColumnIndex(Quiz.COLUMN_CLOSED));
        int show_answers = cursor.getInt(cursor.getColumnIndex(Quiz.COLUMN_SHOW_ANSWERS));

        quiz.setId(id);
        quiz.setTitle(title);
        quiz.setLimit_time(limit_time);
        quiz.setMaked(maked);
        quiz.setLaunch_time(launch_time);
        quiz.setStrArrayQuiz(quiz_array);
        quiz.setDesc(desc);
        quiz.setClosed(closed);
        quiz.setShow_answers(show_answers);

        return quiz;
    }
}
