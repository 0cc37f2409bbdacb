package com.norralix.innova2019.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Row of the subroles table: a group of roles. items holds the roles of the group in memory.
 */
public class Subrole implements Serializable {

    private int id;
    private String name;
    private int num_items;
    private ArrayList<Roles> items = new ArrayList<>();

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

    public int getNum_items() {
        return num_items;
    }

    public void setNum_items(int num_items) {
        this.num_items = num_items;
    }

    public ArrayList<Roles> getItems() {
        return items;
    }

    public void setItems(ArrayList<Roles> items) {
        this.items = items;
    }
}
