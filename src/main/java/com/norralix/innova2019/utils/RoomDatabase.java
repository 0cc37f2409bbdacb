/*
 * Declares only a private database file name and a static instance field left null.
 */
package com.norralix.innova2019.utils;

public class RoomDatabase {

    /***** Room DB *****/

    private static final String DATABASE_NAME = "room_db.db";
    private static RoomDatabase INSTANCE = null;

}
