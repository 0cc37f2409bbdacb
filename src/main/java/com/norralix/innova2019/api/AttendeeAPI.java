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

/**
 * Fetches the attendees of the current event. The result is delivered under the tag
 * "attendee_get_event".
 */
public class AttendeeAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public AttendeeAPI(IResult mResultCallback, Context mContext) {
        this.mResultCallback = mResultCallback;
        this.mContext = mContext;
    }

    /**
     * Sends the stored token and the date of the last attendee download (empty before the first
     * one), which the caller stores from the answer's date_host.
     */
    public void getAttendees(){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("attendee_get_event",response);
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
                    mResultCallback.notifyError("attendee_get_event",error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "attendee_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("last_update", PreferencesNorralix.getAttendeeLastUpdate(mContext));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
