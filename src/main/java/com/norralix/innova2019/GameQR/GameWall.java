package com.norralix.innova2019.GameQR;

import java.io.Serializable;

/**
 * Row model for the "game_wall" table, which holds only the id of each entry.
 */
public class GameWall implements Serializable {

    public static final String TABLE_NAME = "game_wall";

    public static final String COLUMN_ID = "id";

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
