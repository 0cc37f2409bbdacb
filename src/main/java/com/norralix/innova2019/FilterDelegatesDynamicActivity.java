/*
 * Lets the user pick one option per dynamic filter field and a sort mode, then applies them to the
 * delegates stored in the local database and hands the filtered list back to MapNorralixActivity.
 * onCreate loads the delegates and filter fields, builds one spinner row per field, and restores
 * earlier spinner choices and the saved sort mode. The four sort buttons only store a mode between
 * 0 and 3 in PreferencesNorralix. Choosing the filter menu item runs getSpiners, which filters,
 * sorts and publishes the result, logs the chosen filter to the API through addInteraccion, and
 * closes the screen.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.DynamicJoin.FilterAttendeeDynamicAdapter;
import com.norralix.innova2019.DynamicJoin.Join;
import com.norralix.innova2019.DynamicJoin.JoinDAOImplem;
import com.norralix.innova2019.DynamicJoin.JoinOption;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Sort.SortName;
import com.norralix.innova2019.model.Sort.SortOrder;
import com.norralix.innova2019.model.Sort.SortSurname;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterDelegatesDynamicActivity extends AppCompatActivity {
    private ListView listViewSubrole;
    private FilterAttendeeDynamicAdapter filterAttendeeDynamicAdapter;
    /**
     * Endpoint that addInteraccion posts the filter log to.
     */
    private String REGISTER_URL = "https://events-api.example/api/index.php";
    private Button buttonSuggest;
    private Button buttonLast;
    private Button buttonName;
    private Button buttonSurname;
    private String tokenShared;
    /**
     * Non-VIP delegates collected in getSpiners before the option filter is applied.
     */
    private ArrayList<Attendee> attendeesFilter;
    /**
     * Snapshot of the delegates read once in onCreate; every filter run works on this list.
     */
    private ArrayList<Attendee> allAttendees;
    /**
     * Delegates that pass the filter, in the order chosen by the sort mode; copied into
     * MapNorralixActivity.att_filter.
     */
    private ArrayList<Attendee> finalAttendees;
    private ArrayList<Join> joinArrayList;
    private ArrayList<JoinOption> filterSelectedList;
    private int EVENT_INT;
    /**
     * Static, so the saved spinner indexes outlive this activity and are restored when the screen
     * is opened again in the same process.
     */
    public static int[] subrolesPosition;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    private ArrayList<String> arrayListIdSubroles;

    private String filterSelected = "";//"filter":"L;ID_option;ID_option"
    private String filterSelectedStrings = "";//"filter_text":"L;rol;rol2;rol3"

    /**
     * The sort buttons set this flag, but only getSpiners copies it into suggestedSelectedFinal,
     * so leaving with the back arrow keeps the previous final value.
     */
    public static boolean suggestedSelected;
    public static boolean suggestedSelectedFinal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_dynamic);

        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        SharedPreferences prefs = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        tokenShared = prefs.getString("token", "");

        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        buttonSuggest = (Button) findViewById(R.id.buttonSuggest);
        buttonLast = (Button) findViewById(R.id.buttonLast);
        buttonSurname = (Button) findViewById(R.id.buttonSurname);
        buttonName = (Button) findViewById(R.id.buttonName);

        // The stored mode picks the highlighted button: 0 latest, 1 suggested, 2 name, 3 surname;
        // any other value leaves the colors from the layout.
        if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0)
        {
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);
        }
        else if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1)
        {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_white, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);
        }
        else if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 2)
        {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.blanco));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);
        }
        else if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 3)
        {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);
        }

        listViewSubrole = (ListView) findViewById(R.id.filterSubroles);

        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        filterSelectedList = new ArrayList<>();
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();

        // Delegates and filter fields are read once here; later changes to the database are not
        // seen until the activity is recreated.
        allAttendees = attendeeDAOImplem.getDelegates(eventDatabase);
        joinArrayList = new ArrayList<>();
        joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase));

        // One saved spinner index per filter row, sized to the number of filters loaded from the
        // database and kept from the last time the filter was applied.
        if (subrolesPosition == null || subrolesPosition.length != joinArrayList.size()) {
            subrolesPosition = new int[joinArrayList.size()];
        }
        filterAttendeeDynamicAdapter = new FilterAttendeeDynamicAdapter(this, joinArrayList, R.layout.item_listview_subroles);
        listViewSubrole.setAdapter(filterAttendeeDynamicAdapter);

        // Restore the previous spinner selections once the list rows exist
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listViewSubrole.getChildCount(); i++) {
                    Spinner spinner = (Spinner) listViewSubrole.getChildAt(i).findViewById(R.id.filterRolItem);
                    // A kept position beyond the field's options is skipped.
                    if (subrolesPosition[i] < spinner.getCount()) {
                        spinner.setSelection(subrolesPosition[i]);
                    }
                }
            }
        }, 50);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        else if (id == R.id.filter_attendee) {
            // getSpiners finishes the activity, and the call then still falls through to the
            // superclass handler.
            getSpiners();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Highlights the Suggested button and stores mode 1. Nothing is re-sorted here; the mode takes
     * effect only when getSpiners runs.
     */
    public void suggestes(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_white, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(1, getApplicationContext());
        suggestedSelected = true;
    }

    /**
     * Highlights the Latest button and stores mode 0, which getSpiners later uses to sort with
     * SortOrder and to prefix the filter strings with "L;".
     */
    public void lastest(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(0, getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Highlights the Name button and stores mode 2, later applied with SortName.
     */
    public void names(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.blanco));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(2, getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Highlights the Surname button and stores mode 3, later applied with SortSurname.
     */
    public void surnames(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(3, getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Reads every visible spinner, turns the chosen options into option ids and display texts,
     * keeps the non-VIP delegates whose join values hold all chosen ids, sorts them by the stored
     * mode, publishes them through MapNorralixActivity.att_filter, logs the filter and closes the
     * screen.
     */
    public void getSpiners() {

        filterSelected = "";
        filterSelectedStrings = "";

        // Only modes 0 and 1 add a prefix ("L;" or "S;"). Modes 2 and 3 add none, so with no
        // spinner selection both strings stay empty.
        if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0)
        {
            filterSelected=filterSelected + "L;";
            filterSelectedStrings=filterSelectedStrings + "L;";
        }
        else if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1)
        {
            filterSelected=filterSelected + "S;";
            filterSelectedStrings=filterSelectedStrings + "S;";
        }

        Log.e("holifilter", "getSpiners: " + filterSelected );
        Log.e("holifilter2", "getSpiners: " + filterSelectedStrings );

        attendeesFilter.clear();

        List<String> list = new ArrayList<String>();

        for (int i = 0; i < listViewSubrole.getChildCount(); i++) {
            Spinner spinner = (Spinner) listViewSubrole.getChildAt(i).findViewById(R.id.filterRolItem);
            int row = listViewSubrole.getFirstVisiblePosition() + i;
            // Saves each row's spinner index so onCreate can restore it next time; the visible
            // child i is offset by the first visible position to find its row in joinArrayList.
            subrolesPosition[row] = spinner.getSelectedItemPosition();
            // Index 0 means that field has no choice and adds nothing to the filter.
            if (spinner.getSelectedItemPosition() != 0) {

                String position = (String) spinner.getSelectedItem();
                list.add(position);
                filterSelectedStrings=filterSelectedStrings + position + ";";

                // The option is found by comparing its display text with the chosen spinner text.
                // For example, in mode 0, choosing "Speaker" whose option id is 12 makes
                // filterSelected "L;12;" and filterSelectedStrings "L;Speaker;".
                for(JoinOption joinOption: joinArrayList.get(row).getJoinOptions()){
                    if(joinOption.getValue().equals(position)){
                        arrayListIdSubroles.add(String.valueOf(joinOption.getId()));
                        filterSelectedList.add(joinOption);
                        filterSelected = filterSelected + joinOption.getId() + ";";
                    }
                }
            }
        }

        // The trailing separator is cut only when at least one spinner was chosen; "L;12;15;"
        // becomes "L;12;15", while an empty choice leaves "L;" or "S;" as it is.
        if(list.size() != 0){
            if(filterSelected.substring(filterSelected.length()-1).equals(";")){
                filterSelected = filterSelected.substring(0,filterSelected.length()-1);
                filterSelectedStrings = filterSelectedStrings.substring(0,filterSelectedStrings.length()-1);
            }
        }

        // Delegates with a non-zero VIP value are dropped whatever filters are chosen.
        for (Attendee attendee : allAttendees) {
            if(attendee.getVip() == 0){
                attendeesFilter.add(attendee);
            }
        }

        // Each chosen id is compared with every value from the delegate's joins, and each equal
        // pair adds one to count. For example, with chosen ids ["4","9"] and joins "4,7" and "9",
        // the values become [4,7,9], count reaches 2 and equals maxIntCount, so the delegate is
        // kept.
        if(arrayListIdSubroles.size() != 0){
            for (Attendee attendee : attendeesFilter) {
                int maxIntCount = arrayListIdSubroles.size();
                int count = 0;
                ArrayList<String> arrayListIdSubrolesAtt = new ArrayList<>();
                for(Join join : attendee.getJoinArrayList()){
                    // A join value can hold several ids separated by commas, and each one is
                    // compared on its own.
                    if(join.getValue().contains(",")){
                        String[] valueSplit = join.getValue().split(",");
                        for(int i=0; i<valueSplit.length; i++){
                            arrayListIdSubrolesAtt.add(valueSplit[i]);
                        }
                    }else{
                        arrayListIdSubrolesAtt.add(join.getValue());
                    }
                }
                for (String arrayListIdSubroles : arrayListIdSubroles) {
                    for (String arrayListIdSubrolesAtta : arrayListIdSubrolesAtt) {
                        if(arrayListIdSubroles.equals(arrayListIdSubrolesAtta)) {
                            count++;
                        }
                    }
                }
                // The delegate is kept only when the number of matches equals the number of chosen
                // ids.
                if(maxIntCount == count){
                    finalAttendees.add(attendee);
                }
            }
        }else {
            // With no chosen ids, every non-VIP delegate passes.
            finalAttendees.addAll(attendeesFilter);
        }

        // Mode 1 leaves the list in database order; modes 0, 2 and 3 sort it in place before it is
        // published.
        if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0)
        {
            Collections.sort(finalAttendees, new SortOrder());
        }
        else if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1)
        {
            // Suggested order keeps the list unsorted
        }
        else if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 2)
        {
            Collections.sort(finalAttendees, new SortName(getApplicationContext()));
        }
        else if(PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 3)
        {
            Collections.sort(finalAttendees, new SortSurname(getApplicationContext()));
        }

        Intent result = new Intent();
        result.putExtra("fields",filterSelectedList);
        setResult(Activity.RESULT_OK,result);
        // The result is handed back through MapNorralixActivity's static list and not through the
        // Intent; only the selected JoinOption list travels as the "fields" extra.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);
        suggestedSelectedFinal = suggestedSelected;
        // The log request is queued before finish(). It goes into the VolleySingleton queue, not
        // into anything owned by this activity.
        addInteraccion();
        finish();
    }

    /**
     * Posts the chosen filter as an "add_log_filter" action with the event id, device and token.
     * Both the success and the error listener are empty, so the result of the request has no
     * effect.
     */
    public void addInteraccion() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams(){
                // Volley calls getParams when it builds the request body, so the filter strings
                // are read from the fields at that time.
                Map<String,String> params = new HashMap<>();
                params.put("action","add_log_filter");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("device","android");
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));

                // filter carries option ids such as "L;12;15", and filter_text carries the
                // matching display texts such as "L;Speaker;Staff".
                params.put("filter",filterSelected.trim());
                params.put("filter_text",filterSelectedStrings.trim());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}
