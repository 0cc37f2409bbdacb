// A stand-in for Crashlytics (com.crashlytics.android), a crash-report service which no registry
// serves. A plain stand-in: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
