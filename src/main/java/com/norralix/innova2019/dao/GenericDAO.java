/*
 * Common contract: read all rows, store one item, and clear the table, each against a passed
 * EventDatabase.
 */
package com.norralix.innova2019.dao;

import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public interface GenericDAO<T> {
    public ArrayList<T> select(EventDatabase db);
    public boolean insert(T item, EventDatabase db);
    public boolean delete(EventDatabase db);
}
