/*
 * Responds to a token refresh from the instance ID service by starting GcmIntentService, which
 * fetches a new token, posts it to the events server and broadcasts REGISTRATION_COMPLETE.
 */
package com.norralix.innova2019.notifications;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        Log.e(TAG, "onTokenRefresh");

        Intent intent = new Intent(this, GcmIntentService.class);
        startService(intent);
    }
}
