/*
 * Downloads the GIFs listed in a JSON array into the channel's cache folder, one file per element,
 * through a single shared instance.
 */
package com.quasatia.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quasatia.sdk.QuasatiaConfig;

public class GifSaver {

	private static GifSaver instance = new GifSaver();

	public static GifSaver getInstance() {
		return instance;
	}

	private void saveGifs(Context context, JSONArray jsonArray, String channelId) throws IOException {
		String cache_gifs = QuasatiaConfig.getChannelCachePath(context, channelId);
		new File(cache_gifs).mkdirs(); //ensure folder exists
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			// Each element's notificationFile URL is saved as <id>.gif. A missing id reads as 0,
			// so such entries overwrite one another, and an IOException stops the loop while
			// earlier files are kept.
			InputStream is = HttpUtils.openStream(json.optString("notificationFile"));
			StreamUtils.copyStream(is, new FileOutputStream(cache_gifs + "/" + json.optInt("id") + ".gif"));
		}
	}

}
