/*
 * Shows the event agenda as a list that can be narrowed to the user's own sessions and to one
 * category. When the agenda-open preference is unset, or on pull-to-refresh, it runs a chain of
 * requests: documents by a direct Volley POST, then the agenda, then categories through AgendaAPI
 * callbacks. Each response is parsed on a background AsyncTask that empties the matching local
 * table before inserting the parsed rows, and booked future slots get reminder alarms. At the end
 * of the chain, or on a network error, the stored agenda is read into agendas, and ShowAgenda
 * filters a copy of it by my and idCatAgenda into showAgenda, the list the adapter renders.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.adapter.AgendaAnualAdapter;
import com.norralix.innova2019.adapter.CategoriaAgendaFilterAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.AgendaAPI;
import com.norralix.innova2019.api.IResult;
import com.norralix.innova2019.api.PreferencesApp;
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
import com.norralix.innova2019.model.Sort.SortAgenda;
import com.norralix.innova2019.notifications.NotificationUtils;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapAgendaAnualFragment extends Fragment {

    private LinearLayoutManager linearLayoutManager;

    private AgendaAPI agendaAPI;
    /**
     * List mode read by ShowAgenda when it runs: 1 keeps agendas whose getMy() is 1, 0 keeps all
     * of them. Any other value matches neither branch, so the result is empty before the category
     * filter runs.
     */
    private int my;

    private String typeAgenda = "";

    private AgendaAnualAdapter agendaAnualAdapter;

    private RecyclerView recyclerView;

    private RecyclerView recyclerSub;

    private CategoriaAgendaFilterAdapter categoriaAgendaFilterAdapter;

    private LinearLayout linearLayoutFilter;

    private ImageButton imageButton;

    /**
     * Full stored agenda list, shared as a static. It is sometimes replaced by a new object
     * (loadAgendas, clear-filter button) and sometimes refilled in place (LoadAgenda). ShowAgenda
     * copies it when the task is constructed, so a later swap does not affect a task already
     * created.
     */
    public static ArrayList<Agenda> agendas;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private DocumentsDAOImplem documentsDAOImplem;
    private SpeakersDAPImplem speakersDAPImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private EmptyPage no_agendas;

    private RecyclerView.LayoutManager lManagerFilter;

    /**
     * Category filter: 0 means none. Any other value keeps only agendas whose stored categories
     * string contains this id.
     */
    private int idCatAgenda;

    private IResult mResultCallback = null;

    /**
     * The exact list object handed to AgendaAnualAdapter. ShowAgenda changes it only in place
     * (clear then addAll) on the main thread, so the adapter keeps pointing at the same list.
     */
    public static ArrayList<Agenda> showAgenda;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Filled by parseJsongetCategoriesAgenda from a background thread. Its emptiness decides
     * whether the filter menu item is shown.
     */
    private ArrayList<CatAgenda> catAgendaArrayList = new ArrayList<>();

    /**
     * Set in onPrepareOptionsMenu and used later by onOptionsItemSelected, parseCatAgenda and
     * onActivityResult to toggle item visibility without re-preparing the menu.
     */
    private Menu myMenu;

    private SpinKitView spinKitView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this call the fragment receives neither onPrepareOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and re-inflated on every prepare. Item visibility is then restored
        // from the current mode, categories and filter. myMenu keeps this instance for the later
        // visibility toggles.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);
        myMenu = menu;
        myMenu.findItem(R.id.menu_agenda_my).setVisible(my != 1);
        myMenu.findItem(R.id.menu_agenda_all).setVisible(my == 1);
        // The filter item also stays visible while a category filter is active and no categories
        // have been loaded. For example, idCatAgenda 3 inherited from MapAgendaFragment with an
        // empty catAgendaArrayList still shows it.
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(!catAgendaArrayList.isEmpty() || idCatAgenda != 0);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Switching between my and all only swaps the two menu items and reruns ShowAgenda on the
        // agendas already in memory. Nothing is reloaded from the database or the network.
        switch (item.getItemId()) {
            case R.id.menu_agenda_my:
                my = 1;
                myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
                myMenu.findItem(R.id.menu_agenda_all).setVisible(true);
                new ShowAgenda().execute();
                break;
            case R.id.menu_agenda_all:
                my = 0;
                myMenu.findItem(R.id.menu_agenda_my).setVisible(true);
                myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
                new ShowAgenda().execute();
                break;
            case R.id.menu_agenda_filter:
                Intent intent = new Intent(getActivity(), FilterAgendaActivity.class);
                // Request code 4 is the one onActivityResult handles to apply the chosen category.
                startActivityForResult(intent, 4);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_map_agenda_anual, container, false);

        // initVolleyCallback must run first: AgendaAPI receives the value of mResultCallback at
        // construction, so assigning the field afterwards would not reach it.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        // Recreated for each view before the adapter below is built around it.
        showAgenda = new ArrayList<>();

        // Mode and category filter start from MapAgendaFragment's static values, so both fragments
        // open with the same selection.
        my = MapAgendaFragment.my;
        idCatAgenda = MapAgendaFragment.idCatAgenda;

        spinKitView = v.findViewById(R.id.spin_kit_agenda_anual);
        linearLayoutFilter = v.findViewById(R.id.layoutFilterAgendaAnual);
        imageButton = v.findViewById(R.id.hideFilterAgendaAnual);
        // The filter bar stays hidden until onActivityResult applies a category, and the clear
        // button hides it again.
        linearLayoutFilter.setVisibility(View.GONE);

        recyclerSub = v.findViewById(R.id.listFilterAgendaAnual);
        lManagerFilter = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManagerFilter);

        refreshLayout = v.findViewById(R.id.swipeRefreshAgendaAnual);
        no_agendas = v.findViewById(R.id.no_agendas_anual);
        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        speakersDAPImplem = daoFactory.createSpeakerDAOImplem();
        agendas = new ArrayList<>();

        // Pull-to-refresh restarts the whole network chain from the documents request, not only
        // the agenda.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocuments();
            }
        });

        recyclerView = v.findViewById(R.id.recycler_agenda_anual);


        agendaAnualAdapter = new AgendaAnualAdapter(getContext(), showAgenda, eventDatabase, speakersDAPImplem, new AgendaAnualAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                Intent intent = new Intent(getActivity(), AgendaDetailActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agenda", agenda);
                // Passes the first fully visible row to the detail screen. LinearLayoutManager
                // returns -1 (RecyclerView.NO_POSITION) when no row is fully visible.
                bundle.putInt("positionList", linearLayoutManager.findFirstCompletelyVisibleItemPosition());
                intent.putExtras(bundle);
                startActivity(intent);

                // Runs after the detail activity has been started and passes the opened agenda's
                // id to addInteractionContent.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 5);
                accesPageAPI.addInteractionContent(agenda.getId());
            }

            @Override
            public void onBookmarkClick(Agenda agenda) {

            }
        });

        // Clearing the filter re-reads the agenda table on the main thread and resets both this
        // fragment's idCatAgenda and FilterAgendaActivity.idCatSelected to 0. Any task already
        // created keeps its own copy of the old list, so clearing that list here does not affect
        // it.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayoutFilter.setVisibility(View.GONE);
                agendas.clear();
                agendas = agendaDAOImplem.select(eventDatabase);
                FilterAgendaActivity.idCatSelected = 0;
                idCatAgenda = 0;
                new ShowAgenda().execute();
            }
        });

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(agendaAnualAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Once parseCatAgenda has set the agenda-open preference, later views only read the local
        // database. Otherwise the spinner is shown and the full fetch chain runs, starting with
        // documents.
        if (PreferencesApp.getAgendaOpen(getActivity()) == true) {
            new LoadAgenda().execute();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }

        return v;
    }

    /**
     * Builds the callback shared with AgendaAPI. Replies are routed by method name, and each one
     * is parsed only while the fragment is still attached. Method names other than the two listed
     * are ignored.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult(){
            @Override
            public void notifySuccess(String method, String response) throws JSONException {
                switch (method){
                    case "agenda_get":
                        if (isAdded() && getActivity() != null) {
                            // The chain continues from parseAgenda.onPostExecute, which requests
                            // the categories when parsing succeeds.
                            new parseAgenda().execute(response);
                        }
                        break;
                    case "cat_agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }
                        break;
                }
            }

            @Override
            public void notifyError(String method, VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }

        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh indicator so it does not stay spinning when the fragment returns.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Reads the database on the calling thread, unlike LoadAgenda, which reads in the background.
     * This is also the only load path that sorts with SortAgenda. It does nothing once the
     * fragment is detached.
     */
    public void loadAgendas() {
        if (isAdded() && getActivity() != null) {

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            agendas.clear();

            spinKitView.setVisibility(View.GONE);

            // Reassigns agendas with a fresh database read and sorts it with SortAgenda.
            // showAgenda is then rebuilt from it.
            agendas = agendaDAOImplem.select(eventDatabase);
            Collections.sort(agendas, new SortAgenda());
            new ShowAgenda().execute();

        }
    }

    /**
     * Runs inside parseAgenda.doInBackground after the agenda and slot tables have been emptied.
     * Rows are written only when error is 0. A missing key throws JSONException and stops the
     * loop, and items inserted before it stay stored. error_name must be present even on success,
     * because getString throws if it is absent.
     */
    public void parseJsongetAgenda(String response) throws JSONException, java.text.ParseException {
        JSONObject jSon = new JSONObject(response);
        String mensajeError;
        int Error = jSon.getInt("error");
        mensajeError = jSon.getString("error_name");
        if (Error == 0) {
            JSONArray jArray = jSon.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                final JSONObject json_data = jArray.getJSONObject(i);
                Agenda agenda = new Agenda();

                int id = json_data.getInt("id");
                String name = json_data.getString("name");
                String desc = json_data.getString("desc");
                String location = json_data.getString("location");
                String speakers = json_data.getString("speakers");
                String date = json_data.getString("date");
                String time_start = json_data.getString("time_start");
                String time_end = json_data.getString("time_end");
                // This local my is the per-agenda flag from the response and shadows the mode
                // field, which is left untouched.
                int my = json_data.getInt("my");
                String url = json_data.getString("url");
                double rated = json_data.getDouble("rated");
                int times_rated = json_data.getInt("times_rated");
                int my_rate = json_data.getInt("my_rate");
                int limited = json_data.getInt("limited");
                int capacity = json_data.getInt("capacity");
                int assistance = json_data.getInt("assistance");
                int slot = json_data.getInt("slot");
                int queue = json_data.getInt("queue");
                int im_queue = json_data.getInt("im_queue");
                int hidden = json_data.getInt("hidden_detail");

                JSONArray jArrayCat = json_data.getJSONArray("categories");
                ArrayList<Integer> idAgenda = new ArrayList<>();
                for (int j = 0; j < jArrayCat.length(); j++) {
                    idAgenda.add(jArrayCat.getInt(j));
                }

                agenda.setId(id);
                agenda.setName(name);
                agenda.setDesc(desc);
                agenda.setLocation(location);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);
                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);
                // Stored as the list's toString form, for example categories [3, 7] becomes "[3,
                // 7]". ShowAgenda strips the brackets and splits this format on commas.
                agenda.setCategories(idAgenda.toString());
                agenda.setUrl(url);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rate);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistance);
                agenda.setSlot(slot);
                agenda.setQueue(queue);
                agenda.setIn_queue(im_queue);
                // Order is the 1-based position in the response, so the first result gets 1.
                agenda.setOrder(i + 1);
                agenda.setHidden(hidden);

                JSONArray jArraySpeakers = json_data.getJSONArray("list_speakers");
                ArrayList<Integer> idSpeakers = new ArrayList<>();
                for (int speakerJ = 0; speakerJ < jArraySpeakers.length(); speakerJ++) {
                    idSpeakers.add(jArraySpeakers.getInt(speakerJ));
                }

                // Brackets and spaces are removed, so [4, 12] is stored as "4,12" and an empty
                // array as "".
                agenda.setList_speakers(idSpeakers.toString().replace(" ", "").replace("[", "").replace("]", ""));

                String list_moderators = "";
                JSONArray jArrayModerators = json_data.getJSONArray("moderators");
                for (int moderators = 0; moderators < jArrayModerators.length(); moderators++) {
                    // Each id is followed by a comma, so [5, 9] becomes "5,9," with a trailing
                    // comma, and an empty array leaves "".
                    list_moderators = list_moderators + jArrayModerators.getInt(moderators) + ",";
                }
                agenda.setList_moderators(list_moderators);

                JSONArray jArraySlot = json_data.getJSONArray("slots");
                for (int slotJ = 0; slotJ < jArraySlot.length(); slotJ++) {
                    final JSONObject json_dataSlot = jArraySlot.getJSONObject(slotJ);

                    int id_slot = json_dataSlot.getInt("id");
                    String time_starSlot = json_dataSlot.getString("time_start");
                    String time_endSlot = json_dataSlot.getString("time_end");
                    int capacitySlot = json_dataSlot.getInt("capacity");
                    int assistanceSlot = json_dataSlot.getInt("assistance");
                    int mySlot = json_dataSlot.getInt("my");

                    AgendaSlot agendaSlot = new AgendaSlot();
                    agendaSlot.setId(id_slot);
                    // Each slot is linked to its agenda by id and takes the agenda's date, because
                    // the slot JSON has only times.
                    agendaSlot.setId_agenda(id);
                    agendaSlot.setAgenda_date(date);
                    agendaSlot.setTime_start(time_starSlot);
                    agendaSlot.setTime_end(time_endSlot);
                    agendaSlot.setCapacity(capacitySlot);
                    agendaSlot.setAssistance(assistanceSlot);
                    agendaSlot.setMy(mySlot);
                    agendaSlotDAOImplem.insert(agendaSlot, eventDatabase);


                    // Both alarm calls sit inside the slot loop. An agenda with an empty slots
                    // array therefore neither removes nor sets any alarm, and one with several
                    // slots calls removeAlarmSlotAgenda once per slot.
                    NotificationUtils notificationUtils = new NotificationUtils(getContext());
                    if (agenda.getMy() == 0) {
                        notificationUtils.removeAlarmSlotAgenda(agenda);
                    }

                    if (mySlot == 1) {
                        String dateTime = agendaSlot.getAgenda_date() + " " + agendaSlot.getTime_start();
                        // date and the slot's time_start must join to yyyy-MM-dd HH:mm:ss, read in
                        // the device's default time zone. A time without seconds makes parse throw
                        // ParseException, which parseAgenda catches and reports as an error.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date d = sdf.parse(dateTime);
                        Log.e("mapagendanotidate", "parseJsongetAgenda: " + new Date());
                        Log.e("mapagendanotidate2", "parseJsongetAgenda: " + d);
                        // Only booked slots that start later than now get an alarm. Past ones are
                        // skipped.
                        if (d.after(new Date())) {
                            Log.e("mapagendanoti", "parseJsongetAgenda: " + agenda.getId());
                            Log.e("mapagendanoti2", "parseJsongetAgenda: " + agenda.getName());
                            Log.e("mapagendanoti3", "parseJsongetAgenda: " + agendaSlot.getAgenda_date());
                            Log.e("mapagendanoti4", "parseJsongetAgenda: " + agendaSlot.getTime_start());
                            // remind five minutes before the slot starts
                            notificationUtils.setAlarmSlotAgenda(d.getTime() - 5 * 60 * 1000, agenda, agendaSlot.getTime_start());
                        }
                    }
                }
                // The agenda row is inserted only after all of its slots have been handled.
                agendaDAOImplem.insert(agenda, eventDatabase);
            }
        }
    }

    /**
     * Uses the same error envelope as the agenda reply. Each category is stored with its 1-based
     * response position as order and is also appended to catAgendaArrayList, which drives the
     * filter item.
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {
        JSONObject jSon = new JSONObject(response);
        String mensajeError;
        int Error = jSon.getInt("error");
        mensajeError = jSon.getString("error_name");
        if (Error == 0) {
            JSONArray jArray = jSon.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                final JSONObject json_data = jArray.getJSONObject(i);
                CatAgenda catAgenda = new CatAgenda();

                int id = json_data.getInt("id");
                String name = json_data.getString("name");
                String color = json_data.getString("color");

                catAgenda.setId(id);
                catAgenda.setName(name);
                catAgenda.setColor(color);
                catAgenda.setOrder(i + 1);
                catAgendaDAOImplem.insert(catAgenda, eventDatabase);
                catAgendaArrayList.add(catAgenda);
            }
        }

    }

    /**
     * Empties both the agenda and slot tables before parsing, so a successful reply replaces every
     * stored row. Returns "error" on a JSON or date failure and null on success. Because the
     * tables are emptied first, a failed parse leaves only the rows inserted before the failure.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                agendaDAOImplem.delete(eventDatabase);
                agendaSlotDAOImplem.delete(eventDatabase);
                Log.e("agendiwis", "doInBackground: " + strings[0]);
                parseJsongetAgenda(strings[0]);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
                return "error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                // Categories are requested only after the agenda has been stored; a failed parse
                // shows what is stored and leaves the agenda to be fetched again.
                if (s == null) {
                    agendaAPI.getCategoriesAgenda();
                } else {
                    new LoadAgenda().execute();
                }
            }
        }
    }

    /**
     * JSON failures are only logged and doInBackground always returns null. onPostExecute
     * therefore always updates the filter item, sets the agenda-open preference and loads the
     * agenda, even when no category was stored.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                // Relies on onPrepareOptionsMenu having already run, since myMenu is set only
                // there.
                if (catAgendaArrayList.size() == 0) {
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(false);
                } else {
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                }
                // From now on onCreateView takes the local-only path through LoadAgenda.
                PreferencesApp.setAgendaOpen(getActivity(), true);
                new LoadAgenda().execute();
            }
        }
    }

    /**
     * The source copy is taken when the task is constructed on the main thread. Filtering into
     * result happens in the background, and showAgenda changes only in onPostExecute back on the
     * main thread. my and idCatAgenda are read when doInBackground runs, not when the task is
     * created.
     */
    private class ShowAgenda extends AsyncTask<String, String, String> {
        private final ArrayList<Agenda> source = new ArrayList<>(agendas);
        private final ArrayList<Agenda> result = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            result.clear();
            if (my == 1) {
                for (int i = 0; i < source.size(); i++) {
                    if (source.get(i).getMy() == 1) {
                        result.add(source.get(i));
                    }
                }
            } else if (my == 0) {
                for (int i = 0; i < source.size(); i++) {
                    result.add(source.get(i));
                }
            }

            // Worked example: "[3, 7]" becomes "3, 7" and splits into "3" and " 7", which trim to
            // 3 and 7. With idCatAgenda 7, k becomes 1 and the agenda is kept. "[]" becomes "",
            // whose only token is skipped, so k stays 0 and the agenda is dropped. parseInt needs
            // every non-empty token to be an integer.
            if (idCatAgenda != 0) {
                ArrayList<Agenda> AgendaSelected = new ArrayList<>();
                for (Agenda agenda : result) {
                    String myString = agenda.getCategories();
                    myString = myString.replace("[", "");
                    myString = myString.replace("]", "");
                    myString = myString.trim();
                    String[] categoriesArray = myString.split(",");
                    int k = 0;
                    for (String categories : categoriesArray) {
                        categories = categories.trim();
                        if (!categories.equals("")) {
                            int idCategoriesAgenda = Integer.parseInt(categories);
                            if (idCategoriesAgenda == idCatAgenda) {
                                k++;
                            }
                        }
                    }
                    if (k > 0) {
                        AgendaSelected.add(agenda);
                    }
                }
                result.clear();
                result.addAll(AgendaSelected);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            spinKitView.setVisibility(View.GONE);
            showAgenda.clear();
            showAgenda.addAll(result);
            Log.e("agendaarray", "onCreateView: " + showAgenda.size());
            // An empty result, whether from no data or from the filters, shows the EmptyPage view
            // instead of the list.
            if (showAgenda.size() == 0) {
                no_agendas.setVisibility(View.VISIBLE);
            } else {
                no_agendas.setVisibility(View.GONE);
            }
            agendaAnualAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the stored agenda off the main thread and refills the existing agendas object in
     * place. Unlike loadAgendas it does not sort before ShowAgenda runs.
     */
    private class LoadAgenda extends AsyncTask<String, String, ArrayList<Agenda>> {
        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            return agendaDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> agendas1) {
            super.onPostExecute(agendas1);
            Log.e("agendiwis", "onPostExecute: " + agendas1.size());
            agendas.clear();
            agendas.addAll(agendas1);
            new ShowAgenda().execute();
        }
    }

    /**
     * First step of the fetch chain. The POST sends the action, event id, token, device language
     * and os as form parameters. A reply continues through parseDocuments to the agenda request. A
     * network error stops the refresh indicator, shows a toast and displays what is already
     * stored.
     */
    private void getDocuments() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseDocuments().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    new LoadAgenda().execute();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Same envelope as the other replies: documents are written only when error is 0, each with
     * its 1-based response position as order. A missing key throws and stops the loop.
     */
    private void parseJSONgetDocuments(String result) throws JSONException {

        JSONObject jSon = new JSONObject(result);
        String mensajeError;
        int error = jSon.getInt("error");
        mensajeError = jSon.getString("error_name");
        if (error == 0) {
            JSONArray jArray = jSon.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                Document documento = new Document();
                final JSONObject json_data = jArray.getJSONObject(i);

                int id = json_data.getInt("id");
                String name = json_data.getString("name");
                String desc = json_data.getString("description");
                String file = json_data.getString("file");
                String format = json_data.getString("format");
                int session = json_data.getInt("session");
                int folder = json_data.getInt("folder");

                documento.setId(id);
                documento.setName(name);
                documento.setDesc(desc);
                documento.setFile(file);
                documento.setFormat(format);
                documento.setSession(session);
                documento.setFolder(folder);
                documento.setOrder(i + 1);

                documentsDAOImplem.insert(documento, eventDatabase);
            }

        }
    }

    /**
     * Empties the documents table before parsing. Parse failures are only logged, so onPostExecute
     * always moves on to the agenda request while the fragment is attached.
     */
    private class parseDocuments extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                documentsDAOImplem.delete(eventDatabase);
                parseJSONgetDocuments(strings[0]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                agendaAPI.getAgenda();
            }
        }
    }

    /**
     * Handles the category picked in FilterAgendaActivity. A resultCode of -1 is
     * Activity.RESULT_OK, and in that case data must carry a CatAgenda under "catSelected". Any
     * other result leaves the current filter as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                if (resultCode == -1) {
                    CatAgenda catAgenda = (CatAgenda) data.getSerializableExtra("catSelected");
                    ArrayList<CatAgenda> CatAgendas = new ArrayList<>();
                    CatAgendas.add(catAgenda);
                    idCatAgenda = catAgenda.getId();
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                    linearLayoutFilter.setVisibility(View.VISIBLE);
                    // The filter bar shows only the one selected category, in a new adapter each
                    // time.
                    categoriaAgendaFilterAdapter = new CategoriaAgendaFilterAdapter(CatAgendas, getActivity());
                    recyclerSub.setAdapter(categoriaAgendaFilterAdapter);
                    agendaAnualAdapter.notifyDataSetChanged();
                    // Reruns filtering on the agendas already in memory, with the new idCatAgenda
                    // and the current my.
                    new ShowAgenda().execute();
                }
                break;
            default:
                break;
        }
    }
}
