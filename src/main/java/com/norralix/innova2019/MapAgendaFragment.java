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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.innova2019.api.AgendaAPI;
import com.norralix.innova2019.api.IResult;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AgendaDAOImplem;
import com.norralix.innova2019.dao.AgendaSlotDAOImplem;
import com.norralix.innova2019.dao.CatAgendaDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.DocumentsDAOImplem;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.model.AgendaSlot;
import com.norralix.innova2019.model.CatAgenda;
import com.norralix.innova2019.model.Document;
import com.norralix.innova2019.model.Sort.SortAgenda;
import com.norralix.innova2019.notifications.NotificationUtils;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The agenda paged by day: one MapAgendaItemFragment page (argument "name" = the date) per date
 * that has sessions, under date tabs. The sessions, the "my agenda" mode and the category filter
 * are static because the pages read them when they are created; changing the mode or the filter
 * rebuilds the pages. Data comes from the same chain as the agenda list (documents, sessions,
 * categories) on the first opening and from the local database afterwards.
 */
public class MapAgendaFragment extends Fragment {

    public static ArrayList<Agenda> agendas = new ArrayList<>();
    /**
     * 1 shows only my sessions on each page, 0 all of them.
     */
    public static int my;
    /**
     * 0 means no category filter.
     */
    public static int idCatAgenda;
    public static ViewPager viewPager;
    /**
     * Page to come back to after a session's detail; MapAgendaItemFragment sets it.
     */
    public static int currItem;

    private TabLayout tabLayout;
    private SpinKitView spinKitView;
    private EmptyPage no_agendas;
    private Menu myMenu;

    private ArrayList<String> dates = new ArrayList<>();
    private DaysPagerAdapter pagerAdapter;

    private AgendaAPI agendaAPI;
    private IResult mResultCallback;
    private EventDatabase eventDatabase;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private DocumentsDAOImplem documentsDAOImplem;
    private int categories = 0;

    public MapAgendaFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);
        myMenu = menu;
        updateMenu();
    }

    private void updateMenu() {
        if (myMenu == null) {
            return;
        }
        myMenu.findItem(R.id.menu_agenda_my).setVisible(my == 0);
        myMenu.findItem(R.id.menu_agenda_all).setVisible(my == 1);
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(categories > 0);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_agenda_my:
                my = 1;
                updateMenu();
                showPages();
                break;
            case R.id.menu_agenda_all:
                my = 0;
                updateMenu();
                showPages();
                break;
            case R.id.menu_agenda_filter:
                startActivityForResult(new Intent(getActivity(), FilterAgendaActivity.class), 4);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_agenda_screens, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();

        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        tabLayout = view.findViewById(R.id.agenda_days_tabs);
        viewPager = view.findViewById(R.id.agenda_days_pager);
        spinKitView = view.findViewById(R.id.agenda_days_spin);
        no_agendas = view.findViewById(R.id.agenda_days_empty);

        pagerAdapter = new DaysPagerAdapter(getChildFragmentManager(), dates);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        if (PreferencesApp.getAgendaOpen(getActivity())) {
            new LoadAgenda().execute();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a session's detail, the pager returns to the day it was on.
        if (viewPager != null && currItem < dates.size()) {
            viewPager.setCurrentItem(currItem);
        }
    }

    /**
     * Rebuilds the day pages from agendas: one page per distinct date, in date order.
     */
    private void showPages() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        spinKitView.setVisibility(View.GONE);
        int current = viewPager.getCurrentItem();
        dates.clear();
        ArrayList<Agenda> sorted = new ArrayList<>(agendas);
        Collections.sort(sorted, new com.norralix.innova2019.model.Sort.SortDateAgenda());
        for (Agenda agenda : sorted) {
            if (agenda.getDate() != null && !dates.contains(agenda.getDate())) {
                dates.add(agenda.getDate());
            }
        }
        // New page objects are made so each page reads the current mode and filter again.
        pagerAdapter = new DaysPagerAdapter(getChildFragmentManager(), dates);
        viewPager.setAdapter(pagerAdapter);
        if (current < dates.size()) {
            viewPager.setCurrentItem(current);
        }
        no_agendas.setVisibility(dates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String method, String response) throws JSONException {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                switch (method) {
                    case "agenda_get":
                        new parseAgenda().execute(response);
                        break;
                    case "cat_agenda_get":
                        new parseCatAgenda().execute(response);
                        break;
                }
            }

            @Override
            public void notifyError(String method, VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    new LoadAgenda().execute();
                }
            }
        };
    }

    private void getDocuments() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded() && getActivity() != null) {
                    new parseDocuments().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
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

    private void parseJSONgetDocuments(String result) throws JSONException {
        JSONObject jSon = new JSONObject(result);
        if (jSon.getInt("error") == 0) {
            documentsDAOImplem.delete(eventDatabase);
            JSONArray jArray = jSon.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                Document documento = new Document();
                documento.setId(json_data.getInt("id"));
                documento.setName(json_data.getString("name"));
                documento.setDesc(json_data.getString("description"));
                documento.setFile(json_data.getString("file"));
                documento.setFormat(json_data.getString("format"));
                documento.setSession(json_data.getInt("session"));
                documento.setFolder(json_data.getInt("folder"));
                documento.setOrder(i + 1);
                documentsDAOImplem.insert(documento, eventDatabase);
            }
        }
    }

    /**
     * Same reading of agenda_get as the agenda list: sessions with their slots, and a reminder
     * five minutes before each of my future slots.
     */
    private void parseJsongetAgenda(String response) throws JSONException, ParseException {
        JSONObject jSon = new JSONObject(response);
        if (jSon.getInt("error") != 0) {
            return;
        }
        agendaDAOImplem.delete(eventDatabase);
        agendaSlotDAOImplem.delete(eventDatabase);
        NotificationUtils notificationUtils = new NotificationUtils(getActivity());
        JSONArray jArray = jSon.getJSONArray("results");
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject json_data = jArray.getJSONObject(i);
            Agenda agenda = new Agenda();
            int id = json_data.getInt("id");
            String date = json_data.getString("date");
            agenda.setId(id);
            agenda.setName(json_data.getString("name"));
            agenda.setDesc(json_data.getString("desc"));
            agenda.setLocation(json_data.getString("location"));
            agenda.setSpeakers(json_data.getString("speakers"));
            agenda.setDate(date);
            agenda.setTime_start(json_data.getString("time_start"));
            agenda.setTime_end(json_data.getString("time_end"));
            agenda.setMy(json_data.getInt("my"));
            agenda.setUrl(json_data.getString("url"));
            agenda.setRated(json_data.getDouble("rated"));
            agenda.setTimes_rated(json_data.getInt("times_rated"));
            agenda.setMy_rate(json_data.getInt("my_rate"));
            agenda.setLimited(json_data.getInt("limited"));
            agenda.setCapacity(json_data.getInt("capacity"));
            agenda.setAssistants(json_data.getInt("assistance"));
            agenda.setSlot(json_data.getInt("slot"));
            agenda.setQueue(json_data.getInt("queue"));
            agenda.setIn_queue(json_data.getInt("im_queue"));
            agenda.setHidden(json_data.getInt("hidden_detail"));
            agenda.setImap(json_data.optInt("imap"));
            agenda.setOrder(i + 1);

            JSONArray jArrayCat = json_data.getJSONArray("categories");
            ArrayList<Integer> idCategories = new ArrayList<>();
            for (int j = 0; j < jArrayCat.length(); j++) {
                idCategories.add(jArrayCat.getInt(j));
            }
            agenda.setCategories(idCategories.toString());

            JSONArray jArraySpeakers = json_data.getJSONArray("list_speakers");
            ArrayList<Integer> idSpeakers = new ArrayList<>();
            for (int j = 0; j < jArraySpeakers.length(); j++) {
                idSpeakers.add(jArraySpeakers.getInt(j));
            }
            agenda.setList_speakers(idSpeakers.toString().replace(" ", "").replace("[", "").replace("]", ""));

            String list_moderators = "";
            JSONArray jArrayModerators = json_data.getJSONArray("moderators");
            for (int j = 0; j < jArrayModerators.length(); j++) {
                list_moderators = list_moderators + jArrayModerators.getInt(j) + ",";
            }
            agenda.setList_moderators(list_moderators);

            if (agenda.getMy() == 0) {
                notificationUtils.removeAlarmSlotAgenda(agenda);
            }
            JSONArray jArraySlot = json_data.getJSONArray("slots");
            for (int j = 0; j < jArraySlot.length(); j++) {
                JSONObject json_dataSlot = jArraySlot.getJSONObject(j);
                AgendaSlot agendaSlot = new AgendaSlot();
                agendaSlot.setId(json_dataSlot.getInt("id"));
                agendaSlot.setId_agenda(id);
                agendaSlot.setAgenda_date(date);
                agendaSlot.setTime_start(json_dataSlot.getString("time_start"));
                agendaSlot.setTime_end(json_dataSlot.getString("time_end"));
                agendaSlot.setCapacity(json_dataSlot.getInt("capacity"));
                agendaSlot.setAssistance(json_dataSlot.getInt("assistance"));
                agendaSlot.setMy(json_dataSlot.getInt("my"));
                agendaSlotDAOImplem.insert(agendaSlot, eventDatabase);

                if (agendaSlot.getMy() == 1) {
                    Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + agendaSlot.getTime_start());
                    if (d.after(new Date())) {
                        notificationUtils.setAlarmSlotAgenda(d.getTime() - 5 * 60 * 1000, agenda, agendaSlot.getTime_start());
                    }
                }
            }
            agendaDAOImplem.insert(agenda, eventDatabase);
        }
    }

    private int parseJsongetCategoriesAgenda(String response) throws JSONException {
        JSONObject jSon = new JSONObject(response);
        int count = 0;
        if (jSon.getInt("error") == 0) {
            catAgendaDAOImplem.delete(eventDatabase);
            JSONArray jArray = jSon.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                CatAgenda catAgenda = new CatAgenda();
                catAgenda.setId(json_data.getInt("id"));
                catAgenda.setName(json_data.getString("name"));
                catAgenda.setColor(json_data.getString("color"));
                catAgenda.setOrder(i + 1);
                catAgendaDAOImplem.insert(catAgenda, eventDatabase);
                count++;
            }
        }
        return count;
    }

    private class parseDocuments extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetDocuments(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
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

    private class parseAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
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
                if (s == null) {
                    agendaAPI.getCategoriesAgenda();
                } else {
                    new LoadAgenda().execute();
                }
            }
        }
    }

    private class parseCatAgenda extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            try {
                return parseJsongetCategoriesAgenda(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            if (isAdded() && getActivity() != null) {
                PreferencesApp.setAgendaOpen(getActivity(), true);
                new LoadAgenda().execute();
            }
        }
    }

    private class LoadAgenda extends AsyncTask<String, String, ArrayList<Agenda>> {
        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            categories = catAgendaDAOImplem.select(eventDatabase).size();
            ArrayList<Agenda> list = agendaDAOImplem.select(eventDatabase);
            Collections.sort(list, new SortAgenda());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> list) {
            super.onPostExecute(list);
            Log.e("agendadays", "onPostExecute: " + list.size());
            agendas.clear();
            agendas.addAll(list);
            updateMenu();
            showPages();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            CatAgenda catAgenda = (CatAgenda) data.getSerializableExtra("catSelected");
            idCatAgenda = catAgenda != null ? catAgenda.getId() : 0;
            showPages();
        }
    }

    /**
     * One page per date; the tab shows the weekday and day, e.g. "Tue 15".
     */
    private static class DaysPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> dates;

        DaysPagerAdapter(FragmentManager fm, ArrayList<String> dates) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.dates = dates;
        }

        @Override
        public Fragment getItem(int position) {
            MapAgendaItemFragment fragment = new MapAgendaItemFragment();
            Bundle args = new Bundle();
            args.putString("name", dates.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String date = dates.get(position);
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                return new SimpleDateFormat("EEE dd").format(d);
            } catch (ParseException e) {
                return date;
            }
        }
    }
}
