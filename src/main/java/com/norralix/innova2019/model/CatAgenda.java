package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Row of the catAgenda table. selected is kept in memory only and marks the category as
 * chosen in the agenda filter (1 chosen, 0 not).
 */
public class CatAgenda implements Serializable {

    private int id;
    private int id_event;
    private String name;
    private String color;
    private int order;
    private int selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
