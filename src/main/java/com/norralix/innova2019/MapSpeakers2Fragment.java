/*
 * Shows the event's speakers in a searchable, pull-to-refresh list that is always read from the
 * local database, and on first use also fills the database with documents, agenda sessions, slots
 * and agenda categories. load_speakers reads the sorted speaker rows off the UI thread, then
 * copies them into both the displayed list and an unfiltered backup that the search box filters on
 * every keystroke. A swipe posts a speaker request; refresh_speakers stores the reply and then
 * starts load_speakers again. When the agenda table is empty, onCreateView starts a chain
 * (documents, then agenda, then categories) in which each parse task clears its table, inserts the
 * reply, and starts the next request only while the fragment is still attached.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.adapter.SpeakerAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.AgendaAPI;
import com.norralix.innova2019.api.IResult;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AgendaDAOImplem;
import com.norralix.innova2019.dao.AgendaSlotDAOImplem;
import com.norralix.innova2019.dao.CatAgendaDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.DocumentsDAOImplem;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.model.AgendaSlot;
import com.norralix.innova2019.model.CatAgenda;
import com.norralix.innova2019.model.Document;
import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.notifications.NotificationUtils;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the speaker list, its search filter, and the seeding chain for documents and
 * agenda data; the AsyncTask inner classes below read and write its fields.
 */
public class MapSpeakers2Fragment extends Fragment {
    private RecyclerView recycleSpeakers;
    private SpeakerAdapter speakerAdapter;
    /**
     * The very list object handed to SpeakerAdapter, so after onCreateView it is only changed in
     * place with clear and addAll; it holds the current search result and is passed whole to the
     * detail screen.
     */
    public static ArrayList<Speaker> speakerArrayList;
    /**
     * Position, within the currently shown and possibly filtered list, of the speaker last tapped;
     * sent to the detail screen with that same list.
     */
    private int indexSpeaker;
    private SpeakersDAPImplem speakerArrayListDAPImplem;
    private DAOFactory daoFactory;
    private DocumentsDAOImplem documentsDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Built by initVolleyCallback and handed to AgendaAPI when that object is created, so it must
     * exist before the AgendaAPI constructor runs.
     */
    private IResult mResultCallback = null;
    private AgendaAPI agendaAPI;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private LinearLayout noSpeakers;
    /**
     * Unfiltered copy of the last database load; every search filters from here, so the shown list
     * can be narrowed and then restored without another query.
     */
    private ArrayList<Speaker> auxSpeakers;

    public MapSpeakers2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this flag onPrepareOptionsMenu is not called for the fragment and the search
        // item never appears.
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Clears items already in the menu before inflating, so the search item is not added again
        // each time the menu is prepared.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view is expected to be the AndroidX SearchView; the cast fails
        // for any other view type.
        final SearchView searchView = (SearchView)    MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because filtering has already run on each
                // text change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The shown list is rebuilt from auxSpeakers on every keystroke, so removing
                // characters widens the result again.
                speakerArrayList.clear();
                // The query and the speaker fields have diacritical marks removed and are
                // lowercased, so "Martin" matches "Martín" in any case.
                String query = SearchActivity.removeDiacriticalMarks(newText);
                // An empty query after stripping marks restores the full backup list.
                if (query.equals("")) {
                    speakerArrayList.addAll(auxSpeakers);
                } else {
                    for (Speaker s : auxSpeakers) {
                        // A speaker is kept if the query is a substring of "name lastname", the
                        // company or the position; with name "Ana" and last name "Pérez", the
                        // query "a pe" matches across the joining space.
                        if (SearchActivity.removeDiacriticalMarks(s.getName() + " " + s.getLastname()).toLowerCase().contains(query.toLowerCase()) ||
                                SearchActivity.removeDiacriticalMarks(s.getCompany()).toLowerCase().contains(query.toLowerCase()) ||
                                SearchActivity.removeDiacriticalMarks(s.getPosition()).toLowerCase().contains(query.toLowerCase())) {
                            speakerArrayList.add(s);
                        }

                    }
                }

                // A full data-set notification because any number of rows may have been added or
                // removed.
                speakerAdapter.notifyDataSetChanged();
                return true;
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_map_speakers2, container, false);

        // Must run before AgendaAPI is built so the callback passed in is not null.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        daoFactory = new DAOFactory();
        // One shared database instance is used by every DAO call in this fragment.
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        daoFactory = new DAOFactory();
        speakerArrayListDAPImplem = daoFactory.createSpeakerDAOImplem();

        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_speaker);
        noSpeakers = rootView.findViewById(R.id.no_speakers);

        // Stays hidden until a load finishes with zero speakers.
        noSpeakers.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());

        recycleSpeakers = (RecyclerView) rootView.findViewById(R.id.recyclerSpeakers);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshSpeakers);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A swipe fetches from the network; the refresh indicator stops in load_speakers
                // after storage, or in the error listener.
                getSpeakers();

            }
        });
        // Both lists are created before the adapter, which keeps a reference to speakerArrayList.
        speakerArrayList = new ArrayList<>();
        auxSpeakers = new ArrayList<>();

        speakerAdapter = new SpeakerAdapter(getContext(), speakerArrayList, new SpeakerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Speaker item) {

                // Records an interaction for the tapped speaker's id through AccesPageAPI before
                // opening the detail screen.
                new AccesPageAPI(getContext(), 48).addInteractionContent(item.getId());

                // Finds the tapped speaker by id in the list as currently shown; with a filtered
                // list [id 7, id 3], tapping id 3 gives index 1.
                for (int i = 0; i < speakerArrayList.size(); i++) {
                    if (speakerArrayList.get(i).getId() == item.getId()) {
                        indexSpeaker = i;
                        break;
                    }
                }

                Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);
                Bundle extras = new Bundle();
                // The ArrayList is sent through the Serializable overload, so the detail screen
                // receives the same filtered order that the index refers to.
                intent.putExtra("listaSpeakers", speakerArrayList);
                intent.putExtra("indexSpeaker", indexSpeaker);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        // Divider, vertical linear layout and adapter are set before the first load fills the
        // list.
        recycleSpeakers.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recycleSpeakers.setLayoutManager(manager);
        recycleSpeakers.setAdapter(speakerAdapter);

        // The spinner stays visible until load_speakers finishes reading the database.
        spinKitView.setVisibility(View.VISIBLE);
        Log.e("spikerload", "onCreateView: " + speakerArrayList.size());


        // First display comes from whatever speakers are already stored, without waiting for the
        // network.
        new load_speakers().execute();

        // Seeding runs only when the agenda table has no rows; getDocuments starts the chain that
        // ends with categories.
        int size = agendaDAOImplem.select(eventDatabase).size();

        if (size == 0) {
            getDocuments();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from the database each time the fragment becomes visible, including on return
        // from the detail screen; on first show this runs in addition to the load started in
        // onCreateView.
        new load_speakers().execute();
    }

    /**
     * Posts a form request for the event's speakers; the reply is parsed and stored by
     * refresh_speakers, which then reloads the list from the database.
     */
    private void getSpeakers() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Parsing and database writes run in an AsyncTask, not in the Volley
                        // response callback.
                        new refresh_speakers().execute(response);

                        Log.e("resoponsu", "onResponse: " + response);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure the spinner and the swipe indicator are stopped so the screen
                        // does not stay in a loading state; the toast is shown only while the
                        // fragment is attached.
                        spinKitView.setVisibility(View.GONE);


                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }

                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }


                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "e_speaker_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }

        };

        // Enqueued on the app-wide Volley queue held by VolleySingleton.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Reads the reply's error code and stores each result as a Speaker row only when it is 0;
     * unlike the other parsers, no rows are deleted first.
     */
    private void parseJSONgetSpeakers(String json) throws JSONException {



        JSONObject nwObj = new JSONObject(json);
        int error = nwObj.getInt("error");
        String nameError = nwObj.getString("error_name");
        // A reply missing error, error_name or date_host throws JSONException before any row is
        // written.
        String hoy = nwObj.getString("date_host");


        if (error == 0) {
            JSONArray array = nwObj.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {

                // Every listed key is read with getString or getInt, so a missing key throws and
                // stops the loop; speakers inserted before it stay stored.
                JSONObject repObj = array.getJSONObject(i);
                Speaker item = new Speaker();
                int id = repObj.getInt("id");
                String name = repObj.getString("name");
                String lastname = repObj.getString("last_name");
                String position = repObj.getString("position");
                String company = repObj.getString("company");
                String image = repObj.getString("image");
                String description = repObj.getString("desc");
                String web = repObj.getString("web");
                String linkedin = repObj.getString("linkedin");
                String twitter = repObj.getString("twitter");
                String facebook = repObj.getString("facebook");
                String email = repObj.getString("email");
                String instagram = repObj.getString("instagram");
                int sort = repObj.getInt("sort");
                String city = repObj.getString("city");
                String country = repObj.getString("country");
                int user = repObj.getInt("user");
                int favorite = repObj.getInt("favorite");



                item.setId(id);
                item.setName(name);
                item.setLastname(lastname);
                item.setPosition(position);
                item.setCompany(company);
                item.setImage(image);
                item.setDescription(description);
                item.setWeb(web);
                item.setLinkedin(linkedin);
                item.setTwitter(twitter);
                item.setFacebook(facebook);
                item.setEmail(email);
                item.setInstagram(instagram);
                item.setSort(sort);
                item.setCity(city);
                item.setCountry(country);
                item.setUser(user);
                item.setFavorite(favorite);



                // One database insert per speaker, in the order the reply lists them.
                speakerArrayListDAPImplem.insert(item, eventDatabase);
            }
        }


    }

    /**
     * Loads the fall-down layout animation, refreshes the adapter and schedules the animation so
     * all rows animate on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {

        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Builds the callback that AgendaAPI reports to; successes are routed by request type into the
     * matching parse task.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                // Only "cat_agenda_get" and "agenda_get" are handled; any other request type is
                // ignored.
                switch (requestType) {
                    case "cat_agenda_get":

                        // Replies can arrive after the fragment is detached, so parsing starts
                        // only while it is still attached to an activity.
                        if (isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }

                        break;
                    case "agenda_get":

                        if (isAdded() && getActivity() != null) {
                            new parseAgenda().execute(response);
                        }

                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                // Errors stop the swipe indicator and show a toast, but only while the fragment is
                // attached.
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }

        };
    }

    /**
     * First link of the seeding chain: posts a documents request and passes the reply to
     * parseDocuments, which then asks for the agenda.
     */
    private void getDocuments() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        new parseDocuments().execute(response);

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isAdded() && getActivity() != null) {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }

                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                // This request, unlike the speaker request, also names the platform in its form
                // fields.
                params.put("os", "android");


                return params;
            }

        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Stores each document with order i + 1, so the third document in the reply gets order 3;
     * nothing is stored when error is not 0.
     */
    private void parseJSONgetDocuments(String json) throws JSONException {


        JSONObject nwObj = new JSONObject(json);
        int error = nwObj.getInt("error");
        String nameError = nwObj.getString("error_name");

        if (error == 0) {
            JSONArray array = nwObj.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {

                Document item = new Document();
                JSONObject repObj = array.getJSONObject(i);
                int id = repObj.getInt("id");
                String name = repObj.getString("name");
                String description = repObj.getString("description");
                String file = repObj.getString("file");
                String format = repObj.getString("format");
                int session = repObj.getInt("session");
                int folder = repObj.getInt("folder");


                item.setId(id);
                item.setName(name);
                item.setDesc(description);
                item.setFile(file);
                item.setFormat(format);
                item.setSession(session);
                item.setFolder(folder);
                item.setOrder(i + 1);


                documentsDAOImplem.insert(item, eventDatabase);

            }
        }


    }

    /**
     * Clears the documents table, parses the reply in the background, then moves the chain on to
     * the agenda request.
     */
    private class parseDocuments extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Rows are deleted before parsing, so a reply that fails to parse leaves the
                // documents table empty or partly filled.
                documentsDAOImplem.delete(eventDatabase);
                parseJSONgetDocuments(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                // onPostExecute runs even after a caught JSONException, so the agenda request is
                // still made while the fragment is attached.
                agendaAPI.getAgenda();
            }


        }
    }

    /**
     * Parses agenda sessions with their slots, stores both, and sets or removes slot reminder
     * alarms; nothing is stored when error is not 0.
     */
    public void parseJsongetAgenda(String json) throws JSONException, ParseException {

        JSONObject nwObj = new JSONObject(json);
        int error = nwObj.getInt("error");
        String nameError = nwObj.getString("error_name");

        if (error == 0) {
            JSONArray array = nwObj.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {

                JSONObject repObj = array.getJSONObject(i);

                Agenda item = new Agenda();

                int id = repObj.getInt("id");
                String name = repObj.getString("name");
                String desc = repObj.getString("desc");
                String location = repObj.getString("location");
                String speakers = repObj.getString("speakers");
                String date = repObj.getString("date");
                String time_start = repObj.getString("time_start");
                String time_end = repObj.getString("time_end");
                int my = repObj.getInt("my");
                String url = repObj.getString("url");
                double rated = repObj.getDouble("rated");
                int times_rated = repObj.getInt("times_rated");
                int my_rate = repObj.getInt("my_rate");
                int limited = repObj.getInt("limited");
                int capacity = repObj.getInt("capacity");
                int assistance = repObj.getInt("assistance");
                int slot = repObj.getInt("slot");
                int queue = repObj.getInt("queue");
                int in_queue = repObj.getInt("im_queue");
                int hidden= repObj.getInt("hidden_detail");
                int imap= repObj.getInt("imap");

                // Category ids are kept as the list's toString form, so [2, 5] is stored as "[2,
                // 5]", brackets and spaces included.
                JSONArray categories = repObj.getJSONArray("categories");
                ArrayList<Integer> listCategories = new ArrayList<>();


                for (int j = 0; j < categories.length(); j++) {
                    listCategories.add(categories.getInt(j));
                }


                item.setId(id);
                item.setName(name);
                item.setDesc(desc);
                item.setLocation(location);
                item.setSpeakers(speakers);
                item.setDate(date);
                item.setTime_start(time_start);
                item.setTime_end(time_end);
                item.setMy(my);
                item.setCategories(listCategories.toString());
                item.setUrl(url);
                item.setRated(rated);
                item.setTimes_rated(times_rated);
                item.setMy_rate(my_rate);
                item.setLimited(limited);
                item.setCapacity(capacity);
                item.setAssistants(assistance);
                item.setSlot(slot);
                item.setQueue(queue);
                item.setIn_queue(in_queue);
                item.setOrder(i+1);
                item.setHidden(hidden);
                item.setImap(imap);

                JSONArray list_speakers = repObj.getJSONArray("list_speakers");
                ArrayList<Integer> listSpeakers = new ArrayList<>();


                for (int j = 0; j < list_speakers.length(); j++) {
                    listSpeakers.add(list_speakers.getInt(j));
                }

                // Speaker ids are stored as a bare comma list: [4, 9] becomes "4,9", and an empty
                // array becomes "".
                String list_speak = listSpeakers.toString().replace(" ", "").replace("[", "").replace("]", "");

                item.setList_speakers(list_speak);

                JSONArray list_moderators = repObj.getJSONArray("moderators");
                String moderators_list = "";

                for (int h = 0; h < list_moderators.length(); h++) {
                    // Moderator ids are joined with a comma after each one, so [3, 8] becomes
                    // "3,8," and an empty array stays "".
                    moderators_list += list_moderators.getInt(h) + ",";
                }

                item.setList_moderators(moderators_list);


                // Each slot is stored with its parent session's id and date, since a slot's own
                // JSON has only times.
                JSONArray slots = repObj.getJSONArray("slots");
                for (int k = 0; k < slots.length(); k++) {

                    JSONObject slotsForo = slots.getJSONObject(k);

                    int id_slot = slotsForo.getInt("id");
                    String time_start_slot = slotsForo.getString("time_start");
                    String time_end_slot = slotsForo.getString("time_end");
                    int capacity_slot = slotsForo.getInt("capacity");
                    int assistance_slot = slotsForo.getInt("assistance");
                    int my_slot = slotsForo.getInt("my");

                    AgendaSlot itemSlot = new AgendaSlot();
                    itemSlot.setId(id_slot);
                    itemSlot.setId_agenda(id);
                    itemSlot.setAgenda_date(date);
                    itemSlot.setTime_start(time_start_slot);
                    itemSlot.setTime_end(time_end_slot);
                    itemSlot.setCapacity(capacity_slot);
                    itemSlot.setAssistance(assistance_slot);
                    itemSlot.setMy(my_slot);

                    agendaSlotDAOImplem.insert(itemSlot, eventDatabase);

                    Context context = getContext();
                    NotificationUtils notificationUtils = new NotificationUtils(context);

                    // When the session is not marked with my = 1... (my is 0), the slot alarm for
                    // the session is removed; this runs once for each of its slots.
                    if (item.getMy() == 0) {
                        notificationUtils.removeAlarmSlotAgenda(item);

                    }
                    if (my_slot == 1){
                        // The date and start time are joined and read with pattern yyyy-MM-dd
                        // HH:mm:ss, so the start time must include seconds; a ParseException ends
                        // the whole parse in parseAgenda.
                        String dateString = itemSlot.getAgenda_date() + " " + itemSlot.getTime_start();

                        Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);

                        Log.e("mapagendanotidate", "parseJsongetAgenda: " + new Date());
                        Log.e("mapagendanotidate2", "parseJsongetAgenda: " + parse);
                        // Only future starts get an alarm: 5 * 60000 = 300000 ms earlier, so a
                        // 10:00:00 start triggers at 09:55:00.
                        if (parse.after(new Date())){
                            Log.e("mapagendanoti", "parseJsongetAgenda: " + item.getId());
                            Log.e("mapagendanoti2", "parseJsongetAgenda: " + item.getName());
                            Log.e("mapagendanoti3", "parseJsongetAgenda: " + itemSlot.getAgenda_date());
                            Log.e("mapagendanoti4", "parseJsongetAgenda: " + itemSlot.getTime_start());
                            // Remind five minutes before the booked slot starts
                            notificationUtils.setAlarmSlotAgenda(parse.getTime() - (5 * 60000),item,itemSlot.getTime_start());
                        }
                    }
                }

                // The session row is inserted after its slots, so an exception inside the slot
                // loop leaves those slots stored without their session.
                agendaDAOImplem.insert(item, eventDatabase);

            }
        }
    }

    /**
     * Stores each agenda category with its name, color and order i + 1 from the reply position;
     * nothing is stored when error is not 0.
     */
    public void parseJsongetCategoriesAgenda(String json) throws JSONException {

        JSONObject nwObj = new JSONObject(json);
        int error = nwObj.getInt("error");
        String nameError = nwObj.getString("error_name");

        if (error == 0) {
            JSONArray array = nwObj.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {


                JSONObject repObj = array.getJSONObject(i);

                CatAgenda item = new CatAgenda();

                int id = repObj.getInt("id");
                String name = repObj.getString("name");
                String color = repObj.getString("color");

                item.setId(id);
                item.setName(name);
                item.setColor(color);
                item.setOrder(i + 1);

                catAgendaDAOImplem.insert(item, eventDatabase);

            }
        }

    }

    /**
     * Clears both the agenda and slot tables, parses the reply in the background, then requests
     * categories as the next link.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Both tables are cleared together because slots are written only while their
                // sessions are parsed.
                agendaDAOImplem.delete(eventDatabase);
                agendaSlotDAOImplem.delete(eventDatabase);
                parseJsongetAgenda(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                // Runs even when parsing threw and was caught, so categories are still requested
                // while the fragment is attached.
                agendaAPI.getCategoriesAgenda();
            }


        }
    }

    /**
     * Last link of the seeding chain: replaces the category table with the reply and starts no
     * further request.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Stores a speaker reply in the background, then starts load_speakers so the list shows the
     * stored rows.
     */
    private class refresh_speakers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            spinKitView.setVisibility(View.GONE);
            try {
                parseJSONgetSpeakers(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            new load_speakers().execute();


        }
    }

    /**
     * Reads the sorted speakers from the database off the UI thread and applies them to the list
     * on the UI thread.
     */
    private class load_speakers extends AsyncTask<String, String, ArrayList<Speaker>> {

        @Override
        protected ArrayList<Speaker> doInBackground(String... params) {

            Log.e("spikerload2", "onCreateView: " + speakerArrayListDAPImplem.speakersSorted(eventDatabase).size());
            return speakerArrayListDAPImplem.speakersSorted(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakers) {
            super.onPostExecute(speakers);
            // Hides the spinner started in onCreateView once the list is ready.
            spinKitView.setVisibility(View.GONE);


            // Replaces both the backup and the shown list with the new rows, so any active filter
            // is dropped until the query text changes again.
            auxSpeakers.clear();
            auxSpeakers.addAll(speakers);

            speakerArrayList.clear();
            speakerArrayList.addAll(speakers);
            Log.e("spikerload3", "onCreateView: " + speakerArrayList.size());

            Log.e("spik2arra", "onPostExecute: " + speakers.size());

            // The placeholder is shown exactly when the database returned no speakers.
            if (speakerArrayList.size() == 0) {
                noSpeakers.setVisibility(View.VISIBLE);
            } else {
                noSpeakers.setVisibility(View.GONE);
            }

            speakerAdapter.notifyDataSetChanged();
            // Ends the swipe animation started in onRefresh, once the refreshed rows are in the
            // list.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

        }
    }



}
