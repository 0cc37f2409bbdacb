/*
 * Shows one day's agenda sessions in a list and lets the user open or bookmark them. onCreateView
 * reads the day from the "name" argument and the mode, category and full session list from static
 * fields of MapAgendaFragment. It filters them into the static showAgenda list that AgendaAdapter3
 * displays, and shows the empty page when nothing matches. A bookmark tap waits 500 ms, then
 * changeFav posts the action to the server, and parseChangeFav applies the reply to the session,
 * to matching entries in MapAgendaFragment.agendas and to the local database before redrawing.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.adapter.AgendaAdapter3;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AgendaDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapAgendaItemFragment extends Fragment {

    private RecyclerView recyclerView;
    private AgendaAdapter3 agendaAdapter2;
    /**
     * Static, so every instance of this fragment shares the field; each onCreateView puts a new
     * list here, while each adapter keeps the list object it was given.
     */
    public static ArrayList<Agenda> showAgenda;
    private EventDatabase eventDatabase;
    private SpeakersDAPImplem speakersDAPImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private DAOFactory daoFactory;
    /**
     * Copied from MapAgendaFragment.my: 1 keeps only bookmarked sessions of the day, 0 keeps all
     * of them, and any other value leaves the list empty.
     */
    private int my;
    private String typeAgenda = "";
    private String dateSelected;

    private LinearLayoutManager linearLayoutManager;
    private EmptyPage no_agendas;

    /**
     * Category filter copied from MapAgendaFragment; 0 turns category filtering off.
     */
    private int idCatAgenda;

    public MapAgendaItemFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_map_agenda_item, container, false);

        showAgenda = new ArrayList<>();

        // Holds the date string compared exactly with Agenda.getDate(), so arguments must be set
        // before the view is created.
        dateSelected = getArguments().getString("name");

        my = MapAgendaFragment.my;
        idCatAgenda = MapAgendaFragment.idCatAgenda;

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        speakersDAPImplem = daoFactory.createSpeakerDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        no_agendas = view.findViewById(R.id.no_agendas);

        recyclerView = view.findViewById(R.id.recycler_agenda);

        agendaAdapter2 = new AgendaAdapter3(showAgenda, getActivity(), eventDatabase, speakersDAPImplem, new AgendaAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                // Records the pager's current page in MapAgendaFragment.currItem before the detail
                // screen opens.
                MapAgendaFragment.currItem = MapAgendaFragment.viewPager.getCurrentItem();
                Intent i = new Intent(getActivity(), AgendaDetailActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agenda", agenda);
                // First fully visible row, or RecyclerView.NO_POSITION (-1) when no row is fully
                // visible.
                bundle.putInt("positionList", linearLayoutManager.findFirstCompletelyVisibleItemPosition());
                i.putExtras(bundle);
                startActivity(i);
                // Reports the opened session id through AccesPageAPI with the value 5, after the
                // detail screen is started.
                new AccesPageAPI(getActivity(), 5).addInteractionContent(agenda.getId());
            }

            @Override
            public void onBookmarkClick(Agenda agendaSelected) {
                // The action is chosen from the state at click time and handed to this tap's own
                // request, so a second tap within the delay keeps its own action.
                if (agendaSelected.getMy() == 0) {
                    // A session not yet bookmarked (my 0) asks to add it; any other value asks to
                    // remove it.
                    typeAgenda = "session_set";
                }else{
                    typeAgenda = "session_unset";
                }
                final String action = typeAgenda;

                // new Handler() binds to the calling thread's looper, here the main thread of the
                // click callback, so changeFav also runs on the main thread.
                final Handler ha = new Handler();
                // The request is sent 500 ms after the tap; this Handler is not cancelled if the
                // fragment goes away first, so the request takes its context from the list.
                ha.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        changeFav(agendaSelected, action);
                    }
                }, 500);
            }
        });

        linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setAdapter(agendaAdapter2);
        recyclerView.setLayoutManager(linearLayoutManager);

        showAgenda.clear();
        // With my 1 a session must match the date and be bookmarked; with my 0 the date match
        // alone is enough.
        if (my == 1) {
            for (Agenda agenda: MapAgendaFragment.agendas) {
                if (agenda.getDate().equals(dateSelected) && agenda.getMy() == 1) {
                    showAgenda.add(agenda);
                }
            }
        } else if (my == 0){
            for (Agenda agenda: MapAgendaFragment.agendas) {
                if (agenda.getDate().equals(dateSelected)) {
                    showAgenda.add(agenda);
                }
            }
        }

        // Categories are text such as "[3, 7]": brackets are stripped to "3, 7", split into "3"
        // and " 7", and each trimmed entry is parsed, so with idCatAgenda 7 the session is kept.
        // "[]" gives one empty entry, which is skipped, so the session is dropped. Entries must be
        // integers, or parseInt throws NumberFormatException.
        if (idCatAgenda != 0) {
            ArrayList<Agenda> agendaarray = new ArrayList<>();

            for (Agenda a: showAgenda){
                String array = a.getCategories();
                array = array.replace("[", "").replace("]", "").trim();

                String[] arrayString = array.split(",");
                int counter = 0;
                for (String arraye:arrayString) {
                    if (!arraye.trim().equals("") && Integer.parseInt(arraye.trim()) == idCatAgenda) {
                        counter                        ++;
                    }
                }
                if (counter>0) {
                    agendaarray.add(a);
                }
            }
            Log.e("agendaarray", "onCreateView: " + agendaarray.size());
            Log.e("agendaarray2", "onCreateView: " + showAgenda.size());

            // The list is refilled in place because the adapter holds this same list object.
            showAgenda.clear();
            showAgenda.addAll(agendaarray);
        }

        if (showAgenda.size() == 0) {
            no_agendas.setVisibility(View.VISIBLE);
        } else {
            no_agendas.setVisibility(View.GONE);
        }

        agendaAdapter2.notifyDataSetChanged();
        return view;
    }

    /**
     * Token and event id are read from preferences through recyclerView's context when Volley
     * builds the request body, not when this method is called.
     */
    public void changeFav(final Agenda agendaSelected, final String action) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A malformed reply, or one lacking "error" or "error_name", is only printed:
                    // the bookmark state stays unchanged and nothing is shown.
                    parseChangeFav(response, agendaSelected, action);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is shown only while attached, because getResources() needs a host
                // activity.
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("id", String.valueOf(agendaSelected.getId()));
                params.put("token", PreferencesNorralix.getToken(recyclerView.getContext()));
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(recyclerView.getContext())));
                return params;
            }
        };
        VolleySingleton.getInstance(recyclerView.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Both "error" and "error_name" are read before the error check, so a success reply must carry
     * "error_name" too.
     */
    public void parseChangeFav(String response, Agenda agenda, String action) throws JSONException, IOException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error == 0) {
            // For unlimited sessions the server reply toggles the bookmark; for limited sessions it
            // follows the action that was sent.
            if (agenda.getLimited()==0){
                if (agenda.getMy() == 0) {
                    agenda.setMy(1);

                    // Every session with the same id in MapAgendaFragment.agendas gets the same
                    // value, so other day pages and later rebuilds see the new state.
                    for (Agenda agendaD : MapAgendaFragment.agendas) {
                        if (agenda.getId() == agendaD.getId()) {
                            agendaD.setMy(1);
                        }
                    }
                } else {
                    agenda.setMy(0);

                    for (Agenda agendaD : MapAgendaFragment.agendas) {
                        if (agenda.getId() == agendaD.getId()) {
                            agendaD.setMy(0);
                        }
                    }
                }
            } else {
                // Any action other than "session_unset" sets the bookmark; for example
                // "session_set" gives my = 1.
                int my = action.equals("session_unset") ? 0 : 1;
                agenda.setMy(my);

                for (Agenda agendaD : MapAgendaFragment.agendas) {
                    if (agenda.getId() == agendaD.getId()) {
                        agendaD.setMy(my);
                    }
                }
            }
            // Saves the session and redraws, but showAgenda is not refiltered, so on a
            // bookmarks-only page an unset session stays listed until the view is rebuilt.
            agendaDAOImplem.updateAgenda(agenda, eventDatabase);
            agendaAdapter2.notifyDataSetChanged();
        } else if (isAdded() && getActivity() != null) {
            Toast.makeText(getContext(), error_name, Toast.LENGTH_SHORT).show();
        }
    }
}
