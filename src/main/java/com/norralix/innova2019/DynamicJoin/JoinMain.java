package com.norralix.innova2019.DynamicJoin;

import java.io.Serializable;

/**
 * The text and colour an attendee's field resolves to (see Attendee.getMain). Both are "" when
 * nothing was found, and callers test them with equals("") or isEmpty().
 */
public class JoinMain implements Serializable {

    private String value = "";
    private String color = "";

    public JoinMain() {
    }

    public JoinMain(String value, String color) {
        this.value = value;
        this.color = color;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }
}
