/*
 * Shows the event's access control entries as a list of attendee names, each with the hour and
 * minute of its entry. When the view is created, the fragment posts a request to the server. On
 * success it empties the local access control table, and the parseAccessControl task parses the
 * JSON, stores each row again and builds display rows. On failure it shows a toast, and the
 * updateAccessControl task rebuilds the rows from the local database instead. Both tasks fill the
 * same working lists in the background, then copy a snapshot into the adapter's list on the main
 * thread. Later resumes reload from the database.
 */
package com.norralix.innova2019.accessControl;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAccessControlFragment extends Fragment {

    private SpinKitView spinKitView;
    private RecyclerView recyclerView;
    /**
     * Raw access control rows. Both tasks clear and refill this list, so it reflects whichever
     * task ran last.
     */
    private ArrayList<AccessControl> accessControlArrayList;
    private AccessControlDAOImplem accessControlDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private FloatingActionButton scan_access_control;
    private AccessControlAdapter accessControlAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Display rows built off the main thread. The adapter never sees this list directly; each task
     * returns a copy of it.
     */
    private ArrayList<AccessControlInfo> accessControlInfos;
    /**
     * The list the adapter shows. It is only changed in the tasks' onPostExecute, which runs on
     * the main thread.
     */
    private ArrayList<AccessControlInfo> shownAccessControlInfos;
    /**
     * False until the first onResume after the view is created. That first resume skips the
     * database reload because getAccessControl is already loading.
     */
    private boolean update;

    public MapAccessControlFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach( Context context) {
        super .onAttach(context);
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu) {
        super .onPrepareOptionsMenu(menu);
        // Removes every item from the menu while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_access_control, container, false);


        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        accessControlDAOImplem = daoFactory.createAccessControlDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        scan_access_control = v.findViewById(R.id.scan_access_control_button);
        spinKitView = v.findViewById(R.id.spin_kit_access_control);
        accessControlArrayList = new ArrayList<>();
        // The adapter holds its own list instance, which is refilled in place from this one on the
        // main thread, never replaced, or the adapter would keep showing the old list.
        accessControlInfos = new ArrayList<>();
        shownAccessControlInfos = new ArrayList<>();
        recyclerView = v.findViewById(R.id.recycler_access_Control);
        layoutManager = new LinearLayoutManager(getActivity());
        accessControlAdapter = new AccessControlAdapter(getActivity(), shownAccessControlInfos, new AccessControlAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AccessControlInfo accessControlInfo) {
                // Clicking an entry does nothing
            }
        });
        recyclerView.setAdapter(accessControlAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        //Set the button color
        scan_access_control.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        scan_access_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddAccessControlActivity.class);
                startActivity(intent);
            }
        });


        // Resetting the flag here means each new view gets one network load and no immediate
        // database reload.
        update = false;
        getAccessControl();

        return v;
    }


    private void getAccessControl () {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Empties the local table before parsing, so the table ends up holding
                        // only the rows inserted from this response.
                        accessControlDAOImplem.delete(eventDatabase);



                        new parseAccessControl().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null)
                            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        // Without network, the list falls back to whatever the local database
                        // already holds.
                        new updateAccessControl().execute();
                        // On success, the spinner is hidden instead in
                        // parseAccessControl.onPostExecute.
                        spinKitView.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                // Form fields for the POST body: the action name, plus the current event id and
                // token read from preferences.
                Map<String,String> params = new HashMap<>();
                params.put("action","access_control_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAccessControl (String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        // Both "error" and "error_name" must be present, or a JSONException ends parsing. When
        // "error" is not 0, no rows are added, and the list is shown empty.
        int isError = obj.getInt("error");
        obj.getString("error_name");
        if (isError == 0){

            // The loop trusts "total" rather than the array length. For example, if "total" is 5
            // but "results" holds 3 entries, the fourth getJSONObject throws, and only the first
            // three rows are kept.
            int total = obj.getInt("total");
            JSONArray array = obj.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                AccessControl accessControl = new AccessControl();
                JSONObject json = array.getJSONObject(i);
                accessControl.setUser(json.getInt("user"));
                accessControl.setDate(json.getString("date"));
                accessControlDAOImplem.insert(accessControl,eventDatabase);
                accessControlArrayList.add(accessControl);

                AccessControlInfo accessControlInfo = new AccessControlInfo();
                // Every row is stored locally, but a row is shown only when the looked-up attendee
                // has a non-zero id.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, accessControl.getUser());
                if(attendee.getId() != 0){

                    // The date must hold a space followed by a time with two colons, or the
                    // indexing throws. The row shows the hour and minutes: "2019-05-10
                    // 14:32:07" gives "14:32".
                    String[] set2 = accessControl.getDate().split(" ");
                    String oreMin  = set2[1];
                    String[] oreMinite = oreMin.split(":");

                    oreMin = oreMinite[0]+ ":" + oreMinite[1];

                    accessControlInfo.setName(attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity()));
                    accessControlInfo.setDate(oreMin);
                    accessControlInfos.add(accessControlInfo);
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume after the first, such as a return from AddAccessControlActivity, rebuilds
        // the list from the local database.
        if (update == true)
            new updateAccessControl().execute();
        update = true;
    }

    /**
     * Rebuilds both lists from the local database. It runs off the main thread and hands the rows
     * to the adapter's list on the main thread at the end.
     */
    private class updateAccessControl extends AsyncTask<String,String,ArrayList<AccessControlInfo>> {

        @Override
        protected ArrayList<AccessControlInfo> doInBackground(String... strings) {
            // Both lists are cleared first so rows from an earlier load are not repeated.
            accessControlArrayList.clear();
            accessControlInfos.clear();
            accessControlArrayList.addAll(accessControlDAOImplem.select(eventDatabase));
            for(AccessControl accessControl : accessControlArrayList) {

                AccessControlInfo accessControlInfo = new AccessControlInfo();
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, accessControl.getUser());
                if(attendee.getId() != 0){

                    String[] set2 = accessControl.getDate().split(" ");
                    String oreMin  = set2[1];
                    String[] oreMinite = oreMin.split(":");

                    oreMin = oreMinite[0]+ ":" + oreMinite[1];

                    accessControlInfo.setName(attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity()));
                    accessControlInfo.setDate(oreMin);
                    accessControlInfos.add(accessControlInfo);
                }
            }

            // A copy is returned so the main thread receives a list that this background code no
            // longer changes.
            return new ArrayList<>(accessControlInfos);
        }

        @Override
        protected void onPostExecute(ArrayList<AccessControlInfo> s) {
            super.onPostExecute(s);
            // The adapter is created in onCreateView before any task starts. This check only skips
            // the refresh if it is somehow absent.
            if(accessControlAdapter != null) {
                shownAccessControlInfos.clear();
                shownAccessControlInfos.addAll(s);
                accessControlAdapter.notifyDataSetChanged();
            }
        }
    }


    private class parseAccessControl extends AsyncTask<String,String,ArrayList<AccessControlInfo>> {

        @Override
        protected ArrayList<AccessControlInfo> doInBackground(String... strings) {
            // Clearing first keeps rows from a previous load or database rebuild out of the new
            // result.
            accessControlArrayList.clear();
            accessControlInfos.clear();
            try {
                // strings[0] is the raw response body passed to execute in getAccessControl.
                parseJSONgetAccessControl(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing threw, this returns the rows built before the failure, which may be none.
            return new ArrayList<>(accessControlInfos);
        }

        @Override
        protected void onPostExecute(ArrayList<AccessControlInfo> s) {
            super.onPostExecute(s);
            shownAccessControlInfos.clear();
            shownAccessControlInfos.addAll(s);
            accessControlAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);
        }
    }


}
