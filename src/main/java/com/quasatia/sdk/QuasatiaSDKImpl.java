/*
 * Implements the SDK's public operations: registering by phone number or by group, keeping each
 * group subscription's version and push id current on the server, unsubscribing, sending precalls,
 * syncing contacts and passing a pressage to the service. Every network call runs on a new thread
 * and posts its result through a Handler made on the calling thread, so callers need a Looper
 * there and get their Callback on that thread. Persistent state lives in PrefsCache (token, own
 * number, version, main group, generated user id, pressage type) and in SubscriptionRegistry
 * records looked up by group id. Group registration and update run ContentSync.syncAll first and
 * only then call the server. The JSON reply is judged by its error field or by a result of ok.
 */
package com.quasatia.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quasatia.sdk.service.QuasatiaService;
import com.quasatia.sdk.utils.AppVersion;
import com.quasatia.sdk.utils.HttpUtils;
import com.quasatia.sdk.utils.IdProvider;
import com.quasatia.sdk.utils.Logger;
import com.quasatia.sdk.utils.OverlayUtils;
import com.quasatia.sdk.utils.PrefsCache;
import com.quasatia.sdk.utils.SubscriptionRegistry;
import com.quasatia.sdk.utils.ContentSync;
import com.quasatia.sdk.utils.TemplateFiller;
import com.quasatia.sdk.utils.callback.Callback;
import com.quasatia.sdk.utils.callback.Result;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class QuasatiaSDKImpl implements QuasatiaSDK {

    private String groupId;
    /**
     * Held only in memory, so it is lost with this instance. While it is non-null it overrides the
     * stored type in resolvePressageType.
     */
    private String temporaryPressageType = null;

    // Helper: URL-encode a value (returns empty string if null)
    private String urlEncode(String value) {
        if (value == null) return "";
        try {
            // Encodes as form data, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            // The platform always supports UTF-8, so this fallback to the raw value does not run
            // in practice.
            return value;
        }
    }

    @Override
    public void checkOverlayEnabled(Context context) {
        // State 0 is what the one-argument form passes to the overlay check.
        OverlayUtils.checkAndEnableOverlay(context, 0);
    }

    @Override
    public void checkOverlayEnabled(Context context, int state) {
        OverlayUtils.checkAndEnableOverlay(context, state);
    }

    @Override
    public List<String> getGroupList(Context context) {
        // Adds one entry per stored subscription, in the registry's order.
        List<String> groupIdList = new ArrayList<String>();
        for (SubscriptionRegistry.Subscription subscription : SubscriptionRegistry.loadSubscriptions(context)) {
            groupIdList.add(subscription.groupId);
        }
        return groupIdList;
    }

    @Override
    public String getPressageType(Context context) {
        // Falls back to DEFAULT_PRESSAGE_TYPE when setPressageType has never stored a value.
        return PrefsCache.getInstance().getValue(context, QuasatiaConfig.PRESSAGE_TYPE_KEY, QuasatiaConfig.DEFAULT_PRESSAGE_TYPE);
    }

    @Override
    public void getQuasatiaContacts(final List<String> phoneNumbers, final Callback callback) {
        // The Handler is created on the caller's thread so the result is delivered there. The
        // callback is invoked without a null check, so it must be non-null.
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Joins the numbers with semicolons: ["111", "222"] gives "111;222", and an
                    // empty list sends an empty string.
                    StringBuilder numbersBuffer = new StringBuilder();
                    boolean first = true;
                    for (String number : phoneNumbers) {
                        if (!first) {
                            numbersBuffer.append(";");
                        } else {
                            first = false;
                        }
                        numbersBuffer.append(number);
                    }


                    HttpPost post = new HttpPost(QuasatiaConfig.UM_URL);
                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("action", new StringBody("sync_contacts"));
                    entity.addPart("numbers", new StringBody(numbersBuffer.toString()));
                    post.setEntity(entity);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(post);
                    // Each line of a 200 response body becomes one list entry. Any other status is
                    // turned into an IOException, so the catch below reports RES_FAIL.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        final List<String> result = new ArrayList<String>();
                        InputStream is = response.getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.add(line);
                        }
                        reader.close();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(new Result(Result.RES_SUCCESS, result));
                            }
                        });
                    } else {
                        throw new IOException("HTTP error: " + response.getStatusLine().getReasonPhrase() + " (" + response.getStatusLine().getStatusCode() + ")");
                    }
                } catch (final Exception e) {
                    Logger.error("sync_contacts", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new Result(Result.RES_FAIL, e));
                        }
                    });
                }
            }
        });
        t.start();
    }

    @Override
    public String getTemporaryPressageType() {
        return temporaryPressageType;
    }

    @Override
    public void register(final Context context, final String groupId, final Callback callback) {
        // Chooses one of three paths. With no generated id yet, this is a first registration. With
        // a known id and a group not yet subscribed, that group is registered. Anything else,
        // including a null group, refreshes the existing subscriptions.
        String generatedUserId = PrefsCache.getInstance().getValue(context, QuasatiaConfig.GENERATED_USER_ID_KEY, null);
        if (generatedUserId == null) {
            // The same random UUID serves as both user id and secret.
            final String newUserId = UUID.randomUUID().toString();

            // first try to register
            register(context, groupId, newUserId, newUserId, new Callback() {
                @Override
                public void onResult(Result result) {
                    if (result.resultCode == Result.RES_SUCCESS) {
                        // The id is stored only after success, so a failed first attempt makes the
                        // next call generate a fresh id.
                        PrefsCache.getInstance().putValue(context, QuasatiaConfig.GENERATED_USER_ID_KEY, newUserId);
                    }

                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        } else if (groupId != null && !getGroupList(context).contains(groupId)) {
            // Reuses the stored generated id as both user id and secret for the new group.
            register(context, groupId, generatedUserId, generatedUserId, callback);
        } else {
            // update
            update(context, callback);
        }
    }

    @Override
    public void register(Context context, String groupId, String userId, String userSecret, Callback callback) {
        // Delegates with null data, so no extra data is sent with the registration.
        register(context, groupId, userId, userSecret, null, callback);
    }

    @Override
    public void register(final Context context, final String groupId, final String userId, final String userSecret, final String data, final Callback callback) {
        // With a null group, the user id is used as the phone number and the secret as the email.
        if (groupId == null) {
            // Register with number
            registerNumber(context, userId, userSecret, callback);
        } else {
            // Register with groupId
            if (getMainGroupId(context) == null) {
                // Only the first group registered becomes the main group; later registrations
                // leave it unchanged.
                setGroupId(context, groupId);
            }

            // Sync channels first, then register with user data
            Logger.info("Channel sync from reg...");
            // The sync result is ignored, so the server registration runs whether or not syncing
            // succeeded.
            ContentSync.getInstance().syncAll(context, new Callback() {
                @Override
                public void onResult(Result result) {
                    updateSdkWithData(context, QuasatiaSDKImpl.this.groupId, groupId, userId, userSecret, data, new Callback() {
                        @Override
                        public void onResult(Result result) {
                            if (callback != null) {
                                callback.onResult(result);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void sendPressage(final Context context, final String target, final String url, final Callback callback) {
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> valueMap = new HashMap<String, String>();
                    // Sender and token come from an earlier number registration and are inserted
                    // unencoded as stored. Target and url are encoded because the caller supplies
                    // them.
                    valueMap.put("sender", PrefsCache.getInstance().getValue(context, QuasatiaConfig.SELF_NUMBER_KEY, null));
                    valueMap.put("token", PrefsCache.getInstance().getValue(context, QuasatiaConfig.TOKEN_KEY, null));
                    valueMap.put("target", urlEncode(target));
                    valueMap.put("url", urlEncode(url));

                    final JSONObject response = HttpUtils.downloadJson(TemplateFiller.fillNamedPlaceholders(QuasatiaConfig.URL_PRECALL_SEND, valueMap));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An error field maps to RES_REG_FAIL with the server's message. Any
                            // other reply counts as success.
                            if (response.has("error")) {
                                callback.onResult(new Result(Result.RES_REG_FAIL, null, response.optString("error")));
                            } else {
                                callback.onResult(new Result(Result.RES_SUCCESS));
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new Result(Result.RES_FAIL, e));
                        }
                    });
                }
            }
        });
        t.start();
    }

    private void registerNumber(final Context context, final String number, final String email, final Callback callback) {
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int version = AppVersion.getVersionCode(context);
                    String pushId = IdProvider.getId(context);

                    // The query is built by concatenation. Only number and email are encoded;
                    // version is a plain integer and pushId is inserted as returned.
                    final JSONObject response = HttpUtils.downloadJson(QuasatiaConfig.REGISTER_URL + "&pn=" + urlEncode(number) + "&email=" + urlEncode(email) + "&" + QuasatiaConfig.VERSION_KEY + "=" + version + "&" + QuasatiaConfig.PUSH_ID_KEY + "=" + pushId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.has("error")) {
                                if (callback != null) {
                                    callback.onResult(new Result(Result.RES_REG_FAIL, null, response.optString("error")));
                                }
                            } else {
                                // The number, and the token from the result field, are what
                                // sendPressage later reads as sender and token.
                                PrefsCache.getInstance().putValue(context, QuasatiaConfig.SELF_NUMBER_KEY, number);
                                PrefsCache.getInstance().putValue(context, QuasatiaConfig.TOKEN_KEY, response.optString("result"));

                                if (callback != null) {
                                    callback.onResult(new Result(Result.RES_SUCCESS, response.optString("result")));
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // Network and parse failures here report RES_REG_FAIL with a fixed
                                // message, not RES_FAIL.
                                callback.onResult(new Result(Result.RES_REG_FAIL, e, "Registration error! Try it later!"));
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    private void updateSdk(final Context context, final String mainGroupId, final String groupId, final String userId, final String userSecret, final Callback callback) {
        final Handler handler = new Handler();
        // Trimmed on the calling thread before the worker starts. A null userId or userSecret
        // therefore throws here instead of being reported through the callback.
        final String userIdSafe = userId.trim();
        final String userSecretSafe = userSecret.trim();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String oldVersion = PrefsCache.getInstance().getValue(context, QuasatiaConfig.VERSION_KEY, "");
                    // If the group has no subscription, reading its pushId throws and the catch
                    // reports RES_UPDATE_FAIL.
                    SubscriptionRegistry.Subscription subscription = SubscriptionRegistry.findSubscription(context, groupId);
                    String oldPushId = subscription.pushId;
                    String newVersion = Integer.toString(AppVersion.getVersionCode(context));
                    String newPushId = IdProvider.getId(context);

                    // Without a push id nothing can be sent, so the call ends with
                    // RES_CANNOT_GET_PUSHID and does not contact the server.
                    if (newPushId == null || "".equals(newPushId)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(new Result(Result.RES_CANNOT_GET_PUSHID));
                            }
                        });
                        return;
                    }

                    // The server is contacted only when the app version or the push id has
                    // changed. For example, stored version "41" with current code 42 sends an
                    // update, while matching values skip the request and still report success
                    // below.
                    if (!oldVersion.equals(newVersion) || !oldPushId.equals(newPushId)) {
                        Map<String, String> valueMap = new HashMap<String, String>();
                        valueMap.put("groupId", groupId);
                        // The data stored at registration is sent again, so the update keeps it.
                        valueMap.put("data", urlEncode(subscription.data));
                        valueMap.put("userId", urlEncode(userIdSafe));
                        valueMap.put("userSecret", urlEncode(userSecretSafe));
                        valueMap.put("version", newVersion);
                        valueMap.put("pushId", newPushId);

                        String url = TemplateFiller.fillNamedPlaceholders(QuasatiaConfig.URL_SDK_UPDATE, valueMap);
                        JSONObject response = HttpUtils.downloadJson(url);

                        if ("ok".equals(response.optString("result"))) {
                            // The version is stored only on an ok reply. After a failed update the
                            // values still differ, so the next call sends the update again.
                            PrefsCache.getInstance().putValue(context, QuasatiaConfig.VERSION_KEY, newVersion);

                            FirebaseMessaging.getInstance().subscribeToTopic(groupId);
                            // Data is saved as null here, so the data stored at registration is
                            // kept.
                            SubscriptionRegistry.saveSubscription(context, groupId, userIdSafe, userSecretSafe, newPushId, null);
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new Result(Result.RES_SUCCESS));
                        }
                    });
                } catch (final Exception e) {
                    Logger.error(e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new Result(Result.RES_UPDATE_FAIL, e));
                        }
                    });
                }
            }
        });
        t.start();
    }

    private void updateSdkWithData(final Context context, final String mainGroupId, final String groupId, final String userId, final String userSecret, final String data, final Callback callback) {
        final Handler handler = new Handler();
        final String userIdSafe = userId.trim();
        final String userSecretSafe = userSecret.trim();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final int version = AppVersion.getVersionCode(context);
                    final String pushId = IdProvider.getId(context);

                    // Unlike updateSdk, this always sends the request with the caller's data and
                    // does not compare the stored version or push id.
                    Map<String, String> valueMap = new HashMap<String, String>();
                    valueMap.put("groupId", groupId);
                    valueMap.put("userId", urlEncode(userIdSafe));  // <-- trimmed & encoded
                    valueMap.put("userSecret", urlEncode(userSecretSafe));  // <-- trimmed & encoded
                    valueMap.put("version", Integer.toString(version));
                    valueMap.put("pushId", pushId);
                    valueMap.put("data", urlEncode(data));

                    final JSONObject response = HttpUtils.downloadJson(TemplateFiller.fillNamedPlaceholders(QuasatiaConfig.URL_SDK_UPDATE, valueMap));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On success, the topic subscription and the saved record use the
                            // trimmed credentials, the current push id and the data. VERSION_KEY
                            // is not written here, so a later update compares against whatever
                            // version was stored before.
                            if (response.has("error")) {
                                callback.onResult(new Result(Result.RES_REG_FAIL, null, response.optString("error")));
                            } else {
                                FirebaseMessaging.getInstance().subscribeToTopic(groupId);
                                SubscriptionRegistry.saveSubscription(context, groupId, userIdSafe, userSecretSafe, pushId, data);
                                callback.onResult(new Result(Result.RES_SUCCESS));
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failures on this path report RES_REG_FAIL, because register calls
                            // it, rather than updateSdk's RES_UPDATE_FAIL.
                            callback.onResult(new Result(Result.RES_REG_FAIL, e));
                        }
                    });
                }
            }
        });
        t.start();
    }

    @Override
    public void setGroupId(Context context, String groupId) {
        // Overwrites any main group already stored; only register checks for an existing one
        // first.
        PrefsCache.getInstance().putValue(context, QuasatiaConfig.MAIN_GROUP_ID_KEY, groupId);
    }

    @Override
    public void setPressageType(Context context, String pressageType) {
        PrefsCache.getInstance().putValue(context, QuasatiaConfig.PRESSAGE_TYPE_KEY, pressageType);
    }

    @Override
    public void setTemporaryPressageType(String pressageType) {
        temporaryPressageType = pressageType;
    }

    @Override
    public void showPressage(Context context, String pressageId) {
        // A null id is ignored and the service is not started.
        if (pressageId == null) {
            return;
        }

        // The service gets the id as the pressageId extra under the receive action and does the
        // handling itself.
        Intent startIntent = new Intent(context, QuasatiaService.class);
        startIntent.setAction("com.quasatia.sdk.service.ACTION_RECEIVE");
        startIntent.putExtra(QuasatiaConfig.PRESSAGE_ID_EXTRA_KEY, pressageId);
        context.startService(startIntent);
    }

    @Override
    public void unsubscribe(final Context context, final String groupId, final Callback callback) {
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reuses the group's stored credentials. If the group has no subscription, the
                    // next line throws and RES_FAIL is reported.
                    SubscriptionRegistry.Subscription subscription = SubscriptionRegistry.findSubscription(context, groupId);

                    Map<String, String> valueMap = new HashMap<String, String>();
                    valueMap.put("groupId", groupId);
                    valueMap.put("userId", urlEncode(subscription.userId));
                    valueMap.put("userSecret", urlEncode(subscription.userSecret));

                    String url = TemplateFiller.fillNamedPlaceholders(QuasatiaConfig.URL_SDK_DELETE, valueMap);

                    final JSONObject response = HttpUtils.downloadJson(url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Local state changes only after an ok reply: the topic is left and
                            // every record for the group is removed. Any other reply leaves local
                            // state as it was.
                            if ("ok".equals(response.optString("result"))) {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(groupId);
                                SubscriptionRegistry.removeSubscriptionsByGroupId(context, groupId);
                                callback.onResult(new Result(Result.RES_SUCCESS));
                            } else {
                                callback.onResult(new Result(Result.RES_FAIL));
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new Result(Result.RES_FAIL, e));
                        }
                    });
                }
            }
        });
        t.start();
    }

    private String getMainGroupId(Context context) {
        // Returns null until a main group is set.
        return PrefsCache.getInstance().getValue(context, QuasatiaConfig.MAIN_GROUP_ID_KEY, null);
    }

    @Override
    public void update(final Context context, final Callback callback) {

        // Sync channels first, then update all registered groups
        Logger.info("Channel sync from update...");
        // The callback fires once per subscription, in completion order. If there are no
        // subscriptions it fires once with success.
        ContentSync.getInstance().syncAll(context, new Callback() {
            @Override
            public void onResult(Result result) {
                // Checked after syncing. The empty case must answer here, because the loop below
                // would never call back.
                if (getGroupList(context).isEmpty() && callback != null) {
                    callback.onResult(new Result(Result.RES_SUCCESS));
                }
                for (SubscriptionRegistry.Subscription s : SubscriptionRegistry.loadSubscriptions(context)) {
                    // Each subscription is updated on its own thread, so results can arrive in any
                    // order.
                    updateSdk(context, groupId, s.groupId, s.userId, s.userSecret, new Callback() {
                        @Override
                        public void onResult(Result result) {
                            if (callback != null) {
                                callback.onResult(result);
                            }
                        }
                    });
                }
            }
        });
    }

    public String resolvePressageType(Context context) {
        // A temporary type takes precedence: with "precall" set it returns "precall". When it is
        // null, the stored type is returned, or the default if none was stored.
        String temporaryType = getTemporaryPressageType();
        return temporaryType != null ? temporaryType : getPressageType(context);
    }
}
