/*
 * Shows an event's gamification leaderboard: onCreateView binds the views, builds a RankingAdapter
 * over rankingList and calls getRankings, which posts a Volley request carrying the event id and
 * token from PreferencesNorralix. A successful response goes to a parseRankings AsyncTask, whose
 * background step rebuilds rankingArray through parseJSONgetRankings. Its onPostExecute then, on
 * the main thread, puts the first three entries on the podium, fills the self-score panel for the
 * current user and hands every later entry to the adapter. Attendee names and images come from the
 * local EventDatabase through AttendeeDAOImplem. A failed request, or a result with no entries,
 * shows the empty page instead.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.adapter.RankingAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.RankingGamification;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapRankingGamificationFragment extends Fragment {

    //Cabecera y navegacion
    private SpinKitView spinKit;
    /**
     * Shown in place of nestedLayout and selfLayout when the request fails or no ranking entry was
     * parsed.
     */
    private LinearLayout emptyPage;

    private RecyclerView recyclerView;
    private RankingAdapter rankingAdapter;

    /**
     * Full parsed ranking in the order the server sends it, rebuilt on each parseRankings run;
     * entry i is shown as position i + 1.
     */
    private ArrayList<RankingGamification> rankingArray = new ArrayList<>();
    /**
     * The list the adapter was built with; it holds only the entries from fourth place on, and is
     * cleared and refilled in onPostExecute on the main thread.
     */
    private ArrayList<RankingGamification> rankingList = new ArrayList<>();

    //Leaderboard
    private TextView name1;
    private TextView name2;
    private TextView name3;
    private TextView points1;
    private TextView points2;
    private TextView points3;
    private CircleImageView image1;
    private CircleImageView image2;
    private CircleImageView image3;

    //SelfScore
    private CircleImageView selfImage;
    private TextView selfName;
    private TextView selfPoints;
    private TextView selfPuntuation;
    private TextView selfPosition;
    /**
     * Its visibility also works as a flag in onPostExecute: once VISIBLE, the remaining entries
     * skip the search for the current user.
     */
    private ConstraintLayout selfLayout;
    /**
     * The photo containers for third and second place are hidden together with that podium spot
     * when the ranking is too short to fill it.
     */
    private LinearLayout photo3;
    private LinearLayout photo2;
    private NestedScrollView nestedLayout;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem mAttendeeDAOImplem;

    private EventDatabase eventDatabase;

    public MapRankingGamificationFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this, onPrepareOptionsMenu is not called for this fragment, and the host's menu
        // items would stay while it is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the host activity put in the menu, so this screen shows no options.
        menu.clear();
    }

    /**
     * Stores someInt and someTitle in the arguments Bundle; nothing in this class reads them back.
     */
    public static MapRankingGamificationFragment newInstance(int someInt, String someTitle) {
        MapRankingGamificationFragment myFragment = new MapRankingGamificationFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onResume() {

        super.onResume();
        Log.e("holiwiiisda", "onResume: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_ranking_gamification, container, false);

        daoFactory = new DAOFactory();
        // The database and DAO must exist before getRankings runs, because onPostExecute looks up
        // every ranked user through them.
        eventDatabase = EventDatabase.getInstance(getActivity());

        mAttendeeDAOImplem = daoFactory.createAttendeeDAO();

        recyclerView = view.findViewById(R.id.recyclerRankings);

        spinKit = view.findViewById(R.id.spin_kit_ranking);
        emptyPage = view.findViewById(R.id.no_ranking);
        // The spinner stays visible until onPostExecute or the error callback hides it.
        spinKit.setVisibility(View.VISIBLE);

        name1 = view.findViewById(R.id.ranking_name_1);
        name2 = view.findViewById(R.id.ranking_name_2);
        name3 = view.findViewById(R.id.ranking_name_3);

        image1 = view.findViewById(R.id.ranking_number1);
        image2 = view.findViewById(R.id.ranking_number2);
        image3 = view.findViewById(R.id.ranking_number3);

        points1 = view.findViewById(R.id.ranking_score_1);
        points2 = view.findViewById(R.id.ranking_score_2);
        points3 = view.findViewById(R.id.ranking_score_3);

        selfImage = view.findViewById(R.id.ranking_self_image);
        selfName = view.findViewById(R.id.ranking_self_name);
        selfPoints = view.findViewById(R.id.ranking_self_points);
        selfPosition = view.findViewById(R.id.ranking_self_position);
        selfPuntuation = view.findViewById(R.id.ranking_self_puntuation);
        selfLayout = view.findViewById(R.id.ranking_self_score);

        nestedLayout = view.findViewById(R.id.layoutDetailRanking);
        photo3 = view.findViewById(R.id.photo_3th);
        photo2 = view.findViewById(R.id.photo_2nd);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // A tapped row opens DetailAttendeeActivity with a one-element list and index 0, the same
        // extras the podium images build.
        rankingAdapter = new RankingAdapter(getContext(), rankingList, new RankingAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(RankingGamification rankingGamification, Attendee attendee) {

                ArrayList <Attendee> listaclick = new ArrayList<>();

                listaclick.clear();
                listaclick.add(attendee);

                Intent attendeeIntent = new Intent(getContext(), DetailAttendeeActivity.class);
                Bundle bndlanimation = new Bundle();
                attendeeIntent.putExtra("indexAttendee", 0);
                attendeeIntent.putExtra("listaAttendees", listaclick);
                attendeeIntent.putExtra("single", 1);
                attendeeIntent.putExtras(bndlanimation);
                startActivity(attendeeIntent);
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // Turned off so the list scrolls as part of the enclosing NestedScrollView rather than on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(rankingAdapter);

        // Called after the adapter is attached, because onPostExecute notifies that adapter when
        // the data arrives.
        getRankings();

        return view;

    }



    /**
     * Sends a form-encoded POST whose fields come from getParams; Volley delivers both callbacks
     * on the main thread, and each success starts a new parseRankings task.
     */
    private void getRankings(){

        StringRequest stringrequest = new StringRequest(StringRequest.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("notiloge","onResponse: "+response);

                new parseRankings().execute(response);
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {

                // The response can arrive after the fragment is detached, when getActivity is
                // null; the guard keeps the callback from touching the views then.
                if (getActivity() != null && isAdded()){
                    spinKit.setVisibility(View.GONE);
                    emptyPage.setVisibility(View.VISIBLE);
                    selfLayout.setVisibility(View.GONE);
                    nestedLayout.setVisibility(View.GONE);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params = new HashMap<String,String>();

                params.put("action","gamification_get_ranking");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os","android");


                return params;
            }

        };

        // The request runs asynchronously, so getRankings returns at once and the views are filled
        // later by the callbacks.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringrequest);

    }

    /**
     * Expects an object with error, error_name, total and results; a missing key throws
     * JSONException. Only when error is 0 are results read, for exactly total entries: with total
     * 3, objects 0, 1 and 2 each give a user id and points, appended to rankingArray in order.
     */
    private void parseJSONgetRankings(String result) throws JSONException{

        JSONObject jsonObjectResult = new JSONObject(result);

        int error = jsonObjectResult.getInt("error");
        // The value is discarded, but getString still throws JSONException if the key is absent,
        // which ends the parse.
        jsonObjectResult.getString("error_name");
        int total = jsonObjectResult.getInt("total");

        if(error==0){

            JSONArray jsonArray = jsonObjectResult.getJSONArray("results");
            JSONObject jsonObject;

            for (int i = 0; i < total; i++) {

                jsonObject = jsonArray.getJSONObject(i);
                RankingGamification rankingGamification = new RankingGamification();

                int  attendee  = jsonObject.getInt("user");
                int points = jsonObject.getInt("points");


                rankingGamification.setUser(attendee);
                rankingGamification.setPoints(points);

                rankingArray.add(rankingGamification);
            }
        }
    }

    /**
     * Parses off the main thread, then updates the views in onPostExecute; the String result is
     * always null and unused.
     */
    private class parseRankings extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            Log.e("holiwiii", "doInBackground: "+rankingList.size());
            Log.e("holiwiii2", "doInBackground: "+rankingArray.size());

            try {
                // rankingArray is only read on the main thread in onPostExecute, after this;
                // rankingList belongs to the adapter and is cleared there.
                rankingArray.clear();
                parseJSONgetRankings(strings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null){

                // One entry hides the second and third podium spots, two entries hide only the
                // third; with three or more this block changes nothing.
                if (rankingArray.size() == 1) {

                    photo3.setVisibility(View.INVISIBLE);
                    points3.setVisibility(View.INVISIBLE);
                    name3.setVisibility(View.INVISIBLE);
                    image3.setVisibility(View.INVISIBLE);
                    photo2.setVisibility(View.INVISIBLE);
                    points2.setVisibility(View.INVISIBLE);
                    name2.setVisibility(View.INVISIBLE);
                    image2.setVisibility(View.INVISIBLE);

                }else if(rankingArray.size() == 2) {

                    photo3.setVisibility(View.INVISIBLE);
                    points3.setVisibility(View.INVISIBLE);
                    name3.setVisibility(View.INVISIBLE);
                    image3.setVisibility(View.INVISIBLE);
                }

                // Cleared first so a repeated run does not append the fourth-place-and-later
                // entries twice.
                rankingList.clear();
                for (int i = 0; i < rankingArray.size(); i++) {

                    RankingGamification rankin = rankingArray.get(i);

                    // While the panel is not visible, each entry's user is compared with the id
                    // stored in preferences, which Integer.valueOf parses and which throws
                    // NumberFormatException if not numeric. A match fills the panel: an entry at
                    // index 4 shows position 5. Each non-match before it sets the panel GONE.
                    if (selfLayout.getVisibility() != View.VISIBLE){

                        int attendee = rankin.getUser();
                        int actual = Integer.valueOf(PreferencesNorralix.getId(getContext()));

                        if (attendee == actual){

                            // Looks the ranked user up in the local database by id; the name,
                            // image and position shown come from that record.
                            Attendee attendee12 = mAttendeeDAOImplem.selectAttendee(eventDatabase, rankin.getUser());

                            selfPuntuation.setText(String.valueOf(i +1));
                            selfPosition.setText(attendee12.getPosition(getContext()));
                            selfPoints.setText(rankin.getPoints()+" pts");

                            // An empty image URL loads nothing, so the view keeps whatever image
                            // it already shows.
                            if (!attendee12.getImg(getContext()).equals("")){
                                Picasso.get().load(attendee12.getImg(getContext())).into(selfImage);
                            }

                            // An empty name is shown as the localized deleted-attendee text.
                            if (attendee12.getName(getContext()).equals("")){
                                selfName.setText(getActivity().getResources().getString(R.string.attendee_deleted));
                            }else {
                                selfName.setText(attendee12.getName(getContext())+" "+attendee12.getLastName(getContext()));
                            }

                            selfLayout.setVisibility(View.VISIBLE);
                            Log.e("rankingtesti", "onPostExecute:  visible" );
                        }else{
                            Log.e("rankingtesti", "onPostExecute: no visible" );
                            selfLayout.setVisibility(View.GONE);
                        }

                    }


                    // Index 0, 1 and 2 fill the first, second and third podium spots; the points
                    // line is set for each whether or not an image exists.
                    if (i == 0) {

                        Attendee attendee1 = mAttendeeDAOImplem.selectAttendee(eventDatabase, rankin.getUser());

                        if (attendee1.getName(getContext()).equals("")){
                            name1.setText(getContext().getResources().getString(R.string.attendee_deleted));
                        }else {
                            name1.setText(attendee1.getName(getContext())+" "+attendee1.getLastName(getContext()));
                        }

                        if (!attendee1.getImg(getContext()).equals("")) {

                            Picasso.get().load(attendee1.getImg(getContext())).into(image1);

                            // The click listener is only attached when the attendee has an image;
                            // it opens the same single-attendee detail screen as a list row.
                            image1.setOnClickListener(view -> {

                                ArrayList <Attendee> listaclick = new ArrayList<>();

                                listaclick.clear();
                                listaclick.add(attendee1);

                                Intent attendeeIntent = new Intent(getContext(), DetailAttendeeActivity.class);
                                Bundle bndlanimation = new Bundle();
                                attendeeIntent.putExtra("indexAttendee", 0);
                                attendeeIntent.putExtra("listaAttendees", listaclick);
                                attendeeIntent.putExtra("single", 1);
                                attendeeIntent.putExtras(bndlanimation);
                                startActivity(attendeeIntent);

                            });
                        }

                        points1.setText(rankin.getPoints()+" pts");

                    }else if(i == 1){

                        Attendee attendee2 = mAttendeeDAOImplem.selectAttendee(eventDatabase, rankin.getUser());

                        if (attendee2.getName(getContext()).equals("")){
                            name2.setText(getContext().getResources().getString(R.string.attendee_deleted));
                        }else {
                            name2.setText(attendee2.getName(getContext())+" "+attendee2.getLastName(getContext()));
                        }

                        if (!attendee2.getImg(getContext()).equals("")) {
                            Picasso.get().load(attendee2.getImg(getContext())).into(image2);

                            image2.setOnClickListener(view -> {

                                ArrayList <Attendee> listaclick = new ArrayList<>();

                                listaclick.clear();
                                listaclick.add(attendee2);

                                Intent attendeeIntent = new Intent(getContext(), DetailAttendeeActivity.class);
                                Bundle bndlanimation = new Bundle();
                                attendeeIntent.putExtra("indexAttendee", 0);
                                attendeeIntent.putExtra("listaAttendees", listaclick);
                                attendeeIntent.putExtra("single", 1);
                                attendeeIntent.putExtras(bndlanimation);
                                startActivity(attendeeIntent);

                            });
                        }

                        points2.setText(rankin.getPoints()+" pts");

                    }else if(i == 2){

                        Attendee attendee3 = mAttendeeDAOImplem.selectAttendee(eventDatabase, rankin.getUser());

                        if (attendee3.getName(getContext()).equals("")){
                            name3.setText(getContext().getResources().getString(R.string.attendee_deleted));
                        }else {
                            name3.setText(attendee3.getName(getContext())+" "+attendee3.getLastName(getContext()));
                        }

                        if (!attendee3.getImg(getContext()).equals("")) {
                            Picasso.get().load(attendee3.getImg(getContext())).into(image3);

                            image3.setOnClickListener(view -> {

                                ArrayList <Attendee> listaclick = new ArrayList<>();

                                listaclick.clear();
                                listaclick.add(attendee3);

                                Intent attendeeIntent = new Intent(getContext(), DetailAttendeeActivity.class);
                                Bundle bndlanimation = new Bundle();
                                attendeeIntent.putExtra("indexAttendee", 0);
                                attendeeIntent.putExtra("listaAttendees", listaclick);
                                attendeeIntent.putExtra("single", 1);
                                attendeeIntent.putExtras(bndlanimation);
                                startActivity(attendeeIntent);

                            });
                        }

                        points3.setText(rankin.getPoints()+" pts");

                    }else{

                        // From index 3 on, entries go to the adapter: with 5 entries, rankingList
                        // holds entries 3 and 4, shown as ranks 4 and 5.
                        rankingList.add(rankin);


                    }
                }

                // Notified once after the loop so the list redraws with the refilled rankingList.
                rankingAdapter.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);

                // No entries, whether from a nonzero error, an empty result or a parse failure
                // before the first entry, replaces the ranking with the empty page.
                if (rankingArray.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                    selfLayout.setVisibility(View.GONE);
                    nestedLayout.setVisibility(View.GONE);
                }else {
                    emptyPage.setVisibility(View.GONE);
                    nestedLayout.setVisibility(View.VISIBLE);
                }
            }
            Log.e("holiwiii3", "doInBackground: "+rankingList.size());
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }
}
