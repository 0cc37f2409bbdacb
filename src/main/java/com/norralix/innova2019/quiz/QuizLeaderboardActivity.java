/*
 * Shows the leaderboard of one quiz and opens an attendee's detail screen when a row is tapped.
 * onCreate reads the quiz from the intent, binds an adapter to an empty list and posts a Volley
 * request. The response goes to an AsyncTask that parses it off the main thread and looks up each
 * row's attendee in the local database. Rows are staged in parsedLeaderBoards, then moved into the
 * adapter's list on the main thread. Each network and post-parse callback returns early once the
 * activity is finishing, so no views are touched after close.
 */
package com.norralix.innova2019.quiz;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.DetailAttendeeActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.quiz.model.LeaderBoard;
import com.norralix.innova2019.quiz.model.Quiz;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizLeaderboardActivity extends AppCompatActivity {

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private LinearLayoutManager linearLayoutManager;
    private EventDatabase eventDatabase;
    private ProgressBar progressBar;
    private TextView title;
    private ImageView closeBtn;

    private RecyclerView recyclerView;
    private LeaderboardAdapter leaderboardAdapter;

    private ArrayList<LeaderBoard> leaderBoardArrayList;
    /**
     * Filled by doInBackground and then copied and cleared by onPostExecute, so the adapter's own
     * list is only changed on the main thread.
     */
    private final ArrayList<LeaderBoard> parsedLeaderBoards = new ArrayList<>();
    private Quiz quiz;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_leaderboard);

        if (getSupportActionBar() != null) {
            // The bar gets the event colour and is then hidden, so the screen shows only the
            // layout's own close button.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(QuizLeaderboardActivity.this)));
            getSupportActionBar().hide();
        }

        // Required: getParams reads quiz.getId() when the request is sent.
        quiz = (Quiz) getIntent().getSerializableExtra("quiz");

        eventDatabase = new EventDatabase(QuizLeaderboardActivity.this);

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        ((ConstraintLayout) findViewById(R.id.leader_background)).setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        ((ConstraintLayout) findViewById(R.id.leader_background_parent)).setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        closeBtn = (ImageView) findViewById(R.id.leader_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_quiz_leaderboards);
        linearLayoutManager = new LinearLayoutManager(QuizLeaderboardActivity.this);

        leaderBoardArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_quiz_leaderboard);
        leaderboardAdapter = new LeaderboardAdapter(leaderBoardArrayList, QuizLeaderboardActivity.this, new LeaderboardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final LeaderBoard leaderBoard) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, leaderBoard.getUser());
                // An id of 0 means the user has no local attendee record, and the tap is then
                // ignored.
                if(attendee.getId()!=0) {
                    ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                    attendeeArrayList.clear();
                    attendeeArrayList.add(attendee);
                    Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle bundleAnimation = new Bundle();
                    // Index 0 points at the only entry of the one-element list, and "single" is
                    // set to 1 for the detail screen.
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", attendeeArrayList);
                    intent.putExtra("single", 1);
                    intent.putExtras(bundleAnimation);
                    startActivity(intent);
                }
            }
        });

        // The adapter holds the same list instance that onPostExecute appends to. notifyDataSetChanged
        // after parsing depends on that shared reference.
        recyclerView.setAdapter(leaderboardAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list is still empty here; rows appear only after the parse finishes.
        leaderboardAdapter.notifyDataSetChanged();

        // The request is sent last, so the adapter and progress bar exist before any callback can
        // use them.
        getLeaderBoards();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();

        }

        return super.onOptionsItemSelected(item);
    }


    private void getLeaderBoards()
    {
        // POST request whose form fields come from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isFinishing())
                            return;

                        Log.d("uuuuuuuuuuuuuuuuu", "" + response);

                        // Parsing is handed to an AsyncTask because each row does a database
                        // lookup.
                        QuizLeaderboardActivity.parseLeaderBoards getAttendees = new QuizLeaderboardActivity.parseLeaderBoards();
                        getAttendees.execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isFinishing())
                            return;

                        // On failure only the spinner is hidden and a toast shown; the list stays
                        // empty and there is no retry.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Error internet", Toast.LENGTH_SHORT).show();

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                // Sends the action name, current event id, token, quiz id and platform.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "quiz_get_leaderboard");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("quiz", String.valueOf(quiz.getId()));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Parsing runs off the main thread because each row does a database lookup. The adapter's list
     * is filled and the adapter is notified only in onPostExecute.
     */
    private class parseLeaderBoards extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A JSONException is only printed. onPostExecute still runs and shows any rows
                // staged before the failure.
                parseJSONgetLeaderBoards(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isFinishing())
                return;

            leaderBoardArrayList.addAll(parsedLeaderBoards);
            // Emptied after copying, so a later parse cannot add the same rows twice.
            parsedLeaderBoards.clear();
            // The spinner is hidden even when no rows were parsed.
            progressBar.setVisibility(View.GONE);
            leaderboardAdapter.notifyDataSetChanged();

        }
    }

    private void parseJSONgetLeaderBoards(String response) throws JSONException {
        JSONObject jsonobj = new JSONObject(response);
        // getInt and getString throw JSONException if a key is missing, which ends the parse
        // early.
        int error = jsonobj.getInt("error");
        String error_name = jsonobj.getString("error_name");
        // Any non-zero error leaves nothing staged, so the screen ends with an empty list.
        if(error==0)
        {
            JSONArray jsonArray = jsonobj.getJSONArray("results");

            // Rows keep the server's order; this code does no sorting.
            for(int i=0; i<jsonArray.length(); i++)
            {
                JSONObject obj = jsonArray.getJSONObject(i);
                LeaderBoard toAdd = new LeaderBoard();

                int user = obj.getInt("user");
                int correct = obj.getInt("correct");
                int time = obj.getInt("time");

                toAdd.setUser(user);
                toAdd.setCorrect(correct);
                toAdd.setTime(time);

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, user);

                // Rows without a local attendee are dropped; for results for users 12 and 40 where
                // only 12 is stored, one row is shown.
                if(attendee.getId()!=0) {
                    toAdd.setAttendee(attendee);
                    parsedLeaderBoards.add(toAdd);
                }
            }

        }
    }


}
