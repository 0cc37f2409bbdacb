/*
 * Orders attendees by getNoRead() descending, so the one with the largest count comes first.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.Attendee;

import java.util.Comparator;

public class SortReadedChats implements Comparator<Attendee> {

    @Override
    public int compare(Attendee a, Attendee b) {
        return b.getNoRead() - a.getNoRead();
    }
}
