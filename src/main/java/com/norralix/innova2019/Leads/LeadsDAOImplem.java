/*
 * Reads and writes the local SQLite "Lead" table with the columns id, name, last_name, position,
 * company and img. select maps every row to a Lead, insert writes one Lead through SQLite's
 * replace, delete empties the table, and selectLead fetches the row whose id matches a given Lead.
 */
package com.norralix.innova2019.Leads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.dao.GenericDAO;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class LeadsDAOImplem implements GenericDAO<Lead> {

    @Override
    public ArrayList<Lead> select(EventDatabase eventDatabase){

        // Creamos la conexion con la base de datos SQLite
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Lead> listLead = new ArrayList<>();
        // No WHERE or ORDER BY, so every row comes back in the order SQLite yields; an empty table
        // gives an empty list.
        String SELECT_LEADS_QUERY = "SELECT * FROM " + "Lead";

        //Recogemos las queries SQL
        Cursor cursor = database.rawQuery(SELECT_LEADS_QUERY,null);

        // Mapeamos los resultados de la consulta
        if(cursor.moveToFirst()){
            // The do-while is reached only when moveToFirst found a row, so an empty result never
            // reads from the cursor.
            do{
                Lead l = new Lead();
                l.setId(cursor.getInt(cursor.getColumnIndex("id")));
                l.setName(cursor.getString(cursor.getColumnIndex("name")));
                l.setLast_name(cursor.getString(cursor.getColumnIndex("last_name")));
                l.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                l.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                l.setImg(cursor.getString(cursor.getColumnIndex("img")));

                listLead.add(l);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return listLead;
    }


    @Override
    public boolean insert(Lead objeto,EventDatabase eventDatabase){
        // Returns true whenever a writable database is obtained, after the replace call, and false
        // otherwise.
        if(eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("id", objeto.getId());
            values.put("name", objeto.getName());
            values.put("last_name",objeto.getLast_name());
            values.put("position",objeto.getPosition());
            values.put("company",objeto.getCompany());
            values.put("img",objeto.getImg());

            // replace inserts the row, or first removes a row that conflicts on a unique or
            // primary-key column, so writing the same Lead twice leaves one row when such a key
            // covers id.
            database.replace("Lead",null,values);

            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {

        if(eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase database = eventDatabase.getWritableDatabase();

            // Removes every row while keeping the table itself.
            database.execSQL("DELETE FROM " + "Lead");
            return true;
        }
        else{
            return false;
        }

    }

    public Lead selectLead(EventDatabase eventDatabase,Lead l){

        // Creamos la conexion con la base de datos SQLite
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // The id is an int, so it is concatenated into the SQL without quotes.
        String IDLEAD = "SELECT * FROM " + "Lead" + " where id = " + l.getId();
        // Starts from a new Lead: with no matching row this empty object is returned, and with
        // several matches each row overwrites the same fields, so the last row's values remain.
        Lead lead = new Lead();

        //Recogemos las queries SQL
        Cursor cursor = database.rawQuery(IDLEAD,null);

        // Mapeamos los resultados de la consulta
        if(cursor.moveToFirst()){
            do{

                lead.setId(cursor.getInt(cursor.getColumnIndex("id")));
                lead.setName(cursor.getString(cursor.getColumnIndex("name")));
                lead.setLast_name(cursor.getString(cursor.getColumnIndex("last_name")));
                lead.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                lead.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                lead.setImg(cursor.getString(cursor.getColumnIndex("img")));

            }while(cursor.moveToNext());
        }
        cursor.close();
        return lead;
    }
}
