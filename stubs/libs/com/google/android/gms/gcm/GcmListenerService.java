// A stand-in for GcmListenerService of Google Cloud Messaging (com.google.android.gms.gcm), a push
// service which no registry serves. A plain stand-in: no message arrives unless something calls
// onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Called with the sender and the data of a push message.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
