/*
 * Holds one board of an event as a plain Serializable bean. Its COLUMN_ constants name the columns
 * of the board table, and its getters and setters copy values with no checks. Several Java names
 * differ from their columns, so mapping code must pair fields and columns by meaning rather than
 * by name.
 */
package com.norralix.innova2019.model;

import java.io.Serializable;

public class Board implements Serializable {
    //Board table
    public static final String TABLE_NAME = "board";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_EVENT = "id_event";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_ICON = "icon";
    /**
     * private is a Java keyword, so this column's field is is_private, read and written through
     * getPrivate and setPrivate.
     */
    public static final String COLUMN_PRIVATE = "private";
    public static final String COLUMN_READED = "readed";
    public static final String COLUMN_USERS = "users";
    public static final String COLUMN_NMESS = "n_messages";
    /**
     * The "disabled" column pairs with the field chat_disabled, which is read and written through
     * getUnableChat and setUnableChat.
     */
    public static final String COLUMN_DISABLE = "disabled";
    public static final String COLUMN_NUSERS = "n_users";
    public static final String COLUMN_USERIMAGE1 = "userimage1";
    public static final String COLUMN_USERIMAGE2 = "userimage2";
    public static final String COLUMN_NNEWS = "n_news";
    /**
     * The column "board_order" pairs with the order field (getOrder, setOrder).
     */
    public static final String COLUMN_ORDER = "board_order";
    public static final String COLUMN_CHAT_IMAGES = "chat_images";

    /**
     * Counts and flags such as readed, chat_disabled and chat_images are ints. users is kept as a
     * single string and is not parsed here.
     */
    private int id, n_messages, n_users, n_news, readed, is_private, id_event, chat_disabled, order, chat_images;
    /**
     * userImage1 and userImage2 pair with COLUMN_USERIMAGE1 and COLUMN_USERIMAGE2, whose column
     * names are all lower case.
     */
    private String name, desc, color, users, userImage1, userImage2, image, icon;

    public Board() {
    }

    public int getChat_images() {
        return chat_images;
    }

    public void setChat_images(int chat_images) {
        this.chat_images = chat_images;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getN_news() {
        return n_news;
    }

    public void setN_news(int n_news) {
        this.n_news = n_news;
    }

    public String getUserImage1() {
        return userImage1;
    }

    public void setUserImage1(String userImage1) {
        this.userImage1 = userImage1;
    }

    public String getUserImage2() {
        return userImage2;
    }

    public void setUserImage2(String userImage2) {
        this.userImage2 = userImage2;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getN_messages() {
        return n_messages;
    }

    public void setN_messages(int n_messages) {
        this.n_messages = n_messages;
    }

    public int getN_users() {
        return n_users;
    }

    public void setN_users(int n_users) {
        this.n_users = n_users;
    }

    public int getUnableChat() {
        return chat_disabled;
    }

    public void setUnableChat(int chat_disabled) {
        this.chat_disabled = chat_disabled;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * These static accessors return the same values as COLUMN_ID and TABLE_NAME.
     */
    public static String getColumnId() {
        return COLUMN_ID;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Board does not override equals, so list lookups compare object identity, not this id.
     */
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getPrivate() {
        return is_private;
    }

    public void setPrivate(int is_private) {
        this.is_private = is_private;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }
}
