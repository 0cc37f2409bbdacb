/*
 * Asks the event backend for the roles and sub-roles of the current event. Each call POSTs a form
 * with an "action" name and the stored event id to the shared Volley queue. The reply comes back
 * through the IResult given to the constructor, tagged with the same action string. This lets one
 * callback serve several requests and tell them apart.
 */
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

public class RolesAPI {
    /**
     * May be null, in which case responses and errors are dropped silently.
     */
    private IResult mResultCallback = null;
    private Context mContext;

    public RolesAPI(IResult mResultCallback, Context mContext) {
        this.mResultCallback = mResultCallback;
        this.mContext = mContext;
    }

    /**
     * Returns at once; the raw response body reaches notifySuccess with tag "meetmap_get_roles",
     * and failures reach notifyError with the same tag.
     */
    public void getRoles(){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("meetmap_get_roles",response);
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
                    mResultCallback.notifyError("meetmap_get_roles",error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "meetmap_get_roles");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same flow as getRoles, but every tag and the action use "meetmap_get_subroles", so a
     * callback must check the tag to know which list it got.
     */
    public void getSubRoles(){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                {
                    try {
                        mResultCallback.notifySuccess("meetmap_get_subroles",response);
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
                    mResultCallback.notifyError("meetmap_get_subroles",error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("action", "meetmap_get_subroles");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
