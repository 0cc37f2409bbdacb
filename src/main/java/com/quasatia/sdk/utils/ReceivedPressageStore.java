/*
 * Keeps a JSON map from pressage id to the millisecond time it was recorded, saved as a string
 * under "received_map" through PrefsCache. storePressageId drops entries older than TWO_DAYS_MS
 * before adding the new id. hasPressageId only tests whether the key exists and does no pruning.
 */
package com.quasatia.sdk.utils;

import android.content.Context;

import com.quasatia.sdk.QuasatiaConfig;
import java.util.Iterator;

import org.json.JSONObject;

public class ReceivedPressageStore {

	private static JSONObject removeExpired(JSONObject json) {
		
		try {
			JSONObject output	= new JSONObject();
			Iterator<String> it	= json.keys();
			
			while (it.hasNext()) {
				String id 		= it.next();
				// optLong yields 0 for a missing or non-numeric value, so such an entry is always
				// older than two days and is dropped.
				long timestamp 	= json.optLong(id);
				
				if (System.currentTimeMillis() - timestamp < QuasatiaConfig.TWO_DAYS_MS) {
					output.put(id, timestamp);
				}
			}
			
			return output;
			
		} catch (Exception ex) {
			Logger.error("ReceivedMap.cleanUp", ex);
			// On error the original map is returned unpruned, so nothing is lost.
			return json;
		}
	}
	
	public static void storePressageId(Context context, String pressageId) {
		
		try {
			JSONObject json = new JSONObject(PrefsCache.getInstance().getValue(context, "received_map", "{}"));
			// put returns the same object, and storing an id that is already present refreshes its
			// timestamp.
			JSONObject updated = removeExpired(json).put(pressageId, System.currentTimeMillis());
			PrefsCache.getInstance().putValue(context, "received_map", updated.toString());
			
		} catch (Exception ex) {
			Logger.error("storePressageId", ex);
		}
	}
	
	public static boolean hasPressageId(Context context, String pressageId) {
		
		try {
			JSONObject json = new JSONObject(PrefsCache.getInstance().getValue(context, "received_map", "{}"));
			return json.has(pressageId);
			
		} catch (Exception ex) {
			Logger.error("isPressageExists", ex);
			// An unreadable map counts as "not received", so the pressage is shown.
			return false;
		}
	}
	
}
