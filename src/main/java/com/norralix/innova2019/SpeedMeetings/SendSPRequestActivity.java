/*
 * Lets the user ask another attendee for a speed meeting in a chosen time slot. onCreate reads the
 * target attendee and session from the intent, shows the attendee's name, opens the slot dialog
 * and posts a slot query. The reply is parsed off the main thread into slotsArrayList, then
 * onPostExecute turns it into hourArrayList, the date-headed list the dialog's adapter shows.
 * Tapping an item stores it in auxSlot, which sendSpRequest and the request parameters read, and
 * the request reply's error code goes into onError to choose the dialog that follows.
 * selectDatePopup must run before each slot query, because the reply handler writes to the views
 * and adapter it creates.
 */
package com.norralix.innova2019.SpeedMeetings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.MeetingSlots.MeetingChooseDateAdapter;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SlotsDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Slot;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSPRequestActivity extends AppCompatActivity {

    /**
     * max_time belongs to the slot dialog and is reassigned by each selectDatePopup call;
     * date_button opens that dialog and later shows the chosen day and time.
     */
    private TextView date_button,user_to,counter,max_time;
    /**
     * These dialog fields are replaced each time selectDatePopup builds a new dialog, so the slot
     * reply handler always updates the latest one.
     */
    private AlertDialog alertDialog;
    private RecyclerView recyclerView;
    private MeetingChooseDateAdapter adapter;
    /**
     * Attendee id and session id from the intent extras, 0 when an extra is absent; both go into
     * every request sent from this screen.
     */
    private int user,session=0;
    /**
     * slotsArrayList holds the parsed reply as is; hourArrayList is the display list of date
     * headers plus future slots, passed by reference to the dialog's adapter, so it must be
     * changed in place rather than replaced.
     */
    private ArrayList<Slot> slotsArrayList,hourArrayList;
    private EditText comment;
    private ProgressBar progressBar;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SlotsDAOImplem slotsDAOImplem;
    private SpinKitView spinKitView;
    private Button request_button;
    private String final_date="";
    private String final_time="";
    private boolean minutesTime=false;
    private ArrayList<String> slots_date = new ArrayList<>();
    private ArrayList<String> slots_date_formatted = new ArrayList<>();
    private ArrayList<String> slots_hour = new ArrayList<>();
    private ArrayList<String> slots_hour_formatted = new ArrayList<>();
    /**
     * Slot the user last tapped in the dialog; an id of 0 counts as no choice, and parsed slots
     * get ids from 1 upward so any of them passes that check.
     */
    private Slot auxSlot = new Slot();
    private int time_reservation = 0;
    /**
     * Error code of the last meeting-request reply, -1 until one is parsed; written in the
     * background step and read in onPostExecute.
     */
    private int onError = -1;

    /**
     * Shows the loading text while slots are fetched and the no-slots text when none remain.
     */
    private TextView no_slots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sprequest);

        // The action bar may be absent depending on the theme, hence the null check.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        setTitle(getString(R.string.meeting_request));

        user = getIntent().getIntExtra("user",0);
        session = getIntent().getIntExtra("session",0);


        slotsArrayList = new ArrayList<>();
        hourArrayList = new ArrayList<>();

        user_to = (TextView) findViewById(R.id.sp_user);
        comment = (EditText) findViewById(R.id.sp_comment);
        date_button = (TextView) findViewById(R.id.sp_date_choose);

        counter = (TextView) findViewById(R.id.spmeeting_comment_counter);

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshes the character count on every edit; the 250 is fixed text here.
                counter.setText(comment.getText().length() + " / " + "250");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        date_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both lists first keeps a new reply from being appended to old entries,
                // and the dialog is built before the query so its views exist when the reply
                // arrives.
                slotsArrayList.clear();
                hourArrayList.clear();
                selectDatePopup();
                getSpeedMeetingSlots();
            }
        });

        spinKitView = (SpinKitView) findViewById(R.id.meeting_spin);


        request_button = (Button) findViewById(R.id.meeting_request);

        // The cast assumes the button's background is a shape drawable; it is recolored with the
        // event's color from preferences.
        GradientDrawable drawable = (GradientDrawable) request_button.getBackground();
        drawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        request_button.setBackground(drawable);


        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        slotsDAOImplem = daoFactory.createSlotsDAOImplem();

        // Looked up in the local database by the id from the intent, and used here for the name
        // shown at the top.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase,user);

        user_to.setText(attendee.getName(SendSPRequestActivity.this) + " "+ attendee.getLastName(SendSPRequestActivity.this));

        // Same order as the click handler: dialog first, then the query that fills it.
        selectDatePopup();
        getSpeedMeetingSlots();
    }

    private void getSpeedMeetingSlots() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("sp_slots","onResponse: "+response);
                new parseSpeedMeetingSlots().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Volley calls this to build the POST body; the event id and token come from stored
            // preferences.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "mm_get_slots_user");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session));
                params.put("user", String.valueOf(user));



                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the slot reply in doInBackground and rebuilds the display list on the main thread in
     * onPostExecute.
     */
    public class parseSpeedMeetingSlots extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... res) {
            try {

                parseJSONgetSpeedMeetingSlots(res[0]);
            } catch (JSONException e) {
                // A JSON error is only logged; onPostExecute still runs with whatever slots were
                // added before the failure.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);


            // Builds hourArrayList from the parsed slots: each date gets one header entry ahead of
            // its first future slot, and a slot is skipped when one with the same date and start
            // is already listed.
            for(Slot s : slotsArrayList){

                String comp1 = s.getDate()+ " " + s.getTime_start();
                String comp2 = s.getDate()+ " " + s.getTime_end();
                // Set on every pass, so the text ends up showing the length of the last slot, e.g.
                // 10:00:00 to 10:20:00 gives 20.
                max_time.setText(getResources().getString(R.string.meeting_max_time) + calculateMinutes(comp1,comp2) +getString(R.string.minutes));

                boolean there_are_date = false;
                boolean exist = false;

                // there_are_date means this date already has an entry listed, exist means this
                // exact date and start are present.
                for(Slot sl : hourArrayList){

                    if(sl.getDate().equals(s.getDate()))
                        there_are_date = true;

                    if(sl.getDate().equals(s.getDate()) && sl.getTime_start().equals(s.getTime_start()))
                        exist = true;
                }

                if(!there_are_date){
                    // Header entry: only the date and header flag 1 are set, and it is added only
                    // when the slot that triggers it starts after now, so a date whose slots are
                    // all past gets no header.
                    Slot sl = new Slot();
                    sl.setDate(s.getDate());
                    sl.setHeader(1);

                    Date d = null;
                    String comp = s.getDate()+ " " + s.getTime_start();
                    // Date and time must arrive as yyyy-MM-dd and HH:mm:ss for this parse to
                    // succeed.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        d = f.parse(comp);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if( new Date().before(d))
                        hourArrayList.add(sl);

                }

                if(!exist) {

                    Date d = null;
                    String comp = s.getDate() + " " + s.getTime_start();
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        d = f.parse(comp);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Slots starting at or before the current time are left out, so only upcoming
                    // ones are listed.
                    if( new Date().before(d))
                        hourArrayList.add(s);

                }
            }

            // Hidden once the reply has been processed, whatever its outcome.
            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);


            // An empty list, from an error code, no results or only past slots, replaces the grid
            // with the no-slots text.
            if(hourArrayList.size()<=0){
                recyclerView.setVisibility(View.GONE);
                no_slots.setVisibility(View.VISIBLE);
                no_slots.setText(getResources().getString(R.string.no_slots));
                max_time.setVisibility(View.GONE);
            }
            else{
                recyclerView.setVisibility(View.VISIBLE);
                no_slots.setVisibility(View.GONE);
                max_time.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only error 0 leads to results being read; each result needs date, time_start and time_end,
     * or getString throws and parsing stops at that item.
     */
    private void parseJSONgetSpeedMeetingSlots(String s) throws JSONException {

        JSONObject response = new JSONObject(s);

        int error = response.getInt("error");
        response.getString("error_name");


        if(error==0){

            JSONArray results = response.getJSONArray("results");

            for(int i=0;i<results.length();i++){
                JSONObject result = results.getJSONObject(i);

                Slot d = new Slot();

                String date = result.getString("date");
                String time_start = result.getString("time_start");
                String time_end = result.getString("time_end");

                // Ids follow reply order starting at 1; onItemClick matches the selection by this
                // id.
                d.setId(i+1);d.setDate(date);d.setTime_end(time_end);d.setTime_start(time_start);

                slotsArrayList.add(d);
            }
        }
    }

    /**
     * Builds and shows a fresh dialog that only its own buttons can close; both callers pass an
     * empty hourArrayList, so it opens on the loading text until the slot reply fills the list.
     */
    private void selectDatePopup(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_meeting_choose_date_slots, null);
        dialogBuilder.setView(dialogView);

        dialogBuilder.setCancelable(false);

        alertDialog = dialogBuilder.create();

        recyclerView = (RecyclerView) dialogView.findViewById(R.id.dialog_meeting_recycler_slots);
        max_time = (TextView) dialogView.findViewById(R.id.dialog_meeting_time);



        TextView select_button = (TextView) dialogView.findViewById(R.id.dialog_meeting_select_button);
        TextView cancel_button = (TextView) dialogView.findViewById(R.id.dialog_meeting_cancel_button);

        no_slots = (TextView) dialogView.findViewById(R.id.no_slots);

        progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar_meetings);


        if(hourArrayList.size()<=0){
            recyclerView.setVisibility(View.GONE);
            no_slots.setVisibility(View.VISIBLE);
            no_slots.setText(getString(R.string.load_slots));
            max_time.setVisibility(View.GONE);
        }
        else{
            recyclerView.setVisibility(View.VISIBLE);
            no_slots.setVisibility(View.GONE);
            max_time.setVisibility(View.VISIBLE);
        }


        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Writes the pick into date_button as a day plus time; with nothing picked it only closes
        // the dialog.
        select_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(auxSlot.getId()!=0){
                    String time = auxSlot.getTime_start();


                    String[] split =  time.split(":");

                    // Keeps hours and minutes only: 09:30:00 becomes 09:30.
                    String res = split[0] +":"+ split[1];

                    try {
                        date_button.setText(parseFecha(auxSlot.getDate()) + ", " + res);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                alertDialog.dismiss();
            }
        });




        adapter = new MeetingChooseDateAdapter(getApplicationContext(), hourArrayList, new MeetingChooseDateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Slot item) {

                // The tapped item becomes auxSlot, and every listed entry is flagged 1 if its id
                // matches and 0 otherwise, leaving a single highlight.
                auxSlot = item;

                for(Slot i : hourArrayList){
                    if(i.getId() == auxSlot.getId()){
                        i.setSelected(1);
                    }
                    else{
                        i.setSelected(0);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });


        // Three columns; entries of view type 1 take all three and so get a row of their own.
        GridLayoutManager lLayout = new GridLayoutManager(getApplicationContext(), 3);
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1)
                    return 3;
                return 1;
            }
        });


        recyclerView.setLayoutManager(lLayout);
        recyclerView.setAdapter(adapter);

        alertDialog.show();
    }

    /**
     * Turns yyyy-MM-dd into the day name and day of month in the device's default locale, with the
     * first letter upper-cased, e.g. Tuesday 14.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
        Date date = formatoDelTexto.parse(fecha);
        SimpleDateFormat formatoDone = new SimpleDateFormat("EEEE d");
        String fechaFinal = formatoDone.format(date);

        return fechaFinal.substring(0, 1).toUpperCase() + fechaFinal.substring(1);
    }


    /**
     * Posts the meeting request for the picked slot; on a network error the spinner is swapped
     * back for the send button so the user can try again.
     */
    private void getSpeedMeetingRequest() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseSpeedMeetingRequest().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "mm_request");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session));
                params.put("user", String.valueOf(user));
                // All three slot values come from auxSlot, which sendSpRequest has checked to be a
                // real pick.
                params.put("time_start",String.valueOf(auxSlot.getTime_start()));
                params.put("time_end",String.valueOf(auxSlot.getTime_end()));
                params.put("date",String.valueOf(auxSlot.getDate()));

                // A blank or whitespace-only comment is replaced with a stock text from resources,
                // so a blank comment is not sent.
                if(comment.getText().toString().trim().equals(""))
                    params.put("comment",getResources().getString(R.string.meeting_empty_comment));
                else
                    params.put("comment",comment.getText().toString().trim());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Stores the reply's error code in onError off the main thread, then shows the matching
     * dialog.
     */
    public class parseSpeedMeetingRequest extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... res) {
            try {

                // If parsing fails, onError keeps its earlier value, -1 on a first attempt, which
                // lands in the final else branch.
                parseJSONgetSpeedMeetingRequest(res[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);

            // Codes 0, 4, 6 and 7 close the screen once acknowledged. Code 5 keeps it open and
            // brings the send button back in place of the spinner.
            if(onError == 0){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setTitle(getString(R.string.meeting_send_ok))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                SendSPRequestActivity.this.finish();
                            }
                        });
                alertDialog.show();
            }
            else if(onError == 4){


                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_already_meeting))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                SendSPRequestActivity.this.finish();
                            }
                        });
                alertDialog.show();
            }
            else if(onError == 5){
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.already_meeting_time))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                alertDialog.show();
            }

            else if(onError == 6){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_max_slots))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                SendSPRequestActivity.this.finish();
                            }
                        });
                alertDialog.show();
            }

            else if(onError == 7){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_max_slots_other))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                SendSPRequestActivity.this.finish();
                            }
                        });
                alertDialog.show();
            }
            else{
                // Any other code, -1 included, restores the send button and shows no message.
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Logs the code and name and stores the code; both keys must exist, or the exception leaves
     * onError unchanged.
     */
    private void parseJSONgetSpeedMeetingRequest(String s) throws JSONException {

        JSONObject response = new JSONObject(s);

        int error = response.getInt("error");
        String name_error = response.getString("error_name");
        Log.e("errorreqeust","parseJSONgetSpeedMeetingRequest: "  + error + " : " + name_error);
        onError = error;
    }

    public void sendSpRequest(View view) {

        // Sends only when a slot has been picked, swapping the button for the spinner until a
        // reply comes back; otherwise a toast asks the user to complete the fields.
        if(auxSlot.getId() != 0){
            spinKitView.setVisibility(View.VISIBLE);
            request_button.setVisibility(View.GONE);
            getSpeedMeetingRequest();
        }
        else{
            Toast.makeText(this,getString(R.string.complete_fields),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the minutes from comp1 to comp2 (09:00 to 10:30 gives 90) when they are at most
     * 1440, one day; for longer gaps it returns the hours modulo 24. Any parse failure returns 0.
     */
    public long calculateMinutes(String comp1,String comp2){
        
        //HH converts hour in 24 hours format (0-23)
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = format.parse(comp1);
            d2 = format.parse(comp2);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();




            // Integer division truncates: a gap of 90.5 minutes gives 90.
            long diffMinutes = diff / (60 * 1000);
            long diffHours = diff / (60 * 60 * 1000) % 24;

            long result=0;

            // Long branch example: 26 hours is 1560 minutes, above 1440, so 26 % 24 = 2 is
            // returned; a negative gap, end before start, comes back as negative minutes.
            if(diffMinutes > 1440)
                result = diffHours;
            else
                result = diffMinutes;


            System.out.print(diffMinutes + " minutes, ");

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
