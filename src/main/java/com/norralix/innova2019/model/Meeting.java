package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Row of the meetings table: a meeting request between user_set (sender) and user_get.
 * MeetingSlot, a meeting booked in a slot, has the same fields.
 */
public class Meeting implements Serializable {

    private int id;
    private String date;
    private String time_start;
    private String time_end;
    private String location;
    private String comment;
    private int status;
    private int user_get;
    private int user_set;
    private int user;
    private String sender;
    private int order;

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

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUser_get() {
        return user_get;
    }

    public void setUser_get(int user_get) {
        this.user_get = user_get;
    }

    public int getUser_set() {
        return user_set;
    }

    public void setUser_set(int user_set) {
        this.user_set = user_set;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
