package com.norralix.innova2019.SpeedMeetings;

import java.io.Serializable;

/**
 * A speed-meeting session as listed by SPSessionAdapter; closed is 1 for a session that no longer
 * takes requests.
 */
public class SPSession implements Serializable {

    private int id;
    private String name;
    private int closed = 0;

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

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }
}
