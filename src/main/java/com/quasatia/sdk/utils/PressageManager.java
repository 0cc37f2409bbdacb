/*
 * Receives, shows and sends "pressages". Push bodies are decrypted by parsePressage (an
 * RSA-wrapped AES key plus an AES payload), and downloadPressage fetches them as JSON. Both paths
 * end in showPressage, which drops ids already recorded by ReceivedPressageStore, syncs assets and
 * writes history on a worker thread, then posts display work to the handler. Outgoing pressages
 * are posted as a multipart request, and the JSON reply reaches a Callback on the handler's
 * thread. A one-hour window set by markActive makes downloadPressage queue po pressages in
 * PressageStore for handleStoredPressage instead of showing them.
 */
package com.quasatia.sdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.quasatia.sdk.QuasatiaConfig;
import com.quasatia.sdk.PressageActivity;
import com.quasatia.sdk.service.PressageDeleteReceiver;
import com.quasatia.sdk.utils.callback.Callback;
import com.quasatia.sdk.utils.callback.Result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PressageManager {
	
	/**
	 * Created eagerly during class initialisation, so the handler below is built then too.
	 */
	private static PressageManager instance = new PressageManager();
	
	private boolean active = false;
	private long 	activatedAt		= 0;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class; every
	 * posted Runnable runs on that thread, and loading it on a thread without a Looper throws.
	 */
	private Handler handler 		= new Handler();
	
	/**
	 * Filled by registerClass and handed out as the same map by getRegisteredClasses.
	 */
	private Map<String,Class<?>> classes = new HashMap<>();
	
	private PressageManager() {
	}
	
	public static PressageManager getInstance() {
		return instance;
	}
		
	private void showPressage(final Context context, final Pressage pressage, boolean fromStore) {
		
		if (pressage == null) {
			return;
		}
		
		// The id check runs on the calling thread before any work starts, so an id already in the
		// received map stops the whole display path.
		if (ReceivedPressageStore.hasPressageId(context, pressage.pressageId)) {
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// Asset sync runs first on this worker thread, so the display work posted below
				// only starts after the sync has finished or its failure has been logged.
				syncComponents(context, pressage);
				
				try {
					HistoryEntry entry = new HistoryEntry();
					entry.id = pressage.uuid;
					entry.pressage = pressage;
					entry.status = 1;
					HistoryDb.getInstance().saveToHistory(context, entry, pressage.senderNumber);
				} catch (Exception ex) {
					Logger.error("showPressage - saveToHistory", ex);
				}
				
				// For po pressages the bubble appears only when overlay drawing is allowed, but
				// the notification is shown either way.
				if (pressage.po) {
					// to UI thread
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (OverlayUtils.canDrawOverlays(context)) {
									showPressagePopup(context, pressage);
								}
								showChatHead(context, pressage);
							} catch (Exception ex) {
								EventLogger.logPressageError(context, "error_showPressage_1", pressage, ex);
								Logger.error("showChatHead", ex);
							}
						}
					});
					
				} else {
					// to UI thread
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// MODE_PRIVATE replaces any earlier "precall" file, so only the
								// latest non-po pressage is kept, stamped with the time it was
								// written.
								ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("precall", Context.MODE_PRIVATE));
								pressage.time = new Date();
								oos.writeObject(pressage);
								oos.flush();
								oos.close();
							} catch (Exception ex) {
								EventLogger.logPressageError(context, "error_showPressage_2", pressage, ex);
								Logger.error("showChatHead", ex);
							}
						}
					});
				}
				
				// Logged from the worker right after posting, so this event can be recorded before
				// the posted display work runs.
				EventLogger.logPressageEvent(context, "pressage_received", pressage);
			}
		}).start();
	}
	
	/**
	 * Uses the pressage's own group, otherwise the first stored subscription's group, and returns
	 * null when neither exists.
	 */
	public static String getGroupId(Context context, Pressage pressage) {
		if (pressage.groupId != null) {
			return pressage.groupId;
		}
		List<SubscriptionRegistry.Subscription> subscriptions = SubscriptionRegistry.loadSubscriptions(context);
		if (subscriptions.size() > 0) {
			return subscriptions.get(0).groupId;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns a subscription's userId, not a name. If the pressage's group has no stored
	 * subscription it falls back to the first one, for example groupId "g1" with subscriptions [A,
	 * B] gives A.userId, and with no subscriptions at all it falls back to IdProvider's id.
	 */
	public static String getGroupName(Context context, Pressage pressage) {
		if (pressage.groupId != null) {
			SubscriptionRegistry.Subscription subscription = SubscriptionRegistry.findSubscription(context, pressage.groupId);
			if (subscription != null) {
				return subscription.userId;
			}
		}
		List<SubscriptionRegistry.Subscription> subscriptions = SubscriptionRegistry.loadSubscriptions(context);
		if (subscriptions.size() > 0) {
			return subscriptions.get(0).userId;
		} else {
			return IdProvider.getId(context);
		}
	}
	
	private void showPressagePopup(Context context, Pressage pressage) {		
		BubbleManager.show(context, pressage, true);
	}
	
	private void showChatHead(Context context, Pressage pressage) {

		// The pressage text is saved under "pressage_" plus its pressageId, the same id placed as
		// an extra in both intents below.
		PrefsCache.getInstance().putValue(context, "pressage_" + pressage.pressageId, pressage.toString());
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		builder.setContentTitle(context.getApplicationInfo().nonLocalizedLabel);
		builder.setContentText(pressage.name == null ? "New pressage" : pressage.name);
		builder.setSmallIcon(context.getApplicationInfo().icon);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

		Intent intent = new Intent(context, PressageActivity.class);
		// NEW_TASK is needed because the context may not be an Activity, and SINGLE_TOP with
		// CLEAR_TOP reuses an existing PressageActivity instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("pressageId", pressage.pressageId);
		
		// pressage.id is the request code, so each id gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras of one that already exists; FLAG_IMMUTABLE is
		// mandatory for apps targeting Android 12 and later.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, pressage.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);

		Intent deleteIntent = new Intent(context, PressageDeleteReceiver.class);
		deleteIntent.putExtra("pressageId", pressage.pressageId);
		
		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, pressage.id, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setDeleteIntent(pendingIntent2);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Notification channels exist only from API 26; creating a channel whose id already exists
		// keeps the existing one, so repeating this call is harmless.
		if (Build.VERSION.SDK_INT >= 26) {
			final String id = "quasatia_sdk_notification";
			NotificationChannel chan = new NotificationChannel(id, "Examplecorp Notification", NotificationManager.IMPORTANCE_HIGH);
			nm.createNotificationChannel(chan);
			builder.setChannelId(id);
		}
		
		Notification notification = builder.build();

		// Assigning, not OR-ing, replaces any flags set by the builder with AUTO_CANCEL alone, so
		// tapping removes the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// A later notification with the same pressage.id replaces this one instead of adding a
		// second.
		nm.notify(pressage.id, notification);
	}
	
	/**
	 * Expiry is lazy: active turns false only when this is called more than ONE_HOUR_MS after
	 * markActive, for example a call 61 minutes later returns false.
	 */
	private boolean isRecentlyActive() {
		if (System.currentTimeMillis() - activatedAt > QuasatiaConfig.ONE_HOUR_MS) {
			active = false;
		}
		return active;
	}
	
	/**
	 * Returns null on any failure; a body with no space, for example, makes parts[1] throw and
	 * ends in the catch.
	 */
	public Pressage parsePressage(Context context, String body) {
		
		try {

			// body is "<RSA-encrypted AES key> <AES-encrypted JSON>", both Base64
			String[] parts = body.split(" ");
			
			byte[] v1 	= Base64.decode(parts[0].getBytes(), 0);
			byte[] v2 	= Base64.decode(parts[1].getBytes(), 0);
			// The X.509 spec is built from this whole buffer filled by a single read, so the
			// public.key asset must be exactly this many bytes.
			byte[] data	= new byte[294];
			
			InputStream is = context.getAssets().open("public.key");
			
			is.read(data);
			is.close();
			
			KeyFactory factory = KeyFactory.getInstance("RSA");
			PublicKey key  = factory.generatePublic(new X509EncodedKeySpec(data));
			
		    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		    
		    cipher.init(Cipher.DECRYPT_MODE, key);
		    
		    // Decrypting with the bundled public key recovers the raw AES key bytes, whose length
		    // picks the AES key size.
		    byte[] t = cipher.doFinal(v1);
		    
		    SecretKeySpec aesKey = new SecretKeySpec(t, 0, t.length, "AES");
		    
		    // Plain "AES" uses the provider's default mode and padding, so the sender must encrypt
		    // with the same defaults.
		    Cipher aesCipher = Cipher.getInstance("AES");
		    aesCipher.init(Cipher.DECRYPT_MODE, aesKey);
		    byte[] plain = aesCipher.doFinal(v2);
		    
		    // Decoded with the platform default charset, which is UTF-8 on Android.
		    String str = new String(plain);
		    
		    return Pressage.fromJson(new JSONObject(str));

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Handles one queued pressage per call; loadPressage deletes the file it reads, so repeated
	 * calls work through the queue.
	 */
	public void handleStoredPressage(Context context) {
		JSONObject json = PressageStore.loadPressage(context);
		if (json == null) {
			return;
		}
		Pressage pressage = Pressage.fromJson(json);
		showPressage(context, pressage, true);
	}
	
	public void syncComponents(Context context, Pressage pressage) {
		
		if (pressage == null) {
			return;
		}
		
		try {
			ContentSync.syncBrandFile(context, pressage.groupId, pressage.logoName, pressage.logoTimestamp);
			ContentSync.syncTransition(context, pressage.groupId, pressage.transitionName, pressage.transitionTimestamp);
			ContentSync.syncTemplates(context, pressage.templateTimestamp);
			
		} catch (Exception ex) {
			Logger.error("syncComponents", ex);
			EventLogger.logPressageError(context, "error_syncComponents", pressage, ex);
		}
		
	}
	
	public void sendPressage(final Context context, final Pressage pressage, final Callback callback) {
				
		// Token and own number are read on the calling thread before the worker starts; missing
		// values are sent as "".
		final String token 			= PrefsCache.getInstance().getValue(context, "token", "");
		final String selfNumber 	= PrefsCache.getInstance().getValue(context, "self_number", "");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					HttpPost httppost = new HttpPost("https://api.examplecorp.example/sfactor-ws/fs");

					MultipartEntity entity = new MultipartEntity();
					entity.addPart("image",  new InputStreamBody(new ByteArrayInputStream(pressage.data), "image.jpg"));
					entity.addPart("sender", new StringBody(selfNumber));
					entity.addPart("target", new StringBody(pressage.targetNumber));    
					entity.addPart("token",  new StringBody(token));
					entity.addPart("logo_name", new StringBody(pressage.logoName));
					
					// pos is sent only together with text.
					if (pressage.text != null) {
						entity.addPart("text", new StringBody(pressage.text));
						entity.addPart("pos", new StringBody(Float.toString(pressage.pos)));
					}

					if (pressage.extra_text != null) {
						entity.addPart("extra_text", new StringBody(pressage.extra_text));
					}
					
					if (pressage.po) {
						entity.addPart("po", new StringBody("1"));
					}
					
					httppost.setEntity(entity);  

					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httppost);
					
					// Any status other than 200 becomes an IOException, which the catch below
					// reports to the callback as RES_FAIL.
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new IOException("HTTP error: " + response.getStatusLine().getReasonPhrase() + " (" + response.getStatusLine().getStatusCode() + ")");
					}

					InputStream inputStream = response.getEntity().getContent();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					byte[] b = new byte[8192];
					int lr = 0;

					// read returns -1 at end of stream, which ends the loop.
					while ((lr = inputStream.read(b)) > 0) {
						baos.write(b, 0, lr);
					}

					inputStream.close();
					baos.close();

					final JSONObject object = new JSONObject(new String(baos.toByteArray()));

					Logger.debug("sendPressage result", object.toString());

					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (callback != null) {
								// A reply with an "error" key fails with that message; otherwise
								// the "id" value is passed on success, or "" if the reply has
								// none.
								if (object.has("error")) {
									callback.onResult(new Result(Result.RES_FAIL, null, object.optString("error")));
								} else {
									callback.onResult(new Result(Result.RES_SUCCESS, null, object.optString("id")));
								}
							}
						}
					});

				} catch (final Exception ex) {
					
					Logger.error("post pressage", ex);

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResult(new Result(Result.RES_FAIL, ex));
							}
						}
					});
				}
			}
			
		}).start();
	}
	
	/**
	 * Downloads a GIF into a uniquely named cache file and shows it in a bubble through a minimal
	 * non-po pressage whose logoFilePath points at that file. It does not go through showPressage,
	 * so no duplicate check, sync or history entry happens, and failures are only printed.
	 */
	public void showGifFromUrl(final Context context, final String url, final String senderNumber) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					String tempFileName = UUID.randomUUID().toString() + ".gif";
					
					File tempFile = new File(context.getCacheDir(), tempFileName);
					
					InputStream 	inputStream  = HttpUtils.openStream(url);
					OutputStream 	outputStream = new FileOutputStream(tempFile);
					
					StreamUtils.copyStream(inputStream, outputStream);
					
					final Pressage pressage 	= new Pressage();
					pressage.pressageId 		= UUID.randomUUID().toString();
					pressage.po 				= false;
					pressage.senderNumber 		= senderNumber;
					// The random UUID file name keeps concurrent downloads from overwriting each
					// other.
					pressage.logoFilePath 		= tempFile.getAbsolutePath();
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							BubbleManager.show(context, pressage, true);
						}
					});
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	public void downloadPressage(final Context context, final String url, final String extra, final boolean fromStore) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					String token 		= "";
					String groupId 		= "";
					String userId 		= "";
					
					// Only the first stored subscription supplies credentials; with none, token,
					// groupId and userId all stay "".
					List<SubscriptionRegistry.Subscription> subscriptions = SubscriptionRegistry.loadSubscriptions(context);
					
					if (subscriptions.size() > 0) {
						SubscriptionRegistry.Subscription subscription = subscriptions.get(0);
						
						groupId 	= subscription.groupId;
						userId 		= subscription.userId;
						token 		= subscription.userSecret;
					}
					
					// The pn value is userId@groupId when a group exists and plain userId
					// otherwise, for example "u1" and "g2" give "u1@g2".
					String nr = "".equals(groupId) ? userId : userId + "@" + groupId;
					
					JSONObject json;
					
					try {
						
						json = HttpUtils.downloadJson(url + "?action=get_pressage&dontremove=1&mode=b64&pn=" + nr + "&token=" + token);
						
						boolean po = json.optInt("po", 0) == 1;
						
						// While the manager is recently active, po pressages are queued for
						// handleStoredPressage and not shown now.
						if (po && isRecentlyActive()) {
							PressageStore.storePressage(context, json);
							return;
						}
						
					} catch (Exception ex) {
						Logger.error("download pressage", ex);
						EventLogger.logClassEvent(context, "error_downloadPressage", url);
						// Download and parse failures stop here, which also guarantees json is
						// assigned below.
						return;
					}
					
					Pressage pressage = Pressage.fromJson(json);
					
					showPressage(context, pressage, fromStore);
					
				} catch (Exception ex) {
					Logger.error("downloadPressage", ex);
					EventLogger.logClassEvent(context, "error_downloadPressage2", url);
				}
			}
			
		}).start();
	}
	
	public void registerClass(String key, Class<?> cls) {
		classes.put(key, cls);
	}
	
	public void markActive() {
		this.active 		= true;
		this.activatedAt	= System.currentTimeMillis();
	}
	
	public void deactivate() {
		this.active = false;
	}
	
	public void handlePushReceived(Context context, String body) {
		try {
			// When parsing fails the result is null, showPressage returns at once, and the dup
			// check below throws into the catch.
			Pressage pressage = parsePressage(context, body);
			EventLogger.logPressageEvent(context, "push_received", pressage);
			showPressage(context, pressage, false);
			
			// The id is recorded only after showPressage has made its synchronous duplicate check;
			// recording it first would make this same pressage be skipped.
			if (pressage.dup) {
				ReceivedPressageStore.storePressageId(context, pressage.pressageId);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public Map<String,Class<?>> getRegisteredClasses() {
		return classes;
	}
}
