/*
 * Shows the current event's surveys in a swipe-to-refresh list backed by the local database. On
 * first open it posts a request for the event's surveys, and a background task replaces the stored
 * rows with the parsed response. Later opens, and failed requests, read the stored rows instead.
 * Reading also runs on a background task, whose main-thread step refills the shared list the
 * adapter holds and toggles the empty page. A stored preference flag, set after a successful
 * parse, chooses between the two paths.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import com.norralix.innova2019.adapter.ESurveysAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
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

public class MapESurveysFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private RecyclerView.LayoutManager lManager;
    private ESurveysAdapter eSurveysAdapter;
    /**
     * Shared static list the adapter is built on; it is replaced in each onCreateView and
     * otherwise only changed in place (clear and addAll on the main thread), so the adapter keeps
     * seeing the same instance.
     */
    public static ArrayList<ESurvey> surveyArrayList;
    private EmptyPage emptyPage;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private ESurveysDAOImplem eSurveysDAOImplem;

    public MapESurveysFragment() {
        // Required empty public constructor
    }

    @Override
    public void onPause() {
        super.onPause();
        // refreshLayout is only assigned in onCreateView, hence the null check; turning refreshing
        // off here keeps a pending pull's indicator from staying shown after the fragment pauses.
        if(refreshLayout!=null){
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opting into the options menu makes onPrepareOptionsMenu run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every item is removed, so no menu entries show while this fragment is displayed.
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_map_esurveys, container, false);

        // The database handle and DAO are set up before any load, because both survey tasks use
        // them from their background threads.
        eventDatabase =   EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        eSurveysDAOImplem = daoFactory.createESurveysDAOImplem();

        surveyArrayList = new ArrayList<>();

        emptyPage = root.findViewById(R.id.no_esurveys);
        recyclerView = root.findViewById(R.id.recycler_esurveys);
        spinKitView = root.findViewById(R.id.spin_kit_esurveys);
        refreshLayout = root.findViewById(R.id.swipeRefreshESurveys);


        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        // The adapter gets the list by reference, so in-place updates followed by
        // notifyDataSetChanged are what redraw it.
        eSurveysAdapter = new ESurveysAdapter(getActivity(), surveyArrayList,
                new ESurveysAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ESurvey item) {
                        // Records an interaction for the tapped survey's id, then opens the detail
                        // screen with the whole survey object as the esurvey extra.
                        AccesPageAPI accesPageAPI = new AccesPageAPI(getContext(),55);
                        accesPageAPI.addInteractionContent(item.getId());
                        Intent intent = new Intent(getActivity(), DetailESurveyActivity.class);
                        intent.putExtra("esurvey",item);
                        startActivity(intent);
                    }
                });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(eSurveysAdapter);

        // A pull always goes to the network, even once the flag is set; both success and failure
        // end in a database reload or error step that turns the indicator off.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSurveys();

            }
        });

        // With the flag set, the list comes from the database without a request; otherwise the
        // spinner shows until loadSurveys hides it after the download succeeds or fails.
        if(PreferencesApp.getESurveysOpen(getActivity())){
            loadSurveys();
        }else{
            spinKitView.setVisibility(View.VISIBLE);
            getSurveys();
        }

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hides the initial spinner and starts the database read; every path that ends a download
     * comes through here.
     */
    public void loadSurveys() {
        spinKitView.setVisibility(View.GONE);
        new MapESurveysFragment.parseLoadSurveys().execute();
    }

    /** Parses the Json and inserts into DB   */
    private class parseSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                // Stored surveys are deleted before parsing, so the table ends up holding only
                // what this response yields; a JSONException is caught and printed, and
                // onPostExecute still reloads whatever rows exist at that point.
                eSurveysDAOImplem.delete(eventDatabase);
                parseJSONgetSurveys(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The request can finish after the fragment has left its activity; the check keeps
            // getActivity from being used while null.
            if (isAdded() && getActivity()!=null) {

                loadSurveys();

                // Setting the flag makes the next onCreateView read the database instead of
                // sending a request.
                PreferencesApp.setESurveysOpen(getActivity(),true);
            }
        }
    }

    /** Loads items from DB and adds to the list  */
    private class parseLoadSurveys extends AsyncTask<String, String, String> {

        /**
         * Holds the rows read in doInBackground until onPostExecute copies them into the shared
         * list.
         */
        private ArrayList<ESurvey> loaded;

        @Override
        protected String doInBackground(String... params) {

            // The rows are read on the background thread; the shared list is refilled and the
            // adapter notified on the main thread in onPostExecute.
            loaded = new ArrayList<>(eSurveysDAOImplem.select(eventDatabase));

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity()!=null) {
                // Clearing first makes each reload replace the list rather than append, so
                // repeated refreshes do not duplicate rows.
                surveyArrayList.clear();
                surveyArrayList.addAll(loaded);
                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }

                // Zero rows, for example after a response whose error code is not 0, or a parse
                // that fails before any insert, shows the empty page.
                if(surveyArrayList.size()==0){
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }

                eSurveysAdapter.notifyDataSetChanged();
            }
        }
    }

    private void getSurveys() {

            // Sends form parameters built in getParams; the raw response text is handed to
            // parseSurveys so JSON parsing and database writes happen off the main thread.
            StringRequest contactDownload = new StringRequest(Request.Method.POST,
                    "https://events.example/api/index.php",
                    new Response.Listener<String>() {


                        @Override
                        public void onResponse(String response) {

                            Log.d("uuuuuuuuuuuuuu", ""+response);
                            new MapESurveysFragment.parseSurveys().execute(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the stored rows are shown after a short
                            // no-connection message; the flag is not set here.
                            if (isAdded() && getActivity()!=null) {
                                if(refreshLayout!=null){
                                    refreshLayout.setRefreshing(false);
                                }

                                Toast.makeText(getActivity(), ""+getActivity().getResources().getString(R.string.no_internet),
                                        Toast.LENGTH_SHORT).show();
                                loadSurveys();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Event id and token come from stored preferences, read when Volley builds the
                    // request body, which ties the request to the currently selected event.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "survey_get_event");
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())) );
                    params.put("token", PreferencesNorralix.getToken(getActivity()));
                    params.put("os", "android");
                    return params;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(contactDownload);
        }

    /**
     * Expects a top-level object with integer error and total, string error_name and, when error
     * is 0, a results array; a missing key makes a getter throw JSONException, which ends parsing.
     * Each result becomes one inserted ESurvey whose order is its 1-based position, e.g. the third
     * entry gets order 3.
     */
    private void parseJSONgetSurveys(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            JSONArray list = jsonObject.getJSONArray("results");

            for (int x = 0; x < list.length(); x++) {
                ESurvey eSurvey = new ESurvey();

                // jsonObject is reused for each entry; the top-level object is no longer needed
                // once results has been taken.
                jsonObject =  list.getJSONObject(x);

                int id_item = jsonObject.getInt("id");
                String variant = jsonObject.getString("name");
                String titleItem = jsonObject.getString("description");
                int closed = jsonObject.getInt("closed");
                int done = jsonObject.getInt("done");

                eSurvey.setId(id_item);
                eSurvey.setName(variant);
                eSurvey.setDesc(titleItem);
                eSurvey.setClosed(closed);
                eSurvey.setDone(done);
                eSurvey.setOrder(x+1);

               eSurveysDAOImplem.insert(eSurvey, eventDatabase);
            }
        }
    }

    /**
     * Loads the fall-down layout animation, applies it and redraws the adapter's data so the rows
     * animate in on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();


    }

}
