package com.norralix.innova2019.exhibitor;

import java.io.Serializable;

/**
 * Row model for the "exhibitor" table; Serializable so a list of exhibitors can travel between
 * screens as an Intent extra. The description is stored in the column desc.
 */
public class Exhibitor implements Serializable {

    public static final String TABLE_NAME = "exhibitor";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_STAND = "stand";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_MAIL = "mail";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_LINKEDIN = "linkedin";
    public static final String COLUMN_TWITTER = "twitter";
    public static final String COLUMN_FACEBOOK = "facebook";
    public static final String COLUMN_INSTAGRAM = "instagram";
    public static final String COLUMN_HIDDEN = "hidden";
    public static final String COLUMN_FAVORITE = "favorite";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_CATEGORIES = "categories";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_SORT = "sort";

    private int id;
    private String name;
    private String stand;
    private String web;
    private String mail;
    private String phone;
    private String linkedin;
    private String twitter;
    private String facebook;
    private String instagram;
    private int hidden = 0;
    private int favorite = 0;
    private int user = 0;
    private String categories;
    private String logo;
    private String description = "";
    private int sort = 0;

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

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
