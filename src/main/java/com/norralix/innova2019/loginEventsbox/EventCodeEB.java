/*
 * Finds one of the user's events by its access code. onCreate fires getUserEvents, which posts the
 * stored token. A successful reply goes to parseEventsTask, which parses it off the main thread
 * and replaces the events stored in EventDatabase. After that, loadEvents reads the stored events
 * into loadedEvents and copies them into events on the main thread. On a network error loadEvents
 * runs directly, so the screen works from whatever was stored earlier. search compares the trimmed
 * input with each event's access code and opens SelectEventEB for the first match.
 */
package com.norralix.innova2019.loginEventsbox;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.EventsDAOImplem;
import com.norralix.innova2019.model.Event;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCodeEB extends AppCompatActivity {

    /**
     * Read by search on the main thread and refilled only in loadEvents.onPostExecute. Until the
     * first load finishes it is empty, so search reports that no event was found.
     */
    private ArrayList<Event> events;
    /** Filled by the background tasks, then copied into events on the main thread. */
    private final ArrayList<Event> loadedEvents = new ArrayList<>();
    private DAOFactory daoFactory;
    private EventsDAOImplem eventsDAOImplem;
    private EventDatabase eventDatabase;

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_code_eb);

        editText = (EditText) findViewById(R.id.event_code_eb_code);

        eventDatabase = new EventDatabase(this, 0);
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        events = new ArrayList<>();

        // The request starts as soon as the screen is created. Its result arrives asynchronously
        // through the Volley callbacks.
        getUserEvents();

    }


    public void search(View v) {
        boolean find = false;

        for (Event event : events) {
            // The typed code is trimmed and compared case-sensitively. For example, " AB12 "
            // matches "AB12" but not "ab12". Because the input is the receiver of equals, an event
            // with a null access code simply does not match.
            if (editText.getText().toString().trim().equals(event.getAccess_code())) {
                Intent intent = new Intent(this, SelectEventEB.class);
                // This local list hides the field of the same name. It holds only the matched
                // event, in the list form that SelectEventEB reads.
                ArrayList<Event> events = new ArrayList<>();
                events.add(event);
                intent.putParcelableArrayListExtra("event", events);
                startActivity(intent);
                find = true;
                // finish removes this screen, so going back from SelectEventEB does not return
                // here. The break stops at the first event whose code matches.
                finish();
                break;
            }
        }

        if (!find) {
            Toast.makeText(getApplicationContext(), "No se ha encontrado ningún evento con este código", Toast.LENGTH_SHORT).show();
        }
    }

    public void login(View v) {
        Intent intent = new Intent(this, LoginMailEB.class);
        startActivity(intent);
    }


    public void getUserEvents() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                response -> {

                    // A reply that arrives while the activity is closing starts no background
                    // work.
                    if (isFinishing()) {
                        return;
                    }

                    Log.e("PARSEVENTS1", "doInBackground: " + response);
                    new parseEventsTask().execute(response);

                },
                error -> {
                    Log.e("PARSEVENTS2", "doInBackground: " + error);
                    Log.e("eventsboxac222", "loadEventsMethod: " + events.size());
                    // Parsing is skipped and the events come straight from the database, which
                    // still holds the last successful download.
                    new loadEvents().execute();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "eventsbox_get_events");
                // The token comes from the stored preferences and identifies the user whose events
                // are returned.
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("api_key", "YOUR_API_KEY");
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Parses the reply on a background thread. A JSONException is only printed, and onPostExecute
     * still goes on to load from the database.
     */
    public class parseEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                Log.e("eventsboxac111", "loadEventsMethod: " + events.size());
                parseJSONgetUserEvents(strings[0]);
                Log.e("PARSEVENTS", "doInBackground: " + strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (EventCodeEB.this.isFinishing()) {
                return;
            }

            // Chained after parsing so that the database read sees the rows just inserted.
            new loadEvents().execute();
        }
    }

    private void parseJSONgetUserEvents(String response) throws JSONException {
        JSONObject jsonObject1 = new JSONObject(response);
        int error = jsonObject1.getInt("error");
        String errorName = jsonObject1.getString("error_name");
        // When error is not 0, nothing is deleted and the earlier stored events remain. loadEvents
        // then publishes those.
        if (error == 0) {

            JSONArray jsonArray = jsonObject1.getJSONArray("results");

            // Stored events are replaced only once the reply is known to hold the server's list.
            eventsDAOImplem.delete(eventDatabase);
            loadedEvents.clear();

            // A missing or mistyped field throws JSONException partway through the loop. The
            // delete has already run by then, so the database keeps only the events inserted
            // before that point.
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);

                Event event = new Event();

                int id = jsonObject.getInt("id");
                String logo = jsonObject.getString("logo_c");
                String title = jsonObject.getString("title");
                String date_start = jsonObject.getString("date_start");
                String date_end = jsonObject.getString("date_end");
                String location = jsonObject.getString("location");
                int event_code = jsonObject.getInt("event_code");
                int perms_access_code = jsonObject.getInt("perms_access_code");
                String access_code = jsonObject.getString("access_code");
                String background = jsonObject.getString("background");
                int joined = jsonObject.getInt("joined");
                int eb_type = jsonObject.getInt("eb_type");

                event.setId(id);
                event.setName(title);
                event.setLogo(logo);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(location);
                event.setJoined(joined);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setBackground(background);
                event.setEb_type(eb_type);

                // Every parsed event is stored, whatever its eb_type.
                eventsDAOImplem.insert(event, eventDatabase);

                // loadedEvents collects only eb_type 0 or 1 here. loadEvents clears it right
                // afterwards and refills it from the database, so this selection does not carry
                // through to events.
                if (event.getEb_type() == 0) {
                    loadedEvents.add(event);
                }

                if (event.getEb_type() == 1) {
                    loadedEvents.add(event);
                }

            }

        }


    }


    /**
     * Reads the stored events on a background thread, then publishes them to events on the main
     * thread in onPostExecute.
     */
    public class loadEvents extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.e("eventsboxac111", "loadEventsMethod: " + events.size());
            loadedEvents.clear();
            loadedEvents.addAll(eventsDAOImplem.select(eventDatabase));
            Log.e("eventsboxac555", "loadEventsMethod: " + events.size());


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The clear and the refill both happen on the main thread, the same thread search runs
            // on, so search sees either the old list or the new one.
            events.clear();
            events.addAll(loadedEvents);
        }
    }


}
