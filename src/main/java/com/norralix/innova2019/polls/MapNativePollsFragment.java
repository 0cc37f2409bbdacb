/*
 * Shows the current event's polls in a list by posting a request to the server, parsing the reply
 * in a background task that rebuilds the local database cache, and then refreshing the adapter,
 * spinner, empty page and pending-vote counter. onCreateView fetches once, onResume starts a
 * repeating fetch on the handler, and onPause cancels that loop. On a request failure the list is
 * refilled from the cached polls, when there are any, and the request is sent again. pollArrayList
 * is the single list the adapter reads, so each refresh clears and refills that same instance.
 */
package com.norralix.innova2019.polls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.PollsDAOImplem;
import com.norralix.innova2019.model.Poll;
import com.norralix.innova2019.model.PollAnswer;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapNativePollsFragment extends Fragment {
    private PollsDAOImplem pollsDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this exact instance, so refreshes must clear and refill it and then call
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<Poll> pollArrayList;
    /**
     * Written by parseJSONgetPolls on the background thread; each parse task points it at a new
     * list and keeps its own reference, so the UI thread reads the task's copy rather than this
     * field.
     */
    private ArrayList<Poll> parsedPolls;
    private PollsAdapter pollsAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SpinKitView spinKitView;
    private TextView pollsPending;
    private EmptyPage emptyPage;

    private Runnable runnable;
    /**
     * A Handler built with no looper argument binds to the thread that creates the fragment, which
     * is where the polling runnable will run and touch the views.
     */
    private Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Needed for onPrepareOptionsMenu to be called for this fragment at all.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removing every item means no options-menu entries show while this fragment is displayed.
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (handler != null) {
            // A null token removes every pending callback and message, which ends the
            // self-reposting runnable from onResume; without it polling would continue while
            // paused.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first fetch runs 5 s after resume and the runnable then reposts itself every 10 s,
        // so fetches go out at about 5 s, 15 s, 25 s and so on until onPause clears the handler.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                getPolls();
                handler.postDelayed(this, 10000);
            }
        }, 5000);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_native_polls, container, false);

        // The DAO and database must exist before getPolls runs, because both the parse task and
        // the error path read or write the cache through them.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        pollsDAOImplem = daoFactory.createPollsDAOImplem();

        pollsPending = (TextView) view.findViewById(R.id.polls_pending);
        emptyPage = (EmptyPage) view.findViewById(R.id.no_polls);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_polls);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_polls);
        // Starts empty; the adapter renders nothing until a fetch or the cache fills it.
        pollArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        pollsAdapter = new PollsAdapter(getActivity(), pollArrayList, new PollsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Poll item) {

                // Records the tap through the API helper with the poll's id before the detail
                // screen opens.
                new AccesPageAPI(MapNativePollsFragment.this.getContext(), 56).addInteractionContent(item.getId());
                Intent poll = new Intent(MapNativePollsFragment.this.getActivity(), DetailPollActivity.class);
                // putExtra with a Poll compiles only because Poll is Serializable or Parcelable;
                // the id is also sent as its own extra.
                poll.putExtra("poll", item);
                poll.putExtra("id", item.getId());
                startActivity(poll);
            }
        });
        recyclerView.setAdapter(pollsAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(MapNativePollsFragment.this.getActivity()));
        pollsAdapter.notifyDataSetChanged();

        // Fetches right away so the list fills without waiting for the 5 s delay of the loop
        // started in onResume.
        getPolls();


        return view;
    }

    /*****************************************************************************************************************************************
     *GET POLLS
     ****************************************************************************************************************************************/

    private void getPolls() {

        // Volley sends the map from getParams as form fields; a reply is parsed in a new task,
        // while a failure falls back to the cache.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                "https://service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Parsing and the database writes run off the main thread; each response
                        // gets its own task instance, as an AsyncTask can execute only once.
                        new parsePolls().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {

                        // The reply can arrive after the fragment is detached; in that case
                        // nothing is touched and no retry is sent.
                        if (MapNativePollsFragment.this.getActivity() != null && MapNativePollsFragment.this.isAdded()) {

                            spinKitView.setVisibility(View.GONE);

                            // With an empty cache only the empty page is shown; the list keeps its
                            // previous contents and the pending counter is not updated.
                            if (pollsDAOImplem.select(eventDatabase).size() == 0) {

                                emptyPage.setVisibility(View.VISIBLE);
                            } else {

                                emptyPage.setVisibility(View.GONE);

                                pollArrayList.clear();
                                pollArrayList.addAll(pollsDAOImplem.select(eventDatabase));
                                pollsAdapter.notifyDataSetChanged();
                                spinKitView.setVisibility(View.GONE);

                                if (pollArrayList.size() == 0) {

                                    emptyPage.setVisibility(View.VISIBLE);
                                } else {

                                    emptyPage.setVisibility(View.GONE);
                                }

                                // The counter must follow the refill, because it counts the rows
                                // now in pollArrayList.
                                getPollsPending();
                            }

                            // Sends the request again at once, outside the handler loop, so
                            // failures keep retrying as long as the fragment stays attached, even
                            // after onPause has cleared the handler.
                            getPolls();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "poll_get_list");
                // Event id and token are read from preferences when Volley builds the body, so
                // changes apply to the next request.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;

            }

        };

        VolleySingleton.getInstance(MapNativePollsFragment.this.getActivity()).addToRequestQueue(jsonObjectRequest);

    }

    /*****************************************************************************************************************************************
     *PARSE POLLS
     ****************************************************************************************************************************************/

    private void parseJSONgetPolls(String response) throws JSONException {

        Gson gson = new Gson();

        JSONObject jsonObject = new JSONObject(response);
        // Only 0 leads to parsing; any other value adds nothing, so with the cache already deleted
        // the list becomes empty and the empty page shows.
        int error = jsonObject.getInt("error");
        // The value is discarded, but the call still throws JSONException when the reply has no
        // error_name key.
        jsonObject.getString("error_name");

        if (error == 0) {

            JSONArray results = jsonObject.getJSONArray("results");

            // A missing or mistyped key in any result throws and stops the loop; polls parsed
            // before it stay inserted and stay in parsedPolls, so they are still shown.
            for (int i = 0; i < results.length(); i++) {

                JSONObject object = results.getJSONObject(i);

                Poll poll = new Poll();

                int id = object.getInt("id");
                String question = object.getString("question");
                int screen = object.getInt("screen");
                int viewResults = object.getInt("results");
                int closed = object.getInt("closed");
                int state = object.getInt("state");
                int play = object.getInt("play");
                int total_votes = object.getInt("total_votes");
                int my_vote = object.getInt("my_vote");
                int one_vote = object.getInt("one_vote");

                ArrayList<PollAnswer> pollAnswerArrayList = new ArrayList<>();

                JSONArray answers = object.getJSONArray("answers");

                for (int j = 0; j < answers.length(); j++) {

                    JSONObject answerItem = answers.getJSONObject(j);
                    PollAnswer answ = new PollAnswer();
                    int idAnswer = answerItem.getInt("id");
                    String answer = answerItem.getString("answer");
                    int votes = answerItem.getInt("votes");

                    answ.setId(idAnswer);
                    answ.setAnswer(answer);
                    answ.setVotes(votes);

                    pollAnswerArrayList.add(answ);
                }

                // The answers are kept on the Poll as one Gson JSON string rather than as a list.
                String answers_json = gson.toJson(pollAnswerArrayList);

                poll.setAnswers(answers_json);
                poll.setId(id);
                poll.setQuestion(question);
                poll.setScreen(screen);
                poll.setResults(viewResults);
                poll.setClosed(closed);
                poll.setState(state);
                poll.setPlay(play);
                poll.setTotal_votes(total_votes);
                poll.setMy_vote(my_vote);
                poll.setOne_vote(one_vote);
                // Order is the 1-based position in the server's array: the first result gets 1 and
                // the fourth gets 4, preserving server order.
                poll.setOrder(i + 1);


                // Each poll is written to the cache as soon as it is parsed, on the background
                // thread.
                pollsDAOImplem.insert(poll, eventDatabase);


                parsedPolls.add(poll);
            }
        }
    }

    /*****************************************************************************************************************************************
     *ASYNCTASK PARSE POLLS
     ****************************************************************************************************************************************/

    private class parsePolls extends AsyncTask<String, String, String> {

        /**
         * The list this run fills; onPostExecute reads this reference, so a later task that
         * reassigns parsedPolls cannot change what this run displays.
         */
        private ArrayList<Poll> polls;

        @Override
        protected String doInBackground(String... params) {

            try {

                // The cache is wiped and a fresh list is built before parsing, so the new response
                // fully replaces the old one. Polls missing from the response disappear.
                pollsDAOImplem.delete(eventDatabase);

                // Created before parsing so a failed parse still leaves a non-null, possibly
                // empty, list for onPostExecute.
                parsedPolls = new ArrayList<>();
                polls = parsedPolls;

                parseJSONgetPolls(params[0]);

            } catch (JSONException e) {

                // The task still completes; onPostExecute shows whatever was parsed before the
                // exception, possibly nothing, because the cache was already deleted.
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The task can finish after the fragment is detached; the views and getActivity are
            // used only while it is attached.
            if (MapNativePollsFragment.this.isAdded() && MapNativePollsFragment.this.getActivity() != null) {

                pollArrayList.clear();
                pollArrayList.addAll(polls);

                pollsAdapter.notifyDataSetChanged();
                spinKitView.setVisibility(View.GONE);

                if (pollArrayList.size() == 0) {

                    emptyPage.setVisibility(View.VISIBLE);
                } else {

                    emptyPage.setVisibility(View.GONE);
                }

                // Must run after the refill, because the count is taken from pollArrayList.
                getPollsPending();
            }


        }
    }

    /*****************************************************************************************************************************************
     *GET NUMBER OF POLLS PENDING TO BE VOTED
     ****************************************************************************************************************************************/

    public void getPollsPending() {
        // Counts rows whose my_vote is 0, the same test PollsAdapter uses to hide the voted mark,
        // and closed polls count too: my_vote values 0, 1, 0 give 2 followed by the polls_pending
        // string.
        int counter = 0;
        for (Poll item : pollArrayList) {

            if (item.getMy_vote() == 0) {

                counter++;
            }
        }

        // getActivity is non-null here because both callers check that the fragment is attached
        // first.
        pollsPending.setText(counter + " " + getActivity().getResources().getString(R.string.polls_pending));
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {

        // Loads the fall-down layout animation, rebinds every row, then schedules the animation so
        // the rows play it on the next layout pass.
        final Context context = recyclerView.getContext();

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);


        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


}
