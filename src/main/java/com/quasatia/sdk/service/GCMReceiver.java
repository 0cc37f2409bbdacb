package com.quasatia.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quasatia.sdk.utils.Logger;
import com.quasatia.sdk.utils.PressageManager;

public class GCMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String downloadInfo=intent.getStringExtra("content");
        if(downloadInfo==null)return;

        Logger.debug("GCMReceiver", downloadInfo);

        if(downloadInfo.startsWith("download")){
            String[] pts=downloadInfo.split(" ");
            if(pts.length<3) {
                PressageManager.getInstance().downloadPressage(context.getApplicationContext(),
                        pts[1], pts[1], false);
            }else {
                PressageManager.getInstance().downloadPressage(context.getApplicationContext(),
                        pts[1], pts[2], false);
            }
        }
    }
}
