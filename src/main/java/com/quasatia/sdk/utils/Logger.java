/*
 * Static logging helpers that write to Android Log. The tag is built from the time, logTag and the
 * caller, and the message joins all arguments with spaces. A Throwable among the arguments is kept
 * in shared state, and its stack trace is printed at the start of the next log call, not the
 * current one.
 */
package com.quasatia.sdk.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger {
	
	public static String logTag = "press";
	
	private static Throwable lastThrowable;

	private static String formatPrefix(Object caller) {
		String prefix;
		if (caller == null) {
			prefix = "null";
		}
		else {
			prefix = caller.toString();
		}
		// An empty logTag is dropped, so the tag becomes, for example, 14:03:07 listItems instead
		// of 14:03:07 press listItems.
		prefix = !logTag.equals("") ? (logTag + " "+ prefix) : prefix;
		prefix = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()) + " " + prefix;
		return prefix;
	}

	private static String createText(String delimiter, Object caller, Object... objs) {
		String text = "";
		// Only objs are scanned; a Throwable passed as caller appears only through its toString in
		// the tag.
		lastThrowable = null;
		try {
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] != null) {
					text += objs[i].toString() + delimiter;
					if (objs[i] instanceof Throwable) {
						lastThrowable = (Throwable) objs[i];
					}
				}
				else {
					text += "null" + delimiter;
				}
			}
		} catch (Throwable ignored) {
		}
		return text;
	}

	private static void flushThrowable() {
		if (lastThrowable != null) {
			lastThrowable.printStackTrace();
			lastThrowable = null;
		}
	}

	public static void debug(Object caller, Object... objs) {
		flushThrowable();
		Log.d(formatPrefix(caller), createText(" ", caller, objs));
	}

	public static void info(Object caller, Object... objs) {
		flushThrowable();
		Log.i(formatPrefix(caller), createText(" ", caller, objs));
	}

	public static void error(Object caller, Object... objs) {
		flushThrowable();
		Log.e(formatPrefix(caller), createText(" ", caller, objs));
	}
}
