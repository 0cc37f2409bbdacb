package com.norralix.innova2019.quiz.model;

import java.io.Serializable;

/**
 * One answer of a quiz question. correct is 1 for a right answer, my is 1 for the answer the user
 * sent, selected is 1 for the answer currently chosen on screen.
 */
public class QuizAnswer implements Serializable {

    private int id;
    private String answer;
    private int correct = 0;
    private int my = 0;
    private int selected = 0;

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

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
