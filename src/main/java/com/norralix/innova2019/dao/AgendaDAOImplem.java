/*
 * Maps rows of the SQLite Agenda table to Agenda objects and back, one column per Agenda property.
 * Reads take getReadableDatabase, run a raw query and walk the cursor row by row, looking each
 * column up by name and copying it into an Agenda through its setters. Writes take
 * getWritableDatabase and use either ContentValues or an SQL string built in code. delete clears
 * every row, insert adds one row at a time, and updateAgenda and updateRate change a single row
 * matched by id. The speaker and moderator lookups pair a broad LIKE query with containsId, which
 * keeps only rows where the id stands as a whole token.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Column names are string literals repeated in every read and write block, so renaming or adding a
 * column means editing each block by hand.
 */
public class AgendaDAOImplem implements GenericDAO<Agenda>{
    /**
     * Returns every row sorted by agenda_order ascending; an empty table gives an empty list,
     * never null. Rows with equal agenda_order come back in an order SQLite does not fix.
     */
    @Override
    public ArrayList<Agenda> select(EventDatabase eventDatabase) {
        
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        // Each row becomes its own Agenda, so the returned objects are independent of the cursor
        // once it is closed.
        ArrayList<Agenda> agendaList = new ArrayList<>();

        String selectQuery = "SELECT * FROM Agenda ORDER BY agenda_order";

        // Null selection args are correct here because the query has no placeholders.
        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result and the do-while is skipped; without this
        // check the first read would hit a cursor positioned before any row.
        if (c.moveToFirst()) {
            do {
                // create new object
                Agenda agenda = new Agenda();

                // getColumnIndex returns -1 for a name the result lacks, and reading index -1
                // throws, so each literal here must match a column of Agenda exactly.
                int id = c.getInt(c.getColumnIndex("id"));
                int id_event = c.getInt(c.getColumnIndex("id_event"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String location = c.getString(c.getColumnIndex("location"));
                String speakers = c.getString(c.getColumnIndex("speakers"));
                String date = c.getString(c.getColumnIndex("date"));
                String time_start = c.getString(c.getColumnIndex("time_start"));
                String time_end = c.getString(c.getColumnIndex("time_end"));
                // Read as an int; selectFavorites treats the value 1 as the selected state.
                int my = c.getInt(c.getColumnIndex("my"));
                String categories = c.getString(c.getColumnIndex("categories"));
                // Read as a float, while insert and updateAgenda write it as a Double, so the
                // stored value is narrowed back to float here.
                float rated = c.getFloat(c.getColumnIndex("rated"));
                int times_rated = c.getInt(c.getColumnIndex("times_rated"));
                // The column is my_rated but the setter is setMy_rate; table and model names
                // differ.
                int my_rated = c.getInt(c.getColumnIndex("my_rated"));
                String url = c.getString(c.getColumnIndex("url"));
                String list_speakers = c.getString(c.getColumnIndex("list_speakers"));
                String list_moderators = c.getString(c.getColumnIndex("list_moderators"));
                int limited = c.getInt(c.getColumnIndex("limited"));
                int capacity = c.getInt(c.getColumnIndex("capacity"));
                int assistants = c.getInt(c.getColumnIndex("assistants"));
                int slot = c.getInt(c.getColumnIndex("slot"));
                int queue = c.getInt(c.getColumnIndex("queue"));
                int in_queue = c.getInt(c.getColumnIndex("in_queue"));
                // agenda_order is both the sort key of this query and the source of the order
                // property.
                int order = c.getInt(c.getColumnIndex("agenda_order"));
                int hidden = c.getInt(c.getColumnIndex("hidden"));
                // The imap_point column feeds the imap property.
                int imap = c.getInt(c.getColumnIndex("imap_point"));

                agenda.setId(id);
                agenda.setId_event(id_event);
                agenda.setName(name);
                agenda.setDesc(desc);
                agenda.setLocation(location);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);
                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);
                agenda.setCategories(categories);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rated);
                agenda.setUrl(url);
                agenda.setList_speakers(list_speakers);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistants);
                agenda.setList_moderators(list_moderators);
                agenda.setSlot(slot);
                agenda.setQueue(queue);
                agenda.setIn_queue(in_queue);
                agenda.setOrder(order);
                agenda.setHidden(hidden);
                agenda.setImap(imap);

                // adding to agenda list
                agendaList.add(agenda);
            } while (c.moveToNext());
        }
        // The cursor is closed only after the last row is copied; the list keeps plain objects and
        // stays usable afterwards.
        c.close();
        return agendaList;
    }

    /**
     * Writes one row with every column, id included. The flag is set once db.insert has been
     * called; the row id that db.insert returns is not read.
     */
    @Override
    public boolean insert(Agenda agenda, EventDatabase eventDatabase) {
        // Stays false only when getWritableDatabase returns null.
        boolean createSuccessful = false;

        // get writable database as we want to write data
        if (eventDatabase.getWritableDatabase() != null) {
            // getWritableDatabase is called a second time here; the null check and the handle used
            // come from separate calls.
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            //Adding values
            ContentValues values = new ContentValues();
            // id is written explicitly, so the row keeps the id carried by the Agenda and
            // updateAgenda, updateRate and selectAgenda can find it by that value.
            values.put("id", agenda.getId());
            values.put("id_event", agenda.getId_event());
            values.put("name", agenda.getName());
            values.put("desc", agenda.getDesc());
            values.put("location", agenda.getLocation());
            values.put("speakers", agenda.getSpeakers());
            values.put("date", agenda.getDate());
            values.put("time_start", agenda.getTime_start());
            values.put("time_end", agenda.getTime_end());
            values.put("my", agenda.getMy());
            values.put("categories", agenda.getCategories());
            // Double.valueOf boxes the float so the Double overload of ContentValues.put is used;
            // a rating of 4.5f is stored as 4.5.
            values.put("rated", Double.valueOf(agenda.getRated()));
            values.put("times_rated", agenda.getTimes_rated());
            values.put("my_rated", agenda.getMy_rate());
            values.put("url", agenda.getUrl());
            values.put("list_speakers", agenda.getList_speakers());
            values.put("limited", agenda.getLimited());
            values.put("capacity", agenda.getCapacity());
            values.put("assistants", agenda.getAssistants());
            values.put("list_moderators", agenda.getList_moderators());
            values.put("slot", agenda.getSlot());
            values.put("queue", agenda.getQueue());
            values.put("in_queue", agenda.getIn_queue());
            // The order property goes into agenda_order, the column select sorts by.
            values.put("agenda_order", agenda.getOrder());
            values.put("hidden", agenda.getHidden());
            values.put("imap_point", agenda.getImap());

            // insert agenda row
            db.insert("Agenda", null, values);
            createSuccessful = true;
        }

        return createSuccessful;
    }

    /**
     * Removes every Agenda row. True means the statement was issued on a writable database; false
     * only when getWritableDatabase returned null.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        boolean deleteSuccessful = false;

        // get writable database as we want to write data
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // A DELETE with no WHERE clause empties the table but keeps the table and its schema.
            String deleteQuery = "DELETE FROM Agenda";
            // execSQL gives back no affected-row count, so the flag cannot say how many rows were
            // removed.
            db.execSQL(deleteQuery);
            deleteSuccessful = true;
        }

        return deleteSuccessful;
    }

    /**
     * Overwrites every column of the row whose id equals agenda.getId(). If no row has that id
     * nothing changes, and the method still returns true once the update call is made.
     */
    public boolean updateAgenda(Agenda agenda, EventDatabase eventDatabase){
        boolean updateSuccessful = false;

        // get writable database as we want to write data
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // Same column set as insert, including id, which is rewritten with the same value it
            // is matched on.
            ContentValues values = new ContentValues();

            //Adding values
            values.put("id", agenda.getId());
            values.put("id_event", agenda.getId_event());
            values.put("name", agenda.getName());
            values.put("desc", agenda.getDesc());
            values.put("location", agenda.getLocation());
            values.put("speakers", agenda.getSpeakers());
            values.put("date", agenda.getDate());
            values.put("time_start", agenda.getTime_start());
            values.put("time_end", agenda.getTime_end());
            values.put("my", agenda.getMy());
            values.put("categories", agenda.getCategories());
            values.put("rated", Double.valueOf(agenda.getRated()));
            values.put("times_rated", agenda.getTimes_rated());
            values.put("my_rated", agenda.getMy_rate());
            values.put("url", agenda.getUrl());
            values.put("list_speakers", agenda.getList_speakers());
            // list_moderators is put before limited here, unlike in insert; ContentValues is keyed
            // by name, so the order has no effect.
            values.put("list_moderators", agenda.getList_moderators());
            values.put("limited", agenda.getLimited());
            values.put("capacity", agenda.getCapacity());
            values.put("assistants", agenda.getAssistants());
            values.put("slot", agenda.getSlot());
            values.put("queue", agenda.getQueue());
            values.put("in_queue", agenda.getIn_queue());
            values.put("agenda_order", agenda.getOrder());
            values.put("hidden", agenda.getHidden());
            values.put("imap_point", agenda.getImap());

            // The id is bound as a string to the placeholder; with a numeric id column, SQLite
            // converts it for the comparison, so id 12 binds "12" and matches the row with id 12.
            db.update("Agenda", values, "id= ?", new String[]{String.valueOf(agenda.getId())});
            updateSuccessful = true;
        }
        return updateSuccessful;
    }

    /**
     * Writes only rated, times_rated and my_rated for the row with the agenda's id, leaving every
     * other column as stored. The database comes first in the parameter list here, unlike
     * updateAgenda.
     */
    public boolean updateRate(EventDatabase eventDatabase, Agenda agenda){
        boolean updateSuccessful = false;

        // get writable database as we want to write data
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Values go into the SQL text in their Java string form: rated 3.5, times_rated 2 and
            // my_rated 4 for id 7 give "update Agenda set rated = 3.5, times_rated = 2, my_rated =
            // 4 where id = 7".
            String updateQuery = "update Agenda set rated = "+agenda.getRated()+", times_rated = "+agenda.getTimes_rated()+", my_rated = "+agenda.getMy_rate()+" where id = "+agenda.getId();
            // execSQL runs statements that return no rows and throws SQLException when the SQL
            // cannot be run.
            db.execSQL(updateQuery);
            updateSuccessful = true;
        }
        return updateSuccessful;
    }

    /**
     * Returns one Agenda for the given id. With no matching row the loop never runs, and the
     * result is the freshly constructed Agenda with no setter applied, so callers never get null
     * from here. If several rows shared the id, each pass would overwrite the same object and the
     * last row would win.
     */
    public Agenda selectAgenda(EventDatabase eventDatabase, int id){

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        // id is an int, so the concatenated text is a plain number, as in "WHERE id = 12".
        String selectQuery = "SELECT * FROM Agenda WHERE id = " +id;

        // Built before the query so there is always an object to return.
        Agenda agenda = new Agenda();

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                // Named id2 because the parameter id is already in scope.
                int id2 = c.getInt(c.getColumnIndex("id"));
                int id_event = c.getInt(c.getColumnIndex("id_event"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String location = c.getString(c.getColumnIndex("location"));
                String speakers = c.getString(c.getColumnIndex("speakers"));
                String date = c.getString(c.getColumnIndex("date"));
                String time_start = c.getString(c.getColumnIndex("time_start"));
                String time_end = c.getString(c.getColumnIndex("time_end"));
                int my = c.getInt(c.getColumnIndex("my"));
                String categories = c.getString(c.getColumnIndex("categories"));
                float rated = c.getFloat(c.getColumnIndex("rated"));
                int times_rated = c.getInt(c.getColumnIndex("times_rated"));
                int my_rate = c.getInt(c.getColumnIndex("my_rated"));
                String url = c.getString(c.getColumnIndex("url"));
                String list_speakers = c.getString(c.getColumnIndex("list_speakers"));
                String list_moderators = c.getString(c.getColumnIndex("list_moderators"));
                int limited = c.getInt(c.getColumnIndex("limited"));
                int capacity = c.getInt(c.getColumnIndex("capacity"));
                int assistants = c.getInt(c.getColumnIndex("assistants"));
                int slot = c.getInt(c.getColumnIndex("slot"));
                int queue = c.getInt(c.getColumnIndex("queue"));
                int in_queue = c.getInt(c.getColumnIndex("in_queue"));
                int order = c.getInt(c.getColumnIndex("agenda_order"));
                int hidden = c.getInt(c.getColumnIndex("hidden"));
                int imap = c.getInt(c.getColumnIndex("imap_point"));

                // adding values
                agenda.setId(id2);
                agenda.setId_event(id_event);
                agenda.setName(name);
                agenda.setDesc(desc);
                agenda.setLocation(location);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);
                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);
                agenda.setCategories(categories);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rate);
                agenda.setUrl(url);
                agenda.setList_speakers(list_speakers);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistants);
                agenda.setList_moderators(list_moderators);
                agenda.setSlot(slot);
                agenda.setQueue(queue);
                agenda.setIn_queue(in_queue);
                agenda.setOrder(order);
                agenda.setHidden(hidden);
                agenda.setImap(imap);

            } while (c.moveToNext());
        }
        // The cursor is closed on both the match and no-match paths before returning.
        c.close();

        return agenda;
    }

    /**
     * Returns the rows whose my column equals 1, in the order SQLite yields them, since there is
     * no ORDER BY. Unlike select, slot, queue and in_queue are neither read nor set, so those
     * properties on the returned objects keep whatever a new Agenda holds.
     */
    public ArrayList<Agenda> selectFavorites(EventDatabase eventDatabase){

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM Agenda WHERE my = 1";
        // Logs the query text at error level on every call.
        Log.e("querypercntage","selectSpeakerAgenda: "+selectQuery);
        ArrayList<Agenda> agendaList = new ArrayList<>();

        Cursor c = db.rawQuery(selectQuery, null);

        // An empty result skips the loop and the method returns an empty list.
        if (c.moveToFirst()) {
            do {
                // create new object
                Agenda agenda = new Agenda();

                int id = c.getInt(c.getColumnIndex("id"));
                int id_event = c.getInt(c.getColumnIndex("id_event"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String location = c.getString(c.getColumnIndex("location"));
                String speakers = c.getString(c.getColumnIndex("speakers"));
                String date = c.getString(c.getColumnIndex("date"));
                String time_start = c.getString(c.getColumnIndex("time_start"));
                String time_end = c.getString(c.getColumnIndex("time_end"));
                int my = c.getInt(c.getColumnIndex("my"));
                String categories = c.getString(c.getColumnIndex("categories"));
                float rated = c.getFloat(c.getColumnIndex("rated"));
                int times_rated = c.getInt(c.getColumnIndex("times_rated"));
                int my_rated = c.getInt(c.getColumnIndex("my_rated"));
                String url = c.getString(c.getColumnIndex("url"));
                String list_speakers = c.getString(c.getColumnIndex("list_speakers"));
                String list_moderators = c.getString(c.getColumnIndex("list_moderators"));
                int limited = c.getInt(c.getColumnIndex("limited"));
                int capacity = c.getInt(c.getColumnIndex("capacity"));
                int assistants = c.getInt(c.getColumnIndex("assistants"));
                // Reading jumps from assistants to agenda_order; slot, queue and in_queue are not
                // read.
                int order = c.getInt(c.getColumnIndex("agenda_order"));
                int hidden = c.getInt(c.getColumnIndex("hidden"));
                int imap = c.getInt(c.getColumnIndex("imap_point"));

                agenda.setId(id);
                agenda.setId_event(id_event);
                agenda.setName(name);
                agenda.setDesc(desc);
                agenda.setLocation(location);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);
                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);
                agenda.setCategories(categories);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rated);
                agenda.setUrl(url);
                agenda.setList_speakers(list_speakers);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistants);
                agenda.setList_moderators(list_moderators);
                agenda.setOrder(order);
                agenda.setHidden(hidden);
                agenda.setImap(imap);

                // adding to agenda list
                agendaList.add(agenda);
            } while (c.moveToNext());
        }
        c.close();

        return agendaList;
    }

    /**
     * Returns the rows whose list_speakers holds speaker_id as a separate token, in the order
     * SQLite yields them.
     */
    public ArrayList<Agenda> selectSpeakerAgenda(EventDatabase eventDatabase,String speaker_id){

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        // SQLite LIKE ignores ASCII case by default, and a % or _ inside speaker_id acts as a
        // wildcard, so this query can return extra rows; containsId below applies the exact,
        // case-sensitive token test.
        String selectQuery = "SELECT * FROM Agenda WHERE list_speakers LIKE ?";
        Log.e("querypercntage","selectSpeakerAgenda: "+selectQuery);
        ArrayList<Agenda> agendaList = new ArrayList<>();

        // The speaker id is wrapped in wildcards and bound as a parameter, so the query matches it
        // as a substring anywhere in list_speakers; rows are then kept only when the id appears
        // there as a whole entry, so an id of 4 does not match a list holding only 14 or 40.
        Cursor c = db.rawQuery(selectQuery, new String[]{"%" + speaker_id + "%"});

        // An empty result, or one where every row is rejected below, gives an empty list.
        if (c.moveToFirst()) {
            do {
                // create new object
                Agenda agenda = new Agenda();

                int id = c.getInt(c.getColumnIndex("id"));
                int id_event = c.getInt(c.getColumnIndex("id_event"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String location = c.getString(c.getColumnIndex("location"));
                String speakers = c.getString(c.getColumnIndex("speakers"));
                String date = c.getString(c.getColumnIndex("date"));
                String time_start = c.getString(c.getColumnIndex("time_start"));
                String time_end = c.getString(c.getColumnIndex("time_end"));
                int my = c.getInt(c.getColumnIndex("my"));
                String categories = c.getString(c.getColumnIndex("categories"));
                float rated = c.getFloat(c.getColumnIndex("rated"));
                int times_rated = c.getInt(c.getColumnIndex("times_rated"));
                int my_rated = c.getInt(c.getColumnIndex("my_rated"));
                String url = c.getString(c.getColumnIndex("url"));
                String list_speakers = c.getString(c.getColumnIndex("list_speakers"));
                String list_moderators = c.getString(c.getColumnIndex("list_moderators"));
                int limited = c.getInt(c.getColumnIndex("limited"));
                int capacity = c.getInt(c.getColumnIndex("capacity"));
                // continue in a do-while jumps to the while condition, so c.moveToNext() still
                // runs and the loop goes on to the next row; the Agenda created for the rejected
                // row is dropped. For list "B12" and id "12", LIKE matches but the letter B before
                // 12 makes this test fail.
                if (!containsId(list_speakers, speaker_id)) {
                    continue;
                }
                // Only rows that passed the token test reach these reads.
                int assistants = c.getInt(c.getColumnIndex("assistants"));
                int order = c.getInt(c.getColumnIndex("agenda_order"));
                int hidden = c.getInt(c.getColumnIndex("hidden"));
                int imap = c.getInt(c.getColumnIndex("imap_point"));

                agenda.setId(id);
                agenda.setId_event(id_event);
                agenda.setName(name);
                agenda.setDesc(desc);
                agenda.setLocation(location);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);
                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);
                agenda.setCategories(categories);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rated);
                agenda.setUrl(url);
                agenda.setList_speakers(list_speakers);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistants);
                agenda.setList_moderators(list_moderators);
                agenda.setOrder(order);
                agenda.setHidden(hidden);
                agenda.setImap(imap);

                // adding to agenda list
                agendaList.add(agenda);

            } while (c.moveToNext());
        }
        // The cursor is closed after the whole result, including rejected rows, has been walked.
        c.close();

        return agendaList;
    }

    /**
     * True when id occurs in list with no ASCII letter or digit directly before or after it; a
     * null list gives false. Pattern.quote makes characters such as '.' or '+' in id match
     * literally. For list "7;12" and id "12", the ';' before and the end of the string after
     * satisfy both groups; "x_12" matches too, because '_' counts as a separator.
     */
    private static boolean containsId(String list, String id) {
        // The pattern is compiled again on every call, so once per candidate row in the lookups.
        return list != null && Pattern.compile("(^|[^A-Za-z0-9])" + Pattern.quote(id)
                + "($|[^A-Za-z0-9])").matcher(list).find();
    }

    /**
     * Same result shape as selectSpeakerAgenda, but the token must appear in list_moderators;
     * list_speakers plays no part in the filter.
     */
    public ArrayList<Agenda> selectSpeakerAgendaModerator(EventDatabase eventDatabase,String speaker_id){

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM Agenda WHERE list_moderators LIKE ?";
        // Logs the query text at error level on every call.
        Log.e("querypercntage","selectSpeakerAgenda: "+selectQuery);
        ArrayList<Agenda> agendaList = new ArrayList<>();

        // Same match as the speaker lookup, but against list_moderators; rows where the id only
        // appears inside a longer id are dropped in the loop.
        Cursor c = db.rawQuery(selectQuery, new String[]{"%" + speaker_id + "%"});

        // An empty result, or one where every row is rejected below, gives an empty list.
        if (c.moveToFirst()) {
            do {
                // create new object
                Agenda agenda = new Agenda();

                int id = c.getInt(c.getColumnIndex("id"));
                int id_event = c.getInt(c.getColumnIndex("id_event"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String location = c.getString(c.getColumnIndex("location"));
                String speakers = c.getString(c.getColumnIndex("speakers"));
                String date = c.getString(c.getColumnIndex("date"));
                String time_start = c.getString(c.getColumnIndex("time_start"));
                String time_end = c.getString(c.getColumnIndex("time_end"));
                int my = c.getInt(c.getColumnIndex("my"));
                String categories = c.getString(c.getColumnIndex("categories"));
                float rated = c.getFloat(c.getColumnIndex("rated"));
                int times_rated = c.getInt(c.getColumnIndex("times_rated"));
                int my_rated = c.getInt(c.getColumnIndex("my_rated"));
                String url = c.getString(c.getColumnIndex("url"));
                String list_speakers = c.getString(c.getColumnIndex("list_speakers"));
                String list_moderators = c.getString(c.getColumnIndex("list_moderators"));
                int limited = c.getInt(c.getColumnIndex("limited"));
                int capacity = c.getInt(c.getColumnIndex("capacity"));
                // Tests list_moderators, so a person listed only in list_speakers is dropped here;
                // as in the speaker lookup, continue still advances the cursor.
                if (!containsId(list_moderators, speaker_id)) {
                    continue;
                }
                // Only rows whose moderator list holds the id as a token reach these reads.
                int assistants = c.getInt(c.getColumnIndex("assistants"));
                int order = c.getInt(c.getColumnIndex("agenda_order"));
                int hidden = c.getInt(c.getColumnIndex("hidden"));
                int imap = c.getInt(c.getColumnIndex("imap_point"));

                agenda.setId(id);
                agenda.setId_event(id_event);
                agenda.setName(name);
                agenda.setDesc(desc);
                agenda.setLocation(location);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);
                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);
                agenda.setCategories(categories);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rated);
                agenda.setUrl(url);
                agenda.setList_speakers(list_speakers);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistants);
                agenda.setList_moderators(list_moderators);
                agenda.setOrder(order);
                agenda.setHidden(hidden);
                agenda.setImap(imap);

                // adding to agenda list
                agendaList.add(agenda);

            } while (c.moveToNext());
        }
        // Closed after the loop has visited every row the LIKE query returned.
        c.close();

        return agendaList;
    }
}
