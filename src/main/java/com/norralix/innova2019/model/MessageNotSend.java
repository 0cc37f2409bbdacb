/*
 * Holds one row of the messages_not_send table. It has the same chat, sender, text, type, file,
 * time and flag fields as Message, but no id or event id column. Strings default to empty, send to
 * 1 and ref to 0, which matches the defaults in Message. getTableName returns the TABLE_NAME
 * constant.
 */
package com.norralix.innova2019.model;

public class MessageNotSend {

    public static final String TABLE_NAME = "messages_not_send";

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

    private int chat_to;
    private String sender = "";
    private String message = "";
    private int type;
    /**
     * file starts as an empty string rather than null, so an instance built without setting a file
     * still returns a non-null string.
     */
    private String file = "";
    private int utc;
    private String date = "";
    private int readed;
    private int ref = 0;
    /**
     * Starts at 1, the same default as Message.send; storing any other value needs an explicit
     * call to setSend.
     */
    private int send = 1;

    @Override
    public String toString() {
        // Unlike Message.toString, this includes the message text along with chat_to, sender and
        // ref, so the full body appears wherever the object is printed.
        return "MessageNotSend{" +
                "chat_to=" + chat_to +
                ", sender='" + sender + '\'' +
                ", message='" + message + '\'' +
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
