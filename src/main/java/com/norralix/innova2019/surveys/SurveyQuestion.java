package com.norralix.innova2019.surveys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * One question of a native survey. value holds the user's answer as text ("" while unanswered);
 * optionMap holds the choices of a type 2 question as maps with the keys "id" and "text".
 */
public class SurveyQuestion implements Serializable {

    private int id;
    private String question;
    private int type = 0;
    private int stars = 0;
    private int required = 0;
    private ArrayList<Map<String, String>> optionMap;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public ArrayList<Map<String, String>> getOptionMap() {
        return optionMap;
    }

    public void setOptionMap(ArrayList<Map<String, String>> optionMap) {
        this.optionMap = optionMap;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
