package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Row of the exhibitor_map table: one image of the exhibition map.
 */
public class MapExhibitor implements Serializable {

    private int id;
    private String image;
    private int order;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
