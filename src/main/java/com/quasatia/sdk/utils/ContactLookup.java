/*
 * Looks up a phone number in the device contacts through the PhoneLookup filter URI and returns
 * the first match's display name or its row id. Both methods run the same query and close the
 * cursor in a finally block. Any exception is logged and turned into a fallback value ("" or -1)
 * rather than thrown.
 */
package com.quasatia.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

public class ContactLookup {
	
	public static String getContactDisplayName(Context context, String number) {
		try {

			// The number is URI-encoded so characters such as '+' or '#' stay inside one path
			// segment of the filter URI.
			Uri uri 				= Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			// Stays "" when the query returns a null or empty cursor, so callers cannot tell "no
			// contact" from a failure.
			String contactName 		= "";
			
			Cursor cursor = context.getContentResolver().query(uri, new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);

			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						// Only the first row is read, so if several contacts share the number the
						// name comes from whichever row the provider returns first.
						cursor.moveToNext();
						contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return contactName;
			
		} catch (Exception ex) {
			Logger.error("getContact_DISPLAY_NAME", ex);
			return "";
		}
	}
	
	public static int getContactId(Context context, String number) {
		try {			
			// -1 is returned both when no contact matches and when the lookup throws.
			int contactId 			= -1;
			Uri uri 				= Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));	
			Cursor cursor 			= null;
			
			try {
				cursor = context.getContentResolver().query(uri, new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
				
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToNext();
						contactId = cursor.getInt(cursor.getColumnIndex(PhoneLookup._ID));
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return contactId;
			
		} catch (Exception ex) {
			Logger.error("getContact_ID", ex);
			return -1;
		}
	}
}
