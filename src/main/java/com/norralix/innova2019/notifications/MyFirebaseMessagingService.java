/*
 * Receives Firebase Cloud Messaging events. A new token is POSTed to the events server through
 * Volley and announced with a local REGISTRATION_COMPLETE broadcast that carries it. Data messages
 * are handled only while a session token is stored. The type field picks a branch that appends the
 * text to a matching preference string and posts a system notification through NotificationUtils,
 * with an intent for MapNorralixActivity or NotisActivity. The notification type first saves a
 * Notification row in a background AsyncTask and posts its system notification once that insert is
 * done.
 */
package com.norralix.innova2019.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.NotisDAOImplem;
import com.norralix.innova2019.model.Notification;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Replaced by a new NotificationUtils on every show call, so it carries nothing from one
     * message to the next.
     */
    private NotificationUtils notificationUtils;
    /**
     * These three are set in the notification branch just before addNewNotisTask starts, and the
     * task's background insert reads them, so they must be assigned before execute.
     */
    private DAOFactory daoFactory;
    private NotisDAOImplem notisDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Hold values from the latest message; each new message overwrites them, which is why
     * addNewNotisTask copies them when it is created.
     */
    private String idNoti;
    private String event;


    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        Log.d("NEW_TOKENni", "New token received");
        // The POST is only queued here, so the broadcast below goes out before the server has
        // answered.
        sendRegistrationToServer(newToken);

        Intent registrationComplete = null;
        registrationComplete = new Intent(Config.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", newToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
    private void sendRegistrationToServer(String token) {
        updateGCMtoken(token);
    }

    private void updateGCMtoken(final String tokenGCM) {

        // Sends the same form fields as GcmIntentService; getParams runs when Volley builds the
        // body, so it sends the session token and event id stored at that moment.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","user_update_device_token");
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("device_token",tokenGCM);
                params.put("device", Build.MODEL);
                params.put("os","android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        // getData gives string keys and values, hence the casts below; a key absent from the
        // payload yields null.
        Map data = message.getData();
        Log.d(TAG, "Message data payload: " + message.getData());

        String type =  ((String) data.get("type"));
        String channel = ((String) data.get("message"));
        String date =  ((String) data.get("created_at"));
        // Kept in a field; addNewNotisTask copies it when it is created, so a later message does
        // not change it.
        event =  ((String) data.get("event"));
        Log.e("TYPEEEEEEEEnew", "TYPEEEEE: " + type);

        String token = PreferencesNorralix.getToken(this);
        Log.d("TYPEEEEEEEE", "" + event);

        // Messages are dropped when the stored session token is empty or the payload has no type;
        // an unknown type matches no case and does nothing.
        if (!PreferencesNorralix.getToken(getApplicationContext()).equals("") && type != null) {
            switch (type) {
                case "message":
                    String id = (String) data.get("id");
                    String image = (String) data.get("image");
                    String title = (String) data.get("title");
                    Intent intentMessage = new Intent(getApplicationContext(), MapNorralixActivity.class);
                    intentMessage.putExtra("type", "message");



                    // Needs the message key in the payload; an empty text becomes the photo_str
                    // resource followed by the character for code point 0x1F4F7.
                    if (channel.equals("")) {
                        String emoji = getEmojiByUnicode(0x1F4F7);
                        channel = getString(R.string.photo_str) + emoji;
                    }

                    // Appends one record per message as title;;;text;;;id---, so title Hi, text
                    // Hello and id 7 add Hi;;;Hello;;;7--- to the stored string.
                    PreferencesNorralix.setMessage(PreferencesNorralix.getMessage(this) + title+";;;"+channel+";;;"+id+"---",this);

                    try {
                        showNotificationMessage(getApplicationContext(), title, channel, date, intentMessage, image);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Three payload types share this branch and the same board intent, with an empty
                // title.
                case "board":
                case "channel_reply":
                case "channel_like":
                    Log.e("baordonoti", "onMessageReceived: " + type);
                    Intent intentBoard = new Intent(getApplicationContext(), MapNorralixActivity.class);
                    intentBoard.putExtra("type", "board");
                    // Each text is followed by ---, so the stored string lists the texts in order
                    // of arrival.
                    PreferencesNorralix.setBoard(PreferencesNorralix.getBoard(this)+channel+"---", this);

                    try {
                        showNotificationBoard(getApplicationContext(), "", channel, date, intentBoard);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "notification":
                    String user_noti = ((String) data.get("user"));
                    // Stored in a field; the task copies idNoti when it is created.
                    idNoti = ((String) data.get("action_id"));
                    Log.e(TAG, "IDNOTIPUSH: " + idNoti);

                    daoFactory = new DAOFactory();
                    notisDAOImplem = daoFactory.createNotisDAOImplem();
                    eventDatabase = EventDatabase.getInstance(getApplicationContext());
                    Notification notification = new Notification();
                    // action_id and user must be decimal integers; otherwise Integer.valueOf
                    // throws NumberFormatException, nothing here catches it, and neither the
                    // preferences nor the database are changed.
                    notification.setId(Integer.valueOf(idNoti));
                    notification.setUser(Integer.valueOf(user_noti));
                    notification.setMessage(channel);
                    notification.setDate(date);
                    notification.setNewNoti(0);


                    // The last read id is set before the insert begins, so it already holds this
                    // id while the row is still being written.
                    PreferencesNorralix.setLastIDReaded(Integer.valueOf(idNoti),getApplicationContext());
                    PreferencesNorralix.setNoti(PreferencesNorralix.getNoti(this)+channel+"---", this);

                    // No system notification is posted in this branch; addNewNotisTask posts it
                    // after the insert finishes.
                    new addNewNotisTask().execute(notification);
                    break;
                case "meeting":
                    // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                    // user, before the meet preference is updated.
                    int id_meet_user = Integer.parseInt((String) data.get("user"));
                    PreferencesNorralix.setMeet(PreferencesNorralix.getMeet(this)+channel+"---", this);
                    Intent intentMeet = new Intent(getApplicationContext(), NotisActivity.class);
                    intentMeet.putExtra("type", "meet");
                    // The event goes into the extras as the raw payload string.
                    intentMeet.putExtra("event", event);

                    try {
                        // The parsed user id is passed as the last argument, which the helper
                        // calls id_event.
                        showNotificationMeet(getApplicationContext(), "", channel, date, intentMeet, id_meet_user);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "meeting1to1":
                    Log.e("meet1tot1", "onMessageReceived: " + type);
                    int id_1to1_user = Integer.parseInt((String) data.get("user"));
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
        // setFlags replaces any flags already on the intent; NEW_TASK is needed to start an
        // activity from a service context, and CLEAR_TASK clears that activity's task when the
        // intent is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent,image);
    }

    private void showNotificationBoard(Context context, String title, String message, String timeStamp, Intent intent) throws IOException {
        // Each show helper builds a new NotificationUtils from the given context before
        // delegating, so no call depends on an earlier one.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationBoard(title, message, timeStamp, intent);
    }

    /**
     * Takes no timestamp, unlike the other helpers; only addNewNotisTask calls it, with the parsed
     * event id.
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
        // Character.toChars returns two UTF-16 chars for a code point above 0xFFFF, such as
        // 0x1F4F7, and one char otherwise.
        return new String(Character.toChars(unicode));
    }

    /**
     * Saves the notification on the worker thread, then posts it on the main thread using the
     * idNoti and event as they were when the task was created.
     */
    private class addNewNotisTask extends AsyncTask<Notification,String,Notification> {

        private final String taskEvent = event;
        private final String taskIdNoti = idNoti;

        @Override
        protected Notification doInBackground(Notification... notification) {
            // Runs on the AsyncTask background thread, which keeps the database write off the main
            // thread.
            notisDAOImplem.insert(notification[0],eventDatabase);
            return notification[0];
        }


        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);
            Intent intent = new Intent(getApplicationContext(), NotisActivity.class);
            intent.putExtra("type", "noti");
            intent.putExtra("event", taskEvent);
            // taskIdNoti already passed Integer.valueOf in onMessageReceived, so parsing the same
            // string again succeeds.
            intent.putExtra("id_noti", Integer.valueOf(taskIdNoti));

            try {
                // A missing or non-numeric event makes parseInt throw NumberFormatException, which
                // is caught below, so the row stays saved but no system notification is shown.
                showNotificationNoti(getApplicationContext(), "", notification.getMessage(), intent, Integer.parseInt(taskEvent));
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
