package com.quasatia.sdk.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quasatia.sdk.QuasatiaSDKFactory;
import com.quasatia.sdk.utils.EventLogger;
import com.quasatia.sdk.utils.PressageManager;
import com.quasatia.sdk.utils.PrefsCache;
import com.quasatia.sdk.utils.callback.Callback;
import com.quasatia.sdk.utils.callback.Result;

public class QuasatiaFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Handler handler=new Handler(Looper.getMainLooper());
        if(remoteMessage.getData().containsKey("pressageTest")){
            EventLogger.logSimpleEvent(this, "push_received", remoteMessage.getData().get("pressageTest"));
            return;
        }
        if(remoteMessage.getData().containsKey("quasatia_call_url")){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PressageManager.getInstance().showGifFromUrl(getApplicationContext(),
                        remoteMessage.getData().get("quasatia_call_url"),
                        remoteMessage.getData().get("quasatia_call_sender"));
                }
            });
            return;
        }
        if(remoteMessage.getData().containsKey("pressageData")){
            Intent intent = new Intent(this, QuasatiaService.class);
            intent.setAction(QuasatiaService.ACTION_RECEIVE);
            intent.putExtra("pressageData", remoteMessage.getData().get("pressageData"));
            startService(intent);
            return;
        }

        String downloadUrl = remoteMessage.getData().get("pressageDownloadUrl");
        String removeUrl = remoteMessage.getData().get("pressageRemoveUrl");

        if(downloadUrl==null) return;
        EventLogger.logClassEvent(this, "push_received", downloadUrl);

        //trigger sdk service (receive action)
        Intent intent = new Intent(this, QuasatiaService.class);
        intent.setAction(QuasatiaService.ACTION_RECEIVE);
        intent.putExtra("pressageDownloadUrl", downloadUrl);
        startService(intent);
    }

    @Override
    public void onNewToken(String s) {
        //if sdk initialized
        if(PrefsCache.getInstance().getValue(this, "main_group_id", null)==null)return;

        //call update asynchronous
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                QuasatiaSDKFactory.getInstance().update(getApplicationContext(), new Callback<Result>() {
                    @Override
                    public void onResult(Result result) {}
                });
            }
        });
    }

    public void registerInAppAction(String actionName, Class<?> toStart){
        PressageManager.getInstance().registerClass(actionName, toStart);
    }
}
