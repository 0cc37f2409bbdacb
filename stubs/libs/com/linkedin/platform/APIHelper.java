// A stand-in for the LinkedIn Mobile SDK (com.linkedin.platform), which no registry serves.
// Only the members the app calls; the sign-in service itself is not rebuilt.
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONObject;

/**
 * Answers a GET with the profile of the member signed in on LISessionManager, whatever the URL;
 * with no member signed in it answers with an error.
 */
public class APIHelper {

    private static APIHelper instance;

    private APIHelper() {
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void getRequest(Context context, String url, ApiListener apiListener) {
        JSONObject profile = LISessionManager.getSignedInProfile();
        if (profile != null) {
            apiListener.onApiSuccess(new ApiResponse(profile));
        } else {
            apiListener.onApiError(new LIApiError("not signed in"));
        }
    }
}
