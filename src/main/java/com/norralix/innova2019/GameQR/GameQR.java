package com.norralix.innova2019.GameQR;

import java.io.Serializable;

/**
 * Row model for the "game_qr" table: one code of the QR game; scanned is 1 once the user has
 * scanned it.
 */
public class GameQR implements Serializable {

    public static final String TABLE_NAME = "game_qr";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_SCANNED = "scanned";

    private int id;
    private String title;
    private String code;
    private String url;
    private int scanned = 0;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getScanned() {
        return scanned;
    }

    public void setScanned(int scanned) {
        this.scanned = scanned;
    }
}
