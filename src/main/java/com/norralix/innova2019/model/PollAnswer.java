package com.norralix.innova2019.model;

import java.io.Serializable;

/**
 * One answer of a poll. The answers of a poll are kept as a Gson JSON string in
 * Poll.answers. selected and voted are 1 when set.
 */
public class PollAnswer implements Serializable {

    private int id;
    private String answer;
    private int votes;
    private int selected;
    private int voted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getSelected() {
        return selected;
    }

    public int getVoted() {
        return voted;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setVoted(int voted) {
        this.voted = voted;
    }
}
