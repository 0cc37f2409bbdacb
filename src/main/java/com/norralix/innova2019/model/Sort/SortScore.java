/*
 * Orders attendees by getScore() descending, highest first, by subtracting a's score from b's.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.Attendee;

import java.util.Comparator;

public class SortScore implements Comparator<Attendee> {

    @Override
    public int compare(Attendee a, Attendee b) {
        return b.getScore() - a.getScore();
    }
}
