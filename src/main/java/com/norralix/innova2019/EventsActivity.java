/*
 * Shows the signed-in user's events in a two-tab pager, using a local SQLite table as the source
 * for every display. onCreate styles the action bar and tabs with the stored colour and title,
 * then starts loadEvents. loadEvents reads the stored events on a background thread and hands them
 * to loadUserEvents, which builds an "all" tab and an "upcoming" tab. getUserEvents posts the
 * session token to the events API: a response goes to parseEventsTask, which replaces the stored
 * table and reruns loadEvents, while a network error only reruns loadEvents. The options menu logs
 * out by resetting saved preferences and sessions, and Back sends the app home.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.container.ContainerMailActivity;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.EventsDAOImplem;
import com.norralix.innova2019.model.Event;
import com.norralix.innova2019.model.Sort.SortEvents;
import com.norralix.innova2019.model.Sort.SortEventsReverse;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private EventsDAOImplem eventsDAOImplem;
    /**
     * events is shared by both AsyncTasks and the display code, and is refilled from the table
     * before each display.
     */
    private ArrayList<Event> events, myEvents;
    private TabLayout tabLayout;
    private SpinKitView spinKitView;
    private LinearLayout background_event;
    /**
     * Both statics are reassigned in onCreate and again in loadUserEvents, so they hold whatever
     * this activity set most recently.
     */
    public static ViewPager viewPager;
    public static ViewPagerAdapter adapter;

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate is not rerun on restart, so eventDatabase keeps pointing at the object built
        // there while EventDatabase's mInstance is cleared.
        eventDatabase.mInstance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        eventDatabase = new EventDatabase(this, 0);
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        myEvents = new ArrayList<>();
        events = new ArrayList<>();

        this.setTitle(PreferencesNorralix.getTitleEvent(getApplicationContext()));

        if(getSupportActionBar()!=null){
            getSupportActionBar().setElevation(0);

            GradientDrawable actionBar = new GradientDrawable();
            actionBar.setColor(PreferencesNorralix.getMeColor(getApplicationContext()));

            getSupportActionBar().setBackgroundDrawable(actionBar);
        }

        Log.e("eventcontainerevent1", "onCreate: "+SplashScreenActivity.EVENT_TYPE );

        background_event = (LinearLayout)findViewById(R.id.background_event);
        tabLayout = (TabLayout) findViewById(R.id.tabs_events);
        spinKitView = (SpinKitView)findViewById(R.id.spin_kit_events);
        viewPager = (ViewPager) findViewById(R.id.viewpagerEvent);
        // This adapter has no pages and is never attached; the pager only gets an adapter once
        // loadUserEvents finds at least one event.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getMeColor(getApplicationContext()));

        // The first display always comes from the local table, so stored events appear without
        // waiting for the network.
        new loadEvents().execute();
    }


    public ArrayList<Event> orderEvents(ArrayList<Event> events) throws ParseException {
        ArrayList<Event> currentEvents = new ArrayList<>();
        ArrayList<Event> pastEvents = new ArrayList<>();
        ArrayList<Event> totalEvents = new ArrayList<>();

        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(events, new SortEvents());

        for(Event e:events){
            // Each date_end must match this pattern in the default time zone; a single bad value
            // throws ParseException and no list is returned.
            Date fecha= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(e.getDate_end());

            // An event whose end equals the current instant counts as current here, while
            // nextEvents drops it because before is strict.
            if(new Date().after(fecha)){
                pastEvents.add(e);
            }
            else{
                currentEvents.add(e);
            }
        }
        // Example: two events ending later and one that has ended give five entries: the "Actuales
        // y futuros" entry, the two current events with the second elevated, the "Pasados" entry,
        // then the past event, also elevated. An empty group adds no title entry.
        if(currentEvents.size()>0){
            currentEvents.get(currentEvents.size()-1).setIsElevated(1);
            totalEvents.add(new Event(0, "Actuales y futuros", "", "", "", 1, 0));
            totalEvents.addAll(currentEvents);
        }
        if(pastEvents.size()>0){
            // Past events get a second sort with the reverse comparator, so the last entry marked
            // here differs from the one the first sort would give.
            Collections.sort(pastEvents, new SortEventsReverse());
            pastEvents.get(pastEvents.size()-1).setIsElevated(1);
            totalEvents.add(new Event(0, "Pasados", "", "", "", 1, 0));
            totalEvents.addAll(pastEvents);
        }

        return totalEvents;
    }

    /**
     * Keeps the input order and only filters, so an event with an unparseable end date aborts the
     * whole call.
     */
    public ArrayList<Event> nextEvents(ArrayList<Event> events) throws ParseException {
        ArrayList<Event> currentEvents = new ArrayList<>();
        for(Event e:events){
            Date fecha= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(e.getDate_end());

            if(new Date().before(fecha)){
                currentEvents.add(e);
            }
        }
        return currentEvents;
    }

    public void getUserEvents(){
        final StringRequest stringRequest = new
                StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Once the activity is finishing, the response is dropped so no task is started
                // for a closing screen.
                if (isFinishing())
                        return;
                new parseEventsTask().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing())
                    return;
                // On a network error the stored events are shown instead; the spinner and the
                // loaded flag stay as they are, since only parseEventsTask changes them.
                new loadEvents().execute();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_get_events");
                params.put("token", PreferencesNorralix.getToken(EventsActivity.this.getApplicationContext()));
                params.put("os", "android");
                return params;
            }
        };
        // The shared queue runs the request off the main thread, and both listeners are called
        // back on the main thread.
        VolleySingleton.getInstance(EventsActivity.this).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetUserEvents(String JSON) throws JSONException {
        JSONObject jsonObject = new JSONObject(JSON);
        // The response needs both error and error_name; either one missing throws JSONException
        // before any result is read.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if(error==0){
            JSONArray array = jsonObject.getJSONArray("results");
            ArrayList<Event> parsed = new ArrayList<>();
            // The in-memory list is emptied before parsing, so if a later field fails only the
            // table still holds the old events, and loadEvents reloads them.
            events.clear();
            // Every result needs all nine keys with the types read below, and getInt throws on a
            // value that is not numeric; joined is always set to 0 here.
            for(int l=0;l<array.length();l++) {
                JSONObject mevento = array.getJSONObject(l);
                Event newEvent = new Event();
                int id = mevento.getInt("id");
                String logo_c = mevento.getString("logo_c");
                String name = mevento.getString("title");
                String date_start = mevento.getString("date_start");
                String date_end = mevento.getString("date_end");
                String ubicacion = mevento.getString("location");
                int event_code = mevento.getInt("event_code");
                int perms_access_code = mevento.getInt("perms_access_code");
                String access_code = mevento.getString("access_code");

                newEvent.setId(id);
                newEvent.setName(name);
                newEvent.setLogo(logo_c);
                newEvent.setDate_start(date_start);
                newEvent.setDate_end(date_end);
                newEvent.setUbicacion(ubicacion);
                newEvent.setJoined(0);
                newEvent.setEvent_code(event_code);
                newEvent.setPerms_access_code(perms_access_code);
                newEvent.setAccess_code(access_code);
                parsed.add(newEvent);
            }
            // Stored events are replaced only once the whole list has parsed; each event is stored
            // before being added in memory, so the list loaded back by loadEvents matches it.
            eventsDAOImplem.delete(eventDatabase);
            for (Event parsedEvent : parsed) {
                eventsDAOImplem.insert(parsedEvent, eventDatabase);
                events.add(parsedEvent);
            }
        }
    }

    public void loadUserEvents(){
        // With no events the method returns before touching the pager, so an empty table leaves
        // the pager without pages.
        if(events.size()==0)
            return;

        Log.e("eventcontainerevent1siz", "onCreate: " + events.size());
        // Reverses the order in place; this stays predictable only because loadEvents refills the
        // list from the table before each call.
        Collections.reverse(events);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(EventsItemFragment.newInstance(events, 0), getString(R.string.all_events));
        try {
            // The upcoming tab is built from the reversed list, so both tabs share one order; if
            // any end date fails to parse, only the all-events tab is added.
            adapter.addFragment(EventsItemFragment.newInstance(nextEvents(events), 1), getString(R.string.next_events));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the app to the home screen instead of closing this activity; every other key
        // gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent setIntent = new Intent(Intent.ACTION_MAIN);
                setIntent.addCategory(Intent.CATEGORY_HOME);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setIntent);

                return true;
        }
        // Only Back is consumed here.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * getItem and getPageTitle both index by position, so addFragment must keep the fragment list
     * and the title list the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            if(manager.getFragments()!=null){
                manager.getFragments().clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Position must lie below getCount, or the list access throws.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multievent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than log_out is passed straight to the superclass.
        int id = item.getItemId();


        if (id == R.id.log_out) {
            // Logging out resets the message, token, user id, each unread counter and the
            // first-time flag before the stored sessions are removed.
            PreferencesNorralix.setMessage("", EventsActivity.this);
            PreferencesNorralix.setToken(EventsActivity.this, "");
            PreferencesNorralix.setId(0, EventsActivity.this);
            PreferencesNorralix.setNotisNoRead(EventsActivity.this, 0);
            PreferencesNorralix.setBoardsNoRead(EventsActivity.this, 0);
            PreferencesNorralix.setMessagesNoRead(EventsActivity.this, 0);
            PreferencesNorralix.setNewAtteCount(0, EventsActivity.this);
            PreferencesNorralix.setMeetingsNoRead(EventsActivity.this, 0);
            PreferencesNorralix.setNotisNoReadMiga(EventsActivity.this, 0);
            PreferencesNorralix.setBoardsNoReadMiga(EventsActivity.this, 0);
            PreferencesNorralix.setMessagesNoReadMiga(EventsActivity.this, 0);
            PreferencesNorralix.setNewAtteCountMiga(0, EventsActivity.this);
            PreferencesNorralix.setMeetingsNoReadMiga(EventsActivity.this, 0);
            PreferencesNorralix.setFirstTimeNotis(0, EventsActivity.this);

            DAOFactory daoFactory = new DAOFactory();
            // Opens a new EventDatabase with the same arguments as onCreate and deletes the stored
            // sessions through the sessions DAO.
            daoFactory.createSessionsDAOImplem().delete(new EventDatabase(EventsActivity.this, 0));

            Intent intent = new Intent(EventsActivity.this, ContainerMailActivity.class);
            startActivity(intent);
            // The next screen is started before finish, so there is still an activity on screen
            // after this one closes; the method then returns the superclass result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    public class loadEvents extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a worker thread, replacing the list contents with the current rows of the
            // events table.
            events.clear();
            events.addAll(eventsDAOImplem.select(eventDatabase));
            Log.e("eventcontainereloadsi", "onCreate: " + events.size());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A finishing activity skips rebuilding the pager.
            if (isFinishing())
                return;
            loadUserEvents();
        }
    }

    public class parseEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... jsons) {
            try {
                // The local table is replaced only after a successful parse, so if the JSON fails
                // to parse or reports an error the stored events are shown again.
                parseJSONgetUserEvents(jsons[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is ignored; onPostExecute runs whether or not parsing succeeded.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isFinishing())
                return;
            // The spinner is hidden and the loaded flag set even when the JSON failed to parse or
            // reported an error.
            spinKitView.setVisibility(View.GONE);
            PreferencesNorralix.setUserEventsLoaded(getApplicationContext(), true);
            new loadEvents().execute();
        }
    }
}
