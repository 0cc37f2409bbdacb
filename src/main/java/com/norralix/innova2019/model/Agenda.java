package com.norralix.innova2019.model;

import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Row of the Agenda table: one session of the event agenda. list_speakers and
 * list_moderators hold speaker ids separated by commas ("4,9" or "4,9,"); selected is kept in
 * memory only.
 */
public class Agenda implements Serializable {

    private int id;
    private int id_event;
    private String name;
    private String desc;
    private String location;
    private String speakers;
    private String date;
    private String time_start;
    private String time_end;
    private int my;
    private String categories;
    private double rated;
    private int times_rated;
    private int my_rate;
    private String url;
    private String list_speakers;
    private String list_moderators;
    private int limited;
    private int capacity;
    private int assistants;
    private int slot;
    private int queue;
    private int in_queue;
    private int order;
    private int hidden;
    private int imap;
    private int selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpeakers() {
        return speakers;
    }

    public void setSpeakers(String speakers) {
        this.speakers = speakers;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public double getRated() {
        return rated;
    }

    public void setRated(double rated) {
        this.rated = rated;
    }

    public int getTimes_rated() {
        return times_rated;
    }

    public void setTimes_rated(int times_rated) {
        this.times_rated = times_rated;
    }

    public int getMy_rate() {
        return my_rate;
    }

    public void setMy_rate(int my_rate) {
        this.my_rate = my_rate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getList_speakers() {
        return list_speakers;
    }

    public void setList_speakers(String list_speakers) {
        this.list_speakers = list_speakers;
    }

    public String getList_moderators() {
        return list_moderators;
    }

    public void setList_moderators(String list_moderators) {
        this.list_moderators = list_moderators;
    }

    public int getLimited() {
        return limited;
    }

    public void setLimited(int limited) {
        this.limited = limited;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAssistants() {
        return assistants;
    }

    public void setAssistants(int assistants) {
        this.assistants = assistants;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public int getIn_queue() {
        return in_queue;
    }

    public void setIn_queue(int in_queue) {
        this.in_queue = in_queue;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getImap() {
        return imap;
    }

    public void setImap(int imap) {
        this.imap = imap;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Looks up each id of list_speakers in the speaker table. An id with no stored speaker gives
     * a blank Speaker with id 0, as SpeakersDAPImplem.selectSpeaker returns it.
     */
    public ArrayList<Speaker> getArrayListSpeakers(EventDatabase eventDatabase, SpeakersDAPImplem speakersDAPImplem) {
        return selectSpeakers(list_speakers, eventDatabase, speakersDAPImplem);
    }

    /**
     * Same as getArrayListSpeakers, for the ids of list_moderators.
     */
    public ArrayList<Speaker> getArrayListModerators(EventDatabase eventDatabase, SpeakersDAPImplem speakersDAPImplem) {
        return selectSpeakers(list_moderators, eventDatabase, speakersDAPImplem);
    }

    private ArrayList<Speaker> selectSpeakers(String ids, EventDatabase eventDatabase, SpeakersDAPImplem speakersDAPImplem) {
        ArrayList<Speaker> speakers = new ArrayList<>();
        if (ids == null) {
            return speakers;
        }
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                speakers.add(speakersDAPImplem.selectSpeaker(eventDatabase, Integer.parseInt(id.trim())));
            }
        }
        return speakers;
    }
}
