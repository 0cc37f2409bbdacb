package com.norralix.innova2019.MeetingSlots;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.DetailAttendeeActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetingsSlotsDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.MeetingSlot;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail view of one meeting slot. It lets the user accept, decline, complete or cancel the
 * meeting and opens the other attendee's profile.
 */
public class DetailMeetingSlotsActivity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetingsSlotsDAOImplem meetingsDAOImplem;
    private CircleImageView photo;
    private TextView name, position, date, hour, location, desc;
    private LinearLayout layout_pending, layout_accepted, layout_pending_me;
    private MeetingSlot meeting;
    private Attendee user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_meeting_slots);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(PreferencesNorralix.getColor(this));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }
        setTitle("");

        // The "meeting" extra is required. Without it, every use of meeting below fails.
        meeting = (MeetingSlot) getIntent().getSerializableExtra("meeting");

        photo = (CircleImageView) findViewById(R.id.detail_meeting_image);
        name = (TextView) findViewById(R.id.detail_meeting_name);
        position = (TextView) findViewById(R.id.detail_meeting_position);
        date = (TextView) findViewById(R.id.detail_meeting_date);
        hour = (TextView) findViewById(R.id.detail_meeting_hour);
        location = (TextView) findViewById(R.id.detail_meeting_location);
        desc = (TextView) findViewById(R.id.detail_meeting_description);
        layout_pending = (LinearLayout) findViewById(R.id.detail_meeting_pending);
        layout_accepted = (LinearLayout) findViewById(R.id.detail_meeting_accepted);
        layout_pending_me = (LinearLayout) findViewById(R.id.detail_meeting_pending_me);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetingsDAOImplem = daoFactory.createMeetingsSlotsDAOImplem();

        // Loads the other participant from the local database by the meeting's user id. It is read
        // later by detail_user, which checks for id 0.
        user = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

        if (!user.getImg(this).equals("")) {
            Picasso.get().load(user.getImg(this)).into(photo);
        }
        name.setText(user.getName(this) + " " + user.getLastName(this));
        position.setText(user.getPosition(this));
        desc.setText(meeting.getComment());
        location.setText(meeting.getLocation());

        // time_start is expected as "HH:mm[:ss]". Only the hour and minutes are shown, so
        // "09:30:00" becomes "09:30". A value without ':' would throw here.
        String[] time_hour_min = meeting.getTime_start().split(":");
        hour.setText(time_hour_min[0] + ":" + time_hour_min[1]);

        try {
            // meeting.getDate() must be "yyyy-MM-dd". The label is the capitalised weekday in the
            // default locale plus the day of month, so "2019-05-07" becomes "Tuesday, 07". If
            // parsing fails, the date field is left empty.
            Date date_dialog = new SimpleDateFormat("yyyy-MM-dd").parse(meeting.getDate());
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            String dayName  =sdf.format(date_dialog);
            dayName = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);
            String gmtDay = dayName + ", " + meeting.getDate().split("-")[2];
            date.setText(gmtDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Status 0 is pending, 1 is accepted and anything else hides every action panel. A pending
        // meeting shows the outgoing panel when the sender is "me", and the answer panel
        // otherwise.
        if (meeting.getStatus() == 0){
            layout_accepted.setVisibility(View.GONE);
            if (meeting.getSender().equals("me")){
                layout_pending_me.setVisibility(View.GONE);
                layout_pending.setVisibility(View.VISIBLE);
            } else {
                layout_pending_me.setVisibility(View.VISIBLE);
                layout_pending.setVisibility(View.GONE);
            }
        } else if (meeting.getStatus() == 1){
            layout_pending.setVisibility(View.GONE);
            layout_accepted.setVisibility(View.VISIBLE);
            layout_pending_me.setVisibility(View.GONE);
        } else {
            layout_pending.setVisibility(View.GONE);
            layout_accepted.setVisibility(View.GONE);
            layout_pending_me.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meeting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.cancel_meeting:
                cancelMeeting();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The status codes sent to the server are 3 for complete, 1 for accept and 2 for decline or
     * cancel.
     */
    public void complete_meeting (View view){
        responseMeetings(meeting, 3);
    }

    public void accept_meeting (View view){
        responseMeetings(meeting, 1);
    }

    public void decline_meeting (View view){
        responseMeetings(meeting, 2);
    }

    public void detail_user (View view){
        if (user.getId() != 0) {
            // DetailAttendeeActivity receives a one-item list with index 0 and "single" set to 1,
            // so it shows only this attendee.
            ArrayList<Attendee> lista = new ArrayList<>();
            lista.clear();
            lista.add(user);

            Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("indexAttendee", 0);
            intent.putExtra("listaAttendees", lista);
            intent.putExtra("single", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void responseMeetings(final MeetingSlot meeting, final int status){
        // RESULT_OK with "changed" is set before the request is sent. The caller is therefore told
        // something changed even if the request later fails.
        Intent intent = new Intent();
        intent.putExtra("changed", true);
        setResult(RESULT_OK, intent);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONresponseMeetings(response, meeting, status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        // On a network failure the answer panel is shown again, even when the
                        // meeting was cancelled from the accepted state.
                        layout_pending_me.setVisibility(View.VISIBLE);
                        layout_accepted.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "meeting_slots_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The local status is updated only on error 0. Accepting switches to the accepted panel and
     * declining closes the screen. Status 3 changes the stored status but leaves the panels as
     * they are.
     */
    private void parseJSONresponseMeetings(String response, MeetingSlot meeting, int status) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        // "error_name" is read only to fail with a JSONException when it is missing.
        reader.getString("error_name");
        if (error == 0){
            meetingsDAOImplem.updateStatus(eventDatabase, meeting, status);
            if (status == 1){
                layout_pending_me.setVisibility(View.GONE);
                layout_accepted.setVisibility(View.VISIBLE);
            } else if (status == 2){
                finish();
            }
        } else {
            layout_pending_me.setVisibility(View.VISIBLE);
            layout_accepted.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation before cancelling. Confirming sends status 2, the same as a decline,
     * and closes the screen once the server accepts it.
     */
    public void cancelMeeting(){
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailMeetingSlotsActivity.this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        builder.setView(convertView);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        ImageButton closeModal = (ImageButton) convertView.findViewById(R.id.cancel_meeting_close);
        closeModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button send_no = (Button) convertView.findViewById(R.id.cancel_meeting_button_no);
        send_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button send_yes = (Button) convertView.findViewById(R.id.cancel_meeting_button_yes);
        send_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responseMeetings(meeting, 2);
                alertDialog.dismiss();
            }
        });
        send_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        send_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        // The "No" button gets an outlined style in the theme colour. Setting this background
        // replaces the colour filter applied to it two lines above.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2,PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setCornerRadius(5);
        send_no.setBackground(gradientDrawable);
        send_no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        alertDialog.show();
    }
}
