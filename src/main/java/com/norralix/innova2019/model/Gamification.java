package com.norralix.innova2019.model;

import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Row of the gamification table. task_array holds the tasks of the gamification as a Gson
 * JSON string.
 */
public class Gamification implements Serializable {

    private int id;
    private String title;
    private String desc;
    private int tasks;
    private String task_array;
    private int module;
    private int order;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTasks() {
        return tasks;
    }

    public void setTasks(int tasks) {
        this.tasks = tasks;
    }

    public String getTask_array() {
        return task_array;
    }

    public void setTask_array(String task_array) {
        this.task_array = task_array;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Parses task_array again on every call, so each call returns a new list.
     */
    public ArrayList<Task> getTaskArrayList() {
        return GsonSingleton.getInstance().<ArrayList<Task>>fromJson(getTask_array(), new TypeToken<ArrayList<Task>>(){}.getType());
    }
}
