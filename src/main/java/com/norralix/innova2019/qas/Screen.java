package com.norralix.innova2019.qas;

import java.io.Serializable;

/**
 * Row model for the "screen" table: a room screen that questions are sent to.
 */
public class Screen implements Serializable {

    public static final String TABLE_NAME = "screen";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
