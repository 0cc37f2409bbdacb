package com.quasatia.sdk.utils;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardUtils {
	
	/**
	 * Returns if the lock screen is showing.
	 * 
	 * @param c the {@link android.content.Context Context} used to get the service
	 * @return {@code true} if the lock screen is showing, {@code false} otherwise.
	 */
	public static boolean isKeyguardLocked(Context c) {
		// inKeyguardRestrictedInputMode is deprecated but still reports whether the lock screen is
		// showing.
		KeyguardManager myKM = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		return myKM.inKeyguardRestrictedInputMode();
	}
	
}
