// A stand-in for the LinkedIn Mobile SDK (com.linkedin.platform), which no registry serves.
// Only the members the app calls; the sign-in service itself is not rebuilt.
package com.linkedin.platform;

/** The member's session: the access token that LISessionManager.init obtained, if any. */
public class LISession {

    private AccessToken accessToken;

    void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public boolean isValid() {
        return accessToken != null;
    }
}
