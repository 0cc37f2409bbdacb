/*
 * Stores and loads DocumentFolder records in the docFolders table through an EventDatabase. Select
 * reads all rows and copies id, name and order into new objects. Insert writes the same three
 * columns, and delete clears the table.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.DocumentFolder;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class DocumentsFolderDAOImplem implements GenericDAO<DocumentFolder> {

    @Override
    public ArrayList<DocumentFolder> select(EventDatabase eventDatabase) {

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        ArrayList<DocumentFolder> docFolders= new ArrayList<>();

        // Sorted by doc_fol_order, so folders come out by their stored order value. An empty table
        // yields an empty list.
        String query1 = "SELECT * FROM docFolders order by doc_fol_order";

        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1.moveToFirst()) {
            do {

                final DocumentFolder docFolder = new DocumentFolder();
                int id=cursor1.getInt(cursor1.getColumnIndex("id"));
                String name=cursor1.getString(cursor1.getColumnIndex("name"));
                int order=cursor1.getInt(cursor1.getColumnIndex("doc_fol_order"));

                docFolder.setId(id);
                docFolder.setName(name);
                docFolder.setOrder(order);

                docFolders.add(docFolder);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        return docFolders;
    }

    @Override
    public boolean insert(DocumentFolder docFolder, EventDatabase eventDatabase) {

        // Returns false only when no writable database is available. Otherwise it returns true,
        // whatever db.insert reports.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", docFolder.getId());
            values.put("name", docFolder.getName());
            values.put("doc_fol_order", docFolder.getOrder());
            db.insert("docFolders", null, values);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // Drops every folder row in one statement. Rows in the documents table that carry a
            // folder id are left untouched here.
            String query = "DELETE FROM docFolders";
            db.execSQL(query);
            return true;
        }
        else{
            return false;
        }
    }
}
