package com.norralix.innova2019.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Row of the catSponsor2 table. sponsors is filled in memory with the sponsors of the
 * category and is not stored.
 */
public class CatSponsor2 implements Serializable {

    private int id;
    private String name;
    private String color;
    private int columns;
    private int order;
    private ArrayList<Sponsor> sponsors = new ArrayList<>();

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

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<Sponsor> getSponsors() {
        return sponsors;
    }
}
