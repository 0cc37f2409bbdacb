/*
 * Holds one dynamic field: its title, its type, flags stored as ints, its list of JoinOption
 * entries and a value, with constants naming the matching columns of the dynamicJoin table.
 * FilterAttendeeDynamicActivity loads a list of these as filter fields and fills each spinner from
 * getJoinOptions. An attendee's own Joins carry option ids in value, and these may be
 * comma-separated. Equality is by id alone.
 */
package com.norralix.innova2019.DynamicJoin;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class Join implements Serializable {
    /**
     * Table and column names for the local database; COLUMN_AT_JON and COLUMN_AT_EDIT_PROFILE name
     * the columns behind at_join and at_edit_profile.
     */
    public static final String TABLE_NAME = "dynamicJoin";
    private int id=0;
    public static final String COLUMN_ID = "id";
    private int at_profile=0;
    public static final String COLUMN_AT_JON = "at_join";
    public static final String COLUMN_AT_EDIT_PROFILE = "at_edit_profile";
    public static final String COLUMN_AT_PROFILE = "at_profile";
    private String title="";
    public static final String COLUMN_TITLE = "title";
    private int type=0;
    public static final String COLUMN_TYPE = "type";
    private String ref="";
    public static final String COLUMN_REF = "ref";
    private String placeholder="";
    public static final String COLUMN_PLACEHOLDER = "placeholder";
    private int required=0; // 1 si es requerido 0 si no lo es
    public static final String COLUMN_REQUIRED = "is_required";
    private int is_filter=0;
    public static final String COLUMN_IS_FILTER = "is_filter";
    private int is_main=0;
    public static final String COLUMN_IS_MAIN = "is_main";
    /**
     * Starts as an empty list, so getJoinOptions returns null only if setJoinOptions was given
     * null.
     */
    private ArrayList<JoinOption> joinOptions=new ArrayList<JoinOption>();
    public static final String COLUMN_JOIN_OPTIONS = "join_options";
    /**
     * For an attendee's join, this may list several option ids joined by commas, such as "4,7",
     * which the filter screen splits.
     */
    private String value="";
    public static final String COLUMN_VALUE = "value";
    private int at_join=0;
    private int at_edit_profile=0;

    private Bitmap bitmap= null;

    /**
     * Prints only id and at_profile, so two Joins with different titles or options can print
     * alike.
     */
    @Override
    public String toString() {
        return "Join{" +
                "id=" + id +
                ", at_profile=" + at_profile +
                '}';
    }

    public int getAt_profile() {
        return at_profile;
    }

    public void setAt_profile(int at_profile) {
        this.at_profile = at_profile;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getIs_filter() {
        return is_filter;
    }

    public void setIs_filter(int is_filter) {
        this.is_filter = is_filter;
    }

    public int getIs_main() {
        return is_main;
    }

    public void setIs_main(int is_main) {
        this.is_main = is_main;
    }

    public ArrayList<JoinOption> getJoinOptions() {
        return joinOptions;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up here.
     */
    public void setJoinOptions(ArrayList<JoinOption> joinOptions) {
        this.joinOptions = joinOptions;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getAt_join() {
        return at_join;
    }

    public void setAt_join(int at_join) {
        this.at_join = at_join;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    /**
     * Two Joins are equal when their ids match, whatever their other fields hold, and a null or
     * non-Join argument gives false. ArrayList methods such as contains and indexOf rely on this.
     */
    @Override
    public boolean equals(Object object){
        boolean sameSame;

        if (object != null && object instanceof Join)
        {
            sameSame = this.id == ((Join) object).id;
        }
        else
        {
            sameSame = false;
        }

        return sameSame;
    }

    public int getAt_edit_profile() {
        return at_edit_profile;
    }

    public void setAt_edit_profile(int at_edit_profile) {
        this.at_edit_profile = at_edit_profile;
    }
}
