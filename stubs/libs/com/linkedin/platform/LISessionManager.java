// A stand-in for the LinkedIn Mobile SDK (com.linkedin.platform), which no registry serves.
// Only the members the app calls; the sign-in service itself is not rebuilt.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONObject;

/**
 * Answers "not signed in" unless a test has signed a member in with {@link #signInForTest}.
 */
public class LISessionManager {

    private static LISessionManager instance;
    private static JSONObject signedInProfile;

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /**
     * Signs a member in: from now on init() succeeds and APIHelper.getRequest() answers with this
     * profile. Null signs the member out again.
     */
    public static synchronized void signInForTest(JSONObject profile) {
        signedInProfile = profile;
    }

    static synchronized JSONObject getSignedInProfile() {
        return signedInProfile;
    }

    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        if (getSignedInProfile() != null) {
            listener.onAuthSuccess();
        } else {
            listener.onAuthError(new LIAuthError("not signed in"));
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
