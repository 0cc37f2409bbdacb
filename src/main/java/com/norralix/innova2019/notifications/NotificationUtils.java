package com.norralix.innova2019.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.norralix.innova2019.AlarmBroadcastReceiver;
import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Agenda;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the push notifications (chat messages, boards, organiser notifications, meetings and
 * speed meetings) and schedules the session reminders that AlarmBroadcastReceiver posts five
 * minutes before a booked slot.
 */
public class NotificationUtils {

    private static final String PUSH_CHANNEL = "push_channel";

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A chat message. A non-empty image url is downloaded and shown as the big picture.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String image) throws IOException {
        NotificationCompat.Builder builder = builder(title, message, timeStamp, intent, Config.NOTIFICATION_ID);
        if (!TextUtils.isEmpty(image)) {
            Bitmap bitmap = getBitmapFromURL(image);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
            }
        }
        notify(null, Config.NOTIFICATION_ID, builder);
    }

    /**
     * A board message, reply or like.
     */
    public void showNotificationBoard(String title, String message, String timeStamp, Intent intent) {
        notify(null, Config.NOTIFICATION_ID_BOARD, builder(title, message, timeStamp, intent, Config.NOTIFICATION_ID_BOARD));
    }

    /**
     * An organiser notification; the id keeps notifications of different events apart.
     */
    public void showNotificationNoti(String title, String message, Intent intent, int id_event) {
        notify(String.valueOf(id_event), Config.NOTIFICATION_ID_NOTI, builder(title, message, null, intent, Config.NOTIFICATION_ID_NOTI));
    }

    /**
     * A meeting request or answer; the id (the other attendee) keeps one notification per sender.
     */
    public void showNotificationMeet(String title, String message, String timeStamp, Intent intent, int id_event) {
        notify(String.valueOf(id_event), Config.NOTIFICATION_ID_MEET, builder(title, message, timeStamp, intent, Config.NOTIFICATION_ID_MEET));
    }

    /**
     * A speed-meeting (1 to 1) request or answer.
     */
    public void showNotification1to1(String title, String message, String timeStamp, Intent intent, int id_event) {
        notify(String.valueOf(id_event), Config.NOTIFICATION_ID_1TO1, builder(title, message, timeStamp, intent, Config.NOTIFICATION_ID_1TO1));
    }

    /**
     * Schedules the reminder of a booked slot of the session at the given time (ms). The alarm is
     * keyed by the session id, so a session has one reminder and a new one replaces it.
     */
    public void setAlarmSlotAgenda(long time, Agenda agenda, String time_start) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        String hour = time_start;
        // "10:30:00" is shown as "10:30".
        if (time_start != null && time_start.split(":").length >= 2) {
            hour = time_start.split(":")[0] + ":" + time_start.split(":")[1];
        }
        Intent intent = new Intent(mContext, AlarmBroadcastReceiver.class);
        intent.putExtra("id", agenda.getId());
        intent.putExtra("name", agenda.getName());
        intent.putExtra("date", hour);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(agenda, intent));
    }

    /**
     * Cancels the reminder of the session, if one was set.
     */
    public void removeAlarmSlotAgenda(Agenda agenda) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent pendingIntent = alarmIntent(agenda, new Intent(mContext, AlarmBroadcastReceiver.class));
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private PendingIntent alarmIntent(Agenda agenda, Intent intent) {
        return PendingIntent.getBroadcast(mContext, agenda.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationCompat.Builder builder(String title, String message, String timeStamp, Intent intent, int requestCode) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String shownTitle = TextUtils.isEmpty(title) ? mContext.getString(R.string.app_name) : title;

        return new NotificationCompat.Builder(mContext, PUSH_CHANNEL)
                .setSmallIcon(R.drawable.ic_empty_notis)
                .setContentTitle(shownTitle)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(getTimeMilliSec(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
    }

    private void notify(String tag, int id, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(tag, id, builder.build());
        }
    }

    /**
     * Server times look like "2019-05-14 10:30:00"; anything else is shown as now.
     */
    public static long getTimeMilliSec(String timeStamp) {
        if (timeStamp != null) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStamp);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return System.currentTimeMillis();
    }

    private Bitmap getBitmapFromURL(String strURL) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
            connection.disconnect();
        }
    }
}
