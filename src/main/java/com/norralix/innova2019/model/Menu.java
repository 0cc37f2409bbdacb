/*
 * Holds one row of the menu table as a Serializable bean. String constants name the table and each
 * of its columns, and private fields with getters and setters carry the row's values. Every int
 * field except id is set to 0 explicitly, and id also starts at 0 as the default for an int field.
 * title and content start null. Code that reads or writes the table should use the COLUMN_
 * constants, because some column names are spelled differently from the fields they belong to.
 */
package com.norralix.innova2019.model;

import java.io.Serializable;

public class Menu implements Serializable {

    public static final String TABLE_NAME = "menu";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_ID_NAV = "id_nav";
    public static final String COLUMN_ID_PAGE = "id_page";
    public static final String COLUMN_ADMIN = "admin";
    public static final String COLUMN_SOCIAL = "social";
    public static final String COLUMN_LOCATION = "location";
    /**
     * The column is spelled athome, with no underscore and no capital letter, so a mapping that
     * derives column names from the field name atHome would not find it.
     */
    public static final String COLUMN_AT_HOME = "athome";
    public static final String COLUMN_PRO = "pro";

    private int id;
    private String title;
    private int icon = 0;
    private int type = 0;
    /**
     * Unlike the int fields, content has no default and stays null until setContent is called with
     * a value.
     */
    private String content;
    private int id_nav = 0;
    private int id_page = 0;
    private int admin = 0;
    private int social = 0;
    private int location = 0;
    private int atHome = 0;
    private int pro = 0;

    public int getAtHome() {
        return atHome;
    }

    public void setAtHome(int atHome) {
        this.atHome = atHome;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getSocial() {
        return social;
    }

    public void setSocial(int social) {
        this.social = social;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }
}
