package com.norralix.innova2019.model;

import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Row of the noticia table. image_array holds the images of the news item as a Gson JSON
 * string.
 */
public class News implements Serializable {

    private int id;
    private String title;
    private String body;
    private String date;
    private int hidden;
    private String image_array;
    private int order;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public String getImage_array() {
        return image_array;
    }

    public void setImage_array(String image_array) {
        this.image_array = image_array;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Parses image_array again on every call, so each call returns a new list.
     */
    public ArrayList<ImageNews> getImageArrayList() {
        return GsonSingleton.getInstance().<ArrayList<ImageNews>>fromJson(getImage_array(), new TypeToken<ArrayList<ImageNews>>(){}.getType());
    }
}
