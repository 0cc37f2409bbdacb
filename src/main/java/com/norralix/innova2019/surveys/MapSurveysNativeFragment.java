/*
 * Lists the event's surveys, fetched from the events API and stored in a local database, and fills
 * the shown list only from that database. While the stored open flag is false, the list is
 * downloaded first. After each answered download the table is replaced, the flag is set and the
 * rows are read back through parseLoadSurveys. Later visits read the database at once, and a swipe
 * refresh downloads again. Tapping an unfinished survey opens DetailSurveyNativeActivity with its
 * id, while a finished one only shows a dialog.
 */
package com.norralix.innova2019.surveys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.norralix.innova2019.R;
import com.norralix.innova2019.adapter.ESurveysAdapter;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.ESurveysDAOImplem;
import com.norralix.innova2019.model.ESurvey;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSurveysNativeFragment extends Fragment {

    // UI
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    // ADAPTER
    private ESurveysAdapter eSurveysAdapter;
    private RecyclerView.LayoutManager lManager;

    // FACTORY
    private DAOFactory daoFactory;
    private ESurveysDAOImplem eSurveysDAOImplem;

    // ENTITIES
    public static ArrayList<ESurvey> surveyArrayList;

    // DATABASE
    private EventDatabase eventDatabase;

    /**
     * Stops any running swipe-refresh spinner and its animation when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Opts into the options-menu callbacks, which is what makes onPrepareOptionsMenu below run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    /**
     * Removes every menu item, including those the host activity added, each time the menu is
     * prepared while this fragment is attached.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // LAYOUT
        View view = inflater.inflate(R.layout.fragment_map_surveys_native, container, false);

        // DATABASE
        eventDatabase = EventDatabase.getInstance(getActivity());

        // FACTORY
        daoFactory = new DAOFactory();
        eSurveysDAOImplem = daoFactory.createESurveysDAOImplem();

        // VARIABLES
        surveyArrayList = new ArrayList<>();

        // REFERENCES
        emptyPage = view.findViewById(R.id.no_survey_native);
        recyclerView = view.findViewById(R.id.recyclerSurveyNative);
        spinKitView = view.findViewById(R.id.spin_kit_survey_native);
        refreshLayout = view.findViewById(R.id.swipeRefreshSurveyNative);

        // RECYCLER
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        // ADAPTER
        eSurveysAdapter = new ESurveysAdapter(getActivity(), surveyArrayList, new ESurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ESurvey eSurvey) {
                // done 1 marks a survey already answered, which only shows a dialog. Any other
                // survey has its id put under "esurvey", the extra DetailSurveyNativeActivity
                // reads.
                if (eSurvey.getDone() == 1) {
                    new AlertDialog.Builder(getContext())
                            .setCancelable(false)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("Ya has completado esta encuesta")
                            .setNegativeButton("OK", null)
                            .show();

                } else {
                    Intent intent = new Intent(getActivity(), DetailSurveyNativeActivity.class);
                    intent.putExtra("esurvey", eSurvey.getId());
                    startActivity(intent);

                }
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(eSurveysAdapter);

        // REFRESH
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSurveys();
            }
        });

        // API
        if (PreferencesApp.getESurveysOpen(getActivity()) == true) {
            loadSurveys();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getSurveys();
        }

        return view;
    }

    /**
     * Hides the spinner and starts a background read of the stored surveys; the shown list changes
     * only when that read finishes.
     */
    public void loadSurveys() {
        spinKitView.setVisibility(View.GONE);
        new parseLoadSurveys().execute();
    }

    // API
    private void getSurveys() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("uuuuuuuuuuuuuuliwi", "" + response);
                        new parseSurveys().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The reply can arrive after the fragment has left its activity, when
                        // getActivity() would be null, so nothing is touched then. Otherwise the
                        // stored rows are shown in place of fresh ones.
                        if (isAdded() && getActivity() != null) {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadSurveys();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "survey_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Needs error, error_name and total at the top level. With error 0, each result needs id,
     * name, description, closed and done. Results are inserted in server order, with order
     * counting from 1, so the third result gets order 3.
     */
    private void parseJSONgetSurveys(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                ESurvey eSurvey = new ESurvey();
                JSONObject surveysJSON = results.getJSONObject(i);

                int id = surveysJSON.getInt("id");
                String name = surveysJSON.getString("name");
                String desc = surveysJSON.getString("description");
                int closed = surveysJSON.getInt("closed");
                int done = surveysJSON.getInt("done");

                eSurvey.setId(id);
                eSurvey.setName(name);
                eSurvey.setDesc(desc);
                eSurvey.setClosed(closed);
                eSurvey.setDone(done);
                eSurvey.setOrder(i+1);

                eSurveysDAOImplem.insert(eSurvey, eventDatabase);
            }

        }
    }

    // AUX
    private class parseSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // All stored surveys are deleted before parsing. A reply with a non-zero error
                // therefore leaves the table empty, a parse failure leaves only the rows inserted
                // before it, and loadSurveys then shows that state.
                eSurveysDAOImplem.delete(eventDatabase);
                parseJSONgetSurveys(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                loadSurveys();
                // The open flag is set after any answered request, whatever the parse produced.
                PreferencesApp.setESurveysOpen(getActivity(), true);
            }
        }
    }

    private class parseLoadSurveys extends AsyncTask<String, String, String> {

        /**
         * Each load task fills its own list, so the rows read in the background do not touch the
         * shown list until onPostExecute.
         */
        private final ArrayList<ESurvey> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // The rows are read on the background thread. The shown list is refilled and the
            // adapter notified in onPostExecute.
            loaded.addAll(eSurveysDAOImplem.select(eventDatabase));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                // The shown list is emptied and refilled in place rather than replaced, because
                // the adapter holds this exact object; the empty page appears when no rows were
                // read.
                surveyArrayList.clear();
                surveyArrayList.addAll(loaded);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }

                eSurveysAdapter.notifyDataSetChanged();

            }
        }
    }

}
