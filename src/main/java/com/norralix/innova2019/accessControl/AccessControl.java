package com.norralix.innova2019.accessControl;

import java.io.Serializable;

/**
 * Row model for the "access" table: one access of a user, with its date as the server sends it
 * (for example "2019-05-10 14:32:07").
 */
public class AccessControl implements Serializable {

    public static final String TABLE_NAME = "access";

    public static final String COLUMN_USER = "user";
    public static final String COLUMN_DATE = "date";

    private int user;
    private String date;

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
