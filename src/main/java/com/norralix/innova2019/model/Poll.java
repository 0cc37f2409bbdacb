/*
 * Models one row of the poll table and is Serializable. Besides the question, screen, order,
 * status flags and vote counts, it keeps all answers as a single JSON string. getAnswersArrayList
 * parses that string into a list of PollAnswer through the shared instance from GsonSingleton. No
 * field has an explicit initializer, so the ints start at 0 and question and answers start at
 * null.
 */
package com.norralix.innova2019.model;

import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

public class Poll implements Serializable {

    public static final String TABLE_NAME = "poll";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_SCREEN = "screen";
    /**
     * The order field is stored in the column poll_order, and total_votes is stored in the column
     * votes, so these columns cannot be matched to their fields by spelling.
     */
    public static final String COLUMN_ORDER = "poll_order";
    public static final String COLUMN_RESULTS = "results";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PLAY = "play";
    public static final String COLUMN_TOTAL_VOTES = "votes";
    public static final String COLUMN_MY_VOTE = "my_vote";
    public static final String COLUMN_ANSWERS = "answers";
    public static final String COLUMN_ONE_VOTE = "one_vote";

    private int id;
    private String question;
    private int screen;
    private int results;
    private int order;
    private int closed;
    private int state;
    private int play;
    private int total_votes;
    private int my_vote;
    private String answers;
    private int one_vote;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOne_vote() {
        return one_vote;
    }

    public void setOne_vote(int one_vote) {
        this.one_vote = one_vote;
    }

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

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public int getTotal_votes() {
        return total_votes;
    }

    public void setTotal_votes(int total_votes) {
        this.total_votes = total_votes;
    }

    public int getMy_vote() {
        return my_vote;
    }

    public void setMy_vote(int my_vote) {
        this.my_vote = my_vote;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    /**
     * Parses answers again on every call and returns the newly built list. Changing that list does
     * not update the answers string; a change must be written back through setAnswers. The
     * anonymous TypeToken subclass keeps the element type PollAnswer available at run time, which
     * a plain ArrayList class literal would lose to erasure.
     */
    public ArrayList<PollAnswer> getAnswersArrayList(){

        return GsonSingleton.getInstance().<ArrayList<PollAnswer>>fromJson(getAnswers(), new TypeToken<ArrayList<PollAnswer>>(){}.getType());

    }
}
