package com.norralix.innova2019.exhibitor;

import java.io.Serializable;

/**
 * Row model for the "catExhibitor" table. selected is kept in memory only (1 marks the category
 * chosen in the filter screen) and has no column.
 */
public class CatExhibitor implements Serializable {

    public static final String TABLE_NAME = "catExhibitor";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_ORDER = "cat_exhi_order";

    private int id;
    private String name;
    private String color;
    private int order = 0;
    private int selected = 0;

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
