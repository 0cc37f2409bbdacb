package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Row of the notifications table; newNoti is stored in the column new.
 */
public class Notification implements Serializable {

    private int id;
    private String date;
    private String message;
    private int newNoti;
    private int order;
    private int user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNewNoti() {
        return newNoti;
    }

    public void setNewNoti(int newNoti) {
        this.newNoti = newNoti;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
