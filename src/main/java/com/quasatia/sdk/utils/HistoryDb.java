/*
 * Keeps sent-item history in a SQLite table, one row per id holding the number, thumbnail,
 * serialized Pressage, status, send time, delivery flag and a JSON config. Every public method
 * first calls ensureOpen, which opens or creates the database once per process and sets up the
 * table, indexes and migrated column. saveToHistory replaces any row with the same id, then trims
 * the table to the newest twenty rows through listItems and deleteItem. All errors are logged and
 * swallowed, so readers get empty or partial lists instead of exceptions.
 */
package com.quasatia.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.quasatia.sdk.QuasatiaConfig;

/**
 * This class is used to store all history information and pressage files.
 */
public class HistoryDb {
	
	private static HistoryDb instance = new HistoryDb();
	private SQLiteDatabase db;
	/**
	 * Set only after every schema step succeeds, so a failure partway through setup repeats those
	 * steps on the next call.
	 */
	private boolean initialized = false;
	
	private HistoryDb() {
		
	}
	
	public static HistoryDb getInstance() {
		return instance;
	}
	
	private void ensureOpen(Context context) {

		if (initialized) {
			return;
		}
		File baseDir = new File(QuasatiaConfig.getBaseDir(context));
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
		
		// The group id is read only at open, so a later change in prefs does not switch databases
		// while this instance stays initialized.
		String groupId = PrefsCache.getInstance().getValue(context, "group_id", "");
		
		db = SQLiteDatabase.openOrCreateDatabase(new File(baseDir, "press_hist" + groupId).getAbsolutePath(), null);

		db.execSQL("CREATE TABLE IF NOT EXISTS history (id TEXT, number TEXT, thumb BLOB, pressage BLOB, status INTEGER, sent_time INTEGER, delivered INTEGER)");

		db.execSQL("CREATE INDEX IF NOT EXISTS id_idx ON history (id);");
		db.execSQL("CREATE INDEX IF NOT EXISTS number_idx ON history (number);");
		db.execSQL("CREATE INDEX IF NOT EXISTS status_idx ON history (status);");
		db.execSQL("CREATE INDEX IF NOT EXISTS sent_time_idx ON history (sent_time);");


		// migration
		try {
			// ALTER TABLE fails when the column already exists, so after the first run the caught
			// exception is the normal path.
			db.execSQL("ALTER TABLE history ADD COLUMN historyConfig TEXT");
		} catch (Exception e) {
			Log.i("HistoryUtil", "historyConfig already exists");
		}
		initialized = true;
	}
	
	private void trimHistory(Context context) {
		try {
			List<HistoryEntry> entries = listItems(context, null, -1);
			// listItems returns rows newest first, so skipping the first 20 keeps the newest
			// twenty. With 23 rows, indexes 20 to 22 are deleted.
			for (int i=20; i<entries.size(); i++) {
				deleteItem(context, entries.get(i).id);
			}
		} catch (Exception e) {
			Logger.error("clean", e);
		}
	}

	public List<String> listContacts(Context context) {
		List<String> ret = new ArrayList<String>();
		try {
			ensureOpen(context);
			// Grouping by number yields each distinct number once.
			Cursor cursor = db.query("history", new String[] { "number" }, null, null, "number", null, null);
			while (cursor.moveToNext()) {
				ret.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			Logger.error("listContacts", e);
		}
		return ret;
	}

	public List<HistoryEntry> listItems(Context context, String number, int status) {
		List<HistoryEntry> ret = new ArrayList<HistoryEntry>();
		try {
			ensureOpen(context);
			String selection = null;
			List<String> selectionArgs = new ArrayList<String>();
			// A status of -1 means no status filter, and a null number means no number filter.
			// With both set, the clause is status=? and number=?, with the arguments added in that
			// same order.
			if (status != -1) {
				selection = "status=?";
				selectionArgs.add(Integer.toString(status));
			}
			if (number != null) {
				selection = (selection != null ? selection + " and " : "") + "number=?";
				selectionArgs.add(number);
			}
			Cursor cursor = db.query("history", new String[] { "pressage", "status", "thumb", "id", "delivered", "historyConfig" }, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null,
					"sent_time DESC");
			while (cursor.moveToNext()) {
				HistoryEntry pi = new HistoryEntry();
				pi.pressage =  (Pressage) Serializer.deserialize(cursor.getBlob(0));
				pi.status = cursor.getInt(1);
				pi.thumb = cursor.getBlob(2);
				pi.id = cursor.getString(3);
				pi.delivered = cursor.getInt(4);
				try {
					// A null or malformed config throws here and leaves historyConfig unset, but
					// the entry is still added.
					pi.historyConfig = new JSONObject(cursor.getString(5));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ret.add(pi);
			}
			cursor.close();
		} catch (Exception e) {
			Logger.error("listItems", e);
		}
		return ret;
	}

	public void saveToHistory(Context context, HistoryEntry pi, String number) {
		try {
			ensureOpen(context);
			// Deleting first keeps ids unique. The reinserted row gets the current time and
			// delivered 0, so a resaved entry becomes the newest.
			db.delete("history", "id=?", new String[] { pi.id });
			String s = pi.historyConfig != null ? pi.historyConfig.toString() : null;
			db.execSQL("INSERT INTO history (`id`, `number`, `thumb`, `pressage`, `status`, `sent_time`, `delivered`, `historyConfig`)"
					+ " VALUES (?, ?, ?, ?, ?, ?, 0, ?)",
					new Object[] { pi.id, number, pi.thumb, Serializer.serialize(pi.pressage), pi.status, System.currentTimeMillis(), s});
			trimHistory(context);
		} catch (Exception e) {
			Logger.error("saveToHistory", e);
		}
	}
	
	public void deleteItem(Context context, String id) {
		try {
			ensureOpen(context);
			db.execSQL("DELETE FROM history WHERE id=?", new String[] { id });
		} catch (Exception e) {
			Logger.error("deleteHistoryItem", e);
		}
	}
	
	public void updateThumb(Context context, String id, byte[] bytes) {
		try {
			ensureOpen(context);
			db.execSQL("UPDATE history SET thumb=? WHERE id=?", new Object[] {bytes, id});
		} catch (Exception e) {
			Logger.error("updateThumb", e);
		}
	}
	
	public void updateDelivery(Context context, String id, int newvalue) {
		try {
			ensureOpen(context);
			db.execSQL("UPDATE history SET delivered=? WHERE id=?", new String[] {Integer.toString(newvalue), id});
		} catch (Exception e) {
			Logger.error("updateDelivery", e);
		}
	}
}
