/*
 * Shows the current event's surveys in a list and opens a survey's URI when its row is tapped.
 * When a stored preference flag is set, it shows the survey rows cached in the local database.
 * Otherwise it shows a spinner and POSTs a request to the server. A successful response is handled
 * on a worker thread: it calls the DAO's delete, inserts each parsed survey with its position,
 * sets the flag, and then reloads the list from the database. A network error shows a toast and
 * falls back to the cached rows. Swipe-to-refresh always fetches from the server again.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.adapter.SurveysAdapter;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SurveysDAOImplem;
import com.norralix.innova2019.model.Survey;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSurveysFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private DAOFactory daoFactory;
    private SurveysAdapter surveysAdapter;
    private SpinKitView spinKitView;
    /**
     * Static, so every instance shares one list; onCreateView replaces it before building the
     * adapter, and later updates clear and refill it in place so the adapter keeps seeing the same
     * object.
     */
    public static ArrayList<Survey> surveyArrayList;
    private SurveysDAOImplem surveysDAOImplem;
    private EventDatabase eventDatabase;
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage emptyPage;

    @Override
    public void onPause() {
        super.onPause();
        // The layout is only assigned in onCreateView, so it is null if the view was never
        // created; stopping the indicator here keeps it from spinning after leaving mid-refresh.
        if(refreshLayout!=null){
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the options menu while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_map_surveys, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        surveysDAOImplem = daoFactory.createSurveysDAOImplem();
        // A new list is created on every view creation, and the adapter below is built around this
        // instance.
        surveyArrayList = new ArrayList<>();
        emptyPage = (EmptyPage) view.findViewById(R.id.no_surveys);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_surveys);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_surveys);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshSurveys);

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        surveysAdapter = new SurveysAdapter(getActivity(), surveyArrayList, new SurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Survey survey) {
                PreferencesApp.openUrl(survey.getUri(), getActivity());
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(surveysAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSurveys();
            }
        });

        // The flag is set only after a server response has been processed, so the first opening
        // always goes to the network and later openings read the cache.
        if(PreferencesApp.getSurveysOpen(getActivity())) {
            loadSurveys();
        }else{
            // The spinner is shown only on this first network load; loadSurveys hides it whichever
            // way the load ends.
            spinKitView.setVisibility(View.VISIBLE);
            getSurveys();
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Hides the spinner and starts the background read. The list, the refresh indicator and the
     * empty page are updated later on the main thread.
     */
    public void loadSurveys(){
        spinKitView.setVisibility(View.GONE);
        new parseLoadSurveys().execute();
    }

    private void getSurveys() {
        // The body is form-encoded from getParams; on success the raw response string is handed to
        // a background task for parsing and storing.
        StringRequest postData = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        new parseSurveys().execute(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // The callback can arrive after the fragment has been detached, and the toast and
                // reload both need an attached activity.
                if(isAdded() && getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Falls back to whatever is cached. If the cache is empty, this shows the
                    // empty page.
                    loadSurveys();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the event id and token are
                // read at send time.
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_surveys");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postData);
    }

    private void parseJSONgetSurveys(String response) throws JSONException {

        JSONObject json = new JSONObject(response);

        int error = json.getInt("error");
        // The value is discarded, but if the key is absent JSONException is thrown here, before
        // any row is inserted.
        json.getString("error_name");
        // The loop runs to this count, not to the array's length. If total is 5 but results holds
        // 3 entries, index 3 throws JSONException after three rows have already been inserted.
        int surveys = json.getInt("total");

        // A nonzero error inserts nothing. Because the task deletes first, the cache is left
        // empty.
        if (error == 0) {
            JSONArray result = json.getJSONArray("results");
            for (int i = 0; i < surveys; i++) {
                Survey survey = new Survey();
                JSONObject surveyJSON = result.getJSONObject(i);
                int id = surveyJSON.getInt("id");

                String name = surveyJSON.getString("name");
                String desc = surveyJSON.getString("description");
                String uri = surveyJSON.getString("uri");

                survey.setId(id);
                survey.setName(name);
                survey.setDesc(desc);
                survey.setUri(uri);
                // The sort value is the 1-based position in the response, so the third entry gets
                // 3.
                survey.setSort(i+1);

                surveysDAOImplem.insert(survey, eventDatabase);

            }
        }
    }

    /**
     * Runs on a worker thread. The delete comes before the parse so the table holds only the
     * latest response. A JSONException is caught, so the reload and the flag still happen with
     * whatever rows were inserted.
     */
    private class parseSurveys extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                surveysDAOImplem.delete(eventDatabase);
                parseJSONgetSurveys(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isAdded() && getActivity() != null) {
                loadSurveys();
                // Set even when parsing failed, so later openings read the cache instead of
                // fetching again.
                PreferencesApp.setSurveysOpen(getActivity(), true);
            }
        }
    }

    private class parseLoadSurveys extends AsyncTask<String, String, String> {
        /**
         * Filled on the worker thread and read in onPostExecute on the main thread, so the
         * adapter's list is never changed off the main thread.
         */
        private ArrayList<Survey> loaded;

        @Override
        protected String doInBackground(String... params) {
            // Reads the rows off the main thread; the shared list is filled and the adapter is
            // notified afterwards in onPostExecute.
            loaded = new ArrayList<Survey>(surveysDAOImplem.select(eventDatabase));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                surveyArrayList.clear();
                surveyArrayList.addAll(loaded);

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                // Decided after the refill, so an empty database shows the empty page in place of
                // a blank list.
                if(surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                }

                surveysAdapter.notifyDataSetChanged();
            }
        }
    }

}
