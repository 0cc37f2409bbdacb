package com.quasatia.sdk.utils;

import android.content.Context;

public class AppVersion {

	/**
	 * Returns the version code of the host app.
	 * 
	 * @param c the {@link android.content.Context Context} used to read the package info
	 * @return the version code, or 0 if the package info cannot be read.
	 */
	public static int getVersionCode(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (Throwable e) {
			Logger.error("getVersionCode", e);
		}
		return 0;
	}

}
