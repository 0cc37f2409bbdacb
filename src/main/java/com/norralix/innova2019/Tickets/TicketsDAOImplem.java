package com.norralix.innova2019.Tickets;

import com.norralix.innova2019.sqlite.EventDatabase;

/**
 * Access to the "Ticket" table. Nothing in the app reads or writes ticket rows yet; DAOFactory
 * hands this out, and the only operation is clearing the table.
 */
public class TicketsDAOImplem {

    public static final String TABLE_NAME = "Ticket";

    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes every row; the table itself stays.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME);
            return true;
        } else {
            return false;
        }
    }
}
