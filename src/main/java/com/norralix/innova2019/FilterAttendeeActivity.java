/*
 * Lets the user pick a sort order, a role, and one subrole per subrole group, then filters the
 * locally stored attendees and hands the result back. onCreate loads roles and attendees through
 * the DAO factory, fills the role spinner and the subrole list, and restores the last applied
 * choices from static fields. The menu's filter item runs getSpiners. It keeps only non-sponsors
 * of the chosen role that carry every chosen subrole id and sorts them. It then writes them into
 * MapNorralixActivity.att_filter, returns the picked roles as the result, finishes, and posts a
 * log of the filter to the server. The static fields carry selections from one opening of the
 * screen to the next.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.adapter.SubrolesFilterAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.RolesDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Roles;
import com.norralix.innova2019.model.Sort.SortOrder;
import com.norralix.innova2019.model.Sort.SortScore;
import com.norralix.innova2019.model.Subrole;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterAttendeeActivity extends AppCompatActivity {

    /**
     * Non-sponsor attendees of the chosen role before the subrole test; cleared at the start of
     * each getSpiners call.
     */
    private ArrayList<Attendee> attendeesFilter;
    private Button buttonSuggest;
    private Button buttonLast;
    /**
     * suggestedSelected follows the button currently highlighted, while suggestedSelectedFinal is
     * set only when the filter is applied. onCreate draws the buttons from the final value, so a
     * toggle that was never applied is not shown on reopening.
     */
    public static boolean suggestedSelectedFinal;
    public static boolean suggestedSelected;
    private Spinner spinnerRol;
    /**
     * Spinner index of the applied role, where 0 is the "Choose Role ..." placeholder; static so
     * onCreate can reselect it.
     */
    public static int rolePosition;

    /**
     * Ids of the chosen subroles as strings, compared with the entries of each attendee's subrole
     * string.
     */
    private ArrayList<String> arrayListIdSubroles;
    private ArrayList<Attendee> allAttendees;
    private DAOFactory daoFactory;
    private RolesDAOImplem rolesDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    private ArrayList<Roles> rolesArrayList;
    private int roleSelected;

    /**
     * Attendees that passed every filter, in sorted order; copied into
     * MapNorralixActivity.att_filter.
     */
    private ArrayList<Attendee> finalAttendees;
    private int totalAttendee = 0;
    private ArrayList<Subrole> subroleArrayList;
    private ListView listViewSubrole;
    private SubrolesFilterAdapter subrolesAdapter;
    public static int[] subrolesPosition;

    /**
     * Roles picked as role or subrole, returned to the caller under the "allRoles" extra.
     */
    private ArrayList<Roles> rolesSelectedList;

    private String REGISTER_URL = "https://events-api.example/api/index.php";
    /**
     * Log payload built from ids: the order code, a colon, the role id or 0, a colon, then each
     * subrole id followed by a comma, e.g. "S:4:12,15,". filterSelectedStrings has the same shape
     * with role and subrole names.
     */
    private String filterSelected = "";
    private String filterSelectedStrings = "";
    private String tokenShared;
    private int EVENT_INT;

    private boolean existRoles = true;
    private boolean existSubroles = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee);

        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        // Sized to the shared subrole list so that each ListView row index maps to one saved
        // spinner position, and kept from the last time the filter was applied; a null list gives
        // an empty array, and the restore loop then has no rows to touch.
        if(SplashScreenActivity.subroleArrayList != null) {
            if (subrolesPosition == null || subrolesPosition.length != SplashScreenActivity.subroleArrayList.size())
                subrolesPosition = new int[SplashScreenActivity.subroleArrayList.size()];
        } else
            subrolesPosition = new int[0];


        // Read once here and sent later by addInteraccion.
        tokenShared = PreferencesNorralix.getToken(this);
        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        buttonSuggest = findViewById(R.id.buttonSuggest);
        buttonLast = findViewById(R.id.buttonLast);
        spinnerRol = findViewById(R.id.filterRol);
        //Aplicamos el color correspondiente al Spinner de roles
        spinnerRol.getBackground().setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        // The buttons reflect the last applied order, not the unapplied suggestedSelected.
        if(suggestedSelectedFinal){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        }else{
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lastest_white,0,0,0);
        }

        listViewSubrole = findViewById(R.id.filterSubroles);


        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        rolesSelectedList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);

        rolesDAOImplem = daoFactory.createRolesDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesArrayList = rolesDAOImplem.select(eventDatabase);

        allAttendees = attendeeDAOImplem.onlyAttendees(eventDatabase);

        int sizeRolArray = rolesArrayList.size();
        // Slot 0 holds a placeholder, so spinner position i+1 is role i; getSpiners treats
        // position 0 as no role filter.
        String [] stroles = new String[sizeRolArray + 1];
        stroles[0] = "Choose Role ...";
        for (int i = 0; i < sizeRolArray; i++){
            stroles[i + 1] = rolesArrayList.get(i).getName();
        }

        ArrayAdapter<String> adapterArray = new ArrayAdapter<String>(this,R.layout.item_spinner_filter, stroles);
        adapterArray.setDropDownViewResource(R.layout.item_spinner_filter_content);
        spinnerRol.setAdapter(adapterArray);

        // The adapter gets its own list holding the same Subrole objects as
        // SplashScreenActivity.subroleArrayList. getSpiners relies on the rows keeping that order
        // when it maps a row back to its group.
        subroleArrayList = new ArrayList<>();
        subroleArrayList.clear();
        if(SplashScreenActivity.subroleArrayList != null)
            subroleArrayList.addAll(SplashScreenActivity.subroleArrayList);

        //El adapter del listView
        subrolesAdapter = new SubrolesFilterAdapter(this, subroleArrayList, R.layout.item_listview_subroles);
        listViewSubrole.setAdapter(subrolesAdapter);

        // Reselects the role applied last time, or the placeholder on first use since the static
        // starts at 0.
        spinnerRol.setSelection(rolePosition);

        //Con esto podemos obtener la vista y asi poder poner el valor del Spinner del Adapters correspondiente
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                    for(int i = 0; i < listViewSubrole.getChildCount(); i++){
                        View view = listViewSubrole.getChildAt(i);
                        Spinner spinner = view.findViewById(R.id.filterRolItem);
                        // A kept position beyond the subrole's options is skipped.
                        if (subrolesPosition[i] < spinner.getCount()) {
                            spinner.setSelection(subrolesPosition[i]);
                        }
                    }
            }
        };
        // The ListView creates its row views only after layout, so restoring is posted 50 ms
        // later. Child i is taken as row i, which holds while the list shows its first row at the
        // top.
        handler.postDelayed(r, 50);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The filter item applies the filter and, through break, still reaches the superclass
        // call; home just closes without saving any selection.
        switch (id){
            case android.R.id.home:
                finish();
                return true;
            case R.id.filter_attendee:
                getSpiners();
                break;
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * Only marks suggested order as chosen and redraws the buttons; nothing is filtered or saved
     * until getSpiners runs.
     */
    public void suggestes(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        suggestedSelected = true;
    }

    /**
     * Counterpart of suggestes for latest order; likewise saves nothing until the filter is
     * applied.
     */
    public void lastest(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lastest_white,0,0,0);
        suggestedSelected = false;
    }


    /**
     * Reads all controls, builds the filtered list and the log strings, publishes the result and
     * closes the screen. The string fields are appended to rather than reset, so each holds the
     * data of a single call per activity instance.
     */
    public void getSpiners(){

        //Order filter
        if (suggestedSelected){
            filterSelected = filterSelected + "S" + ":";
            filterSelectedStrings = filterSelectedStrings + "S" + ":";
        }else {
            filterSelected = filterSelected + "L" + ":";
            filterSelectedStrings = filterSelectedStrings + "L" + ":";
        }

        attendeesFilter.clear();

        // The selected spinner text is matched against role names. If several roles share a name,
        // roleSelected takes the last one's id and all of them are added to rolesSelectedList.
        String role = (String) spinnerRol.getSelectedItem();
        int tipoRol = spinnerRol.getSelectedItemPosition();
        rolePosition = spinnerRol.getSelectedItemPosition();

        ArrayList<Roles> rolesArrayList1 = rolesDAOImplem.select(eventDatabase);

        for(Roles roles: rolesArrayList1){
            //Rol seleccionado
            if(roles.getName().equals(role)){
                roleSelected = roles.getId();
                rolesSelectedList.add(roles);
            }

        }

        // Position 0 is the placeholder: the log records 0 and the attendee loop below skips the
        // role test.
        if(spinnerRol.getSelectedItemPosition() == 0){
            existRoles = false;
            filterSelected = filterSelected + "0" + ":";
            filterSelectedStrings = filterSelectedStrings + "0" + ":";
        }else {
            filterSelected = filterSelected + roleSelected + ":";
            filterSelectedStrings = filterSelectedStrings + role + ":";
        }

        List<String> subrolesName = new ArrayList<>();

        // Only child views that exist are read, so rows scrolled off-screen keep their earlier
        // saved position and contribute no subrole.
        for(int i = 0; i < listViewSubrole.getChildCount(); i++){
            View view11 = listViewSubrole.getChildAt(i);
            Spinner spinner = view11.findViewById(R.id.filterRolItem);
            int row = listViewSubrole.getFirstVisiblePosition() + i;

            // Saved per row so the selection can be shown again the next time this screen opens;
            // the visible child i is offset by the first visible position to find its row.
            subrolesPosition[row] = spinner.getSelectedItemPosition();

            // Position 0 in a subrole spinner means no choice for that group.
            if (spinner.getSelectedItemPosition() != 0){
                String subroleName = (String) spinner.getSelectedItem();
                subrolesName.add(subroleName);

                filterSelectedStrings = filterSelectedStrings + subroleName + ",";

                // The selected name is looked up only in the subrole group of its row.
                ArrayList<Roles> rolesArray = SplashScreenActivity.subroleArrayList.get(row).getItems();

                for(Roles roles : rolesArray){
                    if (roles.getName().equals(subroleName)){
                        arrayListIdSubroles.add(String.valueOf(roles.getId()));
                        rolesSelectedList.add(roles);

                        filterSelected = filterSelected + roles.getId() + ",";
                    }
                }
            }

        }

        if(subrolesName.size() == 0){
            existSubroles = false;
        }

        // Sponsors (getSponsor() != 0) are always left out; with a role chosen, attendee.getRole()
        // must also equal roleSelected.
        if(tipoRol == 0){
            for (Attendee attendee:allAttendees) {
                if (attendee.getSponsor() == 0){
                    attendeesFilter.add(attendee);
                }
            }
        }else {
            for(Attendee attendee: allAttendees){
                if (attendee.getRole() == roleSelected && attendee.getSponsor() == 0){
                    attendeesFilter.add(attendee);
                }
            }
        }


        // With no subrole chosen, every attendee that passed the role test is kept.
        if(arrayListIdSubroles.size() != 0){


            for (Attendee attendee: attendeesFilter){
                int count = 0;
                int total = arrayListIdSubroles.size();

                // The subrole field is a bracketed, comma-separated id list: "[3,7,9]" becomes
                // "3,7,9" and then {"3","7","9"}.
                String allSubroles = attendee.getSubroles().replace("[","").replace("]","").trim();

                String[] subroles = allSubroles.split(",");


                // count rises once for each chosen id found among the attendee's ids. With chosen
                // {"3","7"} and the example above, count reaches 2, equal to total, so the
                // attendee is kept; "[3,9]" gives 1 and is dropped.
                for(String id : arrayListIdSubroles){

                    for (String subroleAttendee : subroles){
                        if (id.equals(subroleAttendee)){
                            count++;
                        }
                    }
                }
                if (total == count){
                    finalAttendees.add(attendee);
                    totalAttendee++;
                }
            }
        }else{
            finalAttendees.addAll(attendeesFilter);
        }

        // Suggested order sorts with SortScore, latest order with SortOrder.
        if (suggestedSelected){
            Collections.sort(finalAttendees,new SortScore());
        }else {
            Collections.sort(finalAttendees,new SortOrder());
        }



        // The caller receives the roles and subroles picked here, while the filtered attendees go
        // straight into the shared MapNorralixActivity list.
        Intent returnIntent = new Intent();
        // The caller reads the picked roles from this extra; the attendees travel through the
        // shared list below instead.
        returnIntent.putExtra("allRoles",rolesSelectedList);
        setResult(RESULT_OK,returnIntent);

        // att_filter is cleared and refilled in place, so any holder of that list object sees the
        // new content.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);
        suggestedSelectedFinal = suggestedSelected;
        finish();
        // finish() only schedules closing, so the log request is still built and queued; it uses
        // the application context rather than this activity.
        addInteraccion();
    }

    public void addInteraccion(){

        // Fire-and-forget POST: both listeners are empty, so success or failure has no effect on
        // the app.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // These entries are sent as form fields of the POST body, including the event id,
                // token and both filter strings.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","add_log_filter");
                params.put("event",String.valueOf(EVENT_INT));
                params.put("device","android");
                params.put("token",tokenShared);
                params.put("filter",filterSelected);
                params.put("filter_text",filterSelectedStrings);
                return params;
            }
        };

        /*
         * Añaade el StringRequest a la cola suministrado por Volley
         * */
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
}
