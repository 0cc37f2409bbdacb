package com.norralix.innova2019.qas;

import java.io.Serializable;

/**
 * Row model for the "qaNotSend" table: a question written by the user; send is 0 until the server
 * has accepted it, then 1.
 */
public class QANotSend implements Serializable {

    public static final String TABLE_NAME = "qaNotSend";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_ANONYMOUS = "anonymous";
    public static final String COLUMN_SCREEN = "screen";
    public static final String COLUMN_SEND = "send";

    private int id;
    private String name;
    private String question;
    private int anonymous = 0;
    private int screen = 0;
    private int send = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }
}
