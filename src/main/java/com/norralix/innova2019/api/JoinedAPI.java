package com.norralix.innova2019.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Asks whether the user of a token has joined an event. The result is delivered under the tag
 * "is_joined".
 */
public class JoinedAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public JoinedAPI(IResult mResultCallback, Context mContext) {
        this.mResultCallback = mResultCallback;
        this.mContext = mContext;
    }

    /**
     * Both the token and the event id come from the caller, not from the stored preferences.
     */
    public void isJoined(final String token, final int eventId){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("is_joined",response);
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
                    mResultCallback.notifyError("is_joined",error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "is_joined");
                params.put("event", String.valueOf(eventId));
                params.put("token", token);
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
