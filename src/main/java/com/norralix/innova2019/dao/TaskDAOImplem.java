/*
 * Reads and writes gamification tasks held in the local SQLite task table. Each task row belongs
 * to a gamification by its gamification column and carries a done flag and point values. Lists
 * come from select or getTaskByGamification, the latter going through parseTask, while
 * getAllDoneTasks only counts matching rows. insert uses replace, so storing a task that clashes
 * with a stored one on a unique key swaps the old row out.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Task;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class TaskDAOImplem implements GenericDAO<Task> {
    /**
     * Returns the tasks of every gamification with no ORDER BY; the fields are mapped inline the
     * same way parseTask maps them.
     */
    @Override
    public ArrayList<Task> select(EventDatabase databaseHelper) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Task> tasks = new ArrayList<>();
        String query = "SELECT * FROM task";
        Cursor c = db.rawQuery(query, null);
        // Move to first row

        if (c.moveToFirst()) {
            do {
                Task task = new Task();
                int id = c.getInt(c.getColumnIndex("id"));
                int gamification = c.getInt(c.getColumnIndex("gamification"));
                String title = c.getString(c.getColumnIndex("title"));
                int points = c.getInt(c.getColumnIndex("points"));
                // done is read as an int; getAllDoneTasks counts the rows where it equals 1.
                int done = c.getInt(c.getColumnIndex("done"));

                int source = c.getInt(c.getColumnIndex("source"));
                int points_user = c.getInt(c.getColumnIndex("points_user"));


                task.setId(id);
                task.setGamification(gamification);
                task.setTitle(title);
                task.setPoints(points);
                task.setDone(done);
                task.setSource(source);
                task.setPoints_user(points_user);
                tasks.add(task);

            } while (c.moveToNext());
        }

        c.close();
        return tasks;
    }

    /**
     * Each Task field goes to the column of the same name, and replace runs as INSERT OR REPLACE,
     * so a row clashing on a unique or primary key is replaced, done flag and points_user
     * included.
     */
    @Override
    public boolean insert(Task object, EventDatabase event) {
        if (event.getWritableDatabase() != null) {
            SQLiteDatabase db = event.getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            contentValue.put("id", object.getId());
            contentValue.put("gamification", object.getGamification());
            contentValue.put("title", object.getTitle());
            contentValue.put("points", object.getPoints());
            contentValue.put("done", object.getDone());
            contentValue.put("source", object.getSource());
            contentValue.put("points_user", object.getPoints_user());

            db.replace("task", null, contentValue);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Clears every task row across all gamifications at once.
     */
    @Override
    public boolean delete(EventDatabase event) {
        if (event.getWritableDatabase() != null) {

            event.getWritableDatabase().execSQL("DELETE FROM task");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts with getCount without parsing any row. Example: gamification 3 has five tasks and two
     * have done = 1, so the call returns 2; an unknown id gives 0.
     */
    public int getAllDoneTasks(int gamificationId, EventDatabase event) {
        String query = "SELECT * FROM task WHERE gamification = " + gamificationId + " AND done = 1";
        Cursor c = event.getReadableDatabase().rawQuery(query, null);
        int total = c.getCount();
        c.close();
        return total;
    }

    //Method that List the Gamification Task
    public ArrayList<Task> getTaskByGamification(int tab, EventDatabase databaseHelper) {

        // tab is compared against the gamification column, so it must be a gamification id; there
        // is no ORDER BY and no done filter.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM task WHERE " +"gamification"+" = " + tab;
        ArrayList<Task> tasks = new ArrayList<>();
        Cursor c = db.rawQuery(query, null);
        // Move to first row
        if (c.moveToFirst()) {
            do {
                Task task = parseTask(c);
                tasks.add(task);
            } while (c.moveToNext());
        }
        c.close();
        return tasks;
    }
    //Parsing of cursor to instance the Model <Task>
    private Task parseTask(Cursor cursor){
        // Reads only the current cursor row and leaves moving the cursor to the caller.
        Task task = new Task();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int gamification = cursor.getInt(cursor.getColumnIndex("gamification"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        int points = cursor.getInt(cursor.getColumnIndex("points"));
        int done = cursor.getInt(cursor.getColumnIndex("done"));
        int source = cursor.getInt(cursor.getColumnIndex("source"));
        int points_user = cursor.getInt(cursor.getColumnIndex("points_user"));

        task.setId(id);
        task.setGamification(gamification);
        task.setTitle(title);
        task.setPoints(points);
        task.setDone(done);
        task.setSource(source);
        task.setPoints_user(points_user);

        return task;
    }
}
