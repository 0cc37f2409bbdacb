/*
 * Carries one row of the messages table. Constants give the table and column names, and the fields
 * hold a message's chat target, sender, text, type, file, time values and flags. The String fields
 * start as empty strings rather than null, send starts at 1 and ref starts at 0, so a newly built
 * Message already has these values before any setter runs. The static getTableName returns the
 * same constant as TABLE_NAME.
 */
package com.norralix.innova2019.model;

public class Message {

    public static final String TABLE_NAME = "messages";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CHAT_TO = "chat_to";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_FILE = "file";
    public static final String COLUMN_UTC = "utc";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_READED = "readed";
    public static final String COLUMN_REF = "ref";
    public static final String COLUMN_SEND = "send";
    public static final String COLUMN_ID_EVENT = "id_event";

    private int id;
    private int chat_to;
    /**
     * Because of the empty-string default, getSender returns "" rather than null until the field
     * is set; passing null to setSender still stores null.
     */
    private String sender = "";
    private String message = "";
    private int type;
    private String file = "";
    private int utc;
    private String date = "";
    private int readed;
    private int ref = 0;
    private int send = 1;
    private int id_event;

    @Override
    public String toString() {
        // Prints only chat_to, sender and ref, so the message text, file, date and ids never
        // appear in output produced by this method.
        return "Message{" +
                "chat_to=" + chat_to +
                ", sender='" + sender + '\'' +
                ", ref=" + ref +
                '}';
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChat_to() {
        return chat_to;
    }

    public void setChat_to(int chat_to) {
        this.chat_to = chat_to;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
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

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }
}
