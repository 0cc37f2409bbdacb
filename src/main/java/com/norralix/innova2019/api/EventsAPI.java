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
 * Fetches a multi-event container with its events. The result is delivered under the tag
 * "multievent_get".
 */
public class EventsAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public EventsAPI(IResult mResultCallback, Context mContext) {
        this.mResultCallback = mResultCallback;
        this.mContext = mContext;
    }

    /**
     * Sends the container id given by the caller, the stored token and the device language.
     */
    public void getEvents(final int multieventId){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("multievent_get",response);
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
                    mResultCallback.notifyError("multievent_get",error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "multievent_get");
                params.put("multievent", String.valueOf(multieventId));
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
