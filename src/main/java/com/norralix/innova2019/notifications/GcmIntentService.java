/*
 * Fetches a push registration token on the IntentService worker thread, queues a Volley POST that
 * reports it to the events server, and then broadcasts REGISTRATION_COMPLETE locally with the
 * token as an extra. MyInstanceIDListenerService starts it when the token is refreshed. The
 * broadcast goes out whether or not the token fetch worked, and after a failure its token extra is
 * null. The server reply is parsed later in the Volley response callback, separately from the
 * broadcast.
 */
package com.norralix.innova2019.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.iid.InstanceID;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	private static final String TAG = GcmIntentService.class.getSimpleName();
	private String REGISTER_URL = "https://events-api.example/api/index.php";

	public GcmIntentService () {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Every start intent runs a full registration, and the intent's contents are never read.
		registerGCM();
	}

	private void registerGCM() {
		Intent registrationComplete = null;
		String token = null;
		try {

			InstanceID instanceID = InstanceID.getInstance(this);
			// InstanceID.getToken blocks until the token arrives, so it has to stay on this worker
			// thread rather than the main thread.
			token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					"GCM", null);


			Log.e("GCMTOKEN", "GCM Registration Token received");

			sendRegistrationToServer(token);

		} catch (Exception e) {
			Log.e(TAG, "Failed to complete token refresh", e);
		}
		// Runs after the try block, so listeners always get a reply; if getToken threw,
		// sendRegistrationToServer was skipped and token is still null.
		registrationComplete = new Intent(Config.REGISTRATION_COMPLETE);
		registrationComplete.putExtra("token", token);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	private void sendRegistrationToServer(String token) {
		updateGCMtoken(token);
	}

	private void updateGCMtoken(final String tokenGCM) {

		StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseJSONupdateGCMtoken(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("action","user_update_device_token");
				params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
				params.put("device_token",tokenGCM);
				params.put("device", Build.MODEL);
				params.put("os","android");
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

				return params;
			}
		};

		// Only queues the request; the network call and both callbacks happen later on Volley's
		// side.
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
	}

	private void parseJSONupdateGCMtoken(String response) throws JSONException {
		// Throws JSONException if the reply is not a JSON object or has no integer error field;
		// onResponse catches it and prints the trace.
		JSONObject jsonObject = new JSONObject(response);
		int error = jsonObject.getInt("error");
	}


}
