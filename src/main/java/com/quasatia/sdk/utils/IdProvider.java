/*
 * Returns a device identifier: the push token when one is available. Otherwise it uses a random
 * UUID prefixed with GENERATED:, which is stored in prefs on first use and returned unchanged
 * afterwards.
 */
package com.quasatia.sdk.utils;

import android.content.Context;

import java.util.UUID;

import com.quasatia.sdk.service.PushTokenProvider;

public class IdProvider {

	public static String getId(Context context) {
		String ret = null;
		try {
			ret = PushTokenProvider.getToken2();
			if (ret != null) {
				return ret;
			}
		} catch (Exception ignored) {

		}
		return getOrCreateGeneratedId(context);
	}

	private static String getOrCreateGeneratedId(Context context) {
		String ret = PrefsCache.getInstance().getValue(context, "generated_id", null);
		if (ret == null) {
			ret = "GENERATED:" + UUID.randomUUID().toString();
			PrefsCache.getInstance().putValue(context, "generated_id", ret);
		}
		return ret;
	}
}
