package com.norralix.innova2019.SpeedMeetings;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.norralix.innova2019.DetailAttendeeActivity;
import com.norralix.innova2019.MessageActivity;
import com.norralix.innova2019.R;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * My speed meetings from mm_get_meetings. "screen" 1 lists the pending requests, those received
 * (which can be accepted or rejected) under one header and those sent (which can be cancelled)
 * under another; "screen" 2 is the calendar of accepted meetings, grouped by day. Answers go
 * through mm_set (status 1 accept, 2 reject or cancel) and the list is read again.
 * Rows use SPListAdapter: status 8 is a header row, 9 a day row (both carry their text in comment).
 */
public class SPListMeetingsActivity extends AppCompatActivity {

    private static final int HEADER = 8;
    private static final int DAY = 9;

    private int screen;

    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    private TextView emptyText;
    private SPListAdapter adapter;
    private ArrayList<SpeedMeeting> rows = new ArrayList<>();

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_list_meetings_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        screen = getIntent().getIntExtra("screen", 1);
        setTitle(getString(screen == 2 ? R.string.sm_title_meeting_calendar : R.string.sm_title_my_requests));

        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

        recyclerView = findViewById(R.id.sp_list_recycler);
        spinKitView = findViewById(R.id.sp_list_spin);
        emptyText = findViewById(R.id.sp_list_empty);

        adapter = new SPListAdapter(this, rows, attendeeDAOImplem, eventDatabase, new SPListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SpeedMeeting item) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
                if (attendee.getId() != 0) {
                    ArrayList<Attendee> list = new ArrayList<>();
                    list.add(attendee);
                    Intent intent = new Intent(SPListMeetingsActivity.this, DetailAttendeeActivity.class);
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", list);
                    intent.putExtra("single", 1);
                    startActivity(intent);
                }
            }

            @Override
            public void acceptMeeting(SpeedMeeting item) {
                // A request I sent shows "pending" in the accept place; it cannot be accepted.
                if (item.getStatus() == 0 && "he".equals(item.getSender())) {
                    setMeeting(item, 1);
                }
            }

            @Override
            public void declineMeeting(final SpeedMeeting item) {
                new AlertDialog.Builder(SPListMeetingsActivity.this)
                        .setMessage(getString(item.getStatus() == 0 && "he".equals(item.getSender()) ? R.string.meeting_reject : R.string.boton_cancelar) + "?")
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMeeting(item, 2);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), null)
                        .show();
            }

            @Override
            public void sendMessage(SpeedMeeting item) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
                Intent intent = new Intent(SPListMeetingsActivity.this, MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(SPListMeetingsActivity.this));
                bundle.putString("urlImage", attendee.getImg(SPListMeetingsActivity.this));
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        spinKitView.setVisibility(View.VISIBLE);
        getMeetings();
    }

    private void getMeetings() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        spinKitView.setVisibility(View.GONE);
                        try {
                            parseJSONgetMeetings(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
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
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * results[]: id, user (the other attendee), sender ("me" or "he"), date, time_start, time_end,
     * table, comment, status (0 pending, 1 accepted, 2 rejected or cancelled).
     */
    private void parseJSONgetMeetings(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        rows.clear();
        if (object.getInt("error") != 0) {
            return;
        }
        ArrayList<SpeedMeeting> meetings = new ArrayList<>();
        JSONArray results = object.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject json = results.getJSONObject(i);
            SpeedMeeting meeting = new SpeedMeeting();
            meeting.setId(json.getInt("id"));
            meeting.setUser(json.getInt("user"));
            meeting.setSender(json.getString("sender"));
            meeting.setDate(json.getString("date"));
            meeting.setTime_start(json.getString("time_start"));
            meeting.setTime_end(json.getString("time_end"));
            meeting.setTable(json.optString("table"));
            meeting.setComment(json.optString("comment"));
            meeting.setStatus(json.getInt("status"));
            meetings.add(meeting);
        }
        Collections.sort(meetings, new Comparator<SpeedMeeting>() {
            @Override
            public int compare(SpeedMeeting a, SpeedMeeting b) {
                int byDate = a.getDate().compareTo(b.getDate());
                return byDate != 0 ? byDate : a.getTime_start().compareTo(b.getTime_start());
            }
        });

        if (screen == 2) {
            String lastDate = "";
            for (SpeedMeeting meeting : meetings) {
                if (meeting.getStatus() != 1) {
                    continue;
                }
                if (!meeting.getDate().equals(lastDate)) {
                    lastDate = meeting.getDate();
                    rows.add(headerRow(DAY, lastDate));
                }
                rows.add(meeting);
            }
        } else {
            addPending(meetings, "he", getString(R.string.sm_received_screens));
            addPending(meetings, "me", getString(R.string.sm_sent_screens));
        }
    }

    private void addPending(ArrayList<SpeedMeeting> meetings, String sender, String title) {
        boolean header = false;
        for (SpeedMeeting meeting : meetings) {
            if (meeting.getStatus() == 0 && sender.equals(meeting.getSender())) {
                if (!header) {
                    rows.add(headerRow(HEADER, title));
                    header = true;
                }
                rows.add(meeting);
            }
        }
    }

    private SpeedMeeting headerRow(int type, String text) {
        SpeedMeeting row = new SpeedMeeting();
        row.setStatus(type);
        row.setComment(text);
        return row;
    }

    private void setMeeting(final SpeedMeeting item, final int status) {
        spinKitView.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        spinKitView.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("error") == 0) {
                                getMeetings();
                            } else {
                                Toast.makeText(getApplicationContext(), object.getString("error_name"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
                params.put("action", "mm_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(item.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
