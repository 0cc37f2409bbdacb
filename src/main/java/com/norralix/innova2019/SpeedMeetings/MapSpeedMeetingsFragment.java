/*
 * Shows the speed-meeting menu. When the view is created, it clears a stored one-to-one meeting
 * id, connects a RecyclerView to a SpeedMeetingAdapter over an empty list, shows a spinner and
 * posts a config request through the shared Volley queue. A successful response goes to the
 * parseSpeedMeetings AsyncTask, which fills the shared list in the background, then refreshes the
 * adapter and hides the spinner. A failed request shows a blocking dialog whose button replaces
 * this screen with another map fragment. Tapping a row opens the activity chosen by that row's
 * numeric id.
 */
package com.norralix.innova2019.SpeedMeetings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.MapExploreFragment;
import com.norralix.innova2019.MapHomeFragment;
import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.MeetmapFragment;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SpeedMeetingInstructionsActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapSpeedMeetingsFragment extends Fragment {

    private RecyclerView recyclerView;

    private SpeedMeetingAdapter adapter;

    /**
     * Backing list shared by reference with the adapter. parseJSONgetSpeedMeetings appends to it
     * and the adapter is then notified, so it must stay the same instance that was passed to the
     * adapter.
     */
    private ArrayList<SpeedMeeting> speedMeetingArrayList;

    /**
     * Loading indicator. It is made visible before the request and hidden when parsing finishes or
     * the request fails.
     */
    private SpinKitView spinKitView;

    public MapSpeedMeetingsFragment() {
        // Required empty public constructor
    }


    /**
     * Registering for options-menu callbacks here is what makes onPrepareOptionsMenu run for this
     * fragment.
     */
    public void onAttach(Context activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    /**
     * Empties the shared toolbar menu each time it is prepared, so items added by the host
     * activity or earlier fragments are not shown on this screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear(); // Will clear old menu items

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_speed_meetings, container, false);

        spinKitView = (SpinKitView)view.findViewById(R.id.speedmeeting_spin);

        // Created fresh for each view, so a recreated view starts empty; the adapter below keeps
        // this same reference.
        speedMeetingArrayList = new ArrayList<>();
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_speedmeetings);



        // Row ids are the fixed values set in parseJSONgetSpeedMeetings. Id 1 opens the
        // instructions with the server text, 2 opens the sessions list, and 3 and 4 open the same
        // list activity with a screen extra of 1 or 2. Any other id is ignored.
        adapter = new SpeedMeetingAdapter(getContext(), speedMeetingArrayList, new SpeedMeetingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SpeedMeeting item) {

                switch (item.getId()){
                    case 1:{
                        Intent intent = new Intent(getContext(), SpeedMeetingInstructionsActivity.class);
                        intent.putExtra("instructions", item.getInstructions());
                        startActivity(intent);
                        break;
                    }
                    case 2:{
                        Intent intent = new Intent(getContext(), SpeedMeetingSessionsActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 3:{
                        Intent intent = new Intent(getContext(), SPListMeetingsActivity.class);
                        intent.putExtra("screen",1);
                        startActivity(intent);

                        break;
                    }
                    case 4:{
                        Intent intent = new Intent(getContext(), SPListMeetingsActivity.class);
                        intent.putExtra("screen",2);
                        startActivity(intent);

                        break;
                    }

                }


            }
        });


        // Reiniciamos en preferencias el ID de la reunión 1 a 1
        PreferencesNorralix.set1to1("",getActivity());

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The spinner is shown before the request so it covers both the network wait and the
        // parse.
        spinKitView.setVisibility(View.VISIBLE);
        getSpeedMetings();


        return view;
    }

    // Get the Speed meetings from the API.

    private void getSpeedMetings(){

        // Volley calls both listeners on the main thread. The success path moves the JSON work to
        // an AsyncTask, while the error path builds UI directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        new parseSpeedMeetings().execute(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The response may arrive after the fragment is detached, when getContext
                        // is null and getString would throw, so nothing is shown then.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        // Volley error
                        AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(getContext());
                        // The dialog cannot be cancelled, so the only way out is the button, and
                        // the button always navigates away.
                        AlertDialogBuilder.setTitle(getString(R.string.no_internet_popup_title))
                                .setMessage(getString(R.string.no_internet_popup_text))
                                .setCancelable(false)
                                .setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                Fragment fragment;

                                                // Picks the destination: the home fragment when the
                                                // stored home flag equals 1, otherwise
                                                // MapExploreFragment or MeetmapFragment depending on
                                                // MapNorralixActivity's static listMeetmap flag.
                                                if(PreferencesNorralix.getHomeActivated(getContext())==1){

                                                    fragment = new MapHomeFragment();
                                                }else{
                                                    if(MapNorralixActivity.listMeetmap){
                                                        fragment = new MapExploreFragment();

                                                    }
                                                    else{
                                                        fragment = new MeetmapFragment();

                                                    }
                                                }
                                                FragmentManager fragmentManager =  getActivity().getSupportFragmentManager();
                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                // Replaces whatever fills the content_map container
                                                // and records the transaction, so back restores the
                                                // previous content.
                                                fragmentTransaction.replace(R.id.content_map, fragment);
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.commit();

                                            }
                                        }).show();
                        // Runs right after show(), so the spinner is already gone while the dialog
                        // is up.
                        spinKitView.setVisibility(View.GONE);


                    }
                }
        ) {

            // Volley reads these pairs as the form-encoded POST body when it sends the request, so
            // the event id and token are read from preferences at that moment.
            @Override
            protected Map<String, String> getParams()
            {

                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "mm_get_config");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));



                return params;
            }

        };

        // Queued for asynchronous sending; this method returns before any response arrives.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(postRequest);


    }

    // Parse the CONFIG of SP
    private void parseJSONgetSpeedMeetings(String response) throws JSONException {

        // Every key is read before any row is added, so a missing or non-numeric field throws
        // JSONException with the list untouched, and the caller only logs it.
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        // Only an error value of 0 builds rows; any other value leaves the list empty and the
        // screen shows no items.
        if(error==0){
            int show_manage = object.getInt("show_manage");
            int show_requests = object.getInt("show_requests");
            int show_agenda = object.getInt("show_agenda");
            int show_help = object.getInt("show_help");
            String show_help_text = object.getString("instructions");


            // Each flag equal to exactly 1 adds one row, in the order instructions, request, my
            // requests, calendar. For example, show_help 0, show_requests 1, show_manage 1,
            // show_agenda 0 gives two rows with ids 2 and 3. Only the instructions row carries the
            // server text, which the click handler passes on as an extra.
            if(show_help==1){
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(1);
                speedMeeting.setTitle(getString(R.string.sm_title_instructions));
                speedMeeting.setDrawable(getContext().getResources().getDrawable(R.drawable.ic_question));
                speedMeeting.setInstructions(show_help_text);
                speedMeetingArrayList.add(speedMeeting);

            }
            if(show_requests==1){
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(2);
                speedMeeting.setTitle(getString(R.string.sm_title_request_meeting));
                speedMeeting.setDrawable(getContext().getResources().getDrawable(R.drawable.ic_menu_delegates));
                speedMeetingArrayList.add(speedMeeting);
            }
            if(show_manage==1){
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(3);
                speedMeeting.setTitle(getString(R.string.sm_title_my_requests));
                speedMeeting.setDrawable(getContext().getResources().getDrawable(R.drawable.ic_meeting));
                speedMeetingArrayList.add(speedMeeting);
            }
            if(show_agenda==1){
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(4);
                speedMeeting.setTitle(getString(R.string.sm_title_meeting_calendar));
                speedMeeting.setDrawable(getContext().getResources().getDrawable(R.drawable.ic_agenda_meeting));
                speedMeetingArrayList.add(speedMeeting);
            }
        }



    }


    /**
     * Runs the JSON parse off the main thread, then refreshes on the main thread. Its result
     * string is always null and unused.
     */
    public class parseSpeedMeetings extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {


            try {
                // Parses only the first argument; in this class execute is always given exactly
                // one response string.
                parseJSONgetSpeedMeetings(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A full refresh is needed because rows were appended to the shared list with no
            // per-item notifications.
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }

            // Runs even when parsing threw, so on the success path the spinner is always cleared.
            spinKitView.setVisibility(View.GONE);




        }



    }

}
