package com.norralix.innova2019.model;

/**
 * Row of the meetingsSlot table: a meeting booked in one of the event's slots. It has the same
 * fields as Meeting, and takes them from there.
 */
public class MeetingSlot extends Meeting {
}
