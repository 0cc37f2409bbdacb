package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Row of the imagenews table: one image of a news item.
 */
public class ImageNews implements Serializable {

    private int id;
    private String description;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
