package com.norralix.innova2019.model;

import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Row of the interactive_map table: one map image, or one point of it. pointsArray holds the
 * points of the map as a Gson JSON string.
 */
public class InteractiveMap implements Serializable {

    private int id;
    private String name;
    private String image;
    private int idPoint;
    private String desc;
    private String number;
    private int type;
    private int x;
    private int y;
    private int order;
    private String pointsArray;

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

    public int getIdPoint() {
        return idPoint;
    }

    public void setIdPoint(int idPoint) {
        this.idPoint = idPoint;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPointsArray() {
        return pointsArray;
    }

    public void setPointsArray(String pointsArray) {
        this.pointsArray = pointsArray;
    }

    /**
     * Parses pointsArray again on every call, so each call returns a new list.
     */
    public ArrayList<PointMap> getPointMapArrayList() {
        return GsonSingleton.getInstance().<ArrayList<PointMap>>fromJson(getPointsArray(), new TypeToken<ArrayList<PointMap>>(){}.getType());
    }

    @Override
    public String toString() {
        return "InteractiveMap{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", idPoint=" + idPoint +
                ", desc='" + desc + '\'' +
                ", number='" + number + '\'' +
                ", type=" + type +
                ", x=" + x +
                ", y=" + y +
                ", order=" + order +
                '}';
    }
}
