// A stand-in for the LinkedIn Mobile SDK (com.linkedin.platform), which no registry serves.
// Only the members the app calls; the sign-in service itself is not rebuilt.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

/**
 * Answers "not signed in" unless a member is signed in on the device (a test does that with
 * {@link #signInForTest}); the session then carries that member's access token.
 */
public class LISessionManager {

    private static LISessionManager instance;
    private static String signedInToken;

    private final LISession session = new LISession();

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /**
     * Signs a member in with the access token LinkedIn gave them: from now on init() succeeds and
     * the session holds that token. Null signs the member out again.
     */
    public static synchronized void signInForTest(String accessToken) {
        signedInToken = accessToken;
    }

    static synchronized String getSignedInToken() {
        return signedInToken;
    }

    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        String token = getSignedInToken();
        if (token != null) {
            session.setAccessToken(new AccessToken(token));
            listener.onAuthSuccess();
        } else {
            session.setAccessToken(null);
            listener.onAuthError(new LIAuthError("not signed in"));
        }
    }

    public LISession getSession() {
        return session;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
