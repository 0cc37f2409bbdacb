/*
 * Orders exhibitors by stand label, ignoring case. The comparison goes character by character, so
 * "10" sorts before "9".
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.exhibitor.Exhibitor;

import java.util.Comparator;

public class SortStandExhibitors implements Comparator<Exhibitor> {

    @Override
    public int compare(Exhibitor exhibitor, Exhibitor t1) {
        return exhibitor.getStand().compareToIgnoreCase(t1.getStand());
    }
}
