/*
 * Serializable quiz record used both as a row of the local "quiz" table and as an Intent extra.
 * The column name constants are shared with the DAO. Questions are kept either as a raw JSON
 * string (strArrayQuiz), which is what the table stores, or as an in-memory list that is not
 * stored. Two quizzes count as equal when their ids match.
 */
package com.norralix.innova2019.quiz.model;

import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

public class Quiz implements Serializable {

    public static final String TABLE_NAME = "quiz";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_LIMIT_TIME = "limit_time";
    public static final String COLUMN_MAKED = "maked";
    public static final String COLUMN_LAUNCH_TIME = "launch_time";
    public static final String COLUMN_QUIZ_ARRAY = "quiz_array";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_SHOW_ANSWERS = "show_answers";

    private int id;
    private String title;
    private String launch_time;
    private String desc;
    private int closed;
    private int show_answers;
    /**
     * Filled only through its setter; the DAO neither writes nor reads it, so a quiz loaded from
     * the table has this null.
     */
    private ArrayList<QuizQuestion> quizQuestionArrayList;
    private int limit_time;
    private int maked;
    /**
     * Questions as a JSON array string, kept in the quiz_array column and decoded by
     * getGsonQuestionArrayList.
     */
    private String strArrayQuiz;

    /**
     * Parses strArrayQuiz with the shared Gson instance on every call, so each call returns a new
     * list and edits to it are not written back; a null result from Gson, as when strArrayQuiz is
     * null, becomes an empty list, while malformed JSON makes Gson throw.
     */
    public ArrayList<QuizQuestion> getGsonQuestionArrayList() {
        ArrayList<QuizQuestion> questionArrayList = GsonSingleton.getInstance().fromJson(getStrArrayQuiz(), new TypeToken<ArrayList<QuizQuestion>>() {
        }.getType());
        if (questionArrayList == null) {
            return new ArrayList<>();
        } else {
            return questionArrayList;
        }
    }

    public int getShow_answers() {
        return show_answers;
    }

    public void setShow_answers(int show_answers) {
        this.show_answers = show_answers;
    }

    public String getStrArrayQuiz() {
        return strArrayQuiz;
    }

    public void setStrArrayQuiz(String strArrayQuiz) {
        this.strArrayQuiz = strArrayQuiz;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLimit_time() {
        return limit_time;
    }

    public void setLimit_time(int limit_time) {
        this.limit_time = limit_time;
    }

    public int getMaked() {
        return maked;
    }

    public void setMaked(int maked) {
        this.maked = maked;
    }

    public ArrayList<QuizQuestion> getQuizQuestionArrayList() {
        return quizQuestionArrayList;
    }

    public void setQuizQuestionArrayList(ArrayList<QuizQuestion> quizQuestionArrayList) {
        this.quizQuestionArrayList = quizQuestionArrayList;
    }

    public String getLaunch_time() {
        return launch_time;
    }

    public void setLaunch_time(String launch_time) {
        this.launch_time = launch_time;
    }

    @Override
    public boolean equals(Object obj) {
        Quiz quiz;
        // Quizzes with the same id are equal even if their titles or questions differ; the
        // assignment inside the expression only performs the cast.
        return (obj != null && obj instanceof Quiz && this.id == (quiz = (Quiz)obj).id);
    }
}
