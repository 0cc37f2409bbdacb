/*
 * Reads and writes rows of the documents table as Document objects through an EventDatabase. Every
 * select method runs one raw SQL query, walks the cursor from first to last row and turns each row
 * into a Document with parseDocument, so all reads share one column mapping. Insert writes the
 * same nine columns that parseDocument reads back. Delete empties the whole table, and callers can
 * reload it with repeated insert calls. The extra selects filter on the my, folder and session
 * columns.
 */
package com.norralix.innova2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.innova2019.model.Document;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class   DocumentsDAOImplem implements GenericDAO<Document> {

    /**
     * Returns every document sorted by doc_order. An empty table gives an empty list, never null,
     * because moveToFirst returns false and the loop is skipped.
     */
    @Override
    public ArrayList<Document> select(EventDatabase eventDatabase) {

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        ArrayList<Document> documents= new ArrayList<>();

        String query1 = "SELECT * FROM documents ORDER BY doc_order";

        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1.moveToFirst()) {
            do {
                Document document= parseDocument(cursor1);
                documents.add(document);
            } while (cursor1.moveToNext());
        }
        // The cursor is closed only after every row has been copied into Document objects, which
        // hold their own values from then on.
        cursor1.close();
        return documents;
    }

    @Override
    public boolean insert(Document doc, EventDatabase eventDatabase) {
        // The result only tells whether a writable handle was obtained. The row id returned by
        // db.insert is not examined, so true does not prove the row was stored.
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", doc.getId());
            values.put("name", doc.getName());
            values.put("desc", doc.getDesc());
            values.put("file", doc.getFile());
            values.put("format", doc.getFormat());
            values.put("session", doc.getSession());
            values.put("folder", doc.getFolder());
            values.put("my", doc.getMy());
            // The model's order goes into doc_order, the column that select sorts on.
            values.put("doc_order", doc.getOrder());
            db.insert("documents", null, values);
            return true;
        }else{
            return false;
        }

    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // With no WHERE clause this removes all documents, not just one.
            String query = "DELETE FROM documents";

            db.execSQL(query);
            return true;
        }
        else{
            return false;
        }
    }


    public ArrayList<Document> selectDocumentsNoFolders(EventDatabase eventDatabase) {

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        ArrayList<Document> documents= new ArrayList<>();

        // Keeps only rows with 0 in all three of my, folder and session; a row with any of them
        // non-zero is left out. There is no ORDER BY, so unlike select, the row order is not
        // defined by this query.
        String query1 = "SELECT * FROM documents WHERE my = 0 AND folder = 0 AND session = 0";

        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1.moveToFirst()) {
            do {
                Document document= parseDocument(cursor1);
                documents.add(document);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        return documents;
    }

    public ArrayList<Document> selectMyDocuments(EventDatabase eventDatabase) {

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        ArrayList<Document> documents= new ArrayList<>();

        // Matches my = 1 exactly, so a row whose my holds any other non-zero value is not
        // returned.
        String query1 = "SELECT * FROM documents WHERE my = 1";

        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1.moveToFirst()) {
            do {
                Document document= parseDocument(cursor1);
                documents.add(document);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        return documents;
    }

    public ArrayList<Document> selectDocumentsWithFolders(EventDatabase eventDatabase, int folder) {

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        ArrayList<Document> documents= new ArrayList<>();

        // The int folder is joined into the SQL text. For example, folder 3 gives SELECT * FROM
        // documents WHERE folder = 3. The my and session values are not checked.
        String query1 = "SELECT * FROM documents WHERE folder = "+folder;

        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1.moveToFirst()) {
            do {
                Document document= parseDocument(cursor1);
                documents.add(document);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        return documents;
    }

    public ArrayList<Document> selectAgendaDocuments(EventDatabase eventDatabase, int session) {

        SQLiteDatabase db =  eventDatabase.getReadableDatabase();
        ArrayList<Document> documents= new ArrayList<>();

        // Same pattern on session: session 12 gives WHERE session = 12. Unlike
        // selectDocumentsNoFolders, this does not look at my or folder.
        String query1 = "SELECT * FROM documents WHERE session = "+session;

        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1.moveToFirst()) {
            do {
                Document document= parseDocument(cursor1);
                documents.add(document);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        return documents;
    }


    /**
     * Maps the cursor's current row to a Document by column name, so the column order in the table
     * does not matter, but all nine names must exist exactly as written. The caller positions and
     * closes the cursor.
     */
    private Document parseDocument(Cursor cursor)
    {
        final Document document = new Document();
        int id=cursor.getInt(cursor.getColumnIndex("id"));
        String name=cursor.getString(cursor.getColumnIndex("name"));
        String desc=cursor.getString(cursor.getColumnIndex("desc"));
        String file=cursor.getString(cursor.getColumnIndex("file"));
        String format=cursor.getString(cursor.getColumnIndex("format"));
        int sesion=cursor.getInt(cursor.getColumnIndex("session"));
        int folder=cursor.getInt(cursor.getColumnIndex("folder"));
        int my=cursor.getInt(cursor.getColumnIndex("my"));
        int order=cursor.getInt(cursor.getColumnIndex("doc_order"));

        document.setId(id);
        document.setName(name);
        document.setDesc(desc);
        document.setFile(file);
        document.setFormat(format);
        document.setSession(sesion);
        document.setFolder(folder);
        document.setMy(my);
        document.setOrder(order);
        return document;
    }
}
