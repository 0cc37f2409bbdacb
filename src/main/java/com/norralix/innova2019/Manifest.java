/*
 * Holds permission name strings as constants in a nested permission class: two in this app's own
 * package and one platform permission.
 */
package com.norralix.innova2019;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norralix.innova2019.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String MAPS_RECEIVE = "com.norralix.innova2019.permission.MAPS_RECEIVE";
    }
}
