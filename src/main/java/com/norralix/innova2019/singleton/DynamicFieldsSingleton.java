/*
 * Loads the Join list from PreferencesNorralix on the first call and returns that same list on
 * every later call, under a class-wide lock; if the load gives null, the next call loads again.
 */
package com.norralix.innova2019.singleton;

import android.content.Context;

import com.norralix.innova2019.DynamicJoin.Join;
import com.norralix.innova2019.api.PreferencesNorralix;

import java.util.ArrayList;

public class DynamicFieldsSingleton {

    public static ArrayList<Join> mInstance;

    public static synchronized ArrayList<Join> getInstance(Context context) {
        if (mInstance == null) {
            mInstance = PreferencesNorralix.getDynamicFields(context);
        }
        return mInstance;
    }

}
