/*
 * Fetches the settings of the current event from the backend. getSettings POSTs the action
 * "event_get_settings" with the stored event id, the device language and an api_key field through
 * the shared Volley queue. It hands the response body or error to the IResult callback under that
 * action name.
 */
package com.norralix.innova2019.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class SettingsAPI {

    /**
     * Left null, the request still runs but its result is discarded.
     */
    private IResult mResultCallback = null;
    private Context mContext;

    public SettingsAPI(IResult mResultCallback, Context mContext) {
        this.mResultCallback = mResultCallback;
        this.mContext = mContext;
    }

    public void getSettings(){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("event_get_settings",response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mResultCallback != null)
                {
                    mResultCallback.notifyError("event_get_settings",error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "event_get_settings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                // The device language code, such as "es" or "en", is sent so the server can pick
                // the reply's language.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }

}
