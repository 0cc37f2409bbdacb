package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Place of one attendee bubble on the meetmap, read from positions.json. The constructor
 * takes y before x.
 */
public class Position implements Serializable {

    private int id;
    private int y;
    private int x;

    public Position(int id, int y, int x) {
        this.id = id;
        this.y = y;
        this.x = x;
    }

    public int getId() {
        return id;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }
}
