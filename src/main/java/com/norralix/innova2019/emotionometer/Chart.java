package com.norralix.innova2019.emotionometer;

/**
 * The image a DataChart is drawn over, with the pixel size it is loaded at.
 */
public class Chart {

    private int id = 0;
    private String name = "";
    private String image = "";
    private int image_width = 0;
    private int image_height = 0;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getImage_width() {
        return image_width;
    }

    public void setImage_width(int image_width) {
        this.image_width = image_width;
    }

    public int getImage_height() {
        return image_height;
    }

    public void setImage_height(int image_height) {
        this.image_height = image_height;
    }
}
