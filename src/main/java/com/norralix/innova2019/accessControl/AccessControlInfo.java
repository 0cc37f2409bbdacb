package com.norralix.innova2019.accessControl;

import java.io.Serializable;

/**
 * One row of the access control list as shown: the attendee's full name and the time of access.
 */
public class AccessControlInfo implements Serializable {

    private String name;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
