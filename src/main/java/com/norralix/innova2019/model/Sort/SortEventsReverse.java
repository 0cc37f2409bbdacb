/*
 * Orders events descending by getDate_start(), by calling compareTo on the second event instead of
 * the first.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.Event;

import java.util.Comparator;

public class SortEventsReverse implements Comparator<Event> {

    @Override
    public int compare(Event event, Event event2) {
        return event2.getDate_start().compareTo(event.getDate_start());
    }
}
