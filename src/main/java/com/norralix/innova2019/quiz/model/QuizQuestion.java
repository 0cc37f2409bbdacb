package com.norralix.innova2019.quiz.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a Quiz with its answers; also stored as JSON (through Gson) in the quiz_array
 * column of the quiz table.
 */
public class QuizQuestion implements Serializable {

    private int id;
    private int type = 0;
    private String question;
    private ArrayList<QuizAnswer> quizAnswerArrayList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public ArrayList<QuizAnswer> getQuizAnswerArrayList() {
        return quizAnswerArrayList;
    }

    public void setQuizAnswerArrayList(ArrayList<QuizAnswer> quizAnswerArrayList) {
        this.quizAnswerArrayList = quizAnswerArrayList;
    }
}
