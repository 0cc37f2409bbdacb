/*
 * Holds one time slot of an agenda as a plain Serializable bean. The COLUMN_ constants name the
 * columns of the AgendaSlot table, and each field is read and written only through its getter and
 * setter, with no parsing or checks. Times and the date stay as strings, so any format rules
 * belong to whoever fills them.
 */
package com.norralix.innova2019.model;

import java.io.Serializable;

public class AgendaSlot implements Serializable {
    //AgendaSlot table
    public static final String TABLE_NAME = "AgendaSlot";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_AGENDA = "id_agenda";
    public static final String COLUMN_TIME_START = "time_start";
    public static final String COLUMN_TIME_END = "time_end";
    public static final String COLUMN_AGENDA_DATE = "agenda_date";
    public static final String COLUMN_CAPACITY = "capacity";
    public static final String COLUMN_ASSISTANCE = "assistance";
    public static final String COLUMN_MY = "my";

    private int id, id_agenda;
    private String time_start, time_end, agenda_date;
    private int capacity;
    private int assistance;
    private int my;

    /**
     * No COLUMN_ constant covers this field, so unlike the others it does not map to a listed
     * column. It is filled only through its setter.
     */
    private String agenda_name;

    public AgendaSlot() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_agenda() {
        return id_agenda;
    }

    public void setId_agenda(int id_agenda) {
        this.id_agenda = id_agenda;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAssistance() {
        return assistance;
    }

    public void setAssistance(int assistance) {
        this.assistance = assistance;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public String getAgenda_date() {
        return agenda_date;
    }

    public void setAgenda_date(String agenda_date) {
        this.agenda_date = agenda_date;
    }

    /**
     * Identity is the id alone. Two slots with equal ids compare equal even when their times,
     * capacity or agenda name differ, and a slot never equals an object of another class.
     */
    @Override
    public boolean equals(Object o) {
        return o != null &&
                o instanceof AgendaSlot &&
                this.id == ((AgendaSlot)o).id;
    }

    public String getAgenda_name() {
        return agenda_name;
    }

    public void setAgenda_name(String agenda_name) {
        this.agenda_name = agenda_name;
    }
}
