/*
 * Shows the user's events in a tabbed pager. On create it posts a request for the user's events. A
 * reply is handed to parseEventsTask, which calls the DAO's delete and inserts each parsed event
 * in the background. A failed request skips that and goes straight to loadEvents. loadEvents reads
 * the stored rows back, copies events with joined equal to 1 into a second list, and
 * loadUserEvents turns both ordered lists into fragments. A second tab appears only when a token
 * is stored, and the menu offers login or logout on the same test.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.container.ContainerMailActivity;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.EventsDAOImplem;
import com.norralix.innova2019.dao.SessionsDAOImplem;
import com.norralix.innova2019.loginEventsbox.EventCodeEB;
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

public class EventsBoxActivity extends AppCompatActivity {
    private TabLayout tabLayout;

    private ArrayList<Event> myEvents;
    /**
     * Filled either by parsing a reply or by reading the database back in loadEvents, which clears
     * it first; it feeds the public tab.
     */
    private ArrayList<Event> events;
    /**
     * Events whose joined flag is 1, appended in loadEvents.onPostExecute; it feeds the second
     * tab.
     */
    private ArrayList<Event> privateEvents;

    private SpinKitView spinKitView;
    /**
     * Public static, so it refers to the pager of whichever instance ran onCreate last.
     */
    public static ViewPager viewPager;

    /**
     * Starts empty; fragments are added in loadUserEvents before it is attached to the pager.
     */
    public static ViewPagerAdapter adapter;

    private EventsDAOImplem eventsDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets the static instance field of EventDatabase whenever the activity returns from
        // being stopped.
        EventDatabase.mInstance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_box);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Context.getColor(int) exists only from API 23, hence the inner check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getColor(R.color.statusBar));
            }
        }

        getSupportActionBar().setElevation(0);


        getSupportActionBar().setTitle("Eventsbox");

        // Handle used by both background tasks for the delete, insert and select calls.
        this.eventDatabase = new EventDatabase(this, 0);
        this.daoFactory = new DAOFactory();
        this.eventsDAOImplem = daoFactory.createEventsDAOImplem();

        myEvents = new ArrayList<>();
        events = new ArrayList<>();
        privateEvents = new ArrayList<>();

        tabLayout = findViewById(R.id.tabs_events);

        spinKitView = findViewById(R.id.spin_kit_events);

        viewPager = findViewById(R.id.viewpagerEvent);
        // The constructor also clears the list returned by the fragment manager's getFragments.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());


        // Tab titles come from the adapter's getPageTitle once the adapter is set on the pager in
        // loadUserEvents.
        tabLayout.setupWithViewPager(viewPager);
        loadEventsMethod();
    }

    private void loadEventsMethod(){
        Log.e("eventsboxac", "loadEventsMethod: "+events.size() );
        getUserEvents();
    }

    // Upcoming events first, then past events in reverse order; the last item of each group is elevated
    public  ArrayList<Event>  orderEvents (ArrayList<Event> events) throws ParseException {
        ArrayList<Event> eventsUpcoming = new ArrayList<>();
        ArrayList<Event> eventsPast = new ArrayList<>();
        ArrayList<Event> eventsOrder = new ArrayList<>();

        // The split loop keeps encounter order, so this sort decides the order within the upcoming
        // group; it also reorders the caller's list in place.
        Collections.sort(events, new SortEvents());

        // Each date_end must match this pattern; one that doesn't makes parse throw, and the
        // caller then adds no fragment for that list.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();

        for (Event event: events){
            Date dateB = format.parse(event.getDate_end());

            // after is strict, so an event ending exactly now stays upcoming: with now at
            // 2019-05-10 12:00:00, an end of 11:59:59 goes to past and one of 12:00:00 to
            // upcoming.
            if(now.after(dateB)){
                eventsPast.add(event);
            }else{
                eventsUpcoming.add(event);
            }
        }

        if (eventsUpcoming.size() > 0){
            // The size check is needed because get(size - 1) on an empty list would throw.
            eventsUpcoming.get(eventsUpcoming.size() - 1).setIsElevated(1);
            eventsOrder.addAll(eventsUpcoming);
        }
        if (eventsPast.size() > 0){
            Collections.sort(eventsPast, new SortEventsReverse());
            eventsPast.get(eventsPast.size() - 1).setIsElevated(1);
            eventsOrder.addAll(eventsPast);
        }


        return eventsOrder;
    }

    /**
     * Runs on each reply: doInBackground calls delete, then parses and stores; onPostExecute hides
     * the spinner, records that user events are loaded and starts loadEvents.
     */
    public class parseEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                Log.e("eventsboxac111", "loadEventsMethod: "+events.size() );
                eventsDAOImplem.delete(eventDatabase);
                parseJSONgetUserEvents(strings[0]);
                Log.e("PARSEVENTS", "doInBackground: "+strings[0] );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            // Skips all view and fragment work once the activity is finishing.
            if(EventsBoxActivity.this.isFinishing())
                return;

            spinKitView.setVisibility(View.GONE);
            PreferencesNorralix.setUserEventsLoaded(getApplicationContext(), true);
           new loadEvents().execute();
        }
    }
    /**
     * Takes the raw response body despite the parameter name. A missing key throws JSONException,
     * and a nonzero error adds nothing.
     */
    private void parseJSONgetUserEvents (String url) throws JSONException {
        JSONObject jsonRootObject = new JSONObject(url);

        int  error = jsonRootObject.getInt("error");
        // The value is unused, but the call still throws if the key is absent.
        jsonRootObject.getString("error_name");

        if (error == 0){
            JSONArray jsonArray = jsonRootObject.getJSONArray("results");
            events.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                Event event = new Event();
                int id = jo.getInt("id");
                String logo = jo.getString("logo_c");
                String title = jo.getString("title");
                String date_start = jo.getString("date_start");
                String date_end = jo.getString("date_end");
                String location = jo.getString("location");
                int event_code = jo.getInt("event_code");
                int perms_access_code = jo.getInt("perms_access_code");
                String access_code = jo.getString("access_code");
                String background = jo.getString("background");
                int joined = jo.getInt("joined");
                int eb_type = jo.getInt("eb_type");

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

                // Each parsed event is stored whatever its eb_type; only types 0 and 1 also go
                // into events.
                eventsDAOImplem.insert(event, eventDatabase);

                if (event.getEb_type() == 0){
                    events.add(event);
                }
                if (event.getEb_type() == 1){
                    events.add(event);
                }
            }
        }
    }


    /**
     * Both Volley callbacks run on the main thread and return early if the activity is finishing.
     * A reply goes to parseEventsTask, and an error shows the stored copy through loadEvents.
     */
    public void getUserEvents(){
        StringRequest stringRequest = new
                StringRequest(com.android.volley.Request.Method.POST, "https://eventsapi.example/api/index.php",
                response -> {
                    if(EventsBoxActivity.this.isFinishing())
                        return;
                    Log.e("PARSEVENTS1", "doInBackground: "+response );
                    new parseEventsTask().execute(response);
                },
                        error -> {
                    Log.e("PARSEVENTS2", "doInBackground: "+ error );
                            Log.e("eventsboxac222", "loadEventsMethod: "+events.size() );
                            if(EventsBoxActivity.this.isFinishing())
                                return;
                    new loadEvents().execute();
                        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "eventsbox_get_events");
                // When nobody is logged in, the stored token is empty and is sent as it is.
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("api_key", "YOUR_API_KEY");
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(EventsBoxActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Called from loadEvents.onPostExecute on the main thread. The public tab always gets a
     * fragment unless ordering fails. Without a token the tab strip is hidden and only one page
     * shows.
     */
    public void loadUserEvents(){

        Log.e("eventsboxac4444", "loadEventsMethod: "+events.size() );
        try {
            // A ParseException skips only this tab's fragment; the pager is still set up.
            adapter.addFragment(EventsBoxItemFragment.newInstance(orderEvents(events), 0), getString(R.string.publics_title));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!PreferencesNorralix.getToken(getApplicationContext()).equals("")){
            Log.e("eventsboxac6666", "loadEventsMethod: "+events.size() );
            try {
                adapter.addFragment(EventsBoxItemFragment.newInstance(orderEvents(privateEvents), 1), getString(R.string.my_title));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else{
            tabLayout.setVisibility(View.GONE);
        }




        // Set only after every fragment is added, because getCount just reads the list size.
        viewPager.setAdapter(adapter);

        spinKitView.setVisibility(View.GONE);
    }

    // Back sends the app to the home screen; all keys are consumed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // The home intent sends the task to the background without finishing this
                // activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                return true;

            case KeyEvent.KEYCODE_CALL:
                return true;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_eventsbox, menu);



        // An empty token is what this screen treats as logged out.
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")){
            menu.findItem(R.id.log_out).setVisible(false);
            menu.findItem(R.id.login_menu).setVisible(true);
        }else{
            menu.findItem(R.id.log_out).setVisible(true);
            menu.findItem(R.id.login_menu).setVisible(false);
        }


        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


       // Resets token, id, message and every unread counter, and deletes sessions through a fresh
       // DAO and database handle. It then starts a new copy of this screen, which rebuilds with
       // one tab and the login item.
       if (id == R.id.log_out) {
           PreferencesNorralix.setMessage("", this);
           PreferencesNorralix.setToken(this, "");
           PreferencesNorralix.setId(0, this);
           PreferencesNorralix.setNotisNoRead(this, 0);
           PreferencesNorralix.setBoardsNoRead(this, 0);
           PreferencesNorralix.setMessagesNoRead(this, 0);
           PreferencesNorralix.setNewAtteCount(0, this);
           PreferencesNorralix.setMeetingsNoRead(this, 0);
           PreferencesNorralix.setNotisNoReadMiga(this, 0);
           PreferencesNorralix.setBoardsNoReadMiga(this, 0);
           PreferencesNorralix.setMessagesNoReadMiga(this, 0);
           PreferencesNorralix.setNewAtteCountMiga(0, this);
           PreferencesNorralix.setMeetingsNoReadMiga(this, 0);
           PreferencesNorralix.setFirstTimeNotis(0, this);
           //Limpiamos las sesiones al cerrar sesión
           DAOFactory daoFactory = new DAOFactory();
           SessionsDAOImplem sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
           EventDatabase eventDatabase = new EventDatabase(this, 0);
           sessionsDAOImplem.delete(eventDatabase);

           Intent intent_events= new Intent(this , EventsBoxActivity.class);
           startActivity(intent_events);

           finish();
       } else if (id == R.id.login_menu) {
           // The static NEW_LOGIN flag chooses between the event-code login screen and the mail
           // container.
           if (SplashScreenActivity.NEW_LOGIN == 1){
               Intent intentLogin = new Intent(this, EventCodeEB.class);
               startActivity(intentLogin);
           }else{
               Intent intentEmail = new Intent(this, ContainerMailActivity.class);
               startActivity(intentEmail);
           }
       }


        // Reached for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the reply path and the error path end here. The table is read back in the background,
     * and joined events are collected and the tabs built on the main thread.
     */
    public class loadEvents extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.e("eventsboxac111", "loadEventsMethod: "+events.size() );
            events.clear();
            events.addAll(eventsDAOImplem.select(eventDatabase));
            Log.e("eventsboxac555", "loadEventsMethod: "+events.size() );
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            if(EventsBoxActivity.this.isFinishing())
                return;
            for (Event event: events){
                if(event.getJoined() == 1){
                    privateEvents.add(event);
                }
            }
              loadUserEvents();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position, so each
     * addFragment must add one of each.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            if(manager.getFragments() != null){
                manager.getFragments().clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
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
}
