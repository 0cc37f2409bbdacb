package com.norralix.innova2019.quiz.model;

import java.io.Serializable;

/**
 * The answer chosen for one question (id), as its letter (answers) and whether it is correct
 * (correct is 1 when right).
 */
public class QuizToSend implements Serializable {

    private int id;
    private String answers;
    private int correct = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }
}
