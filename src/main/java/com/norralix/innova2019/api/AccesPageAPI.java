package com.norralix.innova2019.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Records which pages the user opens and which documents the user clicks. The requests are
 * fire-and-forget: the answer and any error are ignored.
 */
public class AccesPageAPI {

    private Context mContext;
    /**
     * The page id (for example 5 agenda, 48 speakers); addClickDoc takes it as the document id.
     */
    private int mId;

    public AccesPageAPI(Context mContext, int mId) {
        this.mContext = mContext;
        this.mId = mId;
    }

    /**
     * Records a visit to the page.
     */
    public void addInteraction(){
        Map<String, String> params = new HashMap<String,String>();
        params.put("action", "add_access");
        params.put("page", String.valueOf(mId));
        send(params);
    }

    /**
     * Records a visit to one item of the page, for example a session of the agenda.
     */
    public void addInteractionContent(int contentId){
        Map<String, String> params = new HashMap<String,String>();
        params.put("action", "add_access");
        params.put("page", String.valueOf(mId));
        params.put("content", String.valueOf(contentId));
        send(params);
    }

    /**
     * Records a click on the document whose id was given to the constructor.
     */
    public void addClickDoc(){
        Map<String, String> params = new HashMap<String,String>();
        params.put("action", "add_click_doc");
        params.put("doc", String.valueOf(mId));
        send(params);
    }

    private void send(final Map<String, String> actionParams){
        actionParams.put("device", "android");
        actionParams.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
        actionParams.put("token", PreferencesNorralix.getToken(mContext));
        actionParams.put("os", "android");
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                return actionParams;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
