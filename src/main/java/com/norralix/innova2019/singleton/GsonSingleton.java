/*
 * Creates one Gson on the first request and returns it to every caller, under a class-wide lock.
 */
package com.norralix.innova2019.singleton;

import com.google.gson.Gson;

public class GsonSingleton {

    //the GSONSingleton
    private static Gson mInstance;

    public static synchronized Gson getInstance() {
        if (mInstance == null) {
            mInstance = new Gson();
        }
        return mInstance;
    }

}
