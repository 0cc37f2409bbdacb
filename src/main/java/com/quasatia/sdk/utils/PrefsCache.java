/*
 * Wraps one private SharedPreferences file with a lazily created singleton and an in-memory cache
 * of string values. Reads fill the cache one key at a time. Every write commits synchronously and
 * then empties the whole cache, so the next read of any key goes back to the preferences file.
 */
package com.quasatia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefsCache {

	private static PrefsCache instance = null;

	private Map<String,String> cache = new HashMap<>();
	
	private PrefsCache() {
	}

	public static PrefsCache getInstance() {
		if (instance == null) {
			instance = new PrefsCache();
		}
		return instance;
	}

	/**
	 * commit() writes to disk before returning, so a getValue right after this call sees the new
	 * value.
	 */
	public void putValue(Context ctx, String key, String value) {
		SharedPreferences settings 	= ctx.getSharedPreferences("Quasatia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor 	= settings.edit();
	    editor.putString(key, value);
	    editor.commit();
		// Clearing every entry, not just this key, stops the cache from returning the value it
		// held before the write.
		cache.clear();
	} 

	public String getValue(Context ctx, String key, String defaultValue) {
		if (cache.containsKey(key)) {
			return cache.get(key);
		} else {
			SharedPreferences settings 	= ctx.getSharedPreferences("Quasatia", Context.MODE_PRIVATE);
			// The default is cached as well, so a later call with a different default for the same
			// missing key still gets the first default until the next putValue.
			String value 				= settings.getString(key, defaultValue);
			cache.put(key, value);
			return value;
		}
	}
	
}
