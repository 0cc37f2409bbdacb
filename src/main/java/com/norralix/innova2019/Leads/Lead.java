package com.norralix.innova2019.Leads;

import java.io.Serializable;

/**
 * Row model for the "Lead" table: an attendee whose badge was scanned as a lead.
 */
public class Lead implements Serializable {

    public static final String TABLE_NAME = "Lead";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LAST_NAME = "last_name";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_COMPANY = "company";
    public static final String COLUMN_IMG = "img";

    private int id;
    private String name;
    private String last_name;
    private String position;
    private String company;
    private String img;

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

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
