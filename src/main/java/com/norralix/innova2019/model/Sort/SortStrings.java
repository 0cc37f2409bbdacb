/*
 * Orders strings alphabetically ignoring case, so "b" and "B" compare equal.
 */
package com.norralix.innova2019.model.Sort;

import java.util.Comparator;

public class SortStrings implements Comparator<String> {

    @Override
    public int compare(String s, String t1) {
        return s.compareToIgnoreCase(t1);
    }
}
