package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * One tile of the home screen, built from a Menu entry shown at home. The MenuDynamic table
 * stores id, name, icon and url.
 */
public class DynamicMenu implements Serializable {

    private int id;
    private String name;
    private int icon;
    private String url;
    private int id_nav;
    private int id_page;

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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId_nav() {
        return id_nav;
    }

    public void setId_nav(int id_nav) {
        this.id_nav = id_nav;
    }

    public int getId_page() {
        return id_page;
    }

    public void setId_page(int id_page) {
        this.id_page = id_page;
    }
}
