/*
 * Orders Agenda items ascending by getTime_start(), using that value's own compareTo.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.Agenda;

import java.util.Comparator;

public class SortAgenda implements Comparator<Agenda> {

    @Override
    public int compare(Agenda agenda, Agenda t1) {
        return agenda.getTime_start().compareTo(t1.getTime_start());
    }
}
