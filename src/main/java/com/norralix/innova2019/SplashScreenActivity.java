/*
 * Splash screen that chooses where the app starts, following one of three startup paths picked by
 * the static EVENT_TYPE: 0 loads one event's configuration, 1 loads a list of events, and any
 * other value goes straight to a join check for the stored event. Network work goes either through
 * Volley requests built here, each posted to REGISTER_URL with an action parameter, or through API
 * helper objects that are handed the single IResult callback from initVolleyCallback, which routes
 * on a request type string. Parsed results are written to the local database through the DAO
 * objects and to preferences. startIntent then applies a forced-update check before the next
 * activity is started and this one finishes. Failures of the configuration, event-list and join
 * requests end in tryAgaing, whose dialog either repeats the request after one second or continues
 * with cached data.
 */
package com.norralix.innova2019;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.security.ProviderInstaller;
import com.norralix.innova2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.innova2019.api.EventsAPI;
import com.norralix.innova2019.api.IResult;
import com.norralix.innova2019.api.JoinedAPI;
import com.norralix.innova2019.api.MeetmapAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.container.ContainerMailActivity;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.EventsDAOImplem;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.SessionsDAOImplem;
import com.norralix.innova2019.loginEventsbox.EventCodeEB;
import com.norralix.innova2019.model.Event;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Session;
import com.norralix.innova2019.model.Subrole;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Per-launch state lives in instance fields, while the mode flags, the database handle and the
 * subrole list are static, so they keep their values across instances in the same process.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Reused by the navigation paths as the screen about to be started; each path that assigns it
     * passes it to startActivity right after.
     */
    private Intent intent;
    private DAOFactory daoFactory;
    /**
     * Event configuration for mode 0. It first holds the row cached in the database for the stored
     * event id and is replaced by the freshly parsed object in parseJSONGetNorralix. startIntent,
     * checkStatusOffline and GetVersionCode read it, and it stays null when nothing was cached and
     * no parse has succeeded.
     */
    private Meetmap meetmap;
    /**
     * Installed versionName, filled in startIntent just before GetVersionCode runs, so that the
     * task can compare it with the version read from the store page.
     */
    private String currentVersionName;
    private EventsDAOImplem eventsDAOImplem;
    private MeetmapAPI meetmapAPI;
    private MeetmapDAOImplem meetmapDAOImplem;

    /**
     * Each helper is built only in the modes that need it: eventsAPI in every mode except 0,
     * joinedAPI in mode 0 and the catch-all mode, meetmapAPI only in the catch-all mode. All of
     * them receive mResultCallback.
     */
    private EventsAPI eventsAPI;
    private JoinedAPI joinedAPI;

    /**
     * Sessions cached in the database, loaded in onCreate outside mode 0. parseJsonIsJoined scans
     * it to decide whether to update an existing session row or insert a new one.
     */
    private ArrayList<Session> sessionArrayList;
    private SessionsDAOImplem sessionsDAOImplem;

    /**
     * Every request built in this class posts to this single endpoint and selects the operation
     * with its action parameter, such as meetmap_get, user_get_events, register_hidden or
     * meetmap_event_code.
     */
    public static final String REGISTER_URL ="https://events-api.example/api/index.php";
    /**
     * Event id written to preferences in mode 0, and the id GetVersionCode passes to isJoined, so
     * in that mode both refer to the same event.
     */
    public static final int EVENT_INT = 5512;
    /**
     * Startup mode tested by onCreate, tryAgaing, startIntent, startIntentEventsActivity and
     * parseJsonIsJoined: 0, 1, or any other value. As a static int it is 0 unless assigned before
     * onCreate runs.
     */
    public static int EVENT_TYPE;

    /**
     * When 1, the catch-all mode sends a user with an empty token to EventCodeEB, and a failed
     * join check in mode 2 does the same; any other value sends those cases to EventsBoxActivity
     * instead.
     */
    public static int NEW_LOGIN;
    /**
     * Id passed to eventsAPI.getEvents in mode 1, both at startup and when Retry is pressed in
     * tryAgaing.
     */
    public static int MULTIEVENT_ID;
    public static int LINKEDIN_ACTIVATED;

    public static int NEW_GALLERY;
    public static int NEW_ATTENDEES_ACTIVATED;
    public static final int ANIMATIONS_ACTIVATED = 0;
    public static int SUGGESTED_ACTIVATED;

    /**
     * Static handle replaced on every onCreate: mode 0 takes EventDatabase.getInstance, the other
     * modes construct a new instance with a second argument of 0. Every DAO call in this class
     * passes it explicitly.
     */
    public static EventDatabase eventDatabase;
    /**
     * Reset to a new empty list in every onCreate branch, so entries from an earlier launch in the
     * same process do not carry over.
     */
    public static ArrayList<Subrole> subroleArrayList;
    /**
     * Token read from preferences once in onCreate. parseJSONgetHiddenToken stores a new token in
     * preferences but does not update this field, so later checks in the same instance still see
     * the old value.
     */
    private String tokenShared;

    /**
     * Stored state read only in mode 0; checkStatusOffline maps its values 0 to 3 to the screen
     * opened when the user chooses to continue offline.
     */
    private int prefStatus;


    /**
     * The field mResultCallback is null until initVolleyCallback runs, and every branch calls that
     * method before constructing an API helper, because each helper receives the callback's
     * current value at construction and would otherwise be given null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the layout and the startup branches, so failures later in
        // onCreate are reported too.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        // Persists the startup mode in preferences before any branch runs, so stored state matches
        // the path taken.
        PreferencesNorralix.setEventType(EVENT_TYPE, getApplicationContext());

        // This is the default color until the config response overwrites it in
        // parseJSONGetNorralix.
        PreferencesNorralix.setAppColor("#353A3F", getApplicationContext());
        Log.e("eventcontainer", "onCreate: "+EVENT_TYPE );

        // Mode 0: a single event whose id is EVENT_INT. Its configuration is fetched by
        // getMeetmap, and the forced-update check and token handling follow in startIntent.
        if (EVENT_TYPE == 0) {
            PreferencesNorralix.setIdEvent(EVENT_INT, getApplicationContext());
            try {
                // Update the security provider through Google Play services
                ProviderInstaller.installIfNeeded(getApplicationContext());
                // The TLS 1.2 context is set up with the default key managers, trust managers and
                // random source. Any failure here, including one from ProviderInstaller when
                // Google Play services is missing or too old, is swallowed, so startup continues
                // on the device's existing provider.
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (Exception ignored) {

            }

            // Universal Image Loader is given memory and disk caching as its default display
            // options; the loader is a process-wide singleton configured here, before any screen
            // loads an image through it.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);

            initVolleyCallback();
            // joinedAPI is the only API helper in mode 0; its is_joined answer is needed when
            // GetVersionCode finds the installed version current and a token exists.
            joinedAPI= new JoinedAPI(mResultCallback, this);

            // prefStatus and tokenShared are read once here and not refreshed later in this
            // instance.
            prefStatus = PreferencesNorralix.getState(this);
            tokenShared = PreferencesNorralix.getToken(this);
            PreferencesNorralix.setIdEvent(EVENT_INT, this);
            subroleArrayList = new ArrayList<>();
            daoFactory = new DAOFactory();
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            // Mode 0 uses the shared database instance from getInstance rather than constructing a
            // new one as the other modes do.
            eventDatabase = EventDatabase.getInstance(this);

            // Cached configuration for the stored event, or null when the event was never stored.
            // checkStatusOffline reads this copy when the request fails, and startIntent reads it
            // when the response cannot be parsed.
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));
            // Only logs signing-certificate hashes; nothing in the startup flow depends on it.
            generateSignedHash();
            Log.e("eventcontainereven0", "onCreate: "+EVENT_TYPE );
            // Starts the mode 0 chain: getMeetmap, then parseJSONGetNorralix, then startIntent,
            // which leads to either GetVersionCode or intentAfterCheckUpdate.
            getMeetmap();
        } else if (EVENT_TYPE == 1) {
            try {
                // Update the security provider through Google Play services
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (Exception ignored) {

            }
            // The user-events-loaded flag in preferences is cleared before the list is fetched
            // again.
            PreferencesNorralix.setUserEventsLoaded(this, false);
            initVolleyCallback();
            eventsAPI = new EventsAPI(mResultCallback, this);

            tokenShared = PreferencesNorralix.getToken(this);
            subroleArrayList = new ArrayList<>();
            sessionArrayList = new ArrayList<>();
            eventDatabase = new EventDatabase(this,0);

            daoFactory = new DAOFactory();
            eventsDAOImplem = daoFactory.createEventsDAOImplem();
            sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
            meetmapDAOImplem = daoFactory.createMeetmapDAO();

            // Sessions are loaded before any request so parseJsonIsJoined can check them; in this
            // mode the list is only filled, because parseJsonIsJoined acts on EVENT_TYPE 0 and 2.
            sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));
            generateSignedHash();
            // The answer comes back through mResultCallback as multievent_get, which clears the
            // events table and parses the list, or as an error that opens tryAgaing.
            eventsAPI.getEvents(MULTIEVENT_ID);

        } else {
            // Catch-all mode: no configuration is fetched; startIntentEventsActivity waits one
            // second and then either opens a screen or asks joinedAPI whether the token holder has
            // joined the stored event.
            Log.e("eventcontainerKEKO", "onCreate: "+EVENT_TYPE );
            PreferencesNorralix.setUserEventsLoaded(this, false);
            try {
                // Update the security provider through Google Play services
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (Exception ignored) {

            }
            initVolleyCallback();
            eventsAPI = new EventsAPI(mResultCallback, this);
            joinedAPI= new JoinedAPI(mResultCallback, this);
            meetmapAPI = new MeetmapAPI(mResultCallback, this);

            tokenShared = PreferencesNorralix.getToken(this);
            subroleArrayList = new ArrayList<>();
            sessionArrayList = new ArrayList<>();
            eventDatabase = new EventDatabase(this,0);

            daoFactory = new DAOFactory();
            eventsDAOImplem = daoFactory.createEventsDAOImplem();
            sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
            meetmapDAOImplem = daoFactory.createMeetmapDAO();

            sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));

            Log.e("hokuwu", "onCreate: " );
            generateSignedHash();
            startIntentEventsActivity();
        }


    }

    /**
     * Builds the one IResult used by every API helper. notifySuccess picks the parser from the
     * request type string; for multievent_get and meetmap_get the table is cleared before parsing
     * so the new rows replace the old ones. A JSONException from a parser propagates to whoever
     * called notifySuccess, after the table has already been cleared.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType,String response) throws JSONException {

                switch (requestType) {
                    case "multievent_get":
                        Log.e("eventcontainerINIT", "onCreate: "+response );
                        eventsDAOImplem.delete(eventDatabase);
                        parseJSONgetEvents(response);
                        break;
                    case "is_joined":
                        Log.e("holiwii3", "notifySuccess: "+response);
                        parseJsonIsJoined(response);
                        break;
                    case "meetmap_get":
                        meetmapDAOImplem.delete(eventDatabase);
                        parseJSONGetNorralix(response);
                        break;
                    // A request type that matches no case shows a short error toast and changes
                    // nothing.
                    default:
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Every failed request type, is_joined included, ends in tryAgaing, which picks
                // its dialog by EVENT_TYPE and by whether local data exists.
                Log.e("eventcontainererror", "onCreate: "+EVENT_TYPE );
                tryAgaing();
            }
        };
    }


    /**
     * Starts null and is set by initVolleyCallback; the API helpers hold whatever value it had
     * when they were constructed.
     */
    private IResult mResultCallback = null;

    /**
     * Parses the mode 1 list response. Branding and the forced-update version go to preferences,
     * each entry of result.events becomes an Event row with joined set to 0, and startIntent
     * follows. getString and getInt throw JSONException for a missing key, so error_name and every
     * event field must be present even when unused; a throw midway leaves only the rows inserted
     * so far. When error is not 0 nothing is stored and no screen is started, so the splash screen
     * stays open.
     */
    private void parseJSONgetEvents(String stringAll) throws JSONException {
        JSONObject jsonObjectAll = new JSONObject(stringAll);
        int error = jsonObjectAll.getInt("error");
        String errorName;
        errorName = jsonObjectAll.getString("error_name");
        if(error == 0){

            Log.e("eventcontainer0", "onCreate: "+EVENT_TYPE );
            // Reading result with getString and parsing it again accepts the value whether the
            // server sends an object or a JSON-encoded string.
            JSONObject resultJSONObject = new JSONObject(jsonObjectAll.getString("result"));
            String titleEvent = resultJSONObject.getString("title");
            String logoNorralix = resultJSONObject.getString("logo");
            String colorNorralix = resultJSONObject.getString("color");
            PreferencesNorralix.setMeColor(colorNorralix, getApplicationContext());
            PreferencesNorralix.setTitleEvent(getApplicationContext(), titleEvent);
            PreferencesNorralix.setMeLogo(getApplicationContext(), logoNorralix);

            // Kept as text; startIntent compares it with the installed versionName through
            // compareVersions, and an empty string skips the check.
            String force_update_android = resultJSONObject.getString("force_update_android");
            PreferencesNorralix.setMeForceUpdate(getApplicationContext(), force_update_android);

            JSONArray jsonArray = resultJSONObject.getJSONArray("events");
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject eventsJSON = jsonArray.getJSONObject(j);
                Event event = new Event();
                int id = eventsJSON.getInt("id");
                String url_image = eventsJSON.getString("logo_c");
                String name = eventsJSON.getString("title");
                String date_start = eventsJSON.getString("date_start");
                String date_end = eventsJSON.getString("date_end");
                String ubicacion = eventsJSON.getString("location");

                int event_code = eventsJSON.getInt("event_code");
                int perms_access_code = eventsJSON.getInt("perms_access_code");
                String access_code = eventsJSON.getString("access_code");

                String main_image = eventsJSON.getString("background");

                event.setId(id);
                event.setName(name);
                event.setLogo(url_image);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(ubicacion);
                // Every event starts as not joined; the join state is not taken from this
                // response.
                event.setJoined(0);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setMain_image(main_image);

                eventsDAOImplem.insert(event, eventDatabase);
            }

            Log.e("eventcontainer000size", "parseJSONgetEvents: "+eventsDAOImplem.select(eventDatabase).size());

            // Runs only after every event has been inserted, so the next screens read the complete
            // list.
            startIntent();
        } else {
            Log.e("eventcontainerelse", "onCreate: "+EVENT_TYPE );
        }
    }


    /**
     * Fetches the token holder's events with action user_get_events and hands the body to
     * parseEventsTask, so deleting and parsing run off the main thread. Both listeners return
     * early once the activity is finishing, so a late response starts no task and shows no dialog.
     */
    public void getEvents() {
        Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("uuuuuuuuuuuuuuuu",""+response);

                if (isFinishing()) { return; }

                new parseEventsTask()
                        .execute(response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) { return; }

                tryAgaing();

            }
        }) {
            @Override
            protected Map<String, String > getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "user_get_events");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * doInBackground clears the events table and parses on a worker thread; onPostExecute runs on
     * the main thread and navigates even when parsing failed, because the JSONException is caught
     * and only printed.
     */
    public class parseEventsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                eventsDAOImplem.delete(eventDatabase);
                parseJSONgetUserEvents(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // The activity may have finished while the background work ran; starting a screen from
            // it then is skipped.
            if (isFinishing()) { return; }
            startIntentEventsActivity();
        }
    }

    /**
     * Same Event mapping as parseJSONgetEvents, but the array is read from the top-level results
     * key, no main image is set, nothing goes to preferences and no screen is started here. When
     * error is not 0 the table stays empty after the delete in parseEventsTask.
     */
    private void parseJSONgetUserEvents(String stringAll) throws JSONException {
        JSONObject jsonObjectAll = new JSONObject(stringAll);
        int error = jsonObjectAll.getInt("error");
        String errorName;
        errorName = jsonObjectAll.getString("error_name");
        if(error == 0){

            JSONArray jsonArray = jsonObjectAll.getJSONArray("results");

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject eventsJSON = jsonArray.getJSONObject(j);
                Event event = new Event();
                int id = eventsJSON.getInt("id");
                String url_image = eventsJSON.getString("logo_c");
                String name = eventsJSON.getString("title");
                String date_start = eventsJSON.getString("date_start");
                String date_end = eventsJSON.getString("date_end");
                String ubicacion = eventsJSON.getString("location");

                int event_code = eventsJSON.getInt("event_code");
                int perms_access_code = eventsJSON.getInt("perms_access_code");
                String access_code = eventsJSON.getString("access_code");

                event.setId(id);
                event.setName(name);
                event.setLogo(url_image);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(ubicacion);
                event.setJoined(0);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);

                eventsDAOImplem.insert(event, eventDatabase);
            }
        }
    }






    /**
     * Navigation for mode 1 and the catch-all mode, each delayed by 1000 ms on a Handler bound to
     * the calling thread's looper; in mode 0 this method does nothing.
     */
    public void startIntentEventsActivity() {

        Log.e("eventcontainerinten", "onCreate: "+EVENT_TYPE );
        if (EVENT_TYPE == 0) {

        } else if (EVENT_TYPE == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // An empty stored token leads to ContainerMailActivity, any other token to
                    // EventsActivity; both finish the splash screen.
                    if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                        intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), EventsActivity.class);
                    }
                    startActivity(intent);
                    finish();

                }
            }, 1000);
        } else {
            Log.e("hokuwu1", "onCreate: "+PreferencesNorralix.getIdEvent(getApplicationContext()) );
            Log.e("eventcontainerdins", "onCreate: "+EVENT_TYPE );
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // With NEW_LOGIN 1, an empty token goes to EventCodeEB. With a token, a stored
                    // event id other than 0 sends the join check, whose answer arrives as
                    // is_joined in parseJsonIsJoined, and id 0 opens EventsBoxActivity.
                    if (NEW_LOGIN == 1) {
                        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                            intent = new Intent(getApplicationContext(), EventCodeEB.class);
                            startActivity(intent);
                            finish();
                        } else {
                            if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                                joinedAPI.isJoined(PreferencesNorralix.getToken(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()));
                            } else {
                                if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                                    intent = new Intent(getApplicationContext(), EventCodeEB.class);
                                } else {
                                    intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                                }
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // With any other NEW_LOGIN value the token is passed to isJoined whatever
                        // its value, as long as an event id other than 0 is stored; id 0 opens
                        // EventsBoxActivity.
                        if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                            Log.e("eventcontainerdins", "onCreate: "+EVENT_TYPE );
                            joinedAPI.isJoined(PreferencesNorralix.getToken(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()) );
                        } else {
                            Log.e("eventcontainerdins", "onCreate: "+EVENT_TYPE );
                            intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }, 1000);
        }


    }

    /**
     * Shows a retry dialog built from dialog_general_retry; the mode and whether usable local data
     * exists decide where Exit leads and what Retry repeats. In every branch Retry dismisses the
     * dialog and waits 1000 ms before repeating: getMeetmap in mode 0, eventsAPI.getEvents in mode
     * 1, startIntentEventsActivity otherwise. The early return keeps a dialog from being attached
     * to a closing activity.
     */
    public void tryAgaing(){
        if (isFinishing()) { return; }
        if (EVENT_TYPE == 0) {
            // Without a stored token, both the close icon and Exit only finish the activity.
            if (PreferencesNorralix.getToken(this).equals("")) {
                AlertDialog.Builder dialogBuilder;
                LayoutInflater inflater;
                View alertLayout;
                Button tryAgain;
                Button exit;

                dialogBuilder = new AlertDialog.Builder(this);
                inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

                alertLayout = inflater.inflate(R.layout.dialog_general_retry, null);
                dialogBuilder.setView(alertLayout);
                // Not cancelable, so the back key and taps outside the dialog do nothing; the user
                // has to pick one of the buttons.
                dialogBuilder.setCancelable(false);

                TextView text = alertLayout.findViewById(R.id.general_retry_text);
                text.setText(getResources().getString(R.string.try_again_message));

                // Created before the listeners are attached so the Retry listener can dismiss this
                // final instance.
                final AlertDialog alertDialog = dialogBuilder.create();

                //Dismiss
                ImageButton backButton = alertLayout.findViewById(R.id.general_retry_close);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                exit = alertLayout.findViewById(R.id.general_retry_button_exit);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                exit.setText(getResources().getString(R.string.try_again_no1));


                tryAgain = alertLayout.findViewById(R.id.general_retry_button_retry);
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMeetmap();
                            }
                        }, 1000);
                    }
                });

                // Both buttons get a color filter in the stored app color. tryAgain then receives
                // a new outline background with a 2 px stroke and corner radius 5 in the same
                // color, plus matching text, so it shows as an outlined button while exit stays
                // filled.
                exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                tryAgain.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                GradientDrawable border = new GradientDrawable();
                border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                border.setCornerRadius(5);
                tryAgain.setBackground(border);
                tryAgain.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();
            } else {
                // With a token, the close icon is hidden and Exit goes through checkStatusOffline,
                // which opens a screen chosen from prefStatus and the cached configuration.
                AlertDialog.Builder dialogBuilder;
                LayoutInflater inflater;
                View alertLayout;
                Button tryAgain;
                Button exit;

                dialogBuilder = new AlertDialog.Builder(this);
                inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

                alertLayout = inflater.inflate(R.layout.dialog_general_retry, null);
                dialogBuilder.setView(alertLayout);
                dialogBuilder.setCancelable(false);

                final AlertDialog alertDialog = dialogBuilder.create();

                TextView text = alertLayout.findViewById(R.id.general_retry_text);
                text.setText(getResources().getString(R.string.try_again_message));

                ImageButton backButton = alertLayout.findViewById(R.id.general_retry_close);
                backButton.setVisibility(View.GONE);

                exit = alertLayout.findViewById(R.id.general_retry_button_exit);
                exit.setText(getResources().getString(R.string.try_again_no2));
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkStatusOffline();
                        alertDialog.dismiss();
                    }
                });

                tryAgain = alertLayout.findViewById(R.id.general_retry_button_retry);
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMeetmap();
                            }
                        }, 1000);
                    }
                });


                exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                tryAgain.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                GradientDrawable border = new GradientDrawable();
                border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                border.setCornerRadius(5);
                tryAgain.setBackground(border);
                tryAgain.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();
            }
        } else if (EVENT_TYPE == 1) {
            // With no cached events, Exit finishes the activity. The close icon gets a finish
            // listener but is then hidden, so it never shows.
            if (eventsDAOImplem.select(eventDatabase).size() == 0) {
                AlertDialog.Builder dialogBuilder;
                LayoutInflater inflater;
                View alertLayout;
                Button tryAgain;
                Button exit;

                dialogBuilder = new AlertDialog.Builder(this);
                inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

                alertLayout = inflater.inflate(R.layout.dialog_general_retry, null);
                dialogBuilder.setView(alertLayout);
                dialogBuilder.setCancelable(false);

                TextView text = alertLayout.findViewById(R.id.general_retry_text);
                text.setText(getResources().getString(R.string.try_again_message));

                final AlertDialog alertDialog = dialogBuilder.create();

                //Dismiss
                ImageButton backButton = alertLayout.findViewById(R.id.general_retry_close);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                backButton.setVisibility(View.GONE);


                exit = alertLayout.findViewById(R.id.general_retry_button_exit);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                exit.setText(getResources().getString(R.string.try_again_no1));


                tryAgain = alertLayout.findViewById(R.id.general_retry_button_retry);
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Retrying mode 1 repeats the list request under the same
                                // MULTIEVENT_ID, and its answer takes the usual multievent_get
                                // route.
                                eventsAPI.getEvents(MULTIEVENT_ID);
                            }
                        }, 1000);
                    }
                });

                exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                tryAgain.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                GradientDrawable border = new GradientDrawable();
                border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                border.setCornerRadius(5);
                tryAgain.setBackground(border);
                tryAgain.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();
            } else {
                //create dialog
                AlertDialog.Builder dialogBuilder;
                LayoutInflater inflater;
                View alertLayout;
                Button tryAgain;
                Button exit;

                dialogBuilder = new AlertDialog.Builder(this);
                inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

                alertLayout = inflater.inflate(R.layout.dialog_general_retry, null);
                dialogBuilder.setView(alertLayout);
                dialogBuilder.setCancelable(false);

                TextView text = alertLayout.findViewById(R.id.general_retry_text);
                text.setText(getResources().getString(R.string.try_again_message));

                final AlertDialog alertDialog = dialogBuilder.create();

                //Dismiss
                ImageButton backButton = alertLayout.findViewById(R.id.general_retry_close);
                backButton.setVisibility(View.GONE);

                // With cached events, Exit continues offline: an empty token opens
                // ContainerMailActivity, a stored event id other than 0 opens MapNorralixActivity,
                // and id 0 opens EventsActivity, each finishing the splash.
                exit = alertLayout.findViewById(R.id.general_retry_button_exit);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PreferencesNorralix.getToken(SplashScreenActivity.this).equals("")) {
                            intent = new Intent(SplashScreenActivity.this, ContainerMailActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                                intent = new Intent(SplashScreenActivity.this, MapNorralixActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                intent = new Intent(SplashScreenActivity.this, EventsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                });
                exit.setText(getResources().getString(R.string.try_again_no2));


                tryAgain = alertLayout.findViewById(R.id.general_retry_button_retry);
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                eventsAPI.getEvents(MULTIEVENT_ID);
                            }
                        }, 1000);
                    }
                });


                exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                tryAgain.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                GradientDrawable border = new GradientDrawable();
                border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                border.setCornerRadius(5);
                tryAgain.setBackground(border);
                tryAgain.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();
            }
        } else {
            // In the catch-all mode the events table is only read here; with no cached events Exit
            // finishes the activity and the hidden close icon never shows.
            if (eventsDAOImplem.select(eventDatabase).size() == 0) {
                AlertDialog.Builder dialogBuilder;
                LayoutInflater inflater;
                View alertLayout;
                Button tryAgain;
                Button exit;

                dialogBuilder = new AlertDialog.Builder(this);
                inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

                alertLayout = inflater.inflate(R.layout.dialog_general_retry, null);
                dialogBuilder.setView(alertLayout);
                dialogBuilder.setCancelable(false);

                TextView text = alertLayout.findViewById(R.id.general_retry_text);
                text.setText(getResources().getString(R.string.try_again_message));

                final AlertDialog alertDialog = dialogBuilder.create();

                //Dismiss
                ImageButton backButton = alertLayout.findViewById(R.id.general_retry_close);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                backButton.setVisibility(View.GONE);


                exit = alertLayout.findViewById(R.id.general_retry_button_exit);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                exit.setText(getResources().getString(R.string.try_again_no1));


                tryAgain = alertLayout.findViewById(R.id.general_retry_button_retry);
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startIntentEventsActivity();
                            }
                        }, 1000);
                    }
                });

                exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                tryAgain.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                GradientDrawable border = new GradientDrawable();
                border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                border.setCornerRadius(5);
                tryAgain.setBackground(border);
                tryAgain.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();
            } else {
                //create dialog
                AlertDialog.Builder dialogBuilder;
                LayoutInflater inflater;
                View alertLayout;
                Button tryAgain;
                Button exit;

                dialogBuilder = new AlertDialog.Builder(this);
                inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

                alertLayout = inflater.inflate(R.layout.dialog_general_retry, null);
                dialogBuilder.setView(alertLayout);
                dialogBuilder.setCancelable(false);

                TextView text = alertLayout.findViewById(R.id.general_retry_text);
                text.setText(getResources().getString(R.string.try_again_message));

                final AlertDialog alertDialog = dialogBuilder.create();

                //Dismiss
                ImageButton backButton = alertLayout.findViewById(R.id.general_retry_close);
                backButton.setVisibility(View.GONE);

                exit = alertLayout.findViewById(R.id.general_retry_button_exit);
                // With an empty token, EventsBoxActivity opens without finish, so the splash stays
                // on the back stack. Otherwise a stored event id other than 0 opens
                // MapNorralixActivity and id 0 opens EventsBoxActivity, and both finish it.
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PreferencesNorralix.getToken(SplashScreenActivity.this).equals("")) {
                            startActivity(new Intent(SplashScreenActivity.this, EventsBoxActivity.class));
                        } else {
                            if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                                intent = new Intent(SplashScreenActivity.this, MapNorralixActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                intent = new Intent(SplashScreenActivity.this, EventsBoxActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                });
                exit.setText(getResources().getString(R.string.try_again_no2));


                tryAgain = alertLayout.findViewById(R.id.general_retry_button_retry);
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startIntentEventsActivity();
                            }
                        }, 1000);
                    }
                });
                // Only this dialog relabels Retry with try_again_yes; the other branches keep the
                // label from the layout.
                tryAgain.setText(getResources().getString(R.string.try_again_yes));


                exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                tryAgain.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                GradientDrawable border = new GradientDrawable();
                border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                border.setCornerRadius(5);
                tryAgain.setBackground(border);
                tryAgain.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();
            }
        }

    }


    // Debug hashKey
    public void generateSignedHash(){
        // For each signing certificate, the SHA digest (SHA-1 under the standard algorithm name)
        // is Base64-encoded and logged at error level; Base64.DEFAULT ends the text with a
        // newline. A failed package lookup or a missing algorithm is ignored, and then nothing is
        // logged.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String something = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                Log.e("HashSigned:", something);

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException ignored) {

        }
    }

    // Fetches the event configuration
    public void getMeetmap() {

        // Posts action meetmap_get with the stored event id, the device language code such as en,
        // and os android. On success the cached configuration row is deleted before parsing, and
        // startIntent runs even when parsing throws, in which case the meetmap field keeps its
        // cached value. Errors go to tryAgaing, whose Retry calls this method again.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("tttttttt",""+response);

                try {
                    meetmapDAOImplem.delete(eventDatabase);
                    parseJSONGetNorralix(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startIntent();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("uuuuuuuuuuuuuu",""+error.toString());
                tryAgaing();
            }
        }) {
            @Override
            protected Map<String, String > getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * On error 0, clears attendee chats and boards, reads the event configuration from result,
     * builds a Meetmap with joined 0, stores the color and logo in preferences and inserts the
     * row. Every field is read before the insert, so one missing key throws JSONException and
     * leaves the configuration table empty after getMeetmap's delete, with chats and boards
     * already cleared. When error is not 0 nothing changes here.
     */
    private void parseJSONGetNorralix(String stringAll) throws JSONException {
        JSONObject jsonObjectAll = new JSONObject(stringAll);
        int error = jsonObjectAll.getInt("error");
        String errorName;
        errorName = jsonObjectAll.getString("error_name");
        if(error == 0){

            // Both tables are emptied before any field is parsed, so they are cleared even when a
            // later key is missing.
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

            String jsonString = jsonObjectAll.getString("result");

            // Reading result as text and parsing it again accepts either an object or a
            // JSON-encoded string, as in parseJSONgetEvents.
            JSONObject jsonObject = new JSONObject(jsonString);
            Meetmap meetmap = new Meetmap();
            int id = jsonObject.getInt("id");
            String title = jsonObject.getString("title");
            String subtitle = jsonObject.getString("subtitle");
            String description = jsonObject.getString("description_html");
            String eventCode = jsonObject.getString("event_code");
            String web = jsonObject.getString("web");
            String location = jsonObject.getString("location");
            String city = jsonObject.getString("city");
            String address = jsonObject.getString("address");
            String color = jsonObject.getString("color");
            int date_disabled = jsonObject.getInt("date_disabled");
            String date_start = jsonObject.getString("date_start");
            String date_end = jsonObject.getString("date_end");
            int closed = jsonObject.getInt("closed");
            String logo = jsonObject.getString("logo");
            String logoMETA = jsonObject.getString("logo_c");
            String logoBall = jsonObject.getString("logo_ball");
            String background = jsonObject.getString("background");
            String contactText = jsonObject.getString("contact_text");
            int join_mode = jsonObject.getInt("join_mode");
            int permsPolls = jsonObject.getInt("perms_polls");
            int permsQA = jsonObject.getInt("perms_qa");
            int permsAgenda = jsonObject.getInt("perms_agenda");
            int permsBoards = jsonObject.getInt("perms_boards");
            int permsMessages = jsonObject.getInt("perms_messages");
            int permsSponsors = jsonObject.getInt("perms_sponsors");
            int permsSpeakers = jsonObject.getInt("perms_speakers");
            int permsGallery = jsonObject.getInt("perms_gallery");
            int permsListExhibitors = jsonObject.getInt("perms_exhibitors");
            int permsMapExhibitors = jsonObject.getInt("perms_map_exhibitors");
            int permsDocuments = jsonObject.getInt("perms_documents");
            int permsSurveys = jsonObject.getInt("perms_surveys");
            int permsNetworks= jsonObject.getInt("perms_networks");
            int perms_agenda_rating = jsonObject.getInt("perms_agenda_rating");
            int perms_contacts = jsonObject.getInt("perms_contact");
            int perms_notifications = jsonObject.getInt("perms_notifications");
            int perms_companies = jsonObject.getInt("perms_companies");
            int perms_delegates = jsonObject.getInt("perms_delegates");
            int perms_home = jsonObject.getInt("perms_home");
            int perms_badge = jsonObject.getInt("perms_badge");
            int perms_meeting = jsonObject.getInt("perms_meeting");
            int perms_meeting_slots = jsonObject.getInt("perms_meeting_slots");

            int explore_map_hide = jsonObject.getInt("explore_map_hide");

            String linkedinUrl = jsonObject.getString("url_linkedin");

            //Sociales

            int permsTwitter = jsonObject.getInt("perms_twitter");
            int permsInstagram = jsonObject.getInt("perms_instagram");
            int permsFacebook = jsonObject.getInt("perms_facebook");
            int permsPeriscope = jsonObject.getInt("perms_periscope");
            int permsYoutube = jsonObject.getInt("perms_youtube");

            String twitter = jsonObject.getString("url_twitter");
            String instagram = jsonObject.getString("url_instagram");
            String facebook = jsonObject.getString("url_facebook");
            String periscope = jsonObject.getString("url_periscope");
            String youtube = jsonObject.getString("url_youtube");

            //ACCESS CODE
            int perms_access_code = jsonObject.getInt("perms_access_code");
            // Both eventCode and access_code are read from the event_code key, so the two setters
            // receive the same text.
            String access_code = jsonObject.getString("event_code");

            // Stored on the Meetmap through setForceUpdate; startIntent reads it back in mode 0,
            // where an empty string skips the store check.
            String force_update_android = jsonObject.getString("force_update_android");



            //wifi
            String wifi_name = jsonObject.getString("wifi_name");
            String wifi_pass = jsonObject.getString("wifi_pass");

            int login_linkedin = jsonObject.getInt("login_linkedin");
            int autocomplete_linkedin = jsonObject.getInt("autocomplete_linkedin");

            meetmap.setId(id);
            meetmap.setJoined(0);
            meetmap.setTitle(title);
            meetmap.setSubtitle(subtitle);
            meetmap.setDescription(description);
            meetmap.setEventCode(eventCode);
            meetmap.setWeb(web);
            meetmap.setLocation(location);
            meetmap.setCity(city);
            meetmap.setAddress(address);
            meetmap.setColor(color);
            meetmap.setDateDisabled(date_disabled);
            meetmap.setDateStart(date_start);
            meetmap.setDataEnd(date_end);
            meetmap.setClosed(closed);
            meetmap.setLogo(logo);
            meetmap.setLogo_color(logoMETA);
            meetmap.setBackground(background);
            meetmap.setLogo_ball(logoBall);
            meetmap.setJoin_mode(join_mode);
            meetmap.setPermsPolls(permsPolls);
            meetmap.setPermsQA(permsQA);
            meetmap.setPermsMeeting(perms_meeting);
            meetmap.setPermsMeetingSlots(perms_meeting_slots);
            meetmap.setPermsBadge(perms_badge);
            meetmap.setPermsAgenda(permsAgenda);
            meetmap.setPermsBoards(permsBoards);
            meetmap.setPermsMessages(permsMessages);
            meetmap.setPermsSponsors(permsSponsors);
            meetmap.setPermsSpeakers(permsSpeakers);
            meetmap.setPermsGallery(permsGallery);
            meetmap.setPermsListExhibitor(permsListExhibitors);
            meetmap.setPermsMapExhibitor(permsMapExhibitors);
            meetmap.setPermsDocuments(permsDocuments);
            meetmap.setPermsSurveys(permsSurveys);
            meetmap.setPermsNetwork(permsNetworks);
            meetmap.setPermsContact(perms_contacts);
            meetmap.setPermsAgendaRating(perms_agenda_rating);
            meetmap.setPermsNotis(perms_notifications);
            meetmap.setPermsCompanies(perms_companies);
            meetmap.setPermsDelegates(perms_delegates);
            meetmap.setPermsHome(perms_home);

            meetmap.setExplore_map_hide(explore_map_hide);

            /*ACCESS*/
            meetmap.setPermsAccessCode(perms_access_code);
            meetmap.setAccessCode(access_code);


            meetmap.setUrlTwitter(twitter);
            meetmap.setUrlInstagram(instagram);
            meetmap.setUrlFacebook(facebook);
            meetmap.setUrlPeriscope(periscope);
            meetmap.setUrlLinkedin(linkedinUrl);
            meetmap.setUrlYoutube(youtube);

            meetmap.setPermsTwitter(permsTwitter);
            meetmap.setPermsInstagram(permsInstagram);
            meetmap.setPermsFacebook(permsFacebook);
            meetmap.setPermsPeriscope(permsPeriscope);
            meetmap.setPermsYoutube(permsYoutube);
            meetmap.setContact_text(contactText);

            meetmap.setForceUpdate(force_update_android);

            /*WIFI*/
            meetmap.setWifi_name(wifi_name);
            meetmap.setWifi_pass(wifi_pass);

            meetmap.setLogin_linkedin(login_linkedin);
            meetmap.setAutocomplete_linkedin(autocomplete_linkedin);

            /*MAPPOINTS*/
            JSONArray mapPointsJSON = jsonObject.getJSONArray("map_points");
            // Map points are flattened into one string: each point is name, address, lat and lng
            // joined by l--l, and each point ends with @--@, the last one included. For example
            // name Hall, address Main, lat 40.1 and lng 3.7 give Halll--lMainl--l40.1l--l3.7@--@,
            // and an empty array gives an empty string. A value that itself contains a marker
            // cannot be told apart from a boundary.
            String mapPointsFinal = "";
            String spaceBetweenPoints = "@--@";
            String spaceBetweenElements = "l--l";
            for (int i = 0; i < mapPointsJSON.length(); i++)
            {
                JSONObject mapPointObj = mapPointsJSON.getJSONObject(i);
                String mapPointsName = mapPointObj.getString("name");
                String mapPointsAddress = mapPointObj.getString("address");
                // cords is read as text and parsed again, so it may arrive as an object or as a
                // JSON-encoded string; lat and lng are kept as text.
                JSONObject mapPointsCords = new JSONObject(mapPointObj.getString( "cords" ) );
                String mapPointsCords_lat = mapPointsCords.getString("lat");
                String mapPointsCords_lng = mapPointsCords.getString("lng");
                mapPointsFinal = mapPointsFinal + mapPointsName+spaceBetweenElements+mapPointsAddress+spaceBetweenElements+mapPointsCords_lat+spaceBetweenElements+mapPointsCords_lng+spaceBetweenPoints;

            }
            meetmap.setMap_points(mapPointsFinal);

            //PREFERENCES
            PreferencesNorralix.setAppColor(color, SplashScreenActivity.this);
            // The color, which replaces the default written in onCreate, is also saved through a
            // second preferences class of the same name in another package.
            pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color, SplashScreenActivity.this);
            PreferencesNorralix.setAppLogo(SplashScreenActivity.this, logoMETA);
            //insert in DB

            meetmapDAOImplem.insert(meetmap, eventDatabase);
            // The local variable shadows the field, so this assignment is what lets startIntent,
            // checkStatusOffline and GetVersionCode see the fresh configuration.
            this.meetmap = meetmap;
        }
    }

    /**
     * Handles the is_joined answer. total is read before error, so a response without it throws
     * before any branch. With total 0 and error 0, the stored event's join_mode picks
     * JoinDynamicActivity for 0 and a closing dialog otherwise. With total not 0, status and
     * register_validated become an option that picks the screen for EVENT_TYPE 0 and 2. Other
     * EVENT_TYPE values, or error not 0 in mode 0, start nothing.
     */
    public void parseJsonIsJoined(String stringAll) throws JSONException {
        JSONObject jsonObjectAll = new JSONObject(stringAll);
        int error = jsonObjectAll.getInt("error");
        int total = jsonObjectAll.getInt("total");
        String errorName;
        errorName = jsonObjectAll.getString("error_name");
        if(total == 0){
            if(error == 0){
                // This expects the Meetmap row for the stored event to exist in the database. It
                // is inserted by parseJSONGetNorralix.
                if(meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext())).getJoin_mode() == 0){
                    intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else{
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setCancelable(false);
                    // The dialog cannot be cancelled, and its single button finishes the activity,
                    // so no further screen opens from here.
                    alertDialog.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.not_joined)).setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                }
            }
        } else {
            if (EVENT_TYPE == 0) {
                if(error == 0){
                    JSONObject jsonResultObject = jsonObjectAll.getJSONObject("result");
                    int status = jsonResultObject.getInt("status");
                    int register_validated = jsonResultObject.getInt("register_validated");

                    Log.e("TESTJOINEDD", "parseJsonIsJoined: EventItemfrag "+status);
                    Log.e("TESTJOINEDD1", "parseJsonIsJoined: EventItemfrag "+register_validated);

                    // Mapping: status 0 gives 0; status 1 gives 2, 3 or 4 for register_validated
                    // 0, 1 or 2, and 0 for any other value; status 2 gives 2; status 3 gives 1;
                    // any other status keeps 0. For example status 1 with register_validated 1
                    // gives option 3.
                    int option = 0;
                    if (status == 0) {
                        option = 0;
                    }
                    if (status == 1) {
                        if (register_validated == 0) {
                            option = 2;
                        }
                        if (register_validated == 1) {
                            option = 3;
                        }
                        if (register_validated == 2) {
                            option = 4; //rejected
                        }
                    }
                    if (status == 2) {
                        option = 2;
                    }
                    if (status == 3) {
                        option = 1;
                    }
                    Log.e("holiwii2", "parseJSONgetHiddenToken: "+option );
                    // Since option is only ever 0 to 4, one of these branches always runs: 0 and 3
                    // open JoinDynamicActivity, 1 opens SplashScreenMapActivity, 2 opens
                    // PendingActivity, and 4 shows the rejection dialog and returns before
                    // startActivity.
                    if (option == 0 || option == 3) {

                        intent = new Intent(this, JoinDynamicActivity.class);
                        finish();
                    } else if (option == 1) {

                        intent = new Intent(this, SplashScreenMapActivity.class);


                    } else if (option==2) {

                        intent = new Intent(this, PendingActivity.class);

                    } else if (option == 4) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.join_rejected_text)).setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                        // The dialog closes the activity itself
                        return;

                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            } else if (EVENT_TYPE == 2) {
                if(error == 0){
                    JSONObject jsonResultObject = jsonObjectAll.getJSONObject("result");
                    int status = jsonResultObject.getInt("status");
                    int register_validated = jsonResultObject.getInt("register_validated");

                    Log.e("TESTJOINEDD", "parseJsonIsJoined: EventItemfrag "+status);
                    Log.e("TESTJOINEDD1", "parseJsonIsJoined: EventItemfrag "+register_validated);

                    int option = 0;
                    if (status == 0) {
                        option = 0;
                    }
                    if (status == 1) {
                        if (register_validated == 0) {
                            option = 2;
                        }
                        if (register_validated == 1) {
                            option = 3;
                        }
                        if (register_validated == 2) {
                            option = 4; //rejected
                        }
                    }
                    if (status == 2) {
                        option = 2;
                    }
                    if (status == 3) {
                        option = 1;
                    }
                    // isjoined becomes 1 when any cached session belongs to the stored event. An
                    // existing session gets its state set through updateState, which receives only
                    // the context and the option, while a new one is inserted with the event id
                    // and option.
                    int isjoined = 0;
                    for (Session session : sessionArrayList) {
                        if (session.getEvent() == PreferencesNorralix.getIdEvent(this)) {
                            isjoined = 1;
                        }
                    }
                    if (isjoined != 0) {
                        sessionsDAOImplem.updateState(eventDatabase, this, option);
                    } else {
                        Session session = new Session(PreferencesNorralix.getIdEvent(this), option);
                        sessionsDAOImplem.insert(session, eventDatabase);
                    }
                    // Mode 2 dispatch: option 1 opens SplashScreenMapActivity, 4 shows the
                    // rejection dialog and returns, and 0, 2, 3 and anything else open
                    // EventsBoxActivity.
                    if (option == 0) {
                        intent = new Intent(this, EventsBoxActivity.class);
                    } else if (option == 1) {

                        intent = new Intent(this, SplashScreenMapActivity.class);

                    } else if (option == 2) {

                        intent = new Intent(this, EventsBoxActivity.class);

                    } else if (option == 3) {

                        intent = new Intent(this, EventsBoxActivity.class);

                    } else if (option == 4) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.join_rejected_text)).setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                        // The dialog closes the activity itself
                        return;

                    } else {
                        intent = new Intent(this, EventsBoxActivity.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else {
                    // When the join check reports an error, NEW_LOGIN 1 opens EventCodeEB and any
                    // other value opens EventsBoxActivity.
                    if (NEW_LOGIN == 1) {
                        intent = new Intent(this, EventCodeEB.class);
                    } else {
                        intent = new Intent(this, EventsBoxActivity.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }
        }
    }

    public void showForceUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.youAreNotUpdatedTitle));
        builder.setMessage(getString(R.string.youAreNotUpdatedMessage));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                dialog.cancel();

            }
        });
        builder.show();
    }

    /**
     * Forced-update gate run after the mode 0 configuration or the mode 1 list is parsed. When a
     * required version is set and the installed one is lower, GetVersionCode checks the store;
     * otherwise mode 0 continues in intentAfterCheckUpdate and mode 1 in
     * startIntentEventsActivity. Other modes skip the check.
     */
    public void startIntent() {
        if (EVENT_TYPE == 0) {
            // meetmap is null when parsing failed and no row was cached; then the version check is
            // skipped.
            if (meetmap != null) {
                Log.e("FORSUPDATE1111111111", "startIntent: ");
                if (!meetmap.getForceUpdate().equals("")) {
                    Log.e("FORSUPDATE222222", "startIntent: ");
                    // The force-update text is compared part by part as whole numbers, so "1.10"
                    // counts as higher than "1.2". A version that cannot be read counts as equal.
                    try {
                        // versionName is kept as text. If the package lookup fails,
                        // currentVersionName keeps its previous value, which is null on first use.
                        currentVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Only a version below the required one
                    // triggers the store check. An equal version goes straight on.
                    if (compareVersions(currentVersionName, meetmap.getForceUpdate()) < 0) {
                        Log.e("FORSUPDATE33333", "startIntent: ");
                        new GetVersionCode().execute();
                    } else {
                        Log.e("FORSUPDATE44444", "startIntent: ");
                        intentAfterCheckUpdate();
                    }
                } else {
                    Log.e("FORSUPDATE5555", "startIntent: ");
                    intentAfterCheckUpdate();
                }
            } else {
                Log.e("FORSUPDATE66666", "startIntent: ");
                intentAfterCheckUpdate();
            }
        } else if (EVENT_TYPE == 1) {
            // Mode 1 takes the required version from the preference written by parseJSONgetEvents.
            // For example installed 1.4 against required 1.5 gives -1, so the store check runs;
            // installed 1.5 goes straight on.
            if (!PreferencesNorralix.getMeForceUpdate(getApplicationContext()).equals("")) {
                try {
                    currentVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (compareVersions(currentVersionName, PreferencesNorralix.getMeForceUpdate(getApplicationContext())) < 0) {
                    Log.e("FORSUPDATE33333", "startIntent: ");
                    new GetVersionCode().execute();
                } else {
                    Log.e("FORSUPDATE44444", "startIntent: ");
                    startIntentEventsActivity();
                }
            } else {
                Log.e("FORSUPDATE999", "startIntent: ");
                startIntentEventsActivity();
            }
        } else {
            Log.e("FORSUPDATE888", "startIntent: ");
            startIntentEventsActivity();
        }
    }

    /**
     * A non-empty token from onCreate opens SplashScreenMapActivity at once; an empty one asks for
     * a hidden token first, and parseJSONgetHiddenToken then opens the same screen.
     */
    public void intentAfterCheckUpdate() {
        Log.e("FORSUPDATE7777", "startIntent: ");
        if(!tokenShared.equals("")){
            Intent p1 = new Intent(this, SplashScreenMapActivity.class);
            startActivity(p1);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            getHiddenToken();
        }
    }

    // Requests an anonymous token for the event
    private void  getHiddenToken() {
        // Posts register_hidden with the stored event id and device language. A network error only
        // shows a toast and a JSON error is only printed, so in both cases the splash stays open
        // with no retry dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONgetHiddenToken(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String > getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "register_hidden");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetHiddenToken(String stringAll) throws JSONException {
        JSONObject jsonObjectAll = new JSONObject(stringAll);
        int error = jsonObjectAll.getInt("error");
        if(error == 0){
            String token = jsonObjectAll.getString("token");
            // The token is saved in preferences before navigating, so the next screen finds it;
            // tokenShared in this instance keeps its old value.
            PreferencesNorralix.setToken(getApplicationContext(), token);
            Log.e("holiwii", "parseJSONgetHiddenToken: "+token );
            startActivity(new Intent(SplashScreenActivity.this, SplashScreenMapActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            // A response with error not 0 shows the access-code error dialog and starts no screen.
            showAlertError();

        }
    }

    /**
     * Used by mode 0's Exit button. prefStatus 0 opens AccessPageActivity when the configuration's
     * access-code permission is 1 and ContainerMailActivity otherwise; 1, 2 and 3 open
     * MapNorralixActivity, PendingActivity and JoinDynamicActivity. Status 0 reads meetmap, so it
     * needs a cached or parsed configuration.
     */
    public void checkStatusOffline() {

        if (prefStatus == 0) {
            if (meetmap.getPermsAccessCode() == 1) {
                intent = new Intent(getApplicationContext(), AccessPageActivity.class);
            } else{
                intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
            }
        } else if (prefStatus == 1) {
            intent = new Intent(getApplicationContext(), MapNorralixActivity.class);
        } else if (prefStatus == 2) {
            intent = new Intent(getApplicationContext(), PendingActivity.class);
        } else if (prefStatus == 3) {
            intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
        }

        // The no-internet toast appears only once a destination is set, telling the user the
        // screen was opened from local data.
        if (intent != null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        startActivity(intent);
        finish();

    }

    // Validates an event access code
    private void getAccessCode(final String code, final Event event) {
        // Posts meetmap_event_code with the event's id and the entered code. On error 0
        // parseJSONgetAccessCode continues into checkJoined, otherwise into showAlertError; a
        // network error only shows the no-internet toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONgetAccessCode(response, event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String > getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_event_code");
                params.put("event", String.valueOf(event.getId()));
                params.put("code", code);
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAccessCode(String stringAll, Event event) throws JSONException {
        JSONObject jsonObjectAll = new JSONObject(stringAll);
        int error = jsonObjectAll.getInt("error");
        if(error == 0){
            checkJoined(event);
        }
        else{
            showAlertError();

        }
    }

    /**
     * Non-cancelable dialog titled with access_code_error. Its OK listener is empty, so tapping it
     * only closes the dialog and the activity stays where it was.
     */
    public void showAlertError(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code_error)).setPositiveButton("OK", dialogClickListener).show();
    }


    /**
     * Without a token from onCreate, ContainerMailActivity opens; with one, the is_joined answer
     * for this event arrives through mResultCallback in parseJsonIsJoined.
     */
    public void checkJoined(Event event) {
        if (tokenShared.equals("")) {
            startActivity( new Intent(this, ContainerMailActivity.class));
            finish();
        } else {
            joinedAPI.isJoined(tokenShared, event.getId());
        }

    }

    // Compares dotted versions part by part as whole numbers. Missing parts count as 0. A missing
    // version, or one that is not dotted whole numbers, cannot be compared and counts as equal.
    private static int compareVersions(String a, String b) {
        // The pattern allows 1 to 9 digits per part, so Integer.parseInt cannot overflow: the
        // largest part, 999999999, is below the int limit of 2147483647. Leading and trailing
        // spaces are trimmed before matching.
        if (a == null || b == null || !a.trim().matches("\\d{1,9}(\\.\\d{1,9})*") || !b.trim().matches("\\d{1,9}(\\.\\d{1,9})*")) {
            return 0;
        }
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        // The loop runs to the longer length, padding the shorter side with 0. Traced: 2.0.1
        // against 2.1 compares 2 with 2, then 0 with 1, and returns -1; 3 against 3.0.0 finds no
        // difference and returns 0.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads the store listing page with Jsoup on a worker thread and returns the own text of the
     * element at index 7 among the nodes matching .hAyfc .htlgb. Any exception, such as a network
     * failure, a timeout or fewer than eight matches, yields null. The fetch waits up to 30000 ms
     * and sends a fixed browser user agent and a referrer header.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();

                Elements element = document.select(".hAyfc .htlgb");
                newVersion = element.get(7).ownText();
            } catch (Exception e) {

            }

            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            if (onlineVersion != null) {
                // The installed version is compared for any difference, not for being lower. A
                // store version of "2.0" against an installed 1.9 shows the update dialog.
                // A version that cannot be read counts as equal, so the flow goes on.
                if (compareVersions(currentVersionName, onlineVersion) != 0) {
                    // The page fetch can take up to 30 seconds, so the activity may already be
                    // closing; the dialog is shown only while it is not.
                    if (!isFinishing()) {
                        showForceUpdateDialog();
                    }
                } else if (EVENT_TYPE == 1) {
                    // In mode 1 an up-to-date version continues to the events screens exactly as
                    // when no update was required.
                    startIntentEventsActivity();
                } else if(!tokenShared.equals("")){
                    // In mode 0 onCreate stored EVENT_INT as the event id, so this checks the same
                    // event that getMeetmap loaded.
                    joinedAPI.isJoined(tokenShared, EVENT_INT);
                } else {

                    // This reads meetmap, so that field must be set here. Mode 1 is handled above,
                    // and in mode 0 startIntent only reaches this task when meetmap is non-null.
                    if (meetmap.getPermsAccessCode() == 1) {
                        intent = new Intent(getApplicationContext(), AccessPageActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            } else {
                // When no store version could be read, intentAfterCheckUpdate runs whatever
                // EVENT_TYPE is, so the token route to SplashScreenMapActivity follows.
                intentAfterCheckUpdate();
            }
            // The base call and the log come after navigation and have no effect on which screen
            // opened.
            super.onPostExecute(onlineVersion);
            Log.d("update_market_ver", "playstore version " + onlineVersion);
        }
    }
}
