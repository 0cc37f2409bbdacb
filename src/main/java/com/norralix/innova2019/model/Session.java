package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Row of the Session table: the join state of the user for an event.
 */
public class Session implements Serializable {

    private int event;
    private int state;

    public Session() {
    }

    public Session(int event, int state) {
        this.event = event;
        this.state = state;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
