package com.quasatia.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.quasatia.sdk.utils.BubbleManager;
import com.quasatia.sdk.utils.Logger;
import com.quasatia.sdk.utils.Pressage;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.Objects;

public class IncomingCallReceiver extends BroadcastReceiver {

    private static String lastCallState;

    private InputStream openPrecallFile(Context context){
        try {
            return  context.openFileInput("precall");
        }catch(FileNotFoundException e){return null;}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("state");
        Logger.info("call state", state);

        if(!Objects.equals(lastCallState, state)) {
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                //incoming call

                //hide bubble
                if (BubbleManager.chatHead != null)
                    BubbleManager.chatHead.setVisibility(View.GONE);

                //load latest pre-call pressage
                InputStream fis = openPrecallFile(context);
                if (fis != null) {
                    try {
                        ObjectInputStream in = new ObjectInputStream(fis);
                        Pressage pressage = (Pressage) in.readObject();
                        in.close();
                        context.deleteFile("precall");

                        //validate time diff (2 minutes)
                        if(new Date().getTime() - pressage.time.getTime() > 2*60*1000)return;

                        BubbleManager.showBubble(context, pressage, true);

                    } catch (Exception e) {
                        Logger.error("incoming call deserialize", e);
                    }
                }
            }
        }

        if(!Objects.equals(lastCallState, state) && TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            //call ended -> show bubble
            if(BubbleManager.chatHead!=null)
                BubbleManager.chatHead.setVisibility(View.VISIBLE);
        }

        lastCallState = state;
    }
}
