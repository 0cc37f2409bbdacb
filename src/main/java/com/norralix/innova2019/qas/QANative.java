/*
 * Holds one Q&A question as stored in the local qanative table and passed between screens. The
 * string constants name the table and its columns for the DAO code, and the fields mirror those
 * columns. It is Parcelable so a list can travel through a fragment's arguments Bundle.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order.
 */
package com.norralix.innova2019.qas;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class QANative implements Serializable , Parcelable{
    //NAMING TABLE.
    public static final String TABLE_NAME = "qanative";
    //NAMING COLUMNS TABLE
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PLAY = "play";
    public static final String COLUMN_CREATED = "date_created";
    public static final String COLUMN_ACCEPTED = "date_accepted";
    public static final String COLUMN_MYLIKE = "my_like";
    public static final String COLUMN_LIKES = "likes";
    public static final String COLUMN_SCREEN = "screen";
    public static final String COLUMN_ANONYMOUS = "anonymous";
    public static final String COLUMN_SEND = "send";


    private int id;
    private String question;
    private String name;
    /**
     * Compared with the stored user id in the fragment to find the user's own questions.
     */
    private int user;
    /**
     * The fragment treats state 1 as live.
     */
    private int state;
    private int play;
    private String date_created;
    private String date_accepted;
    /**
     * 0 when the current user has not liked the question; the fragment sets it to 1, or back to 0,
     * after the server accepts a like or an unlike.
     */
    private int my_like;
    /**
     * Total like count, moved up or down by one alongside my_like.
     */
    private int likes;
    /**
     * Compared with the stored getSalaId to keep only questions for one screen; 0 on that side
     * means no screen filter.
     */
    private int screen;
    private int anonymous;
    private int send;


    public QANative() {
    }

    /**
     * Reads in write order: id, name, question, then the ints and dates. name comes before
     * question here even though the fields are declared the other way round, so both methods must
     * change together.
     */
    protected QANative(Parcel in) {
        id = in.readInt();
        name = in.readString();
        question = in.readString();
        user = in.readInt();
        state = in.readInt();
        play = in.readInt();
        date_created = in.readString();
        date_accepted = in.readString();
        my_like = in.readInt();
        likes = in.readInt();
        screen = in.readInt();
        anonymous = in.readInt();
        send = in.readInt();
    }

    /**
     * Used by Parcel to rebuild items and arrays, for example when the fragment calls
     * getParcelableArrayList.
     */
    public static final Creator<QANative> CREATOR = new Creator<QANative>() {
        @Override
        public QANative createFromParcel(Parcel in) {
            return new QANative(in);
        }

        @Override
        public QANative[] newArray(int size) {
            return new QANative[size];
        }
    };

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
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
    public int getUser() {
        return user;
    }
    public void setUser(int user) {
        this.user = user;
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
    public String getDate_created() {
        return date_created;
    }
    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }
    public String getDate_accepted() {
        return date_accepted;
    }
    public void setDate_accepted(String date_accepted) {
        this.date_accepted = date_accepted;
    }
    public int getMy_like() {
        return my_like;
    }
    public void setMy_like(int my_like) {
        this.my_like = my_like;
    }
    public int getLikes() {
        return likes;
    }
    public void setLikes(int likes) {
        this.likes = likes;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no flags are set.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly; a new field has to be appended to
        // both in the same place.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(question);
        dest.writeInt(user);
        dest.writeInt(state);
        dest.writeInt(play);
        dest.writeString(date_created);
        dest.writeString(date_accepted);
        dest.writeInt(my_like);
        dest.writeInt(likes);
        dest.writeInt(screen);
        dest.writeInt(anonymous);
        dest.writeInt(send);
    }
}
