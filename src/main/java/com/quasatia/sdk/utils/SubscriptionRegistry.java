/*
 * Stores subscriptions as a JSON array string under the "registry" key in PrefsCache.
 * loadSubscriptions returns a fresh list on each call. When "self_number" is non-empty, it puts
 * first a subscription built from the separate keys "self_number", "group_id", "token" and
 * "push_id". saveSubscription inserts or replaces one record by groupId.
 * removeSubscriptionsByGroupId rewrites the array from the loaded list. Errors are logged and
 * swallowed, never thrown.
 */
package com.quasatia.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionRegistry {
	
	public static class Subscription {
		public String groupId;
		public String userId;
		public String userSecret;
		public String pushId;
		public String data;
	}
	
	/**
	 * Returns the first match, so the device's own entry, which comes first in the list, is
	 * checked before the stored ones. A null groupId matches only entries whose groupId is null.
	 */
	public static Subscription findSubscription(Context context, String groupId) {
		List<Subscription> subscriptions = loadSubscriptions(context);
		for (Subscription subscription : subscriptions) {
			if (groupId == null) {
				if (subscription.groupId == null) {
					return subscription;
				}
			} else {
				if (groupId.equals(subscription.groupId)) {
					return subscription;
				}
			}
		}
		return null;
	}
	
	public static List<Subscription> loadSubscriptions(Context context) 
	{
		List<Subscription> subscriptions = new ArrayList<Subscription>();
		try
		{
			JSONArray subArr = new JSONArray(PrefsCache.getInstance().getValue(context, "registry", "[]"));
			Log.i("subarr", String.valueOf(subArr.length()));
			String myPhone = PrefsCache.getInstance().getValue(context, "self_number", "");
			// An empty self_number means no entry for the device is added.
			if (!"".equals(myPhone))
			{
				Subscription mySub = new Subscription();
				mySub.groupId = PrefsCache.getInstance().getValue(context, "group_id", "");
				mySub.userId = myPhone;
				mySub.userSecret = PrefsCache.getInstance().getValue(context, "token", "");
				mySub.pushId = PrefsCache.getInstance().getValue(context, "push_id", "");
				subscriptions.add(mySub);
			}
			for (int i1=0; i1<subArr.length(); i1++) 
			{
				// getJSONObject throws when an element is not an object; the catch then returns
				// the entries built so far.
				JSONObject rec = subArr.getJSONObject(i1);
				Subscription subscription = new Subscription();
				// optString without a fallback gives "" for a missing key, so absent fields come
				// back as empty strings, not null.
				subscription.groupId = rec.optString("groupId");
				subscription.userId = rec.optString("userId");
				subscription.userSecret = rec.optString("userSecret");
				subscription.pushId = rec.optString("pushId");
				subscription.data = rec.optString("data");
				subscriptions.add(subscription);
			}
		} catch (Exception e) {
			Logger.error("registerSubscription", e);
		}
		return subscriptions;
	}
	
	public static void saveSubscription(Context context, String groupId, 
			String userId, String userSecret, String pushId, String data) {
		try
		{
			JSONArray subArr = new JSONArray(PrefsCache.getInstance().getValue(context, "registry", "[]"));
			// Records are keyed by groupId, so duplicate groups collapse to the last one read. The
			// HashMap does not keep the stored order.
			Map<String, JSONObject> map = new HashMap<String, JSONObject>();
			String curData = null;
			for (int i=0; i<subArr.length(); i++) {
				// optJSONObject returns null for a non-object element, and the next line then
				// throws, which abandons the whole save.
				JSONObject ob = subArr.optJSONObject(i);
				map.put(ob.optString("groupId"), ob);
				// A null groupId throws here, so nothing is saved.
				if (groupId.equals(ob.optString("groupId"))) {
					curData = ob.optString("data");
				}
			}
			JSONObject newSub = new JSONObject();
			newSub.put("groupId", groupId);
			newSub.put("userId", userId);
			newSub.put("userSecret", userSecret);
			newSub.put("pushId", pushId);
			// keep the stored data when none is given
			newSub.put("data", data != null ? data : curData);
			map.put(groupId, newSub);
			JSONArray newArr = new JSONArray();
			for (Map.Entry<String, JSONObject> entry : map.entrySet()) {
				newArr.put(entry.getValue());
			}
			// The array is written back in HashMap iteration order, which can differ from the
			// previous order.
			PrefsCache.getInstance().putValue(context, "registry", newArr.toString());
		} catch (Exception e) {
			Logger.error("registerSubscription", e);
		}
	}
	
	public static void removeSubscriptionsByGroupId(Context context, String groupId) 
	{
		try
		{	
			List<Subscription> subs = loadSubscriptions(context);
			JSONArray newArr = new JSONArray();
			for (Subscription rec : subs) 
			{
				// A null groupId throws here, and the registry is left unchanged.
				if (!groupId.equals(rec.groupId))
				{
					JSONObject newRec = new JSONObject();
					newRec.put("groupId", rec.groupId);
					newRec.put("userId", rec.userId);
					newRec.put("userSecret", rec.userSecret);
					newRec.put("pushId", rec.pushId);
					newRec.put("data", rec.data);
					newArr.put(newRec);
				}
			}
			PrefsCache.getInstance().putValue(context, "registry", newArr.toString());
		} catch (Exception e) {
			Logger.error("deleteSubscriptionByGroupId", e);
		}
	}
}
