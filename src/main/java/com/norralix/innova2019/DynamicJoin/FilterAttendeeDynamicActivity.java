/*
 * Builds the attendee filter screen: one spinner per filter field loaded from the local database,
 * plus four buttons that store a sort mode in PreferencesNorralix (0 latest, 1 suggested, 2 name,
 * 3 surname). onCreate loads every attendee and every field, hands the fields to
 * FilterAttendeeDynamicAdapter and restores earlier spinner choices from the static
 * subrolesPosition. The filter menu item runs getSpiners, which reads the spinners and keeps
 * attendees whose getVip() is 0 and who hold every chosen option id. It then sorts them by the
 * stored mode, publishes them, posts a log of the filter through Volley and closes the screen.
 */
package com.norralix.innova2019.DynamicJoin;

import android.content.Intent;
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
import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.R;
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

/**
 * Lets the user pick one option per filter field and a sort mode, then writes the filtered, sorted
 * attendees into MapNorralixActivity.att_filter and returns the chosen options as the "fields"
 * extra.
 */
public class FilterAttendeeDynamicActivity extends AppCompatActivity {
    /**
     * Static so the spinner choices survive between openings of this screen; it is kept while the
     * filter count is unchanged, and index i matches list position i.
     */
    public static int[] subrolesPosition;
    private ListView listViewSubrole;

    private ArrayList<Join> joinArrayList;
    private FilterAttendeeDynamicAdapter filterAttendeeDynamicAdapter;
    private ArrayList<Attendee> allAttendees;
    private ArrayList<Attendee> attendeesFilter;
    private ArrayList<Attendee> finalAttendees;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    private ArrayList<String> arrayListIdSubroles;
    private String tokenShared;
    private int EVENT_INT; //id del evento actual
    private ArrayList<JoinOption> filterSelectedList;
    private Button buttonSuggest;
    private Button buttonLast;
    private Button buttonSurname;
    private Button buttonName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_dynamic);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        tokenShared=getSharedPreferences("HMPrefs", MODE_PRIVATE).getString("token", "");
        EVENT_INT= PreferencesNorralix.getIdEvent(this);
        buttonSuggest=(Button)findViewById(R.id.buttonSuggest);
        buttonLast=(Button)findViewById(R.id.buttonLast);
        buttonSurname=(Button)findViewById(R.id.buttonSurname);
        buttonName=(Button)findViewById(R.id.buttonName);

        // Highlights the button of the stored sort mode: white text for that button, the sort
        // color for the rest, and the white suggested icon only in mode 1. Any other stored value
        // leaves the layout's default look.
        if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==0){
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        }else if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==1){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        }else if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==2){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.blanco));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        }else if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==3){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        }

        listViewSubrole=(ListView)findViewById(R.id.filterSubroles);
        attendeesFilter=new ArrayList<Attendee>();
        allAttendees=new ArrayList<Attendee>();
        arrayListIdSubroles=new ArrayList<String>();
        finalAttendees=new ArrayList<Attendee>();
        filterSelectedList=new ArrayList<JoinOption>();
        daoFactory=new DAOFactory();
        eventDatabase= EventDatabase.getInstance(FilterAttendeeDynamicActivity.this);
        attendeeDAOImplem=daoFactory.createAttendeeDAO();
        joinDAOImplem=daoFactory.createJoinDAOImplem();
        // All attendees are loaded once here, and getSpiners filters this list when it runs.
        allAttendees=attendeeDAOImplem.onlyAttendees(eventDatabase);
        joinArrayList=new ArrayList<Join>();
        // Position i in this list is row i of the ListView and index i of subrolesPosition.
        joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase));
        // When the number of filter fields has changed, a new array of zeros replaces the stored
        // choices, since the old indexes would no longer line up; a zero means the spinner shows
        // its title entry.
        if(subrolesPosition==null || subrolesPosition.length!=joinArrayList.size()){
            subrolesPosition=new int[joinArrayList.size()];
        }
        filterAttendeeDynamicAdapter=new FilterAttendeeDynamicAdapter(FilterAttendeeDynamicActivity.this,joinArrayList,R.layout.item_listview_subroles);
        listViewSubrole.setAdapter(filterAttendeeDynamicAdapter);
        // The 50 ms delay lets the ListView lay out its rows first; before layout getChildCount
        // has no rows to walk, so no choice would be restored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                for(int i =0;i<listViewSubrole.getChildCount();i++){
                    Spinner spinner = (Spinner) listViewSubrole.getChildAt(i).findViewById(R.id.filterRolItem);
                    // Assumes subrolesPosition has an entry for every child; a kept position beyond
                    // the field's options is skipped.
                    if(subrolesPosition[i]<spinner.getCount()){
                        spinner.setSelection(subrolesPosition[i]);
                    }
                }


            }}, 50);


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

        // Going back finishes without setResult, so the caller gets the default canceled result
        // and att_filter is left as it was.
        if (id == android.R.id.home) {
            finish();
            return true;
        }else if(id==R.id.filter_attendee){
            // getSpiners finishes the activity itself, and the call then still falls through to
            // the superclass.
            getSpiners();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * suggestedSelected tracks the last sort button tapped on this screen, and getSpiners copies
     * it into suggestedSelectedFinal only when a filter is applied. Closing with back therefore
     * leaves suggestedSelectedFinal unchanged.
     */
    public static boolean suggestedSelected;
    public static boolean suggestedSelectedFinal;
    /**
     * Click handlers for the four sort buttons. Each repaints the highlight, stores its mode (1
     * here, then 0, 2 and 3 below) and sets suggestedSelected true only for mode 1. The sorting
     * itself happens later, in getSpiners, not on tap.
     */
    public void suggestes(View v){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterAttendees(1,getApplicationContext());
        suggestedSelected=true;
    }
    public void lastest(View v){
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterAttendees(0,getApplicationContext());
        suggestedSelected=false;
    }
    public void names(View v){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.blanco));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterAttendees(2,getApplicationContext());
        suggestedSelected=false;
    }
    public void surnames(View v){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.blanco));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterAttendees(3,getApplicationContext());
        suggestedSelected=false;
    }
    /**
     * getSpiners rebuilds both strings and addInteraccion sends them: filterSelected holds option
     * ids and filterSelectedStrings holds the matching option texts.
     */
    private String filterSelected="";
    private String filterSelectedStrings="";
    public void getSpiners(){
        filterSelected="";
        filterSelectedStrings="";

        // Only modes 0 and 1 are recorded, as an "L;" or "S;" prefix; for name and surname sorting
        // both strings start empty.
        if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==0){
            filterSelected=filterSelected+"L;";
            filterSelectedStrings=filterSelectedStrings+"L;";
        }else if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==1){
            filterSelected=filterSelected+"S;";
            filterSelectedStrings=filterSelectedStrings+"S;";
        }

        String result="";
        Log.e("holifilter","getSpiners: "+filterSelected);
        Log.e("holifilter2","getSpiners: "+filterSelectedStrings);
        // arrayListIdSubroles, filterSelectedList and finalAttendees are not cleared here. They
        // start empty from onCreate, and this method finishes the activity after one run.
        attendeesFilter.clear();
        //SE META EN UN ARRAYLIST TODAS LOS ITEM SELECCIONADOS EN EL LISTVIEW
        List<String> resultlist=new ArrayList<String>();

        // Only rows that have a live child view are read; a row scrolled out of view keeps its
        // earlier stored position and adds no filter.
        for(int i =0;i<listViewSubrole.getChildCount();i++){
            Spinner spinner = (Spinner) listViewSubrole.getChildAt(i).findViewById(R.id.filterRolItem);
            // Child indexes count from the first visible row, so adding getFirstVisiblePosition
            // turns child i into its list position; for example, child 0 with row 3 on top is
            // field 3.
            int pos = listViewSubrole.getFirstVisiblePosition() + i;
            subrolesPosition[pos]=spinner.getSelectedItemPosition();
            // Index 0 is the field's title entry and means no filter for that field.
            if(spinner.getSelectedItemPosition()!=0){
                result=(String) spinner.getSelectedItem();
                resultlist.add(result);
                filterSelectedStrings=filterSelectedStrings+result+";";
                // Maps the picked text back to its option by comparing values, so every option of
                // the field with that same text is added.
                for(int c =0;c<this.joinArrayList.get(pos).getJoinOptions().size();c++){
                    if(this.joinArrayList.get(pos).getJoinOptions().get(c).getValue().equals(result)){
                        arrayListIdSubroles.add(String.valueOf(this.joinArrayList.get(pos).getJoinOptions().get(c).getId()));
                        filterSelectedList.add(this.joinArrayList.get(pos).getJoinOptions().get(c));
                        filterSelected=filterSelected+this.joinArrayList.get(pos).getJoinOptions().get(c).getId()+";";
                    }
                }
            }
        }

        // Drops the trailing separator once at least one spinner was set. Example: mode 0 with
        // options 12 "Madrid" and 30 "Chef" gives "L;12;30" and "L;Madrid;Chef"; with no spinner
        // set, mode 0 keeps "L;".
        if(resultlist.size()!=0) {
            if (filterSelected.substring(filterSelected.length() - 1).equals(";")) {
                filterSelected = filterSelected.substring(0, filterSelected.length() - 1);
                filterSelectedStrings = filterSelectedStrings.substring(0, filterSelectedStrings.length() - 1);
            }
        }



        // Only attendees whose getVip() is 0 are candidates, whether or not any filter is chosen.
        for(Attendee attendee : allAttendees){
            if(attendee.getVip()==0){
                attendeesFilter.add(attendee);
            }
        }
        if(arrayListIdSubroles.size()!=0) {
            //sacamos los attendees que tengan todos los subroles seleccionados en su join
            for (Attendee attendee : attendeesFilter) {
                int filterNumber = arrayListIdSubroles.size(); //cantidad de subroles seleccionado
                int filterCount = 0; //cantidad de coincidencias de los subroles
                ArrayList<String> listAllSubrolesAttendee = new ArrayList<String>(); //todos los subroles del attendee
                // A join value may hold several option ids separated by commas, and all of them
                // are flattened into one list for this attendee.
                for (Join join : attendee.getJoinArrayList()) {
                    if (join.getValue().contains(",")) {//si tiene mas de un subrol

                        String[] separado = join.getValue().split(",");
                        for (int i = 0; i < separado.length; i++) {
                            listAllSubrolesAttendee.add(separado[i]);
                        }
                    } else {
                        listAllSubrolesAttendee.add(join.getValue());
                    }
                }

                // Counts every equal pair of a selected id and an attendee value; the attendee is
                // kept when the count equals the number of selected ids. Example: selected 4 and 9
                // with values "4,7" and "9" give the list 4, 7, 9 and a count of 2, so the
                // attendee is kept; with only "4" the count is 1 and the attendee is dropped.
                for (String subrole : arrayListIdSubroles) {
                    for (String joinValue : listAllSubrolesAttendee) {
                        if (subrole.equals(joinValue)) {
                            filterCount++;
                        }
                    }
                }
                if (filterNumber == filterCount) {//si el filtro es mismo que la cantidad listada del attendee esta lo agregamos en la lista filtrada
                    finalAttendees.add(attendee);
                }
            }

        }else{//si no se aplica ningun filtrado, entonces mandamos todos los attendees
            finalAttendees.addAll(attendeesFilter);
        }
        // Comparators are chosen for modes 0, 2 and 3; any value outside 0 to 3 leaves the loaded
        // order, as mode 1 does.
        if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==0){
            Collections.sort(finalAttendees,new SortOrder());
        }else if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==1){
            // sugeridos: se mantiene el orden actual
        }else if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==2){
            Collections.sort(finalAttendees,new SortName(getApplicationContext()));
        }else if(PreferencesNorralix.getFilterAttendees(getApplicationContext())==3){
            Collections.sort(finalAttendees,new SortSurname(getApplicationContext()));
        }
        // The result is set before finish so the caller receives RESULT_OK with the chosen options
        // under "fields".
        Intent output = new Intent();
        output.putExtra("fields", filterSelectedList);
        setResult(RESULT_OK, output);

        // att_filter is a shared static list that is emptied and refilled in place, so anything
        // holding the same list object sees the new attendees.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);
        suggestedSelectedFinal=suggestedSelected;
        // The log request is queued before finish, and its parameters are built when Volley calls
        // getParams, from this instance's two filter strings.
        addInteraccion();
        finish();
    }
    //PARA REGISTRAR LA INTERACCION
    private String REGISTER_URL = "https://events.example/api/index.php";
    /**
     * Posts the applied filter as an "add_log_filter" action with the event id, the device, the
     * token and both filter strings. The response and error listeners are empty, so the outcome is
     * ignored.
     */
    public void addInteraccion() {
        final StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("action", "add_log_filter");
                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                map.put("device", "android");
                map.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // trim removes only the outer whitespace; the ';' separators stay in both strings.
                map.put("filter", filterSelected.trim());
                map.put("filter_text", filterSelectedStrings.trim());
                return map;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
