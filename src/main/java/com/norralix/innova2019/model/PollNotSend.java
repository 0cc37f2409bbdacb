/*
 * Holds one row of the pollNotSend table: three int values, poll, answer and send, each starting
 * at 0. The table name is camel-case, unlike the lower-case, underscored names of the other
 * tables.
 */
package com.norralix.innova2019.model;

public class PollNotSend {

    public static final String TABLE_NAME = "pollNotSend";

    public static final String COLUMN_POLL = "poll";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_SEND = "send";

    private int poll = 0;
    private int answer = 0;
    private int send = 0;

    public int getPoll() {
        return poll;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    /**
     * Prints all three fields.
     */
    @Override
    public String toString() {
        return "PollNotSend{" +
                "poll=" + poll +
                ", answer=" + answer +
                ", send=" + send +
                '}';
    }
}
