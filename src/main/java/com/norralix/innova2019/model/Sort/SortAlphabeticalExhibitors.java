package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.exhibitor.Exhibitor;

import java.util.Comparator;

/**
 * Sorts exhibitors by name, ignoring case.
 */
public class SortAlphabeticalExhibitors implements Comparator<Exhibitor> {

    @Override
    public int compare(Exhibitor exhibitor, Exhibitor t1) {
        return exhibitor.getName().compareToIgnoreCase(t1.getName());
    }
}
