/*
 * Finds resource ids by name and type in the app's own package through Resources.getIdentifier, so
 * library code can use layouts, views, drawables, raw files and colours that the host app
 * supplies. Each method returns 0 when no resource of that name and type exists, and callers such
 * as PermissionDialog check for that.
 */
package com.quasatia.sdk.utils;

import android.content.Context;

public class ResourceIds {

	public static int getDrawableId(Context context, String id) {
		return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
	}
	
	public static int getLayoutId(Context context, String id) {
		return context.getResources().getIdentifier(id, "layout", context.getPackageName());
	}
	
	public static int getViewId(Context context, String id) {
		return context.getResources().getIdentifier(id, "id", context.getPackageName());
	}
	
	public static int getRawId(Context context, String id) {
		return context.getResources().getIdentifier(id, "raw", context.getPackageName());
	}
	
	public static int getColorId(Context context, String id) {
		return context.getResources().getIdentifier(id, "color", context.getPackageName());
	}
	
}
