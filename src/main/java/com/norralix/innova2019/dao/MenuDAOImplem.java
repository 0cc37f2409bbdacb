/*
 * Reads and writes rows of the SQLite "menu" table through the EventDatabase helper and turns each
 * row into a Menu object. Every read method opens a readable database and runs a raw SELECT. It
 * walks the cursor from the first row to the last, converts each row with parseMenu, closes the
 * cursor and returns the result. The read methods differ only in their WHERE clause. insert and
 * delete open the writable database and return false only when the helper hands back null. No
 * fields are kept between calls, so the methods can be called in any order.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Menu;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Implements the GenericDAO select, insert and delete contract for Menu, plus reads filtered by
 * flag, by content key and by a fixed set of tab keys.
 */
public class MenuDAOImplem implements GenericDAO<Menu> {
    @Override
    public ArrayList<Menu> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<Menu> menuResults = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM menu", null);

        // moveToFirst returns false on an empty result, so the do-while body is skipped and an
        // empty list is returned. The do-while form fits because the cursor already sits on the
        // first row when the body first runs.
        if(cursor.moveToFirst()){
            do{
                Menu x = parseMenu(cursor);

                menuResults.add(x);
            } while (cursor.moveToNext());
        }

        // The cursor is closed before returning; the list holds Menu objects already copied out of
        // it, so it stays usable.
        cursor.close();
        return menuResults;
    }

    public ArrayList<Menu> selectSocial(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<Menu> menuResults = new ArrayList<>();
        // Only rows whose social value is exactly 1 are returned; 0 or any other number is left
        // out.
        Cursor cursor = database.rawQuery("SELECT * FROM menu where social = 1", null);

        if(cursor.moveToFirst()){
            do{
                Menu x = parseMenu(cursor);

                menuResults.add(x);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return menuResults;
    }

    public ArrayList<Menu> selectAtHome(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<Menu> menuResults = new ArrayList<>();
        // Same rule as selectSocial, applied to the athome column.
        Cursor cursor = database.rawQuery("SELECT * FROM menu where athome = 1", null);

        if(cursor.moveToFirst()){
            do{
                Menu x = parseMenu(cursor);

                menuResults.add(x);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return menuResults;
    }

    /**
     * Matches on the content column. If several rows match, each loop pass overwrites menu, so the
     * last row in cursor order wins. If none match, a blank new Menu is returned rather than null.
     */
    public Menu selectMenu(EventDatabase db, String name) {
        SQLiteDatabase database = db.getReadableDatabase();
        String selectQuery = "SELECT * FROM menu WHERE content = ?";
        Menu menu = new Menu();
        // The name is bound as an argument, not joined into the SQL. String.valueOf turns a null
        // name into the text "null", which matches only a row whose content is literally that
        // text.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        if(cursor.moveToFirst()){
            do{
                Menu x = parseMenu(cursor);

                menu = x;
            } while (cursor.moveToNext());
        }

        cursor.close();
        return menu;
    }

    public ArrayList<Menu> selectFavTabs(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<Menu> menuResults = new ArrayList<>();
        // Returns only rows whose content is one of these five keys. There is no ORDER BY, so the
        // result order is whatever SQLite yields, not the order written here.
        Cursor cursor = database.rawQuery("SELECT * FROM menu where content = 'agenda' OR content = 'explore' OR content = 'speakers' OR content = 'exhibitors' OR content = 'sponsors'", null);

        if(cursor.moveToFirst()){
            do{
                Menu x = parseMenu(cursor);

                menuResults.add(x);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return menuResults;
    }

    @Override
    public boolean insert(Menu m, EventDatabase db) {
        // The result of database.insert is not checked, so true means only that a writable
        // database was obtained.
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("id", m.getId());
            values.put("id_nav", m.getId_nav());
            values.put("title", m.getTitle());
            values.put("icon", m.getIcon());
            values.put("type", m.getType());
            values.put("content", m.getContent());
            values.put("id_page", m.getId_page());
            values.put("admin", m.getAdmin());
            values.put("social", m.getSocial());
            values.put("location", m.getLocation());
            values.put("athome", m.getAtHome());
            values.put("pro", m.getPro());

            // Uses insert rather than replace, so a row that conflicts with a unique constraint is
            // not overwritten. SQLiteDatabase.insert reports such a failure by returning -1, and
            // that value is ignored here.
            database.insert("menu", null, values);

            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase db) {
        if(db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            database.execSQL("DELETE FROM menu");

            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads the row the cursor is currently on, looking each column up by name, so the column
     * order in the table does not matter. All twelve columns are copied into the matching setters;
     * the caller must position the cursor and close it.
     */
    private Menu parseMenu(Cursor cursor){
        Menu menu = new Menu();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int id_nav = cursor.getInt(cursor.getColumnIndex("id_nav"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        int icon = cursor.getInt(cursor.getColumnIndex("icon"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        int id_page = cursor.getInt(cursor.getColumnIndex("id_page"));
        int admin = cursor.getInt(cursor.getColumnIndex("admin"));
        int social = cursor.getInt(cursor.getColumnIndex("social"));
        int location = cursor.getInt(cursor.getColumnIndex("location"));
        int athome = cursor.getInt(cursor.getColumnIndex("athome"));
        int pro = cursor.getInt(cursor.getColumnIndex("pro"));

        menu.setId(id);
        menu.setId_nav(id_nav);
        menu.setTitle(title);
        menu.setIcon(icon);
        menu.setType(type);
        menu.setContent(content);
        menu.setId_page(id_page);
        menu.setAdmin(admin);
        menu.setSocial(social);
        menu.setLocation(location);
        menu.setAtHome(athome);
        menu.setPro(pro);

        return menu;
    }
}
