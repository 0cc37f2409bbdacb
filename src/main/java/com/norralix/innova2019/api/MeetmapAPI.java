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
 * Fetches the configuration of the current event. The result is delivered under the tag
 * "meetmap_get".
 */
public class MeetmapAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public MeetmapAPI(IResult mResultCallback, Context mContext) {
        this.mResultCallback = mResultCallback;
        this.mContext = mContext;
    }

    /**
     * Sends the event id and the device language, as the splash screen does for the same action.
     */
    public void getMeetmap(){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("meetmap_get",response);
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
                    mResultCallback.notifyError("meetmap_get",error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "meetmap_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
