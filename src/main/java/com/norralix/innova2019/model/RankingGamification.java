package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * One row of the gamification ranking: a user and the points.
 */
public class RankingGamification implements Serializable {

    private int user;
    private int points;

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
