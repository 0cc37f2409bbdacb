package com.quasatia.sdk.utils;

import org.json.JSONObject;

/**
 * One pressage in the history (see {@link HistoryDb}).
 */
public class HistoryEntry {

	public String uuid;
	public String id;
	public Pressage pressage;
	public int status;
	public byte[] thumb;
	public int delivered;
	public JSONObject historyConfig;
	public JSONObject config;

}
