/*
 * Orders events ascending by getDate_start(); SortEventsReverse gives the opposite order by
 * swapping the two arguments.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.Event;

import java.util.Comparator;

public class SortEvents implements Comparator<Event> {

    @Override
    public int compare(Event event, Event event2) {
        return event.getDate_start().compareTo(event2.getDate_start());
    }
}
