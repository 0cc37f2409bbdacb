/*
 * Queues pressage JSON as files in a private "pressageStore" directory. storePressage writes one
 * file per call named by the current millisecond. loadPressage reads and deletes the lexically
 * first file, which is the oldest while timestamps have the same number of digits.
 */
package com.quasatia.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PressageStore {
	
	public static JSONObject loadPressage(Context context) {
		
		File dir 		= getStoreDir(context);
		List files 		= Arrays.asList(dir.list());

		// An empty directory means nothing is queued, and null is returned.
		if (files.isEmpty()) {
			return null;
		}
		
		// The sort is by string, so "pressage1000" would come before "pressage999"; order is
		// chronological only for names with equal digit counts.
		Collections.sort(files);
		
		String 	fileName    	= (String) files.get(0);
		File 	file			= new File(dir, fileName);
		
		try {
			InputStream input = new FileInputStream(file);
			byte[] bytes = StreamUtils.readAllBytes(input);
			return new JSONObject(new String(bytes));
			
		} catch (Exception ex) {
			Logger.error("getPressage", ex);
			return null;
			
		} finally {
			// The file is deleted even when parsing fails, so an unreadable entry is dropped
			// rather than returned again on every call.
			file.delete();
		}
	}
	
	public static void storePressage(Context context, JSONObject json) {
		try {
			File dir = getStoreDir(context);
			// Two stores in the same millisecond produce the same name, and the second overwrites
			// the first.
			File file = new File(dir, "pressage" + System.currentTimeMillis());
			OutputStream output = new FileOutputStream(file);
			StreamUtils.writeBytes(output, json.toString().getBytes());
		} catch (Exception ex) {
			Logger.error("storePressage", ex);
		}
	}
	
	private static File getStoreDir(Context context) {
		File dir = new File(context.getFilesDir(), "pressageStore");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
}
