// A stand-in for InstanceIDListenerService of Google Cloud Messaging (com.google.android.gms.iid),
// a push service which no registry serves. A plain stand-in: tokens are never refreshed by it.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /**
     * Called when the device token has to be fetched again.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
