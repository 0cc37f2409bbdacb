package com.quasatia.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quasatia.sdk.QuasatiaSDKFactory;
import com.quasatia.sdk.utils.PrefsCache;
import com.quasatia.sdk.utils.callback.Callback;
import com.quasatia.sdk.utils.callback.Result;

public class WiFiReceiver extends BroadcastReceiver {
    private final long updateIntervalMs=7*24*60*60*1000;

    @Override
    public void onReceive(final Context context, Intent intent) {
        try{
            //check last update
            long lastUpdate=Long.parseLong(PrefsCache.getInstance().getValue(context, "quasatia_last_update", "0"));
            if(System.currentTimeMillis()-lastUpdate<updateIntervalMs)return;

            //update
            QuasatiaSDKFactory.getInstance().update(context, new Callback<Result>() {
                @Override
                public void onResult(Result result) {
                    if(result.resultCode==Result.RES_SUCCESS) {
                        //store last update
                        PrefsCache.getInstance().putValue(context, "quasatia_last_update", Long.toString(System.currentTimeMillis()));
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
