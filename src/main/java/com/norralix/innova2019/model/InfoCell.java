package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * One row of the event information list: a map point with its title, address (value) and
 * coordinates. selected marks the row shown on the map.
 */
public class InfoCell implements Serializable {

    private int id;
    private String title;
    private String value;
    private double lat;
    private double lng;
    private int selected;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }
}
