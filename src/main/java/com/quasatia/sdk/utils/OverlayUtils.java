/*
 * Picks the window type for overlays, decides whether the app may draw over other apps, and shows
 * a permission dialog when it may not. The check applies only when the app targets API 23 or
 * later. It uses Settings.canDrawOverlays and falls back to a reflective app-ops query if that
 * call throws.
 */
package com.quasatia.sdk.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class OverlayUtils {

	@SuppressWarnings("deprecation")
	public static int getOverlayType(Context c, boolean shouldRequestFocus) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.0 +
			return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		return WindowManager.LayoutParams.TYPE_PHONE;
	}
	
	public static void checkAndEnableOverlay(Context c, int overlayType) {
		
		try {
		
			int androidTarget = 0;
			try {
				androidTarget = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).applicationInfo.targetSdkVersion;
			} catch (Throwable e) {
				Logger.error("checkAndEnableOverlay", e);
			}
			
			// If the target SDK could not be read it stays 0, so the method returns without
			// prompting.
			if (androidTarget < 23) {
				return;
			}
			
			if (!canDrawOverlays(c)) {
				
				// A stored "true" for permission_dialog_disabled suppresses the prompt; any other
				// value, or none, shows it.
				if ("true".equals(PrefsCache.getInstance().getValue(c, "permission_dialog_disabled", null))) {
					return;
				}
				
				// asking permission; layout id 0 lets the dialog find its layout by name, as
				// overlayType is no layout id
				PermissionDialog pd = new PermissionDialog(c, 0);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				// The attributes are copied before show and applied after it, which gives a
				// full-screen dialog on a transparent background.
				lp.copyFrom(pd.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
				pd.show();
				pd.getWindow().setAttributes(lp);
				pd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}
		} catch (Throwable e) {
			Logger.error("checkAndEnableOverlay", e);
		}
	}

	public static boolean canDrawOverlays(Context c) {
		
		try {
			int androidTarget = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).applicationInfo.targetSdkVersion;
			if (androidTarget < 23) {
				return true;
			}
			// If this call or the package lookup throws, the app-ops query below decides instead.
			return Settings.canDrawOverlays(c);
			
		} catch (Throwable e) {
			Logger.error("canDrawOverlays", e);
		}
		
		return checkOverlayOpPermission(c);
		
	}


	private static boolean checkOverlayOpPermission(Context context) {
		try {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			Method dispatchMethod = AppOpsManager.class.getMethod("checkOp",new Class[] { int.class, int.class, String.class });
			// AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
			int mode = (Integer) dispatchMethod.invoke(manager, new Object[] { 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName() });
			// Any reflection failure, or any mode other than MODE_ALLOWED, counts as no
			// permission.
			return (AppOpsManager.MODE_ALLOWED == mode);
		} catch (Exception ignored) {
			return false;
		}
	}
}
