package com.norralix.innova2019.quiz.model;

import java.io.Serializable;

/**
 * The answer chosen for one question, as the answer id sent to the server.
 */
public class QuizToSendList implements Serializable {

    private int question;
    private int answers;

    public int getQuestion() {
        return question;
    }

    public void setQuestion(int question) {
        this.question = question;
    }

    public int getAnswers() {
        return answers;
    }

    public void setAnswers(int answers) {
        this.answers = answers;
    }
}
