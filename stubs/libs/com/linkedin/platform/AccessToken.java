// A stand-in for the LinkedIn Mobile SDK (com.linkedin.platform), which no registry serves.
// Only the members the app calls; the sign-in service itself is not rebuilt.
package com.linkedin.platform;

/** A member's LinkedIn access token. */
public class AccessToken {

    private final String value;

    public AccessToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
