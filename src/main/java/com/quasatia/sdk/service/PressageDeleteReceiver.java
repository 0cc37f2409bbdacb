package com.quasatia.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quasatia.sdk.utils.PrefsCache;

public class PressageDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String pressageId=intent.getStringExtra("pressageId");

        PrefsCache.getInstance().putValue(context, "pressage_"+pressageId, null);

        Log.i("pressage_delete", pressageId+" pressage deleted");
    }
}
