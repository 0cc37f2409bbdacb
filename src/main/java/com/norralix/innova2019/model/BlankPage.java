package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Row of the blankPage table: a free page with its title, icon, type and content.
 * "to" is stored in the column to2.
 */
public class BlankPage implements Serializable {

    private int id;
    private String title;
    private int icon;
    private int type;
    private int to;
    private String content;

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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
