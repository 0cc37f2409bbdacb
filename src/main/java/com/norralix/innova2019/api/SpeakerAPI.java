/*
 * Loads the speakers of the current event. getSpeakers POSTs the action "e_speaker_get_event" with
 * the stored event id, the stored token and the device language through the shared Volley queue.
 * It reports the raw response or the VolleyError to the IResult callback, tagged with the same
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

public class SpeakerAPI {

    /**
     * Null is allowed; responses and errors are then ignored.
     */
    private IResult mResultCallback = null;
    private Context mContext;


    public SpeakerAPI(IResult mResultCallback, Context mContext) {
        this.mResultCallback = mResultCallback;
        this.mContext = mContext;
    }

    /**
     * Returns at once; the outcome arrives later through notifySuccess or notifyError.
     */
    public void getSpeakers(){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("e_speaker_get_event",response);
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
                    mResultCallback.notifyError("e_speaker_get_event",error);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "e_speaker_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                // The token and event id are read from PreferencesNorralix when Volley builds the
                // body, so they must be stored before the request is sent.
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
