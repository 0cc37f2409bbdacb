/*
 * Keeps a local cache of remote display content: HTML template archives unzipped into the
 * templates directory, and per-group logos, transitions and fallback images under each group's
 * cache path. Freshness is decided by comparing a server or Pressage timestamp with one stored
 * locally, either timestamp.txt for templates or a per-group timestamps.json keyed as
 * groupId_filename for logos, trans_groupId_filename for transitions and logo_timestamp for the
 * channel logo. syncAll runs syncChannels on a worker thread, falls back to syncHtmlTemplates when
 * that returns null, and posts the outcome through a Handler. The static helpers run on the
 * caller's thread and throw their errors to it.
 */
package com.quasatia.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quasatia.sdk.QuasatiaConfig;
import com.quasatia.sdk.utils.callback.Callback;
import com.quasatia.sdk.utils.callback.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSync {

	/**
	 * Created eagerly at class load; getInstance always returns this one object, and its methods
	 * keep no per-instance state.
	 */
	private static ContentSync instance = new ContentSync();

	public static ContentSync getInstance() {
		return instance;
	}

	/**
	 * Builds dir/name and accepts it only when its canonical path lies inside the canonical dir;
	 * the appended separator stops a sibling such as /c/g2 from passing for /c/g. For dir /c/g and
	 * name ../h/a.png the canonical path is /c/h/a.png, which lacks the /c/g/ prefix, so an
	 * IOException is thrown before any file is opened.
	 */
	private static File fileInDir(String dir, String name) throws IOException {
		File file = new File(dir + "/" + name);
		String base = new File(dir).getCanonicalPath();
		if (!file.getCanonicalPath().startsWith(base + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Fetches two fallback images, a full one and a banner, into the group's fallbacks
	 * subdirectory. With dynamicFallback set and no overlay permission they are named by
	 * pressageId and downloaded on every call; otherwise they are named by logoName and downloaded
	 * only when logoTimestamp differs from the stored one. Any failure is logged and swallowed, so
	 * callers cannot tell whether the files arrived.
	 */
	public static void downloadFallbacks(final Context context,
			final Pressage pressage) {
		String cachePath = QuasatiaConfig.getChannelCachePath(context,
				pressage.groupId) + "/fallbacks";
		// Also creates the group cache directory if needed, so the output streams below can be
		// opened.
		new File(cachePath).mkdirs();
		if (pressage.dynamicFallback && !OverlayUtils.canDrawOverlays(context)) {
			try {
				String snFallbackUrl = "https://greetings.example/#{1}_fallback.png";
				InputStream inFallb = HttpUtils.openStream(TemplateFiller
						.fillIndexedPlaceholders(snFallbackUrl,
								pressage.pressageId));
				FileOutputStream foutFallb = new FileOutputStream(fileInDir(
						cachePath, "fallback_" + pressage.pressageId + ".png"));
				StreamUtils.copyStream(inFallb, foutFallb);

				snFallbackUrl = "https://greetings.example/#{1}_fallback_banner.png";
				inFallb = HttpUtils.openStream(TemplateFiller
						.fillIndexedPlaceholders(snFallbackUrl,
								pressage.pressageId));
				foutFallb = new FileOutputStream(fileInDir(cachePath,
						"fallback_banner_" + pressage.pressageId + ".png"));
				StreamUtils.copyStream(inFallb, foutFallb);
			} catch (Exception e) {
				Log.i("fallback", "No fallback found for gid: "
						+ pressage.groupId);
			}
		} else {
			try {
				JSONObject timestampsJson = new JSONObject();
				File timestampsFile = new File(cachePath + "/timestamps.json");
				// With no timestamps file the object stays empty and the stored value reads as the
				// empty default.
				if (timestampsFile.exists()) {
					FileInputStream finTs = new FileInputStream(timestampsFile);
					timestampsJson = new JSONObject(new String(StreamUtils
							.readAllBytes(finTs)));
				}
				// This entry lives in a timestamps.json inside the fallbacks subdirectory, a
				// separate file from the group-level one used by the logo and transition syncs.
				String key = pressage.groupId + "_" + pressage.logoName
						+ "_fallback";
				String lastTimestamp = timestampsJson.optString(key, "");
				if (!lastTimestamp.equals(pressage.logoTimestamp)) {
					InputStream inFallb = HttpUtils
							.openStream(TemplateFiller
									.fillIndexedPlaceholders(
											"https://logos.example/#{1}_fallback/#{2}",
											pressage.groupId, "fallback_"
													+ pressage.logoName
													+ ".png"));
					FileOutputStream foutFallb = new FileOutputStream(fileInDir(
							cachePath, "fallback_" + pressage.logoName + ".png"));
					StreamUtils.copyStream(inFallb, foutFallb);
					inFallb = HttpUtils
							.openStream(TemplateFiller
									.fillIndexedPlaceholders(
											"https://logos.example/#{1}_fallback/#{2}",
											pressage.groupId,
											"fallback_banner_"
													+ pressage.logoName
													+ ".png"));
					foutFallb = new FileOutputStream(fileInDir(cachePath,
							"fallback_banner_" + pressage.logoName + ".png"));
					StreamUtils.copyStream(inFallb, foutFallb);
					// Recorded only after both images were copied; if either download throws, the
					// old value stays and the next call fetches both again.
					timestampsJson.put(key, pressage.logoTimestamp);
					StreamUtils.writeBytes(
							new FileOutputStream(timestampsFile),
							timestampsJson.toString().getBytes());
				}
			} catch (Exception e) {
				Log.i("fallback", "No fallback found for gid: "
						+ pressage.groupId);
			}
		}
	}

	/**
	 * Refreshes, on a new thread, the templates plus the logo and transition named by one
	 * Pressage, then reports through a Handler bound to the thread that called this method, so the
	 * callback runs there rather than on the worker. new Handler() requires that calling thread to
	 * have a Looper. Each step is skipped when its Pressage timestamp is null.
	 */
	private void syncComponents(final Context context, final Pressage pressage,
			final Callback callback) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// html templates
					if (pressage.templateTimestamp != null) {
						// cached template timestamp
						File cacheFile = new File(
								QuasatiaConfig
										.getHtmlTemplatesCacheDir(context),
								"timestamp.txt");
						String timestamp = null;
						if (cacheFile.exists()) {
							FileInputStream fin = new FileInputStream(cacheFile);
							timestamp = new String(StreamUtils
									.readAllBytes(fin));
						}
						// With no timestamp.txt the cached value is null and never equals, so the
						// archive is fetched on first use.
						if (!pressage.templateTimestamp.equals(timestamp)) {
							File destDir = new File(
									QuasatiaConfig
											.getHtmlTemplatesDir(context));
							if (!destDir.exists()) {
								destDir.mkdirs();
							}

							// The archive is written to a randomly named temporary file inside the
							// templates directory, unzipped from there and then deleted;
							// timestamp.txt is rewritten only after extraction, so an interrupted
							// download leaves the old timestamp and is retried next time.
							URL destUrl = new URL(
									"https://templates.example/html_templates.zip");
							File tempFile = new File(destDir, "tmp"
									+ UUID.randomUUID().toString());
							FileOutputStream fTemp = new FileOutputStream(
									tempFile);
							StreamUtils.copyStream(destUrl.openStream(), fTemp);
							fTemp.close();
							ZipUtils.unzip(
									tempFile,
									QuasatiaConfig
											.getHtmlTemplatesDir(context));
							tempFile.delete();
							File nomediaFile = new File(QuasatiaConfig
									.getHtmlTemplatesCacheDir(context)
									+ "/.nomedia");
							if (!nomediaFile.exists()) {
								nomediaFile.createNewFile();
							}
							FileOutputStream foTmp = new FileOutputStream(
									cacheFile);
							StreamUtils.writeBytes(foTmp,
									pressage.templateTimestamp.getBytes());
						}
					}

					// channel data
					JSONObject timestampsJson = new JSONObject();
					String cachePath = QuasatiaConfig.getChannelCachePath(
							context, pressage.groupId);
					File timestampsFile = new File(cachePath
							+ "/timestamps.json");
					if (timestampsFile.exists()) {
						FileInputStream finTs = new FileInputStream(
								timestampsFile);
						timestampsJson = new JSONObject(new String(StreamUtils
								.readAllBytes(finTs)));
					}

					// logo
					if (pressage.logoTimestamp != null) {
						String key = pressage.groupId + "_"
								+ pressage.logoName;
						String lastTimestamp = timestampsJson.optString(key, "");
						// groupId_logoName is the same key syncBrandFile and syncChannels use, so
						// a download here is seen by them and the reverse.
						if (!pressage.logoTimestamp.equals(lastTimestamp)) {
							InputStream in = HttpUtils
									.openStream(TemplateFiller
											.fillIndexedPlaceholders(
													"https://logos.example/#{1}/#{2}",
													pressage.groupId,
													pressage.logoName));
							FileOutputStream fout = new FileOutputStream(
									fileInDir(cachePath, pressage.logoName));
							StreamUtils.copyStream(in, fout);
						}
						// Put whether or not a download happened; only the single write of
						// timestamps.json after both steps persists it, so a failure in the
						// transition step also discards the logo's new timestamp and the logo is
						// fetched again next time.
						timestampsJson.put(key, pressage.logoTimestamp);
					}

					// transition
					if (pressage.transitionTimestamp != null) {
						String key = "trans_" + pressage.groupId + "_"
								+ pressage.transitionName;
						String lastTimestamp = timestampsJson.optString(key, "");
						if (!pressage.transitionTimestamp.equals(lastTimestamp)) {
							InputStream in = HttpUtils
									.openStream(TemplateFiller
											.fillIndexedPlaceholders(
													"https://logos.example/#{1}_trans/#{2}",
													pressage.groupId,
													pressage.transitionName));
							// Transition files are stored with a trans_ prefix, which syncChannels
							// relies on when deciding which cache files to keep.
							FileOutputStream fout = new FileOutputStream(
									fileInDir(cachePath, "trans_"
											+ pressage.transitionName));
							StreamUtils.copyStream(in, fout);
						}
						timestampsJson.put(key, pressage.transitionTimestamp);
					}

					// store current timestamp
					StreamUtils.writeBytes(
							new FileOutputStream(timestampsFile),
							timestampsJson.toString().getBytes());

					// callback
					if (callback != null) {
						// Both success and failure are delivered on the Handler's thread; a null
						// callback simply skips the report.
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(new Result(Result.RES_SUCCESS));
							}
						});
					}
				} catch (Exception e) {
					Logger.error("syncComponents", e);
					if (callback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(new Result(Result.RES_FAIL));
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Downloads and unzips the template archive when currentTimestamp differs from the content of
	 * timestamp.txt, treating a missing file as an empty stored value; a null timestamp returns at
	 * once. Unlike syncHtmlTemplates it takes the timestamp from its caller instead of fetching
	 * one, and it throws instead of reporting failure, which syncChannels lets propagate.
	 */
	public static void syncTemplates(Context context, String currentTimestamp)
			throws IOException {
		if (currentTimestamp == null) {
			return;
		}
		File destDir = new File(QuasatiaConfig.getHtmlTemplatesDir(context));
		destDir.mkdirs();
		File cacheFile = new File(
				QuasatiaConfig.getHtmlTemplatesCacheDir(context),
				"timestamp.txt");
		String lastTimestamp = "";
		if (cacheFile.exists()) {
			FileInputStream finCache = new FileInputStream(cacheFile);
			lastTimestamp = new String(StreamUtils.readAllBytes(finCache));
		}
		if (!currentTimestamp.equals(lastTimestamp)) {
			URL destUrl = new URL(
					"https://templates.example/html_templates.zip");
			File tempFile = new File(destDir, "tmp"
					+ UUID.randomUUID().toString());
			FileOutputStream fTemp = new FileOutputStream(tempFile);
			StreamUtils.copyStream(destUrl.openStream(), fTemp);
			fTemp.close();
			new File(QuasatiaConfig.getHtmlTemplatesDir(context)).mkdirs();
			ZipUtils.unzip(tempFile,
					QuasatiaConfig.getHtmlTemplatesDir(context));
			tempFile.delete();
			File nomediaFile = new File(
					QuasatiaConfig.getHtmlTemplatesCacheDir(context)
							+ "/.nomedia");
			if (!nomediaFile.exists()) {
				nomediaFile.createNewFile();
			}
			// Written last, so a failure in download or extraction leaves the old value and the
			// next call tries again.
			StreamUtils.writeBytes(new FileOutputStream(cacheFile),
					currentTimestamp.getBytes());
		}
	}

	/**
	 * Brings one logo-type file of a group up to date. A null filename or timestamp, or a filename
	 * that is already an http or https URL, returns without doing anything. The value stored under
	 * groupId_filename is compared with currentTimestamp; on a difference the file is downloaded
	 * into the group cache and the new timestamp saved.
	 */
	public static void syncBrandFile(Context context, String groupId,
			String filename, String currentTimestamp) throws IOException,
			JSONException {
		if (filename == null) {
			return;
		}
		if (filename.startsWith("http://") || filename.startsWith("https://")) {
			// external image, ignored
			return;
		}
		if (currentTimestamp == null) {
			return;
		}
		String targetDir = QuasatiaConfig.getChannelCachePath(context,
				groupId);
		new File(targetDir).mkdirs();

		// read timestamps
		JSONObject timestampsJson = new JSONObject();
		File timestampsFile = new File(targetDir + "/timestamps.json");
		if (timestampsFile.exists()) {
			FileInputStream finTs = new FileInputStream(timestampsFile);
			timestampsJson = new JSONObject(new String(
					StreamUtils.readAllBytes(finTs)));
		}

		// logo
		String key = groupId + "_" + filename;
		String lastTimestamp = timestampsJson.optString(key, "");
		// Resolved before the comparison, so a name escaping the group directory throws even when
		// no download would follow.
		File target = fileInDir(targetDir, filename);
		if (!lastTimestamp.equals(currentTimestamp)) {
			InputStream in = HttpUtils.openStream(TemplateFiller
					.fillIndexedPlaceholders(
							"https://logos.example/#{1}/#{2}",
							groupId, filename));
			FileOutputStream fout = new FileOutputStream(target);
			StreamUtils.copyStream(in, fout);

			// unzip if necessary
			if (target.getName().endsWith(".zip")) {
				File destDir = new File(target.getAbsolutePath().substring(0,
						target.getAbsolutePath().length() - 4));
				ZipUtils.unzip(target, destDir.getAbsolutePath());
				target.delete();
			}
			// store current timestamp
			timestampsJson.put(key, currentTimestamp);
			StreamUtils.writeBytes(new FileOutputStream(timestampsFile),
					timestampsJson.toString().getBytes());
		}

	}


	// ---- MULTI CHANNEL ----

	/**
	 * Fetch JSON file with all necessary config and content data, store content
	 * in the local cache. Return local config JSON.
	 */
	private JSONObject fetchConfig(Context context) {
		// Installs a full content pack in one pass: downloads the main group's config JSON and
		// pack archive, unzips the pack into the channel cache directory, unzips the
		// html_templates.zip it contains into the templates directory and writes the config's
		// templateTimestamp to timestamp.txt. Each listed group's timestamps.json is then rebuilt
		// purely from the config, so later timestamp checks treat the packed files as current. Any
		// exception returns null.
		try {
			// fetch JSON config data
			String mainGroupId = PrefsCache.getInstance().getValue(context,
					"main_group_id", "");
			String sn = TemplateFiller
					.fillIndexedPlaceholders(
							"https://greetings.example/#{1}_config.json",
							mainGroupId);
			InputStream in = HttpUtils.openStream(sn);
			JSONObject config = new JSONObject(new String(
					StreamUtils.readAllBytes(in)));

			// fetch zip package with all data and unzip to local cache
			File channelCacheDir = new File(
					QuasatiaConfig.getChannelCacheDir(context));
			if (!channelCacheDir.exists()) {
				channelCacheDir.mkdirs();
			}
			sn = TemplateFiller
					.fillIndexedPlaceholders(
							"https://greetings.example/#{1}_pack.zip",
							mainGroupId);
			URL destUrl = new URL(sn);
			File tempFile = new File(channelCacheDir, "tmp"
					+ UUID.randomUUID().toString());
			FileOutputStream fTemp = new FileOutputStream(tempFile);
			StreamUtils.copyStream(destUrl.openStream(), fTemp);
			fTemp.close();
			ZipUtils.unzip(tempFile, channelCacheDir.getAbsolutePath());
			tempFile.delete();

			// html templates
			File htmlDir = new File(
					QuasatiaConfig.getHtmlTemplatesDir(context));
			if (!htmlDir.exists()) {
				htmlDir.mkdirs();
			}
			FileInputStream tin = new FileInputStream(new File(
					channelCacheDir, "html_templates.zip"));
			File tempFile2 = new File(htmlDir, "tmp"
					+ UUID.randomUUID().toString());
			FileOutputStream fTemp2 = new FileOutputStream(tempFile2);
			StreamUtils.copyStream(tin, fTemp2);
			ZipUtils.unzip(tempFile2,
					QuasatiaConfig.getHtmlTemplatesDir(context));
			tempFile2.delete();

			// nomedia / timestamp file
			File nomediaFile = new File(
					QuasatiaConfig.getHtmlTemplatesCacheDir(context)
							+ "/.nomedia");
			if (!nomediaFile.exists()) {
				nomediaFile.createNewFile();
			}
			File cacheFile = new File(
					QuasatiaConfig.getHtmlTemplatesCacheDir(context),
					"timestamp.txt");
			String tsHtmlTemplate = config.optString("templateTimestamp");
			FileOutputStream foTmp = new FileOutputStream(cacheFile);
			StreamUtils.writeBytes(foTmp, tsHtmlTemplate.getBytes());

			JSONObject timestampsJson;

			// save transition and logo timestamps to cache
			JSONArray channelList = config.optJSONArray("channelList");
			// optJSONArray returns null when channelList is absent, so length() throws here and
			// the method returns null after the pack has already been unpacked.
			for (int i = 0; i < channelList.length(); i++) {
				JSONObject chData = channelList.optJSONObject(i);
				String gid = chData.optString("groupId");
				String cachePath = QuasatiaConfig.getChannelCachePath(
						context, gid);
				new File(cachePath).mkdirs();

				// A fresh object per group means entries missing from this config are dropped
				// rather than merged with the old file.
				timestampsJson = new JSONObject();
				File timestampsFile = new File(cachePath + "/timestamps.json");

				// store channel timestamp
				timestampsJson.put("logo_timestamp",
						chData.optString("channelTimestamp"));

				// store notification logos
				JSONArray nLogos = chData.optJSONArray("notificationLogos");
				for (int j = 0; j < nLogos.length(); j++) {
					JSONObject logoDescJson = nLogos.optJSONObject(j);
					String key = gid + "_" + logoDescJson.optString("filename");
					timestampsJson.put(key,
							logoDescJson.optString("timestamp"));
				}

				// store transitions
				JSONArray localTransitions = chData.optJSONArray("transitions");
				for (int j = 0; j < localTransitions.length(); j++) {
					JSONObject transDescJson = localTransitions.optJSONObject(j);
					String key = "trans_" + gid + "_"
							+ transDescJson.optString("filename");
					timestampsJson.put(key,
							transDescJson.optString("timestamp"));
				}

				// write timestamps file
				StreamUtils.writeBytes(new FileOutputStream(timestampsFile),
						timestampsJson.toString().getBytes());
			}

			return config;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same timestamp check as syncBrandFile but for a transition: the key is trans_groupId_name,
	 * the file is saved as trans_ plus the name, and there is no zip or URL handling. A null name
	 * or timestamp returns without change.
	 */
	public static void syncTransition(Context context, String groupId,
			String transitionFileName, String currentTimestamp)
			throws IOException, JSONException {
		if (transitionFileName == null) {
			return;
		}
		if (currentTimestamp == null) {
			return;
		}
		String targetDir = QuasatiaConfig.getChannelCachePath(context,
				groupId);
		new File(targetDir).mkdirs();

		// read timestamps
		JSONObject timestampsJson = new JSONObject();
		File timestampsFile = new File(targetDir + "/timestamps.json");
		if (timestampsFile.exists()) {
			FileInputStream finTs = new FileInputStream(timestampsFile);
			timestampsJson = new JSONObject(new String(
					StreamUtils.readAllBytes(finTs)));
		}

		// transition
		String key = "trans_" + groupId + "_" + transitionFileName;
		String lastTimestamp = timestampsJson.optString(key, "");

		if (!lastTimestamp.equals(currentTimestamp)) {
			InputStream in = HttpUtils.openStream(TemplateFiller
					.fillIndexedPlaceholders(
							"https://logos.example/#{1}_trans/#{2}",
							groupId, transitionFileName));
			FileOutputStream fout = new FileOutputStream(fileInDir(targetDir,
					"trans_" + transitionFileName));
			StreamUtils.copyStream(in, fout);

			// store current timestamp
			timestampsJson.put(key, currentTimestamp);
			StreamUtils.writeBytes(new FileOutputStream(timestampsFile),
					timestampsJson.toString().getBytes());
		}
	}

	/**
	 * Sync all necessary data. Return configuration JSON object.
	 */
	private JSONObject syncChannels(Context context) {
		// Refreshes every channel of the main group from its config JSON and returns that config,
		// or null if fetching or parsing it, or the template sync, fails. Per-channel failures are
		// only printed, so one broken channel stops neither the others nor the return value.
		// Notification logos and transitions are not downloaded here; this method only keeps their
		// timestamp entries and deletes cached files no longer listed.
		try {
			// fetch JSON config data
			String mainGroupId = PrefsCache.getInstance().getValue(context,
					"main_group_id", "");
			String sn = TemplateFiller
					.fillIndexedPlaceholders(
							"https://greetings.example/#{1}_config.json",
							mainGroupId);
			InputStream in = HttpUtils.openStream(sn);
			JSONObject config = new JSONObject(new String(
					StreamUtils.readAllBytes(in)));

			// get cache dir and local timestamps
			JSONObject localTimestamps;
			// groupId and cachePath begin as the main group's values and are reassigned for each
			// channel in the loop below.
			String groupId = mainGroupId;
			String cachePath = QuasatiaConfig.getChannelCachePath(context,
					groupId);
			new File(cachePath).mkdirs();

			// Main-group fallback images are fetched on every call without a timestamp check; a
			// failure is only logged.
			try {
				// fallback image
				sn = TemplateFiller
						.fillIndexedPlaceholders(
								"https://logos.example/#{1}_fallback/#{2}",
								groupId, "fallback.png");
				in = HttpUtils.openStream(sn);
				FileOutputStream fout = new FileOutputStream(cachePath
						+ "/fallback.png");
				StreamUtils.copyStream(in, fout);
				// fallback banner
				sn = TemplateFiller
						.fillIndexedPlaceholders(
								"https://logos.example/#{1}_fallback/#{2}",
								groupId, "fallback_banner.png");
				in = HttpUtils.openStream(sn);
				fout = new FileOutputStream(cachePath + "/fallback_banner.png");
				StreamUtils.copyStream(in, fout);
			} catch (Exception e) {
				Log.w("fallbackSync", "No channel fallback for " + groupId);
			}

			// An exception here leaves through the outer catch and returns null, which makes
			// syncAll fall back to syncHtmlTemplates.
			syncTemplates(context, config.optString("templateTimestamp"));

			// internal channels
			JSONArray channelList;
			channelList = config.optJSONArray("channelList");
			for (int i = 0; i < channelList.length(); i++) {
				try {
					JSONObject chData = channelList.optJSONObject(i);
					groupId = chData.optString("groupId");
					cachePath = QuasatiaConfig.getChannelCachePath(context,
							groupId);
					new File(cachePath).mkdirs();
					localTimestamps = new JSONObject();
					// localTimestamps holds what is on disk, while timestampsJson starts empty and
					// replaces the file, so only keys put below survive.
					JSONObject timestampsJson = new JSONObject();
					File timestampsFile = new File(cachePath
							+ "/timestamps.json");
					if (timestampsFile.exists()) {
						FileInputStream finTs = new FileInputStream(
								timestampsFile);
						localTimestamps = new JSONObject(new String(
								StreamUtils.readAllBytes(finTs)));
					}

					// channel logo
					try {
						String chLastTimestamp = localTimestamps.optString(
								"logo_timestamp", "");
						String chTimestamp = chData
								.optString("channelTimestamp");
						// Logo, animation and fallbacks are re-fetched together only when
						// channelTimestamp changes; each download has its own catch so a missing
						// one does not block the rest.
						if (!chLastTimestamp.equals(chTimestamp)) {
							// logo
							try {
								sn = TemplateFiller
										.fillIndexedPlaceholders(
												"https://greetings.example/#{1}_channel.jpg",
												groupId);
								in = HttpUtils.openStream(sn);
								FileOutputStream fout = new FileOutputStream(cachePath
										+ "/logo.jpg");
								StreamUtils.copyStream(in, fout);
							} catch (Exception e) {
								Log.w("logoSync",
										"No channel logo for " + groupId);
							}
							// animation
							try {
								sn = TemplateFiller
										.fillIndexedPlaceholders(
												"https://greetings.example/#{1}_channel_anim.gif",
												groupId);
								in = HttpUtils.openStream(sn);
								FileOutputStream fout = new FileOutputStream(cachePath
										+ "/fade_anim.gif");
								StreamUtils.copyStream(in, fout);
							} catch (Exception e) {
								Log.w("logoSync",
										"No channel anim for " + groupId);
							}
							// fallback
							try {
								sn = TemplateFiller
										.fillIndexedPlaceholders(
												"https://logos.example/#{1}_fallback/#{2}",
												groupId, "fallback.png");
								in = HttpUtils.openStream(sn);
								FileOutputStream fout = new FileOutputStream(cachePath
										+ "/fallback.png");
								StreamUtils.copyStream(in, fout);
								sn = TemplateFiller
										.fillIndexedPlaceholders(
												"https://logos.example/#{1}_fallback/#{2}",
												groupId, "fallback_banner.png");
								in = HttpUtils.openStream(sn);
								fout = new FileOutputStream(cachePath
										+ "/fallback_banner.png");
								StreamUtils.copyStream(in, fout);
							} catch (Exception e) {
								Log.w("fallbackSync", "No channel fallback for "
										+ groupId);
							}
						}
						// Stored even when some downloads above failed, so those files are not
						// retried until channelTimestamp changes again.
						timestampsJson.put("logo_timestamp", chTimestamp);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// collect all transitions and logos
					Set<String> files = new HashSet<String>(Arrays.asList(new File(cachePath).list()));
					files.remove("fallback.png");
					files.remove("fallback_banner.png");
					files.remove("logo.jpg");
					files.remove("fade_anim.gif");
					files.remove("timestamps.json");

					// notification logos
					JSONArray notLogos = chData.optJSONArray("notificationLogos");
					for (int j = 0; j < notLogos.length(); j++) {
						JSONObject oj = notLogos.optJSONObject(j);
						String logoFile = oj.optString("filename");
						String key = groupId + "_" + logoFile;
						// The previously stored timestamp is carried over rather than a server
						// value, so a logo never fetched keeps its default empty entry and a later
						// syncBrandFile call still sees it as differing.
						timestampsJson.put(key, localTimestamps.optString(key, ""));
						files.remove(logoFile);
					}

					// transitions
					JSONArray transitions = chData.optJSONArray("transitions");
					// transitions is checked for null but notificationLogos is not, so a channel
					// lacking notificationLogos throws above and is skipped by the per-channel
					// catch before any file is deleted or timestamps.json is written.
					if (transitions != null) {
						for (int j = 0; j < transitions.length(); j++) {
							JSONObject oj = transitions.optJSONObject(j);
							String transFile = oj.optString("filename");
							String key = "trans_" + groupId + "_" + transFile;
							timestampsJson.put(key,localTimestamps.optString(key, ""));
							// Transition files carry the trans_ prefix on disk, whereas logo files
							// keep their plain filename.
							files.remove("trans_" + transFile);
						}
					}
					
					// delete unneeded files
					for(String f: files){
						new File(cachePath+"/"+f).delete();
					}
					
					// store timestamps only for existing files
					StreamUtils.writeBytes(
							new FileOutputStream(timestampsFile),
							timestampsJson.toString().getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return config;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Template sync used when no config is available: reads the server's template timestamp file
	 * and, if it differs from timestamp.txt, downloads and unzips the template archive and then
	 * records the new timestamp. Returns true when templates are current or were updated, false on
	 * any exception after logging it.
	 */
	private boolean syncHtmlTemplates(Context context) {
		try {
			File destDir = new File(
					QuasatiaConfig.getHtmlTemplatesDir(context));

			if (!destDir.exists()) {
				destDir.mkdirs();
			}

			InputStream in = HttpUtils
					.openStream("https://templates.example/html_timestamp.txt");
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			StreamUtils.copyStream(in, bout);
			String timestamp = new String(bout.toByteArray());

			String cachedTimestamp = null;
			File cacheFile = new File(
					QuasatiaConfig.getHtmlTemplatesCacheDir(context),
					"timestamp.txt");
			if (cacheFile.exists()) {
				FileInputStream fin = new FileInputStream(cacheFile);
				bout = new ByteArrayOutputStream();
				StreamUtils.copyStream(fin, bout);
				cachedTimestamp = new String(bout.toByteArray());
			}

			// equals(null) is false, so a missing cache file always leads to a download.
			if (timestamp.equals(cachedTimestamp)) {
				return true;
			}

			URL destUrl = new URL(
					"https://templates.example/html_templates.zip");
			File tempFile = new File(destDir, "tmp"
					+ UUID.randomUUID().toString());
			FileOutputStream fTemp = new FileOutputStream(tempFile);
			StreamUtils.copyStream(destUrl.openStream(), fTemp);
			fTemp.close();
			ZipUtils.unzip(tempFile,
					QuasatiaConfig.getHtmlTemplatesDir(context));
			tempFile.delete();

			File nomediaFile = new File(
					QuasatiaConfig.getHtmlTemplatesCacheDir(context)
							+ "/.nomedia");
			if (!nomediaFile.exists()) {
				nomediaFile.createNewFile();
			}

			// write new timestamp to cache
			FileOutputStream fout = new FileOutputStream(cacheFile);
			fout.write(timestamp.getBytes());
			fout.flush();
			fout.close();

			return true;
		} catch (Exception e) {
			Logger.error("syncHtmlTemplates", e);
			return false;
		}
	}

	/**
	 * Same as syncAll with no callback, so the result is not reported anywhere.
	 */
	public void sync(Context context) {
		syncAll(context, null);
	}

	/**
	 * Must be called on a thread with a Looper, since the Handler is created here and each result
	 * is posted back to that thread. A non-null config from syncChannels is passed in the success
	 * result; when it returns null only the templates are synced and success carries no config.
	 */
	public void syncAll(final Context context, final Callback callback) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// sync multi channel data
					final JSONObject config = syncChannels(context);
					if (config != null) {
						if (callback != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// sync successful
									callback.onResult(new Result(
											Result.RES_SUCCESS, config));
								}
							});
						}
					} else {
						// fall back to html template sync
						if (syncHtmlTemplates(context)) {
							if (callback != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// sync successful
										callback.onResult(new Result(
												Result.RES_SUCCESS));
									}
								});
							}
						} else {
							if (callback != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// sync failed
										callback.onResult(new Result(
												Result.RES_FAIL));
									}

								});
							}
						}
					}
				} catch (Exception e) {
					Logger.error("syncHtmlTemplates", e);
					if (callback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// sync failed
								callback.onResult(new Result(Result.RES_FAIL));
							}
						});
					}
				}
			}
		}).start();
	}

}
