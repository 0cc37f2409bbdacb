package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * Row of the task table: one task of a gamification.
 */
public class Task implements Serializable {

    private int id;
    private int gamification;
    private String title;
    private int points;
    private int points_user;
    private int done;
    private int source;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGamification() {
        return gamification;
    }

    public void setGamification(int gamification) {
        this.gamification = gamification;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPoints_user() {
        return points_user;
    }

    public void setPoints_user(int points_user) {
        this.points_user = points_user;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
