/*
 * Holds one dataset of a chart: its id, the id of the chart it belongs to, its name, color, open
 * or closed state, whether to show values, every point placed on it, and the current user's own
 * point. Points are kept as one JSON array of "x,y" strings, and getPointsArray decodes that text
 * with the shared Gson instance when the adapter needs it. Every field starts at 0 or an empty
 * string until a setter fills it.
 */
package com.norralix.innova2019.emotionometer;

import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.singleton.GsonSingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataChart {

    public static final String TABLE_NAME = "datachart";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_SHOW_VALUES = "show_values";
    public static final String COLUMN_POINTS = "points";
    public static final String COLUMN_MY_POINTS = "my_points";

    private int id = 0;
    /**
     * Matched against Chart.getId() by the adapter to find which chart image this dataset is drawn
     * over.
     */
    private int id_chart = 0;
    private String name = "";
    private String color = "";
    /**
     * The adapter treats exactly 1 as closed and takes no new touches then; any other value leaves
     * voting open.
     */
    private int closed = 0;
    private int show_values = 0;
    /**
     * JSON text such as ["10,20","5,7"], written by the fragment's parser with Gson.
     */
    private String points = "";
    /**
     * The user's own point as "x,y"; it stays empty until one is parsed, and an empty value lets
     * the adapter accept a new touch.
     */
    private String my_point = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_chart() {
        return id_chart;
    }

    public void setId_chart(int id_chart) {
        this.id_chart = id_chart;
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

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getShow_values() {
        return show_values;
    }

    public void setShow_values(int show_values) {
        this.show_values = show_values;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getMy_point() {
        return my_point;
    }

    public void setMy_point(String my_point) {
        this.my_point = my_point;
    }

    /**
     * Returns a new empty list instead of null when Gson yields null, so callers can iterate the
     * result without a null check.
     */
    public ArrayList<String> getPointsArray()
    {
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> jMembers = GsonSingleton.getInstance().fromJson(this.getPoints(), type);
        if(jMembers == null)
            return new ArrayList<String>();
        else
            return jMembers;
    }
}
