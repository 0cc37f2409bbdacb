package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * One social network link of the event, built from a Menu entry.
 */
public class SocialNetwork implements Serializable {

    private String url;
    private int icon;
    private String name;

    public SocialNetwork(String url, int icon, String name) {
        this.url = url;
        this.icon = icon;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
