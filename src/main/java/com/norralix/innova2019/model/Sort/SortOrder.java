/*
 * Orders attendees by getOrder() descending: order 5 sorts before order 2, because 2 - 5 is
 * negative.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.Attendee;

import java.util.Comparator;

public class SortOrder implements Comparator<Attendee> {

    @Override
    public int compare(Attendee a, Attendee b) {
        return (b.getOrder() - a.getOrder());
    }
}
