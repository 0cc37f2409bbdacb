package com.norralix.innova2019.SpeedMeetings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.R;
import com.norralix.innova2019.adapter.AttendeeAdapterRecycler;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Asking for a speed meeting, step by step: first the speed-meeting sessions (mm_get_sessions;
 * closed ones cannot be picked), then the attendees taking part in the chosen session, and a tap
 * on one opens SendSPRequestActivity with "user" and "session". Back on the attendees returns to
 * the sessions.
 */
public class SpeedMeetingSessionsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    private TextView emptyText;

    private ArrayList<SPSession> sessionArrayList = new ArrayList<>();
    /** The attendee ids of each session, by session id; a session without a list lets everyone. */
    private HashMap<Integer, ArrayList<Integer>> sessionUsers = new HashMap<>();
    private SPSessionAdapter sessionAdapter;

    private ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
    private AttendeeAdapterRecycler attendeeAdapter;
    private SPSession selectedSession;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meeting_sessions_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle(getString(R.string.sm_title_request_meeting));

        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

        recyclerView = findViewById(R.id.sp_sessions_recycler);
        spinKitView = findViewById(R.id.sp_sessions_spin);
        emptyText = findViewById(R.id.sp_sessions_empty);

        sessionAdapter = new SPSessionAdapter(this, sessionArrayList, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession item) {
                showAttendees(item);
            }
        });
        attendeeAdapter = new AttendeeAdapterRecycler(this, attendeeArrayList, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView sharedView) {
                Intent intent = new Intent(SpeedMeetingSessionsActivity.this, SendSPRequestActivity.class);
                intent.putExtra("user", attendee.getId());
                intent.putExtra("session", selectedSession.getId());
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerView.setAdapter(sessionAdapter);

        spinKitView.setVisibility(View.VISIBLE);
        getSessions();
    }

    private void getSessions() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        spinKitView.setVisibility(View.GONE);
                        try {
                            parseJSONgetSessions(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sessionAdapter.notifyDataSetChanged();
                        emptyText.setVisibility(sessionArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_sessions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * results[]: id, name, closed and users (the attendee ids taking part).
     */
    private void parseJSONgetSessions(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        sessionArrayList.clear();
        sessionUsers.clear();
        if (object.getInt("error") == 0) {
            JSONArray results = object.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.getJSONObject(i);
                SPSession session = new SPSession();
                session.setId(json.getInt("id"));
                session.setName(json.getString("name"));
                session.setClosed(json.optInt("closed"));
                sessionArrayList.add(session);

                JSONArray users = json.optJSONArray("users");
                if (users != null) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (int j = 0; j < users.length(); j++) {
                        ids.add(users.getInt(j));
                    }
                    sessionUsers.put(session.getId(), ids);
                }
            }
        }
    }

    private void showAttendees(SPSession session) {
        selectedSession = session;
        setTitle(session.getName());
        String me = PreferencesNorralix.getId(this);
        ArrayList<Integer> ids = sessionUsers.get(session.getId());
        attendeeArrayList.clear();
        for (Attendee attendee : attendeeDAOImplem.select(eventDatabase)) {
            if (String.valueOf(attendee.getId()).equals(me)) {
                continue;
            }
            if (ids == null || ids.contains(attendee.getId())) {
                attendeeArrayList.add(attendee);
            }
        }
        recyclerView.setAdapter(attendeeAdapter);
        attendeeAdapter.notifyDataSetChanged();
        emptyText.setVisibility(attendeeArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showSessions() {
        selectedSession = null;
        setTitle(getString(R.string.sm_title_request_meeting));
        recyclerView.setAdapter(sessionAdapter);
        emptyText.setVisibility(sessionArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (selectedSession != null) {
            showSessions();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
