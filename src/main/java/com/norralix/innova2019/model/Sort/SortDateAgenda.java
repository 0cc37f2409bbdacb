/*
 * Orders Agenda items ascending by getDate(), using that value's own compareTo.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.Agenda;

import java.util.Comparator;

public class SortDateAgenda implements Comparator<Agenda> {

    @Override
    public int compare(Agenda agenda, Agenda t1) {
        return agenda.getDate().compareTo(t1.getDate());
    }
}
