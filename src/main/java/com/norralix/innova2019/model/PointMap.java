package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * One point of an interactive map. The points of a map are kept as a Gson JSON string in
 * InteractiveMap.pointsArray.
 */
public class PointMap implements Serializable {

    private int idPoint;
    private String name;
    private String desc;
    private String number;
    private int type;
    private int x;
    private int y;
    private String imagePoint;
    private String url;

    public int getIdPoint() {
        return idPoint;
    }

    public void setIdPoint(int idPoint) {
        this.idPoint = idPoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getImagePoint() {
        return imagePoint;
    }

    public void setImagePoint(String imagePoint) {
        this.imagePoint = imagePoint;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
