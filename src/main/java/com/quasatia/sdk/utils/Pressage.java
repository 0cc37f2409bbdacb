/*
 * Holds one serializable message: its text, optional image bytes, and banner, logo and transition
 * metadata. fromJson builds an instance from server JSON and adjusts link messages so that text
 * and url agree. toJson writes the fields back, and toString returns that JSON. toJson also writes
 * targetNumber, time and logoFilePath, which fromJson does not read, so a round trip resets those
 * three to their defaults.
 */
package com.quasatia.sdk.utils;

import android.util.Base64;

import java.io.Serializable;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class Pressage implements Serializable 
{
	private static final long serialVersionUID = 4424612844074200791L;

	/**
	 * Random for each new instance; fromJson replaces it with pressageId when that key is present.
	 */
	public String uuid = UUID.randomUUID().toString();
	public String senderNumber = "";
	public String targetNumber = "";
	public byte[] data = null;
	public String text = null;
	public String extra_text = null;
	public float pos = 0;
	/**
	 * Defaults to false here, but fromJson sets it to true when the "po" key is missing.
	 */
	public boolean po = false;
	public boolean hideReply = false;
	public Date time = new Date();
	public String bannerUrl = null;
	public String bannerLink = null;
	public String groupId = null;
	public String name = null;
	public String pressageId = null;
	public String logoName = null;
	public String logoParams = null;
	public String transitionName = null;
	public String templateTimestamp = null;
	public String logoTimestamp = null;
	public String transitionTimestamp = null;
	public String logoFilePath = null;
	public String url = null;
	public String downloadUrl = null;
	public boolean dynamicFallback = false;
	public boolean dup = false;
	/**
	 * A random int that may be negative; neither fromJson nor toJson touches it.
	 */
	public int id = (new Random()).nextInt();
	
	public static Pressage fromJson(JSONObject json) {
		if (json == null)
			return null;
		Pressage pressage = new Pressage();
		pressage.senderNumber = json.optString("sender", null);
		pressage.text = json.optString("text", null);
		pressage.extra_text = json.optString("extra_text", null);
		// The JSON number is read as a double and narrowed to float.
		pressage.pos = (float)json.optDouble("pos", 0);
		// A missing key counts as 1 and gives true; any value other than 1 gives false.
		pressage.po = json.optInt("po", 1) == 1;
		pressage.hideReply = json.optInt("mass_pressage", 0) == 1;
		pressage.bannerUrl = json.optString("bannerUrl", null);
		pressage.bannerLink = json.optString("bannerLink", null);
		pressage.groupId = json.optString("groupId", null);
		pressage.name = json.optString("name", null);
		pressage.pressageId = json.optString("pressageId", null);
		pressage.logoName = json.optString("logoName", null);
		pressage.logoParams = json.optString("logoParams", null);
		pressage.transitionName = json.optString("transitionName", null);
		pressage.templateTimestamp = json.optString("templateTimestamp", null);
		pressage.logoTimestamp = json.optString("logoTimestamp", null);
		pressage.transitionTimestamp = json.optString("transitionTimestamp", null);
		pressage.url = json.optString("url", null);
		pressage.downloadUrl = json.optString("downloadUrl", null);
		pressage.dup = json.optBoolean("dup", false);
		pressage.dynamicFallback = json.optBoolean("dynamicFallback", false);
		// This ties the instance's uuid to the server id instead of the random one.
		if (pressage.pressageId != null)
			pressage.uuid = pressage.pressageId;
		if (pressage.text != null && pressage.text.startsWith("#!html_link@"))
			pressage.url = pressage.text.substring(12);
		// Whenever a url is set, whether from JSON or from the text above, text is rewritten into
		// the prefixed form and data becomes an empty array.
		if (pressage.url != null) {
			pressage.text = "#!html_link@" + pressage.url;
			pressage.data = new byte[0];
		}
		String sdata = json.optString("image", null);
		// An "image" value replaces the empty array set above. Malformed base64 makes
		// Base64.decode throw, and that exception leaves fromJson.
		if (sdata != null)
			pressage.data = Base64.decode(sdata.getBytes(), Base64.DEFAULT);
		return pressage;
	}
	
	/**
	 * Writes the keys fromJson reads. A put failure is only printed, and the fields written so far
	 * are still returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// org.json drops the key when put is given a null value, so null fields are left out
			// of the output.
			json.put("sender", this.senderNumber);
			json.put("targetNumber", this.targetNumber);
			json.put("text", this.text);
			json.put("extra_text", this.extra_text);
			json.put("pos", this.pos);
			json.put("po", this.po ? 1 : 0);
			json.put("mass_pressage", this.hideReply ? 1 : 0);
			// Written as epoch milliseconds.
			json.put("time", this.time.getTime());
			json.put("bannerUrl", this.bannerUrl);
			json.put("bannerLink", this.bannerLink);
			json.put("groupId", this.groupId);
			json.put("name", this.name);
			json.put("pressageId", this.pressageId);
			json.put("logoName", this.logoName);
			// no logo params
			json.put("transitionName", this.transitionName);
			json.put("templateTimestamp", this.templateTimestamp);
			json.put("logoTimestamp", this.logoTimestamp);
			json.put("transitionTimestamp", this.transitionTimestamp);
			json.put("logoFilePath", this.logoFilePath);
			json.put("url", this.url);
			json.put("downloadUrl", this.downloadUrl);
			if (this.data != null)
			{
				json.put("image", Base64.encodeToString(this.data, android.util.Base64.DEFAULT));
			}
			//no dup in here
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public String toString() {
		JSONObject json = toJson();
		// The result contains the base64 image when data is set, so it can be large.
		return json.toString(); 
	}
}
