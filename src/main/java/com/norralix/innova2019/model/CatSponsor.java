package com.norralix.innova2019.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Row of the catSponsor table. sponsors is filled in memory with the sponsor attendees of
 * the category and is not stored.
 */
public class CatSponsor implements Serializable {

    private int id;
    private String name;
    private String color;
    private int sort;
    private int order;
    private ArrayList<Attendee> sponsors = new ArrayList<>();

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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<Attendee> getSponsors() {
        return sponsors;
    }
}
