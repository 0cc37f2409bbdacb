/*
 * Handles data messages from the older GCM listener with the same branches as the Firebase
 * service, reading fields from a Bundle instead of a map. Every branch first stores the payload's
 * event id as the current event, so each handled message needs a numeric event. Texts are appended
 * to preference strings kept per type, and system notifications are posted through
 * NotificationUtils. The notification type saves a Notification row in a background task that
 * posts its notification after the insert. newMessageTask is defined beside addNewNotisTask but
 * reads the shared fields when it finishes instead of copying them.
 */
package com.norralix.innova2019.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.NotisDAOImplem;
import com.norralix.innova2019.model.Notification;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.io.IOException;

public class MyGcmPushReceiver extends GcmListenerService {

    private static final String TAG = MyGcmPushReceiver.class.getSimpleName();

    private NotificationUtils notificationUtils;
    private DAOFactory daoFactory;
    private NotisDAOImplem notisDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Hold the latest message's values and are overwritten by each new one; addNewNotisTask copies
     * them when it is created, and newMessageTask reads them when it finishes.
     */
    private String idNoti;
    private String event;


    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        String type = bundle.getString("type");
        String channel = bundle.getString("message");
        String date = bundle.getString("created_at");
        event = bundle.getString("event");
        Log.e("TYPEEEEEEEE", "TYPEEEEE: " + type);

        String token = PreferencesNorralix.getToken(this);
        Log.d("TYPEEEEEEEE", "" + event);

        // Ignored when no session token is stored or the bundle has no type; an unknown type
        // matches no case.
        if (!PreferencesNorralix.getToken(getApplicationContext()).equals("") && type != null) {
            switch (type) {
                case "message":
                    // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                    // event, and the message then goes unhandled; every branch starts with this
                    // call.
                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());
                    Log.e("holimessage2", "onMessageReceived: "+PreferencesNorralix.getIdEvent(getApplicationContext()));
                    Log.e("holimessage23", "onMessageReceived: " + bundle.toString());
                    String id = bundle.getString("id");
                    String image = bundle.getString("image");
                    String title = bundle.getString("title");
                    Log.e("holimessage24", "onMessageReceived: "+id);

                    Intent intentMessage = new Intent(getApplicationContext(), MapNorralixActivity.class);
                    intentMessage.putExtra("type", "message");
                    // Passes the message id to MapNorralixActivity along with the type.
                    intentMessage.putExtra("id",id);
                    // Needs the message key in the bundle; an empty text becomes the photo_str
                    // resource followed by the character for code point 0x1F4F7.
                    if (channel.equals("")) {
                        String emoji = getEmojiByUnicode(0x1F4F7);
                        channel = getString(R.string.photo_str) + emoji;
                    }

                    // Record format is title;;;text;;;id---, so Hi, Hello and 7 append
                    // Hi;;;Hello;;;7---.
                    PreferencesNorralix.setMessage(PreferencesNorralix.getMessage(this) + title+";;;"+channel+";;;"+id+"---",this);

                    try {
                        showNotificationMessage(getApplicationContext(), title, channel, date, intentMessage, image);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Three payload types share one board branch with an empty title.
                case "board":
                case "channel_reply":
                case "channel_like":
                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());
                    Log.e("baordonoti", "onMessageReceived: " + type);
                    Intent intentBoard = new Intent(getApplicationContext(), MapNorralixActivity.class);
                    intentBoard.putExtra("type", "board");
                    PreferencesNorralix.setBoard(PreferencesNorralix.getBoard(this)+channel+"---", this);

                    try {
                        showNotificationBoard(getApplicationContext(), "", channel, date, intentBoard);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "notification":
                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());
                    String user_noti = bundle.getString("user");
                    idNoti = bundle.getString("action_id");
                    Log.e(TAG, "IDNOTIPUSH: " + idNoti);

                    // Assigned before the task starts, because its background insert reads these
                    // fields.
                    daoFactory = new DAOFactory();
                    notisDAOImplem = daoFactory.createNotisDAOImplem();
                    eventDatabase = EventDatabase.getInstance(getApplicationContext());
                    Notification notification = new Notification();
                    // A non-numeric action_id or user throws NumberFormatException here, after the
                    // event id was already saved but before any other preference changes.
                    notification.setId(Integer.valueOf(idNoti));
                    notification.setUser(Integer.valueOf(user_noti));
                    notification.setMessage(channel);
                    notification.setDate(date);
                    notification.setNewNoti(0);


                    PreferencesNorralix.setLastIDReaded(Integer.valueOf(idNoti),getApplicationContext());
                    PreferencesNorralix.setNoti(PreferencesNorralix.getNoti(this)+channel+"---", this);

                    // The system notification is posted by the task once the insert is done, not
                    // here.
                    new addNewNotisTask().execute(notification);
                    break;
                case "meeting":
                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());
                    // user must parse as an int; if it does not, the event id has already been
                    // stored and nothing else changes.
                    int id_meet_user = Integer.parseInt(bundle.getString("user"));
                    PreferencesNorralix.setMeet(PreferencesNorralix.getMeet(this)+channel+"---", this);
                    Intent intentMeet = new Intent(getApplicationContext(), NotisActivity.class);
                    intentMeet.putExtra("type", "meet");
                    intentMeet.putExtra("event", event);

                    try {
                        // The user id goes in the last argument, which the helper calls id_event.
                        showNotificationMeet(getApplicationContext(), "", channel, date, intentMeet, id_meet_user);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "meeting1to1":
                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());
                    Log.e("meet1tot1", "onMessageReceived: " + type);
                    int id_1to1_user = Integer.parseInt(bundle.getString("user"));
                    PreferencesNorralix.set1to1(PreferencesNorralix.get1to1(this)+channel+"---", this);
                    Intent intent1to1 = new Intent(getApplicationContext(), NotisActivity.class);
                    intent1to1.putExtra("type", "1to1");
                    intent1to1.putExtra("event", event);

                    try {
                        showNotification1to1(getApplicationContext(), "", channel, date, intent1to1, id_1to1_user);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, String image) throws IOException {
        notificationUtils = new NotificationUtils(context);
        // setFlags replaces existing flags; NEW_TASK lets an intent from a service context start
        // an activity, and CLEAR_TASK clears that activity's task first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent,image);
    }

    private void showNotificationBoard(Context context, String title, String message, String timeStamp, Intent intent) throws IOException {
        // Each helper builds a new NotificationUtils from the given context, so no helper depends
        // on an earlier call.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationBoard(title, message, timeStamp, intent);
    }

    /**
     * Called from the tasks' onPostExecute, which runs on the main thread.
     */
    private void showNotificationNoti(Context context, String title, String message, Intent intent, int id_event) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationNoti(title, message, intent, id_event);
    }

    private void showNotificationMeet(Context context, String title, String message, String timeStamp, Intent intent, int id_event) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMeet(title, message, timeStamp, intent, id_event);
    }

    private void showNotification1to1(Context context, String title, String message, String timeStamp, Intent intent, int id_event) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotification1to1(title, message, timeStamp, intent, id_event);
    }

    public String getEmojiByUnicode(int unicode){
        // Character.toChars yields two UTF-16 chars for a code point above 0xFFFF, such as
        // 0x1F4F7, and one otherwise.
        return new String(Character.toChars(unicode));
    }

    /**
     * Reads event and idNoti from the service when onPostExecute runs, not when it is created, so
     * it reports whichever message set them last.
     */
    private class newMessageTask extends AsyncTask<Notification,String,Notification> {

        @Override
        protected Notification doInBackground(Notification... notification) {
            // The insert runs on the background thread and uses notisDAOImplem and eventDatabase
            // as the service holds them.
            notisDAOImplem.insert(notification[0],eventDatabase);
            return notification[0];
        }


        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);
            Intent intent = new Intent(getApplicationContext(), NotisActivity.class);
            intent.putExtra("type", "noti");
            intent.putExtra("event", event);
            intent.putExtra("id_noti", Integer.valueOf(idNoti));

            try {
                showNotificationNoti(getApplicationContext(), "", notification.getMessage(), intent, Integer.parseInt(event));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the notification, then shows it using the event and idNoti fields as they were when
     * the task was created.
     */
    private class addNewNotisTask extends AsyncTask<Notification,String,Notification> {

        private final String taskEvent = event;
        private final String taskIdNoti = idNoti;

        @Override
        protected Notification doInBackground(Notification... notification) {
            // Runs off the main thread; notisDAOImplem and eventDatabase were assigned in the
            // notification branch before execute.
            notisDAOImplem.insert(notification[0],eventDatabase);
            return notification[0];
        }


        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);
            Intent intent = new Intent(getApplicationContext(), NotisActivity.class);
            intent.putExtra("type", "noti");
            intent.putExtra("event", taskEvent);
            // taskIdNoti already passed Integer.valueOf in onMessageReceived, so this parse
            // succeeds.
            intent.putExtra("id_noti", Integer.valueOf(taskIdNoti));

            try {
                // taskEvent already passed Integer.parseInt in setIdEvent for the same message, so
                // this parse succeeds and only IOException needs catching.
                showNotificationNoti(getApplicationContext(), "", notification.getMessage(), intent, Integer.parseInt(taskEvent));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
