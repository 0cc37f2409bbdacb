package com.norralix.innova2019.DynamicJoin;

import java.io.Serializable;

/**
 * One option of a dynamic field (Join). id, value and color are stored as JSON in the join_options
 * column of dynamicJoin; selected lives in memory only (1 marks the option chosen in a filter
 * screen). Serializable so a list of selected options can travel in an Intent.
 */
public class JoinOption implements Serializable {

    private int id = 0;
    private String value = "";
    /**
     * Starts as "" rather than null: callers test it with equals(""), and JoinDAOImplem writes it
     * into JSON, where a null would drop the "color" key.
     */
    private String color = "";
    private int selected = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
