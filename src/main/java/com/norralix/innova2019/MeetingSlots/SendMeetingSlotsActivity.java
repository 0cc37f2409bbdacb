/*
 * Lets the user ask another attendee, whose id arrives in the launching intent, for a meeting in
 * one of the free time slots offered by the server. On start, and on each tap of the date field,
 * it opens a dialog holding a three-column grid and fetches the available slots by POST. The reply
 * is parsed off the main thread into slotsArrayList, then folded into hourArrayList, the list the
 * grid's adapter shows, with a header entry per date and only slots that start in the future.
 * Tapping a slot stores it in auxSlot, and sending runs a chain: fetch the event's reservation
 * length, ask for confirmation, post the request with slot and comment, then show the outcome. The
 * dialog's views are fields reassigned by every new dialog, so network callbacks update whichever
 * dialog was opened last.
 */
package com.norralix.innova2019.MeetingSlots;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class SendMeetingSlotsActivity extends AppCompatActivity {

    private TextView user,date,date_button, no_slots, counter;
    private Button request_button;
    /**
     * id holds the other attendee's id from the "user" extra, 0 when the extra is absent; it is
     * sent as "user" in both the slot query and the meeting request, while id_slot is not read
     * here.
     */
    private int id, id_slot = 0;
    private EditText comment;
    /**
     * Raw slots from the latest server reply, in reply order; they are rebuilt into hourArrayList
     * before anything is shown.
     */
    private ArrayList<Slot> slotsArrayList;
    /**
     * Passed by reference to every adapter built in selectDatePopup, so it is cleared and refilled
     * in place and the grid picks up changes through notifyDataSetChanged.
     */
    private ArrayList<Slot> hourArrayList;
    private String final_date = "", final_time = "";

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee, attendee_my;

    private SlotsDAOImplem slotsDAOImplem;

    private TextView max_time;

    private RecyclerView recyclerView;

    private MeetingChooseDateAdapter adapter;

    private ProgressBar progressBar;

    private ArrayList<String> slots_date = new ArrayList<>(),slots_date_formatted = new ArrayList<>();
    private ArrayList<String> slots_hour = new ArrayList<>(),slots_hour_formatted = new ArrayList<>();

    private SpinKitView spinKitView;

    private AlertDialog alertDialog;

    /**
     * Slot currently picked in the grid; an id of 0 is read as nothing picked by both sendMeeting
     * and the dialog's accept button.
     */
    private Slot auxSlot = new Slot();

    /**
     * Set by parseJSONgetValidTime and read by areYouSure: when minutesTime is true,
     * time_reservation counts minutes, otherwise whole hours.
     */
    private int time_reservation = 0;
    private boolean minutesTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_meeting_slots);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        setTitle(getString(R.string.meeting_request));

        Intent intent = this.getIntent();
        id = intent.getIntExtra("user",0);

        slotsArrayList = new ArrayList<>();
        hourArrayList = new ArrayList<>();

        user = findViewById(R.id.meeting_user);
        date = findViewById(R.id.meeting_date);
        comment = findViewById(R.id.meeting_comment);
        date_button = findViewById(R.id.meeting_date_choose);
        counter = findViewById(R.id.meeting_comment_counter_slots);

        // Each tap builds a fresh dialog first and then refetches, so the reply fills the new
        // dialog's views rather than those of a dismissed one.
        date_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDatePopup();
                getSlots();
            }
        });

        spinKitView = (SpinKitView) findViewById(R.id.meeting_spin);
        request_button = findViewById(R.id.meeting_request);
        // The cast assumes the button's layout background is a GradientDrawable; it is recoloured
        // to the stored event colour while keeping its shape.
        GradientDrawable drawable = (GradientDrawable) request_button.getBackground();
        drawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        request_button.setBackground(drawable);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        slotsDAOImplem = daoFactory.createSlotsDAOImplem();

        attendee = attendeeDAOImplem.selectAttendee(eventDatabase,id);
        // The stored own id must be a numeric string, or parseInt throws and the activity fails to
        // start.
        attendee_my = attendeeDAOImplem.selectAttendee(eventDatabase,Integer.parseInt(PreferencesNorralix.getId(this)));

        user.setText(attendee.getName(this)+" "+attendee.getLastName(this));

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Refreshes the counter on every edit with the current length over 250, e.g.
                // typing 12 characters shows "12 / 250".
                counter.setText(comment.getText().length() + " / 250");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Order matters: selectDatePopup assigns no_slots, progressBar, max_time, recyclerView and
        // adapter, which the callbacks of getSlots use.
        selectDatePopup();
        getSlots();
    }

    /**
     * Turns a yyyy-MM-dd string into the weekday name and day of month in the device locale, then
     * upper-cases the first character because some locales give weekday names in lower case; other
     * formats throw ParseException.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
        Date fechaDate = null;
        fechaDate = formatoDelTexto.parse(fecha);
        SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE d");

        String text = formatoFecha.format(fechaDate);

        text = text.substring(0, 1).toUpperCase() + text.substring(1);
        return text;
    }

    /**
     * The up arrow closes the activity, and the item is still passed on to the superclass, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point of the send chain: with a picked slot it first asks the server for the
     * reservation length, otherwise a toast asks the user to complete the fields.
     */
    public void sendMeeting(View view){
        if(!(auxSlot.getId()==0)) {
            Log.e("testmeet", "sendMeeting: " );
            getReservationTime();
        }
        else{
            Toast.makeText(this,getString(R.string.complete_fields),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs "error", "error_name" and "time_reservation" in the reply, or JSONException is thrown
     * and caught by the caller; only error 0 moves on to the confirmation dialog, and any other
     * code ends the chain with no message.
     */
    private void parseJSONgetValidTime(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int reservation_time = jsonObject.getInt("time_reservation");

        if(error==0) {

            Log.e("testmeet333", "sendMeeting: " );
            // Values above 60 are shown as whole hours by integer division, dropping the rest: 90
            // gives time_reservation 1 with minutesTime false, while exactly 60 stays as 60
            // minutes.
            if(reservation_time>60){
                int aux1 = reservation_time / 60;
                int aux2 = reservation_time % 60;

                time_reservation = aux1;
                minutesTime = false;
            }
            else{
                minutesTime = true;
                time_reservation = reservation_time;

            }

            areYouSure();
        }
    }

    /**
     * Posts action "meeting_get_settings" with the event id and session token; the reply is
     * handled on the main thread by parseJSONgetValidTime, and a network failure is only logged.
     */
    public void getReservationTime(){

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.e("testmeet111", "sendMeeting: "+response );

                    try {
                        parseJSONgetValidTime(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("testmeet222", "sendMeeting: " );

                }
            }
        ) {
            // Volley calls this when it builds the form-encoded body, so the values are read at
            // send time rather than when the request is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meeting_get_settings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * Builds the confirmation text from time_reservation and a unit word, singular "hour" only
     * when the hour count is exactly 1.
     */
    public void areYouSure(){

        String minutes_v = "";

        if(minutesTime){
            minutes_v = getString(R.string.minutes_nogap);
        }
        else{
            if(time_reservation==1){
                minutes_v = getString(R.string.hour);
            }
            else{
                minutes_v = getString(R.string.hours);
            }
        }

        AlertDialog.Builder alert =  new AlertDialog.Builder(SendMeetingSlotsActivity.this);

        // Not cancelable, so the user must answer; Yes swaps the request button for the spinner so
        // the request cannot be sent twice while it runs, and No leaves the picked slot in place
        // for another try.
        alert.setCancelable(false)
                .setTitle(getResources().getString(R.string.meeting_request))
                .setMessage(String.format(getResources().getString(R.string.meeting_text),time_reservation, minutes_v))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        spinKitView.setVisibility(View.VISIBLE);
                        request_button.setVisibility(View.GONE);
                        requestMeeting();
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        alert.show();
    }

    /**
     * Fetches the other attendee's available slots for the current event; success hands the raw
     * reply to addSlots, failure shows the no-slots message in the current dialog.
     */
    private void getSlots(){

        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The locally stored slots are wiped through the DAO and both lists
                        // emptied before parsing, so the new result never merges with an earlier
                        // one; the adapter's list is briefly empty until onPostExecute refreshes
                        // it.
                        slotsDAOImplem.delete(eventDatabase);

                        slotsArrayList.clear();
                        hourArrayList.clear();
                        new addSlots().execute(response);
                        Log.e("meeetid", "onResponse: "+id);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The load indicator is replaced by the no-slots text, and the max-time
                        // line is hidden because no duration can be computed.
                        progressBar.setVisibility(View.GONE);
                        no_slots.setVisibility(View.VISIBLE);
                        no_slots.setText(getResources().getString(R.string.no_slots));
                        max_time.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meeting_slots_get_slots_available");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", String.valueOf(id));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);

    }

    /**
     * Parses the reply on a background thread into slotsArrayList, then builds hourArrayList and
     * updates the dialog on the main thread; a JSON error is printed and leaves whatever slots
     * were parsed before it.
     */
    private class addSlots extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... response) {

            try {
                parseJSONgetSlots(response[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            boolean header_exists = false, slot_exists = false;

            // Builds the grid list: one header entry per date, followed by its slots that are still in the future
            for(Slot slot: slotsArrayList){

                // Joins the date with each time into the yyyy-MM-dd HH:mm:ss form that
                // calculateMinutes parses.
                String t1 = slot.getDate()+" "+slot.getTime_start();
                String t2 = slot.getDate()+" "+slot.getTime_end();

                // Rewritten for every slot, so the label ends up showing the duration of the last
                // slot in the reply.
                max_time.setText(getResources().getString(R.string.meeting_max_time)+calculateMinutes(t1,t2)+getString(R.string.minutes));

                header_exists = false;
                slot_exists = false;

                // One pass over the entries built so far: header_exists is set when any entry
                // shares the date, slot_exists when one shares both the date and the start time.
                for(Slot hour: hourArrayList){

                    if(hour.getDate().equals(slot.getDate())){
                        header_exists = true;
                    }

                    if(hour.getDate().equals(slot.getDate()) && hour.getTime_start().equals(slot.getTime_start())){
                        slot_exists = true;
                    }
                }

                // A header is only added if the current slot starts after now, so a date whose
                // slots have all passed gets no header; because this check runs before the slot is
                // added, each header lands just before the first future slot of its date.
                if(!header_exists){

                    Slot sHour = new Slot();
                    sHour.setDate(slot.getDate());
                    // Header entries carry only the date and this flag; the span lookup in
                    // selectDatePopup stretches items of view type 1 across all three columns.
                    sHour.setHeader(1);

                    String dateStop=slot.getDate()+" "+slot.getTime_start();

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date d1 = null;
                    try {
                        d1 = format.parse(dateStop);

                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                    Date dateNow = new Date();

                    if (dateNow.before(d1)) {

                        hourArrayList.add(sHour);
                    }
                }

                // Slots repeating a date and start already listed are dropped, e.g. two slots
                // starting at 10:00:00 on the same date with different end times keep only the
                // first.
                if(!slot_exists){

                    String dateStop=slot.getDate()+" "+slot.getTime_start();

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date d1 = null;
                    try {
                        d1 = format.parse(dateStop);

                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                    Date dateNow = new Date();

                    if (dateNow.before(d1)) {

                        hourArrayList.add(slot);
                    }
                }

            }

            // Checked against null because this may run before the dialog has assigned the
            // progress bar.
            if(progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }

            // With nothing left to show, the grid is hidden and the no-slots text shown; otherwise
            // the grid, max-time line and adapter are refreshed.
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
     * Reads "error", "error_name" and "total"; on error 0 it loops total times over "results", so
     * the count comes from "total" rather than the array's own length, and each object must have
     * id, date, time_start, time_end and location.
     */
    private void parseJSONgetSlots(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if(error==0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {

                JSONObject jsonResponse = jsonArray.getJSONObject(i);

                Slot slot = new Slot();

                // This local id shadows the activity's id field, which keeps the other attendee's
                // id unchanged.
                int id  = jsonResponse.getInt("id");
                String date  = jsonResponse.getString("date");
                String time_start  = jsonResponse.getString("time_start");
                String time_end  = jsonResponse.getString("time_end");
                String location  = jsonResponse.getString("location");

                slot.setId(id);
                slot.setDate(date);
                slot.setTime_end(time_end);
                slot.setTime_start(time_start);
                slot.setLocation(location);

                slotsArrayList.add(slot);

            }

        }
    }

    /**
     * Inflates a new dialog each call and reassigns the shared view fields, adapter and
     * alertDialog to it; the grid reuses hourArrayList, so reopening shows the last loaded slots
     * at once while a refetch runs.
     */
    private void selectDatePopup(){

        AlertDialog.Builder alert = new AlertDialog.Builder(SendMeetingSlotsActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_meeting_choose_date_slots, null);
        alert.setView(view);

        alert.setCancelable(false);

        alertDialog = alert.create();

        recyclerView = view.findViewById(R.id.dialog_meeting_recycler_slots);
        max_time = view.findViewById(R.id.dialog_meeting_time);
        TextView accept_button = view.findViewById(R.id.dialog_meeting_select_button);
        TextView cancel_button = view.findViewById(R.id.dialog_meeting_cancel_button);
        no_slots = view.findViewById(R.id.no_slots);
        progressBar = view.findViewById(R.id.progress_bar_meetings);

        // Before the first reply the list is empty, so the loading text is shown in place of the
        // grid.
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

        // Cancelling only closes the dialog; a slot already tapped stays in auxSlot and can still
        // be sent.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(auxSlot.getId()!=0){

                    // Keeps hours and minutes of the start time, e.g. "10:30:00" becomes "10:30",
                    // and prefixes the formatted weekday and day for the date field.
                    String [] time_split  = auxSlot.getTime_start().split(":");

                    String time = time_split[0]+":"+time_split[1];

                    try {
                        date_button.setText(parseFecha(auxSlot.getDate())+", "+time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                alertDialog.dismiss();
            }
        });

        // Tapping an item makes it the current pick in auxSlot.
        adapter = new MeetingChooseDateAdapter(getApplicationContext(), hourArrayList, new MeetingChooseDateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Slot slots) {

                auxSlot = slots;

                // Marks every entry whose id matches the pick as selected and clears all others,
                // so only one choice is highlighted after the refresh.
                for(Slot mSlots : hourArrayList){
                    if(mSlots.getId()==auxSlot.getId()){
                        mSlots.setSelected(1);
                    }
                    else{
                        mSlots.setSelected(0);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);
                // Items of view type 1 span the full width of 3 columns, while other items take
                // one cell each.
                return (itemViewType != 1) ? 1 : 3;
            }
        });

        recyclerView.setLayoutManager(manager );

        recyclerView.setAdapter(adapter);

        alertDialog.show();

    }

    private void inflateDates() throws ParseException {

        boolean ocupado  = false;
        slots_date.clear();
        slots_date_formatted.clear();

        for(Slot slots : slotsArrayList){

            ocupado = false;

            for(String slot_days: slots_date){

                if(slot_days.equals(slots.getDate())){
                    ocupado = true;
                }
            }

            if(!ocupado){
                slots_date.add(slots.getDate());

                SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
                Date fechaInicio = null;
                fechaInicio = formatoDelTexto.parse(slots.getDate());
                SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE d, yyyy");

                String fecha = formatoFecha.format(fechaInicio);

                slots_date_formatted.add(fecha);

            }
        }

    }

    /**
     * Parses both yyyy-MM-dd HH:mm:ss values and returns the gap in minutes when it is at most
     * 1440, e.g. 10:00:00 to 10:30:00 gives 1,800,000 ms, so 30; longer gaps return whole hours
     * modulo 24, so 1500 minutes (25 hours) returns 1, and a parse failure returns 0.
     */
    public long calculateMinutes(String fechaHoraInicial, String fechaHoraFinal) {
        SimpleDateFormat formatoFechaHora = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date fechaInicial = null;
        Date fechaFinal = null;
        long dias = 0;
        long minutos = 0;
        try {
            fechaInicial = formatoFechaHora.parse(fechaHoraInicial);
            fechaFinal = formatoFechaHora.parse(fechaHoraFinal);
            long diferencia = fechaFinal.getTime() - fechaInicial.getTime();
            minutos = diferencia / (1000 * 60);
            dias = diferencia / (1000 * 60 * 60) % 24;
            if(minutos<=1440){
                dias = minutos;
            }
            System.out.print(minutos + " minutes, ");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dias;
    }

    private void inflateHours(){

        boolean ocupado  = false;
        slots_hour.clear();
        slots_hour_formatted.clear();

        for(Slot slots : slotsArrayList){

            if(slots.getDate().equals(final_date)){

                ocupado = false;

                String hour1 = slots.getTime_start()+"-"+slots.getTime_end();

                for(String slot_hours: slots_hour){

                    if(slot_hours.equals(hour1)){
                        ocupado = true;
                    }
                }

                if(!ocupado){
                    slots_hour.add(hour1);

                    String [] time_split  = slots.getTime_start().split(":");
                    String [] time_split2  = slots.getTime_end().split(":");

                    String time = time_split[0]+":"+time_split[1];
                    String time2 = time_split2[0]+":"+time_split2[1];

                    String fecha = time+" - "+time2;

                    slots_hour_formatted.add(fecha);

                }
            }
        }
    }

    /**
     * Posts action "meeting_slots_request" with the event, token, the other attendee's id and the
     * picked slot id; a network failure shows a toast and restores the request button.
     */
    private void requestMeeting(){

        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONrequestMeeting(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                        request_button.setVisibility(View.VISIBLE);


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meeting_slots_request");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", String.valueOf(id));
                params.put("slot", String.valueOf(auxSlot.getId()));
                // A blank or whitespace-only comment is replaced by a default text from resources,
                // and a non-blank one is sent trimmed.
                if(comment.getText().toString().trim().equals("")){
                    params.put("comment", getResources().getString(R.string.meeting_empty_comment));

                }
                else{
                    params.put("comment", comment.getText().toString().trim());
                }

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);

    }

    /**
     * Each of codes 0, 2, 3 and 4 shows its own non-cancelable message whose OK button closes the
     * activity; any other code restores the request button so the user can try again.
     */
    private void parseJSONrequestMeeting(String json) throws JSONException{
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error==0){
            new AlertDialog.Builder(this).setTitle(getString(R.string.meeting_send_ok))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    })
                    .show();

        }else if(error==2){
            new AlertDialog.Builder(this).setMessage(getString(R.string.meeting_already_meeting))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();

        }else if(error==3){
            new AlertDialog.Builder(this).setMessage(getString(R.string.meeting_max_slots))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    })
                    .show();

        }else if(error==4){
            new AlertDialog.Builder(this).setMessage(getString(R.string.meeting_max_slots_other))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    })
                    .show();

        }
        else{
            spinKitView.setVisibility(View.GONE);
            request_button.setVisibility(View.VISIBLE);
        }

    }
}
