/*
 * Lets the user pick tag options and a sort mode for the attendee list, then pushes the filtered,
 * sorted attendees into MapNorralixActivity's shared att_filter list. onCreate reads the stored
 * sort mode (0 to 3) to highlight one of four buttons, loads attendees and filter groups from the
 * event database, and hands the same Join objects to a RecyclerView adapter. The four button
 * handlers store a new mode in preferences and set the static suggestedSelected flag. The filter
 * menu item runs getRoles, which reads the options' selected flags, keeps non-VIP attendees that
 * carry every selected tag, sorts them by the stored mode, returns the chosen options as the
 * activity result and closes the screen.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.DynamicJoin.Join;
import com.norralix.innova2019.DynamicJoin.JoinDAOImplem;
import com.norralix.innova2019.DynamicJoin.JoinOption;
import com.norralix.innova2019.adapter.FilterAttendeeTagAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Sort.SortName;
import com.norralix.innova2019.model.Sort.SortOrder;
import com.norralix.innova2019.model.Sort.SortSurname;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class FilterAttendeeTags extends AppCompatActivity {

    private RecyclerView listViewSubrole;
    private FilterAttendeeTagAdapter filterAttendeeTagAdapter;
    private String REGISTER_URL = "https://events.example/api/index.php";

    /**
     * One slot per filter group, sized in onCreate to match joinArrayList; being static, it is
     * replaced on each new instance.
     */
    public static int[] subrolesPosition;

    /**
     * Ids of the selected options as strings, so they can be compared directly with the
     * comma-split tag values of each attendee.
     */
    private ArrayList<String> arrayListIdSubroles;
    private ArrayList<Attendee> attendeesFilter, allAttendees, finalAttendees;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    private ArrayList<Join> joinArrayList;
    private DAOFactory daoFactory;

    /**
     * Static, so the flag outlives this activity; suggestedSelected follows the latest button tap,
     * and suggestedSelectedFinal only takes that value when getRoles applies the filter.
     */
    public static boolean suggestedSelected, suggestedSelectedFinal;

    private Button buttonSuggest, buttonLast, buttonSurname, buttonName;

    private String filterSelected = "";
    private String filterSelectedStrings = "";

    private ArrayList<JoinOption> filterSelectedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_tags);

        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        buttonSuggest = findViewById(R.id.buttonSuggest);
        buttonLast = findViewById(R.id.buttonLast);
        buttonSurname = findViewById(R.id.buttonSurname);
        buttonName = findViewById(R.id.buttonName);

        // The stored mode decides the highlight: 0 is latest, 1 suggested, 2 name, 3 surname. The
        // chosen button gets the blanco color and the others color_text_sort; any other stored
        // value leaves the layout's default colors.
        if(PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 0){
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        }else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 1) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        }else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 2) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.blanco));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        }else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 3) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        }

        listViewSubrole = findViewById(R.id.filterSubroles);
        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();

        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        filterSelectedList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();

        // The full attendee list is loaded once here and filtered later in getRoles without
        // another database read.
        allAttendees = attendeeDAOImplem.onlyAttendees(eventDatabase);

        joinArrayList = new ArrayList<>();
        // The same Join instances go to the adapter below, so any change to their options'
        // selected flags is seen by getRoles.
        joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase));
        // Sized by the number of groups returned, so a database with no filters gives an empty
        // array.
        subrolesPosition = new int[joinArrayList.size()];
        filterAttendeeTagAdapter = new FilterAttendeeTagAdapter(joinArrayList, getApplicationContext());
        listViewSubrole.setLayoutManager( new LinearLayoutManager(getApplicationContext()));

        listViewSubrole.setAdapter(filterAttendeeTagAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.filter_attendee:
                // Applies the filter and finishes the activity; the switch then falls through to
                // the superclass handler, whose result is returned.
                getRoles();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the result in fixed order: collect selected option ids, keep non-VIP attendees, match
     * tags, sort, then publish and finish. The id lists and finalAttendees are not cleared here;
     * they start empty because onCreate creates them, and finish() ends the screen after one run.
     */
    public void getRoles(){

        filterSelected = "";
        filterSelectedStrings = "";

        for(Join join : joinArrayList) {

            for (JoinOption joinOption : join.getJoinOptions()) {

                Log.e("joingetSel", "getRoles: " + joinOption.getSelected());

                // An option counts as chosen only when its selected flag equals 1.
                if (joinOption.getSelected() == 1) {
                    arrayListIdSubroles.add(String.valueOf(joinOption.getId()));
                    filterSelectedList.add(joinOption);
                    // Produces a semicolon-joined key such as "4;7;", to which the mode letter is
                    // appended next.
                    filterSelected += joinOption.getId() + ";";
                }
            }
        }

        // Only modes 0 and 1 add a letter (L or S); name and surname sorts add nothing to either
        // string.
        if(PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 0){
            filterSelected += "L" + ";";
            filterSelectedStrings += "L" + ";";
        }else if(PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 1){
            filterSelected += "S" + ";";
            filterSelectedStrings += "S" + ";";
        }

        Log.e("holifilter", "getSpiners: " + filterSelected);
        Log.e("holifilter2", "getSpiners: " + filterSelectedStrings);

        attendeesFilter.clear();
        for(Attendee attendee : allAttendees){
            // Attendees with any non-zero vip value are dropped before tag matching and never
            // reach the result.
            if(attendee.getVip() == 0) {
                attendeesFilter.add(attendee);
            }
        }

        // With nothing selected, every non-VIP attendee passes; otherwise each one must match all
        // selected ids.
        if(arrayListIdSubroles.size() != 0){

            for(Attendee attendee : attendeesFilter){

                int size = arrayListIdSubroles.size();
                int contador = 0;

                ArrayList<String> roles = new ArrayList<>();

                // Los valores con varias etiquetas vienen separados por comas
                for(Join joinCort : attendee.getJoinArrayList()){
                    // A single value may hold several tags joined by commas, so it is split; plain
                    // values are taken whole. For example, values "4,9" and "7" give roles [4, 9,
                    // 7].
                    if(joinCort.getValue().contains(",")){
                        String[] tags = joinCort.getValue().split(",");
                        for(int i = 0; i < tags.length; i++){
                            roles.add(tags[i]);
                        }
                    }else {
                        roles.add(joinCort.getValue());
                    }
                }

                // Counts every equal pair of selected id and role. For selected ids ["4","7"] and
                // roles [4, 9, 7] the count is 2, equal to size 2, so the attendee is kept; with
                // roles [4, 9] the count is 1 and it is dropped.
                for(String temp : arrayListIdSubroles){
                    for(String temp2 : roles){
                        if(temp.equals(temp2)){
                            contador++;
                        }
                    }
                }

                // Añadir
                if(size == contador){
                    finalAttendees.add(attendee);
                }
            }

        }else{
            finalAttendees.addAll(attendeesFilter);
        }

        // Ordenar segun SharedPreferences
        if(PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 0){
            Collections.sort(finalAttendees, new SortOrder());
        }else if(PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 1){
            // Seguir
        } else if(PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 2){
            Collections.sort(finalAttendees, new SortName(getApplicationContext()));
        } else if(PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 3){
            Collections.sort(finalAttendees, new SortSurname(getApplicationContext()));
        }

        Intent intent = new Intent();
        // The chosen JoinOption objects go back to the caller under the "fields" key, with
        // RESULT_OK.
        intent.putExtra("fields", filterSelectedList);
        setResult(RESULT_OK, intent);

        // The map screen's static list is emptied and refilled in place, so anything holding a
        // reference to that list sees the new contents.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);
        // Only now does a tap on the suggested button take effect for other screens; leaving by
        // the home button keeps the earlier value.
        suggestedSelectedFinal = suggestedSelected;

        finish();
    }

    /**
     * Stores mode 1 and raises suggestedSelected; the list itself is only re-filtered when the
     * filter menu item is chosen.
     */
    public void suggestes(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);

        PreferencesNorralix.setFilterAttendees(1, getApplicationContext());
        suggestedSelected = true;
    }

    /**
     * Stores mode 0, which getRoles turns into an "L" suffix and a SortOrder sort.
     */
    public void lastest(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);

        PreferencesNorralix.setFilterAttendees(0, getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Stores mode 2, which getRoles uses to sort by SortName; no suffix letter is added for this
     * mode.
     */
    public void names(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.blanco));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);

        PreferencesNorralix.setFilterAttendees(2, getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Stores mode 3, which getRoles uses to sort by SortSurname; like the other handlers it only
     * restyles buttons and saves the preference.
     */
    public void surnames(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.blanco));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);

        PreferencesNorralix.setFilterAttendees(3, getApplicationContext());
        suggestedSelected = false;
    }
}
