/*
 * Turns an alarm broadcast into a reminder notification for one agenda session. It reads the "id",
 * "name" and "date" extras and builds a PendingIntent that opens AgendaDetailActivity2 on top of
 * its parent back stack. It then vibrates the phone for two seconds, creates the notification
 * channel on Android 8 and later, and posts the notification under the session id. Posting again
 * with the same id replaces the earlier reminder.
 */
package com.norralix.innova2019;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * The channel id used to build the notification must match the channel created below, because
     * on Android 8 and later a notification posted to a channel that does not exist is not shown.
     */
    private String ALARM_SESSION_CHANNEL = "alarm_session_channel";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra gives 0, so any alarms without an id share one request code and one
        // notification slot.
        int id = intent.getIntExtra("id", 0);
        String name = intent.getStringExtra("name");
        String date = intent.getStringExtra("date");
        Log.e("ayenint4444", "onReceive: " + id);
        NotificationManager mNotificationManager;

        Intent resultIntent = new Intent(context, AgendaDetailActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        // The "agenda" extra is present but null, so only the id carries data to the detail
        // screen.
        bundle.putSerializable("agenda", null);
        resultIntent.putExtras(bundle);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The parent activities declared for AgendaDetailActivity2 are added under it, so Back
        // from the opened screen goes to the parent instead of leaving the app.
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Using the session id as request code gives each session its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras when the same session alarms again.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);

        // Vibrate the mobile phone
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(2000);

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // reset the vibration or light settings the user has chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(ALARM_SESSION_CHANNEL, "Agenda Reminder", NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription("Agenda reminder");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // The pattern starts at once, vibrates for 1000 ms, pauses for 500 ms, then vibrates
            // for 1000 ms.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        // PRIORITY_HIGH only matters below Android 8. From Android 8 on, the channel's
        // IMPORTANCE_DEFAULT decides how the notification is shown.
        Notification notification = new NotificationCompat.Builder(context, ALARM_SESSION_CHANNEL)
                .setSmallIcon(R.drawable.ic_empty_notis)
                .setContentTitle("Primavera Pro 2019")
                .setContentText(context.getString(R.string.reminder) + name + context.getString(R.string.at) + date)
                .setContentIntent(resultPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        mNotificationManager.notify(id, notification);

    }
}
