package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Row of the docFolders table.
 */
public class DocumentFolder implements Serializable {

    private int id;
    private String name;
    private int order;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
