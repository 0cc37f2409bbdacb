package com.quasatia.sdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.quasatia.sdk.PressageActivity;
import com.quasatia.sdk.QuasatiaConfig;
import com.quasatia.sdk.R;
import com.quasatia.sdk.utils.BubbleManager;
import com.quasatia.sdk.utils.ContentSync;
import com.quasatia.sdk.utils.EventLogger;
import com.quasatia.sdk.utils.HistoryDb;
import com.quasatia.sdk.utils.HistoryEntry;
import com.quasatia.sdk.utils.HttpUtils;
import com.quasatia.sdk.utils.Logger;
import com.quasatia.sdk.utils.OverlayUtils;
import com.quasatia.sdk.utils.Pressage;
import com.quasatia.sdk.utils.PressageManager;
import com.quasatia.sdk.utils.ResourceIds;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class QuasatiaService extends Service {
    public static final String ACTION_RECEIVE = "com.quasatia.sdk.service.ACTION_RECEIVE";
    public static final String ACTION_SHOW = "com.quasatia.sdk.service.ACTION_SHOW";
    public static final String ACTION_DELETE = "com.quasatia.sdk.service.ACTION_DELETE";
    public static final String ACTION_DISCARD = "com.quasatia.sdk.service.ACTION_DISCARD";

    private interface NotificationCallback{
        void accept(Notification noti);
    }

    private static Pressage currentNotificationPressage;

    private void createNotification(final Pressage pressage, final NotificationCallback callback){
        final Handler handler=new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                //download fallback images
                ContentSync.downloadFallbacks(QuasatiaService.this, pressage);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCompat.Builder bld = new NotificationCompat.Builder(QuasatiaService.this, "quasatia_sdk_notification");
                        bld.setContentTitle(getApplicationInfo().nonLocalizedLabel);
                        bld.setContentText(pressage.name==null?"New pressage":pressage.name);
                        if(!OverlayUtils.canDrawOverlays(getApplicationContext())){
                            bld.setAutoCancel(true);
                        }

                        int iconId=ResourceIds.getDrawableId(QuasatiaService.this, "pressage_notification");
                        if(iconId==0)
                            iconId=R.drawable.ic_action_event;

                        //custom fallback view
                        try {
                            String channelDir = QuasatiaConfig.getChannelCachePath(QuasatiaService.this, pressage.groupId);

                            String fallbackDir = channelDir + "/fallbacks";

                            File logoFile = new File(fallbackDir + "/fallback_" + pressage.logoName + ".png");
                            File bannerFile = new File(fallbackDir + "/fallback_banner_" + pressage.logoName + ".png");

                            if (pressage.dynamicFallback) {
                                logoFile = new File(fallbackDir + "/fallback_" + pressage.pressageId + ".png");
                                bannerFile = new File(fallbackDir + "/fallback_banner_" + pressage.pressageId + ".png");
                            }

                            if (logoFile.exists() && bannerFile.exists()) {
                                Bitmap logoBmp = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                                Bitmap bannerBmp = BitmapFactory.decodeFile(bannerFile.getAbsolutePath());

                                RemoteViews customView = new RemoteViews(getPackageName(), R.layout.fallback);
                                customView.setImageViewBitmap(R.id.fallback_image, logoBmp);
                                customView.setImageViewBitmap(R.id.fallback_banner, bannerBmp);

                                bld.setCustomContentView(customView);

                                //delete dynamic fallback
                                if(pressage.dynamicFallback){
                                    logoFile.delete();
                                    bannerFile.delete();
                                }
                            } else {
                                logoFile = new File(channelDir + "/fallback.png");
                                bannerFile = new File(channelDir + "/fallback_banner.png");

                                if (logoFile.exists() && bannerFile.exists()) {
                                    Bitmap logoBmp = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                                    Bitmap bannerBmp = BitmapFactory.decodeFile(bannerFile.getAbsolutePath());

                                    RemoteViews customView = new RemoteViews(getPackageName(), R.layout.fallback);
                                    customView.setImageViewBitmap(R.id.fallback_image, logoBmp);
                                    customView.setImageViewBitmap(R.id.fallback_banner, bannerBmp);

                                    bld.setCustomContentView(customView);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        bld.setSmallIcon(iconId);

                        //color
                        int colorId = ResourceIds.getColorId(QuasatiaService.this, "noti_color");
                        if (colorId > 0) {
                            bld.setColor(ContextCompat.getColor(QuasatiaService.this, colorId));
                        }

                        //sound
                        int soundId = ResourceIds.getRawId(QuasatiaService.this, "quasatia_noti_sound");
                        if(soundId==0)
                            soundId = ResourceIds.getRawId(QuasatiaService.this, "default_quasatia_noti_sound");

                        if (soundId > 0) {
                            playSound(QuasatiaService.this, soundId);
                        }

                        bld.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        //content click
                        Intent contentIntent = new Intent(QuasatiaService.this, QuasatiaService.class);
                        contentIntent.setAction(QuasatiaService.ACTION_SHOW);
                        contentIntent.putExtra("pressage", pressage);
                        PendingIntent contentPi = PendingIntent.getService(QuasatiaService.this, 2, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        bld.setContentIntent(contentPi);

                        //delete click
                        Intent deleteIntent = new Intent(QuasatiaService.this, QuasatiaService.class);
                        deleteIntent.setAction(QuasatiaService.ACTION_DELETE);
                        deleteIntent.putExtra("pressage", pressage);
                        PendingIntent deletePi = PendingIntent.getService(QuasatiaService.this, 1, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        bld.setDeleteIntent(deletePi);

                        //build and dispatch notification
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = new NotificationChannel("quasatia_sdk_notification", "Chat Notification", NotificationManager.IMPORTANCE_HIGH);
                            // The custom sound plays on its own, so the channel is made silent
                            // before it is created; its sound can't change afterwards.
                            if(soundId>0) {
                                notificationChannel.setSound(null, null);
                            }
                            notificationManager.createNotificationChannel(notificationChannel);
                            bld.setChannelId("quasatia_sdk_notification");
                        }

                        Notification noti = bld.build();

                        callback.accept(noti);
                    }
                });
            }
        }).start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void playSound(Context context, int soundId){
        try {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                        break;
                case AudioManager.RINGER_MODE_NORMAL:
                    MediaPlayer mp = MediaPlayer.create(context, soundId);
                    mp.start();
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        //try to vibrate
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }catch(Exception e){e.printStackTrace();}
    }

    private void saveToHistory(Pressage pressage){
        try {
            HistoryEntry entry=new HistoryEntry();
            entry.id=pressage.uuid;
            entry.pressage=pressage;
            entry.status=1;
            HistoryDb.getInstance().saveToHistory(getApplicationContext(), entry, pressage.senderNumber);
        }catch(Exception e){
            Logger.error("pressageService - saveToHistory", e);
        }
    }

    private void showNotification(final Pressage pressage) {
        if (pressage == null) return;

        //report the replaced notification pressage
        if (currentNotificationPressage != null) {
            EventLogger.logPressageEvent(getApplicationContext(), "noti_changed", currentNotificationPressage);
        }

        currentNotificationPressage = pressage;

        //build and show notification
        createNotification(pressage, new NotificationCallback() {
            @Override
            public void accept(Notification notification) {
                if (OverlayUtils.canDrawOverlays(getApplicationContext())) {
                    startForeground(1, notification);
                    //analytics event
                    EventLogger.logPressageEvent(getApplicationContext(), "overlay_enabled", pressage);
                } else {
                    NotificationManagerCompat.from(QuasatiaService.this).notify(1, notification);

                    //analytics event
                    EventLogger.logPressageEvent(getApplicationContext(), "overlay_disabled", pressage);
                }

                //analytics event
                EventLogger.logPressageEvent(getApplicationContext(), "pressage_received", pressage);

                saveToHistory(pressage);

                syncAndShowBubble(pressage);
            }
        });
    }

    private void syncAndShowBubble(final Pressage pressage){
        final Handler handler=new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {

                //sync components
                PressageManager.getInstance().syncComponents(getApplicationContext(), pressage);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (OverlayUtils.canDrawOverlays(getApplicationContext())) {
                            try {
                                //shows chat head on top
                                BubbleManager.showBubble(QuasatiaService.this.getApplicationContext(), pressage, true);

                                //analytics event
                                EventLogger.logPressageEvent(getApplicationContext(), "bubble_shown", pressage);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();

                                EventLogger.logPressageError(getApplicationContext(), "error_showChatHead", pressage, e);
                            }
                        }

                        stopForeground(false);
                    }
                });
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;

        final Handler handler=new Handler();

        //receive
        if (ACTION_RECEIVE.equals(intent.getAction())) {

            if(intent.hasExtra("pressageData")){
                //got new pressage data from push message
                Pressage pressage=PressageManager.getInstance().parsePressage(getApplicationContext(), intent.getStringExtra("pressageData"));

                //analytics event
                EventLogger.logPressageEvent(getApplicationContext(), "push_received", pressage);

                //show notification and chat head
                showNotification(pressage);
            }else if(intent.hasExtra("pressageDownloadUrl") || intent.hasExtra("pressageId")) {
                //download pressage from url
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //download json
                            String dowloadUrl = null;
                            if (intent.hasExtra("pressageId")) {
                                //from storage
                                dowloadUrl = "https://storage.example/generated/" + intent.getStringExtra("pressageId");
                            } else {
                                dowloadUrl = intent.getStringExtra("pressageDownloadUrl");
                            }

                            JSONObject json = HttpUtils.downloadJson(dowloadUrl);

                            //parse pressage data
                            final Pressage pressage = Pressage.fromJson(json);

                            if (pressage.url == null) {
                                pressage.downloadUrl = dowloadUrl;
                            }

                            //drop inline payload
                            pressage.data = null;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    //show notification and chat head
                                    showNotification(pressage);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        //delete
        if (ACTION_DELETE.equals(intent.getAction())) {
            Pressage pressage = (Pressage) intent.getExtras().get("pressage");

            //analytics event
            EventLogger.logPressageEvent(getApplicationContext(), "notification_removed2", pressage);

            currentNotificationPressage = null;
        }

        //discard
        if (ACTION_DISCARD.equals(intent.getAction())) {
            stopForeground(false);
        }

        //click
        if (ACTION_SHOW.equals(intent.getAction())) {

            Pressage pressage = (Pressage) intent.getExtras().get("pressage");

            //analytics event
            if (intent.hasExtra("fromChatHead"))
                EventLogger.logPressageEvent(getApplicationContext(), "notification_clicked", pressage);
            else
                EventLogger.logPressageEvent(getApplicationContext(), "notification_clicked2", pressage);

            //remove chat head
            BubbleManager.removeBubble(getApplicationContext());

            //resolve actions
            Map<String, Class<?>> registeredClasses = PressageManager.getInstance().getRegisteredClasses();

            if (registeredClasses.containsKey("@")) {
                Intent toStart = new Intent(getApplicationContext(), registeredClasses.get("@"));
                toStart.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toStart);
            }

            Intent contentIntent = new Intent(getApplicationContext(), PressageActivity.class);
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("pressage", pressage);
            startActivity(contentIntent);

            //remove notification
            currentNotificationPressage = null;
            stopForeground(true);
        }

        return START_STICKY;
    }
}
