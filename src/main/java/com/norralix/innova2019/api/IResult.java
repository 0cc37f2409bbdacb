package com.norralix.innova2019.api;

import com.android.volley.VolleyError;

import org.json.JSONException;

/**
 * Callback of the api classes. Both methods receive the tag of the request (its action name),
 * so one callback can serve several requests.
 */
public interface IResult {
    void notifySuccess(String requestType, String response) throws JSONException;
    void notifyError(String requestType, VolleyError error);
}
