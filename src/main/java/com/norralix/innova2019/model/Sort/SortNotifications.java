/*
 * Orders notifications descending by getDate(), because t1's date is compared against the first
 * argument's date rather than the other way round.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.Notification;

import java.util.Comparator;

public class SortNotifications implements Comparator<Notification> {

    @Override
    public int compare(Notification notification, Notification t1) {
        return t1.getDate().compareTo(notification.getDate());
    }
}
