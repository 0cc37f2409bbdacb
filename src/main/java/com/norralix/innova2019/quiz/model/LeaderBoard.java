package com.norralix.innova2019.quiz.model;

import com.norralix.innova2019.model.Attendee;
import java.io.Serializable;

/**
 * One row of a quiz leaderboard: the user, the number of correct answers, the time taken in
 * seconds and the local Attendee of that user.
 */
public class LeaderBoard implements Serializable {

    private int user;
    private int correct = 0;
    private int time = 0;
    private Attendee attendee;

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }
}
