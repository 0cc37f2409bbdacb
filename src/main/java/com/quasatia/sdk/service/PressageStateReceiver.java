package com.quasatia.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PressageStateReceiver extends BroadcastReceiver {
    public static final String ACTION_PRESSAGE_STATE="com.quasatia.intent.action.PRESSAGE_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_PRESSAGE_STATE)){
            String state=intent.getStringExtra("state");
        }
    }
}
