/*
 * Refreshes the locally cached pages for an id on a background thread and reports the outcome once
 * to a callback on the calling thread. A small remote timestamp file is compared with the cached
 * timestamp.txt. Only when they differ is the pages archive downloaded to a temporary file,
 * unzipped into the pages directory, and the new timestamp saved.
 */
package com.quasatia.sdk.utils;

import android.content.Context;
import android.os.Handler;

import com.quasatia.sdk.QuasatiaConfig;
import com.quasatia.sdk.utils.callback.Callback;
import com.quasatia.sdk.utils.callback.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class PageDownloader {

	public static void downloadPages(final Context c, final String id, final Callback callback) {
		
		// Created on the calling thread, so that thread needs a Looper; both the success and
		// failure callbacks are posted through it.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					File f = new File(QuasatiaConfig.getPagesDir(c));
					if (!f.exists()) {
						f.mkdirs();
					}
					
					// download timestamp
					InputStream is = HttpUtils.openStream(TemplateFiller.fillIndexedPlaceholders("https://files.example/pages/timestamp_#{1}.txt", id));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					StreamUtils.copyStream(is, baos);
					String timestamp = new String(baos.toByteArray());
					
					// open cached timestamp
					String cache_timestamp = null;
					
					File f2 = new File(QuasatiaConfig.getPagesDir(c), "timestamp.txt");
					if (f2.exists()) {
						FileInputStream fis = new FileInputStream(f2);
						baos = new ByteArrayOutputStream();
						StreamUtils.copyStream(fis, baos);
						cache_timestamp = new String(baos.toByteArray());
					}
					
					// compare timestamps
					if (!timestamp.equals(cache_timestamp)) {
						
						URL url = new URL(TemplateFiller.fillIndexedPlaceholders("https://files.example/pages/pages_#{1}.zip", id));
						
						File f3 = new File(f, "tmp" + UUID.randomUUID().toString());
						FileOutputStream fos = new FileOutputStream(f3);
						StreamUtils.copyStream(url.openStream(), fos);
						fos.close();
						
						ZipUtils.unzip(f3, f.getAbsolutePath());
						f3.delete();
						
						// The timestamp is written last, so if the download or unzip fails the old
						// value stays and the next call tries again.
						FileOutputStream fos2 = new FileOutputStream(f2);
						fos2.write(timestamp.getBytes());
						fos2.flush();
						fos2.close();
					}
					
				} catch (final Exception e) {
					Logger.error(e);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							callback.onResult(new Result(Result.RES_FAIL, e));
						}
					});
					// Returning here keeps the success callback from also being posted.
					return;
				}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						callback.onResult(new Result(Result.RES_SUCCESS));
					}
				});
			}
		}).start();
		
	}

}
