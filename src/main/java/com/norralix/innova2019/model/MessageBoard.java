package com.norralix.innova2019.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Row of the messageBoard table. boardsReply holds the replies to this message in memory and
 * is not stored.
 */
public class MessageBoard implements Serializable {

    private int id;
    private int id_board;
    private int user;
    private String message;
    private String date;
    private String file;
    private int type;
    private int readed;
    private int reply_of;
    private int times_liked;
    private int liked;
    private ArrayList<MessageBoard> boardsReply = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_board() {
        return id_board;
    }

    public void setId_board(int id_board) {
        this.id_board = id_board;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getReply_of() {
        return reply_of;
    }

    public void setReply_of(int reply_of) {
        this.reply_of = reply_of;
    }

    public int getTimes_liked() {
        return times_liked;
    }

    public void setTimes_liked(int times_liked) {
        this.times_liked = times_liked;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public ArrayList<MessageBoard> getBoardsReply() {
        return boardsReply;
    }
}
