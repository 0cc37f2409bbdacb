package com.norralix.innova2019.Leads;

/**
 * A lead as the leads list shows it. It has the same fields as {@link Lead}, which it extends;
 * MapLeadsFragment copies each stored Lead into one of these for LeadsAdapter.
 */
public class LeadNM extends Lead {
}
