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
 * Fetches the sessions of the current event and their categories. Results are delivered under
 * the tags "agenda_get" and "cat_agenda_get".
 */
public class AgendaAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public AgendaAPI(IResult mResultCallback, Context mContext) {
        this.mResultCallback = mResultCallback;
        this.mContext = mContext;
    }

    /**
     * The token is sent so the answer can mark the user's own sessions and slots ("my").
     */
    public void getAgenda(){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("agenda_get",response);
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
                    mResultCallback.notifyError("agenda_get",error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "agenda_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same as getAgenda, but for the session categories.
     */
    public void getCategoriesAgenda(){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("cat_agenda_get",response);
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
                    mResultCallback.notifyError("cat_agenda_get",error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "cat_agenda_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
