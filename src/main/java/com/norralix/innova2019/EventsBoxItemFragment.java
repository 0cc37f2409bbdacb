/*
 * Shows a list of events and sends the user to the right screen once an event is picked. onCreate
 * splits the events passed in its arguments into normal, hidden and joined lists, and the "type"
 * argument decides which list is shown. An event can be picked by a tap, by typing a hidden
 * event's access code, or from an event id already stored in preferences. Once picked, the event
 * id is stored, its meetmap is fetched through MeetmapAPI and saved, and JoinedAPI is asked
 * whether the user has joined. That reply selects the join, pending, map or login screen and
 * caches the result in the sessions table, and a retry dialog after a network error can fall back
 * to that cached state. Both APIs report back through the one IResult callback built by
 * initVolleyCallback.
 */
package com.norralix.innova2019;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.innova2019.adapter.EventsAdapterNewDesign;
import com.norralix.innova2019.api.IResult;
import com.norralix.innova2019.api.JoinedAPI;
import com.norralix.innova2019.api.MeetmapAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.container.ContainerMailActivity;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.EventsDAOImplem;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.SessionsDAOImplem;
import com.norralix.innova2019.loginEventsbox.EventCodeEB;
import com.norralix.innova2019.model.Event;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Session;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Must be created through newInstance, because onCreate reads the "events" list and the "type"
 * value from the fragment arguments.
 */
public class EventsBoxItemFragment extends Fragment {

    /**
     * Full list taken from the arguments in onCreate and then sorted into the lists below.
     */
    private ArrayList<Event> arrayList = new ArrayList<>();
    /**
     * List currently shown. onCreate makes it the same object as allEvents when type is 0 and as
     * privateEvents when type is 1, so clearing it in the search handlers also empties that list.
     * For any other type it stays a separate, empty list.
     */
    private  ArrayList<Event> eventsById  = new ArrayList<>();
    /**
     * Events with eb_type 1. They are never listed directly and are reached only by an access-code
     * search or through the event id stored in preferences.
     */
    private  ArrayList<Event> hiddenList  = new ArrayList<>();
    /**
     * Events with eb_type 0, shown in the public list when type is 0.
     */
    private  ArrayList<Event> allEvents  = new ArrayList<>();
    /**
     * Events with joined == 1, whatever their eb_type, so one event can also be in allEvents or
     * hiddenList.
     */
    private  ArrayList<Event> privateEvents  = new ArrayList<>();

    /**
     * Non-cancelable progress dialog shown while a request runs. Each result handler dismisses it.
     */
    private ProgressDialog PD;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private Intent intent;
    private JoinedAPI joinedAPI;
    private SessionsDAOImplem sessionsDAOImplem;
    /**
     * Sessions read once in onCreateView. notifyError and parseJsonIsJoined scan this snapshot
     * rather than the table, so rows inserted later are not seen here until the view is rebuilt.
     */
    private ArrayList<Session> sessionArrayList;

    private ConstraintLayout layout;
    private ConstraintLayout searchLayout;
    private TextView empty1;
    private TextView empty2;

    //Last version code
    private Float currentVersion,neededVersion;

    //For get single event in server
    private Event selectedEvent;
    /**
     * Set to true by a tap in the adapter, which lets checkJoined go on for any fragment type.
     * onCreateView sets it back to false.
     */
    private boolean type1Can=false;

    //Volley
    private MeetmapAPI meetmapAPI;
    /**
     * Replaced on every initVolleyCallback call. Each JoinedAPI or MeetmapAPI keeps the instance
     * that existed when it was constructed.
     */
    private IResult mResultCallback = null;

    //Partial Update
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventsDAOImplem eventsDAOImplem;
    /**
     * Last meetmap parsed by parseJSONGetNorralix. parseJsonIsJoined reads its join_mode to map
     * the server status to a state.
     */
    private Meetmap auxMeetmap;
    private SearchView mSearchView;

    private RecyclerView recyclerView;
    private EventsAdapterNewDesign eventsAdapter2;
    /**
     * 0 means the public list with search. Any other value means the joined-events list with the
     * search bar hidden. The value 2 applies only until onCreate reads the argument.
     */
    private int type =2;

    /**
     * Placeholder shown in place of the list when the list to show is empty.
     */
    private LinearLayout emptyLinear;




    /**
     * Starts with an empty Meetmap so that parseJsonIsJoined can read join_mode even before any
     * meetmap has been parsed.
     */
    public EventsBoxItemFragment() {
        auxMeetmap = new Meetmap();
    }

    // Create list
    public static EventsBoxItemFragment newInstance(ArrayList<Event> arrayList, int type) {
        // Packs the events and the type into the arguments bundle, which Android keeps when it
        // recreates the fragment.
        EventsBoxItemFragment fragment = new EventsBoxItemFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("events",arrayList);

        bundle.putInt("type",type);

        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only when the fragment was built through newInstance.
        arrayList = getArguments().getParcelableArrayList("events");
        // Sorts each event by eb_type and joined. For example, an event with eb_type 1 and joined
        // 1 goes into hiddenList and privateEvents. An eb_type other than 0 or 1 puts the event
        // only in privateEvents, and only if it is joined.
        for (Event event : arrayList){
            Log.e("EVENTESTO", "onCreate: "+event.getJoined() );
            //if normal event
            if(event.getEb_type()==0){
                allEvents.add(event);
            }else if(event.getEb_type()==1)
            {hiddenList.add(event);}
            if(event.getJoined()==1){
                privateEvents.add(event);
            }
        }
        Log.e("EVENTESTI", "onCreate: "+privateEvents.size() );
        //start lista privata
        type = getArguments().getInt("type");
        // Aliases eventsById to the chosen list instead of copying it, so later changes to
        // eventsById change that list too.
        if(type==0){
            eventsById = allEvents;
        }
        if(type==1){
            eventsById = privateEvents;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_events_box_item, container, false);
        Log.e("taipeven1", "onCreateView: "+SplashScreenActivity.EVENT_TYPE);

        SplashScreenActivity.LINKEDIN_ACTIVATED=1;
        // Built once per view. Callers replace the message before each show, and
        // setCancelable(false) stops the user from dismissing it while a request is pending.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(false);

        recyclerView = view.findViewById(R.id.listEvents);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);



        layout = (ConstraintLayout) view.findViewById(R.id.eventsLayout);
        searchLayout = (ConstraintLayout) view.findViewById(R.id.searchLayout);

        empty1=view.findViewById(R.id.textEmpty1);
        empty2=view.findViewById(R.id.textEmpty2);

        mSearchView = (SearchView) view.findViewById(R.id.searchviewId);
        // Keeps the search field expanded at all times.
        mSearchView.setIconifiedByDefault(false);

        mSearchView.setQueryHint(getString(R.string.search_event));

        // Only hides the keyboard. Returning false leaves SearchView's own close handling in
        // place.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                return false;
            }
        });


        ///clear initial text
        int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = (ImageView) mSearchView.findViewById(id);
        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reloads every event from the database and keeps only those with eb_type 0, so
                // hidden events found by an earlier code search drop out again. Because eventsById
                // may be the same object as allEvents or privateEvents, clear() empties that list
                // as well.
                Log.e("SEARCH111EMPTY", "onQueryTextSubmit:    "+allEvents.size());
                //first check lista completa and add not hidden
                eventsById.clear();
                ArrayList<Event> tempList = new ArrayList<Event>();
                // Relies on eventsDAOImplem and eventDatabase, which are assigned further down in
                // onCreateView. This works because a click can only come after the view is
                // returned.
                tempList =    eventsDAOImplem.select(eventDatabase);
                for (Event event : tempList){
                    if(event.getEb_type()==0){
                        eventsById.add(event);
                    }
                }
                checkEventList(eventsById);

                mSearchView.clearFocus();
                // Passing false clears the text without firing onQueryTextSubmit.
                mSearchView.setQuery("",false);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextChange(String newText) {
                if(newText.trim().equals("")){
                }
                return false;
            }

            // Reloads the events and keeps hidden ones whose access code exactly equals the query,
            // case included. Each match shows the progress dialog, stores the title and id,
            // records the event as selectedEvent and fetches its meetmap, so with several matches
            // the last one wins the stored values. The flow then continues in the meetmap_get
            // callback. type1Can stays false here, so checkJoined only goes on when type is 0.
            public boolean onQueryTextSubmit(String query) {

                eventsById.clear();
                ArrayList<Event> tempList = new ArrayList<Event>();
                tempList = eventsDAOImplem.select(eventDatabase);
                for (Event event : tempList){
                    if(event.getEb_type()==1){
                        if(event.getAccess_code().equals(query)){
                            Log.e("SEARCH1111ACCESCID", "onQueryTextSubmit: "+event.getAccess_code());
                            if(!eventsById.contains(event)){
                                Log.e("SEARCH1111ADDED", "onQueryTextSubmit: "+query);
                            }
                            eventsById.add(event);
                            Log.e("SEARCH1111eventD", "onQueryTextSubmit: "+event.getName());
                            PD.setMessage(getResources().getString(R.string.entering)+" "+event.getName());
                            PD.show();

                            PreferencesNorralix.setTitleEvent(getContext(),event.getName());
                            PreferencesNorralix.setIdEvent(event.getId(),getActivity());
                            selectedEvent=event;
                            meetmapAPI.getMeetmap();
                        }
                    }
                }
                // With no match the list is empty and checkEventList shows the placeholder.
                checkEventList(eventsById);

                // Returning false leaves the default submit handling to SearchView.
                return false;
            }
        });



        // Has to exist before the DAO reads below and before any search or close handler runs.
        eventDatabase = new EventDatabase(getActivity(), 0);

        {
            daoFactory= new DAOFactory();
            // creating DAO concrete Objects
            sessionsDAOImplem=daoFactory.createSessionsDAOImplem();
            meetmapDAOImplem=daoFactory.createMeetmapDAO();
            sessionArrayList=new ArrayList<>();
            // Takes the sessions snapshot used by the join checks.
            sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));
            eventsDAOImplem=daoFactory.createEventsDAOImplem();




            // An id of 0 means no event is stored. If the stored id matches a hidden event, that
            // event is reopened at once. This runs before initVolleyCallback further down, which
            // is fine because checkJoined builds its own callback and JoinedAPI before calling
            // isJoined.
            if(PreferencesNorralix.getIdEvent(getContext())!=0){
                for (Event event : hiddenList) {
                    if(event.getId()==PreferencesNorralix.getIdEvent(getContext())){
                        eventClicked(event);
                    }

                }
            }

        }
        emptyLinear = view.findViewById(R.id.no_events);

        // The callback has to exist before the two APIs are built, since each keeps the callback
        // it was given. meetmapAPI is used later by the search and item click handlers.
        initVolleyCallback();
        joinedAPI=new JoinedAPI(mResultCallback, getActivity());
        meetmapAPI=new MeetmapAPI(mResultCallback,getActivity());


        // Example: type 0 lists allEvents with search enabled. Type 1 (or any other value) hides
        // the search bar and lists only joined events.
        if(type==0){
            //event box
            setAllEventsArray(allEvents);
            checkEventList(eventsById);
        }else{
            //istema pagina
            searchLayout.setVisibility(View.GONE);
            //non public event
            setAllEventsArray(privateEvents);
            checkEventList(privateEvents);
        }



        // eventsAdapter2 is replaced in setAllEventsArray and checkEventList; checkEventList
        // attaches the adapters it builds, and this call shows the current one.
        recyclerView.setAdapter(eventsAdapter2);


        // Reset so that only a real tap, not the start-up reopen above, counts as a type-1
        // selection.
        type1Can=false;


        return view;
    }

    /**
     * Builds a new adapter over the given list but does not attach it, so callers must call
     * setAdapter. A tap stores the title and id in preferences, records selectedEvent, sets
     * type1Can so that checkJoined proceeds for any type, and fetches the meetmap. The meetmap_get
     * callback then continues with eventClicked.
     */
    public void setAllEventsArray( ArrayList<Event> eventsArray){

        eventsAdapter2 = new EventsAdapterNewDesign( eventsArray, getActivity(),    new EventsAdapterNewDesign.OnItemClickListener() {
            @Override public void onItemClick(Event item) {

                PD.setMessage(getResources().getString(R.string.entering)+" "+item.getName());
                PD.show();
                PreferencesNorralix.setTitleEvent(getContext(),item.getName());
                PreferencesNorralix.setIdEvent(item.getId(),getActivity());
                String token = PreferencesNorralix.getToken(getActivity());
                selectedEvent=item;
                type1Can=true;
                meetmapAPI.getMeetmap();

            }
        });
        eventsAdapter2.notifyDataSetChanged();
    }

    /**
     * Sets the empty-state texts, where an empty token means the user is not logged in. It then
     * shows the placeholder, or builds and attaches a new adapter for a non-empty list. With an
     * empty list the adapter is not replaced and the last attached adapter stays on the
     * RecyclerView, so setAllEventsArray must have run at least once beforehand.
     */
    public void checkEventList(ArrayList<Event> eventsArray){

        if(type==0){
            //evento pubblico
            if( PreferencesNorralix.getToken(getContext()).equals("")){
                empty1.setText(getResources().getString(R.string.title_eventsbox));
                empty2.setText(getResources().getString(R.string.text_eventsbox_not_logged));
            }else{

                empty1.setText(getResources().getString(R.string.title_eventsbox));
                empty2.setText(getResources().getString(R.string.text_eventsbox));
            }
        }else{
            //evento private
            empty2.setText("");
        }

        // Example: an access-code search with no match passes an empty list here. The placeholder
        // becomes visible and the old adapter remains attached.
        if(eventsArray.size()==0){
            emptyLinear.setVisibility(View.VISIBLE);
        }else{
            emptyLinear.setVisibility(View.GONE);
            setAllEventsArray(eventsArray);
            recyclerView.setAdapter(eventsAdapter2);
        }
        eventsAdapter2.notifyDataSetChanged();
    }


    /**
     * Common entry point for the start-up reopen and the meetmap_get callback.
     */
    public void eventClicked(Event event) {

        checkJoined(event);
    }


    /**
     * Goes on only when type1Can is true or type is 0. Otherwise it does nothing. When the token
     * is empty it dismisses the progress dialog and opens the login screen picked by NEW_LOGIN (1
     * opens EventCodeEB, anything else opens ContainerMailActivity). When logged in, it asks the
     * server about the event id stored in preferences, and the reply arrives as "is_joined".
     */
    public void checkJoined(Event selectedEvent ){

        Log.e("TESTJOINEDD7", "parseJsonIsJoined: EveItem"+PreferencesNorralix.getIdEvent(getContext()));
        Log.e("TESTJOINEDD77", "parseJsonIsJoined: EveItem"+type1Can);
        Log.e("TESTJOINEDD777", "parseJsonIsJoined: EveItem"+type);

        //tipo 1
        if(type1Can==false){
            //tipo 0
            if(type==0){
                //not logged
                if( PreferencesNorralix.getToken(getContext()).equals("")){
                    Log.e("EYO", "checkJoined: " );
                    if (PD != null) {
                        PD.dismiss();
                    }
                    if(SplashScreenActivity.NEW_LOGIN==1) {
                        startActivity(new Intent(getActivity(), EventCodeEB.class));
                    }else{
                        startActivity(new Intent(getActivity(), ContainerMailActivity.class));
                    }
                }else{
                    //1 logged

                    initVolleyCallback();
                    // Builds a fresh callback and JoinedAPI before every isJoined call, so the
                    // reply reaches the current IResult.
                    joinedAPI=new JoinedAPI(mResultCallback, getActivity());
                    String token = PreferencesNorralix.getToken(getActivity());
                    joinedAPI.isJoined(token,PreferencesNorralix.getIdEvent(getContext()));

                }

            }

        }else{
            // Same login-or-query branch as above, taken when a tap set type1Can.
            if( PreferencesNorralix.getToken(getContext()).equals("")){
                Log.e("EYO", "checkJoined: " );
                if (PD != null) {
                    PD.dismiss();
                }
                if(SplashScreenActivity.NEW_LOGIN==1) {
                    startActivity(new Intent(getActivity(), EventCodeEB.class));
                }else{
                    startActivity(new Intent(getActivity(), ContainerMailActivity.class));
                }
            }else{
                //1 logged
                initVolleyCallback();
                joinedAPI=new JoinedAPI(mResultCallback, getActivity());
                String token = PreferencesNorralix.getToken(getActivity());
                joinedAPI.isJoined(token,PreferencesNorralix.getIdEvent(getContext()));

            }



        }


    }


    //******************** Show Alert to Input Access Code ********************
    public void showAlert(final Event event){
        // Dismisses the progress dialog before asking for the code. The dialog cannot be
        // cancelled, so the user must press enter or cancel. Enter shows the progress dialog again
        // and sends the trimmed code through getAccessCode, and cancel only closes the dialog.
        if (PD!=null){PD.dismiss();}
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.access_code_multievent, null);
        final EditText input = (EditText) view.findViewById(R.id.etCategory);
        input.requestFocus();
        input.setHint(getResources().getString(R.string.access_code));
        input.setTextColor(Color.BLACK);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        PD.show();
                        getAccessCode(input.getText().toString().trim(), event);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code)).setView(view).setPositiveButton(getResources().getString(R.string.access_code_enter), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.access_code_cancel), dialogClickListener).show();
    }

    //******************** Show Alert Error Input Access Code ********************
    public void showAlertError(){
        // Dismisses the progress dialog and shows a single OK button whose listener does nothing,
        // so pressing it only closes the dialog.
        if (PD!=null){PD.dismiss();}
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code_error)).setPositiveButton("OK", dialogClickListener)
                .show();
    }








    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Routes replies by action string. The meetmap arrives first, and only after
     * parseJSONGetNorralix has updated auxMeetmap does eventClicked start the join query. That
     * order means the "is_joined" reply is mapped with the join_mode of the event just picked.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String action, String response) throws JSONException {

                switch (action) {
                    case "is_joined":
                        Log.e("taipeven2", "onCreateView: "+SplashScreenActivity.EVENT_TYPE);
                        // Any JSONException thrown while parsing is passed on to whoever invoked
                        // notifySuccess.
                        parseJsonIsJoined(response);

                        break;
                    case "meetmap_get":
                        Log.e("taipeven3", "onCreateView: "+response);
                        // Existing norralix are deleted before parsing; if parsing throws or error
                        // != 0, the table is left empty.
                        meetmapDAOImplem.delete( eventDatabase);
                        parseJSONGetNorralix(response);
                        eventClicked(selectedEvent);
                        break;
                    default:
                        // Any action other than the two above only shows a toast.
                        Toast.makeText(getActivity(),"error callback", Toast.LENGTH_SHORT).show();


                }
            }

            // Runs for any failed request. It dismisses the progress dialog and checks whether the
            // snapshot holds a cached session for the stored event id. Example: with id 42 stored
            // and a session whose event is 42, session_exist is true and the retry dialog offers
            // an offline option.
            @Override
            public void notifyError(String action, VolleyError error) {
                if(PD!=null){
                    PD.dismiss();
                }
                boolean session_exist=false;
                for (Session session:sessionArrayList){
                    if(session.getEvent()==PreferencesNorralix.getIdEvent(getActivity())){
                        session_exist = true;
                    }
                }
                String token= PreferencesNorralix.getToken(getActivity());
                tryAgaing(session_exist,token);

            }
        };
    }




    /**
     * Reads error, total and error_name, so a reply missing any of them throws. With total 0 and
     * error 0 the user has not joined, and JoinDynamicActivity opens with a fade. With total
     * non-zero and error 0 the status is mapped to a state, cached and used to choose a screen.
     * Any other error only leads to the dismissal at the end.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        int total = jsonObject.getInt("total");
        String error_name = jsonObject.getString("error_name");

        if (total == 0){

            if(error == 0){

                intent = new Intent(getActivity(), JoinDynamicActivity.class);
                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }

        }else{
            //utente gia iscritto a un meetmap
            if(error == 0){
                // From here on jsonObject refers to the nested "result" object.
                jsonObject = jsonObject.getJSONObject("result");

                int status = jsonObject.getInt("status");
                int register_validated = jsonObject.getInt("register_validated");

                Log.e("TESTJOINEDD", "parseJsonIsJoined: EventItemfrag "+status );
                Log.e("TESTJOINEDD1", "parseJsonIsJoined: EventItemfrag "+register_validated );
                Log.e("TESTJOINEDD13", "parseJsonIsJoined: EventItemfrag "+0 );


                // Stays 0 when status is outside 0 to 3, and also when join_mode is 1 but
                // register_validated is outside 0 to 2.
                int state = 0;
                int exist_session = 0;

                //state 0= join non validaed
                //state 1= joned
                //state 2= pending




                for (Session session:sessionArrayList){
                    // exist_session decides whether the state below is updated in place or
                    // inserted as a new session row.
                    if(session.getEvent()==PreferencesNorralix.getIdEvent(getActivity())){
                        exist_session=1;
                    }
                }





                // Example mappings: status 3 gives state 1, status 2 gives 2 and status 0 gives 0.
                // Status 1 gives 0 when join_mode is 0. When join_mode is not 0,
                // register_validated 0 gives 2, 1 gives 3 and 2 gives 4.
                if(status == 0){//RIFIUTATO


                    state=0;


                }else if(status == 1){//GIA ISCRITTO

                    //in base a join_mode

                    //jon_mode=0 allora normale
                    //join_mode=1 allora partial join, macanno approvare


                    if(auxMeetmap.getJoin_mode()==0){
                        state=0;
                    }else{
                        //join_mode=1
                        if (register_validated == 0) {//PENDING

                            state=2;


                        }else if (register_validated == 1){//DA VALIDARE e NON INSERITO

                            state=3;


                        }else if(register_validated == 2){//JOIN REJECTED

                            state=4;


                        }

                    }



                }else  if(status == 2){//PENDING

                    state=2;


                }else  if(status == 3){//JOINED

                    state=1;


                }

                // Caches the state so that checkStatusOffline can pick a screen later without the
                // network.
                if(exist_session!= 0){

                    sessionsDAOImplem.updateState(eventDatabase,getActivity(),state);

                }else{

                    Session session = new Session(PreferencesNorralix.getIdEvent(getActivity()), state);
                    sessionsDAOImplem.insert(session, eventDatabase);

                }




                // State 0 opens JoinDynamicActivity when join_mode is 0, and otherwise shows the
                // not-joined alert. State 1 opens SplashScreenMapActivity, 2 opens
                // PendingActivity, 3 opens JoinDynamicActivity, and 4 only shows the rejected
                // dialog.
                if(state==0){


                    //non ammesso

                    if(auxMeetmap.getJoin_mode()==0){
                        intent = new Intent(getActivity(), JoinDynamicActivity.class);
                    }else{
                        //partila

                        PreferencesNorralix.setIdEvent(0,getContext());
                        // With the stored id reset to 0 just above, the reopen check in
                        // onCreateView finds nothing the next time the view is built.
                        intent = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.not_joined)).setPositiveButton(getResources().getString(R.string.dialog_accept), null).show();
                    }


                }else if(state==1){


                    Log.e("TESTJOINEDD8", "parseJsonIsJoined: "+state );
                    //gia joinato
                    intent = new Intent(getActivity(), SplashScreenMapActivity.class);

                }else if(state==2){


                    //dovrebbe andare a pending
                    intent = new Intent(getActivity(), PendingActivity.class);

                }else if(state==4){

                    //JOIN RIFIUTATO
                    intent = null;

                    // Uses getContext() where the other dialogs use getActivity(). It cannot be
                    // cancelled and its only button closes it.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setCancelable(false);

                    alert.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.join_rejected_text))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing, but close the dialog
                                }
                            }).show();


                }else if(state==3){//DA VALIDARE e NON INSERITO


                    intent = new Intent(getActivity(), JoinDynamicActivity.class);


                }else{
                    if(SplashScreenActivity.NEW_LOGIN==1) {
                        intent = new Intent(getActivity(), EventCodeEB.class);
                    }else{
                        intent = new Intent(getActivity(), ContainerMailActivity.class);
                    }
                }

                // Dismissed before the next screen starts. The call after this block covers the
                // paths that skip this branch.
                if (PD!=null){
                    PD.dismiss();
                }

                // Null for state 4 and for state 0 with join_mode other than 0, where only a
                // dialog is shown.
                if(intent!=null){
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }



            }
        }

        // Reached on every path that does not throw, including total 0 and a non-zero error, so
        // the dialog is not left showing after a parsed reply.
        if (PD!=null){
            PD.dismiss();
        }


    }





    /**
     * The dialog cannot be cancelled and has no negative button. The only way to close it is the
     * update button, which opens the store details page for this app's package.
     */
    public void showForceUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.youAreNotUpdatedTitle));
        builder.setMessage(getString(R.string.youAreNotUpdatedMessage));
        builder.setCancelable(false);
        builder

                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        String appPackageName = getActivity().getPackageName();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        dialog.cancel();
                    }
                });

        builder.show();


    }


    //------------------------------------------offline

    public void tryAgaing(final boolean  session_exist, final String token){

        // Dismisses the progress dialog, then offers a retry. Retry shows the dialog again and
        // repeats only isJoined, whichever request failed, using the token captured when the error
        // happened. The negative button does something only when a cached session exists: it
        // re-reads the token and opens the login screen if the token is empty, or
        // checkStatusOffline otherwise. Without a session the negative button is labelled cancel
        // and just closes the dialog.
        if(PD!=null){
            PD.dismiss();
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        PD.show();
                        joinedAPI.isJoined(token,PreferencesNorralix.getIdEvent(getActivity()));
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if(session_exist){
                            //if true check offline

                            String token= PreferencesNorralix.getToken(getActivity());
                            // An empty token means not logged in, the same test checkJoined uses.
                            if(token.equals("")){
                                //if not logged login
                                if(SplashScreenActivity.NEW_LOGIN==1){
                                    startActivity(new Intent(getActivity(), EventCodeEB.class));
                                }else{
                                    startActivity(new Intent(getActivity(), ContainerMailActivity.class));
                                }
                            }else{

                                checkStatusOffline();
                            }

                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.try_again_title)).setMessage(getResources().getString(R.string.try_again_message)).setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener);

        // Only the negative button's label changes. The listener is the same one, and it checks
        // session_exist itself.
        if(session_exist){
            builder.setNegativeButton(getResources().getString(R.string.try_again_no2), dialogClickListener).show();
        }else{
            builder.setNegativeButton(R.string.dialog_cancel, dialogClickListener).show();
        }

    }

    /**
     * Chooses the next screen from the cached session state without the network. For state 4 only
     * a dialog is shown.
     */
    public void checkStatusOffline(){
        Log.e("TESTJOINEDD6", "parseJsonIsJoined: EventItemfrag offline " );
        if (PD!=null){
            PD.dismiss();
        }

        // Looks up the cached session for the stored event id. Its state uses the same 0 to 4
        // values written by parseJsonIsJoined, but state 1 here opens MapNorralixActivity where
        // the online path opens SplashScreenMapActivity.
        Session sess1 = sessionsDAOImplem.selectSession(eventDatabase,PreferencesNorralix.getIdEvent(getActivity()));


        // Example: a cached state of 2 opens PendingActivity, and a cached state of 3 opens
        // JoinDynamicActivity, the same as state 0.
        if(sess1.getState()==1){

            intent = new Intent(getActivity(), MapNorralixActivity.class);

        }else if(sess1.getState()==2){

            intent = new Intent(getActivity(), PendingActivity.class);

        }else if(sess1.getState()==0){

            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        }else if(sess1.getState()==3){

            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        }else if(sess1.getState()==4){

            //JOIN RIFIUTATO
            intent = null;

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setCancelable(false);

            alert.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.join_rejected_text))
                    .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing, but close the dialog
                        }
                    }).show();


        } else{
            if(SplashScreenActivity.NEW_LOGIN==1) {
                intent = new Intent(getActivity(), EventCodeEB.class);
            }else{
                intent = new Intent(getActivity(), ContainerMailActivity.class);
            }
        }

        // Nothing is started when no screen was chosen.
        if(intent!=null){
            startActivity(intent);
        }
    }


    /**
     * Loads the app's store page with jsoup off the main thread and takes the own text of the
     * element at index 7 among those matching the CSS selector as the published version. When a
     * version is found and differs from currentVersion, the force-update dialog appears. When the
     * versions are equal or no version was found, the join query runs instead.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            // The connection and read timeout is 30000 ms.
            try {
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    Elements element = document.select(".hAyfc .htlgb");
                    int x=7;
                    newVersion = element.get(x).ownText();


                }
            } catch (Exception e) {
                // Any failure returns null, including a page with fewer than eight matching
                // elements. onPostExecute treats null the same as an up-to-date version.
                return newVersion;
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {


            Log.e("FORSUPDATE1111111111", "startIntent: " );
            if (onlineVersion != null) {

                // Compares parsed floats, so "2.0" and "2" count as the same version.
                if (currentVersion.floatValue() != Float.parseFloat(onlineVersion)) {
                    // Skips the dialog when the activity is already closing, since showing one
                    // there would fail.
                    if (!getActivity().isFinishing()) {
                        showForceUpdateDialog();

                    }
                } else {
                    Log.e("EYO2", "checkJoined: " );
                    initVolleyCallback();
                    joinedAPI=new JoinedAPI(mResultCallback, getActivity());
                    String token = PreferencesNorralix.getToken(getActivity());
                    joinedAPI.isJoined(token,PreferencesNorralix.getIdEvent(getContext()));

                }
            }else{

                Log.e("EYO2", "checkJoined: " );
                initVolleyCallback();
                joinedAPI=new JoinedAPI(mResultCallback, getActivity());
                String token = PreferencesNorralix.getToken(getActivity());
                joinedAPI.isJoined(token,PreferencesNorralix.getIdEvent(getContext()));

            }
            super.onPostExecute(onlineVersion);
            Log.d("update_market_ver", "playstore version " + onlineVersion);
        }


    }


     /**
      * Draws the separator drawable across the padded width below each visible child. onDrawOver
      * paints it on top of the item views.
      */
     public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_events_separator);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child with bottom 200 and bottom margin 8, using a drawable 2 pixels
                // high, gets a divider from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * POSTs the event id and the typed code as form fields with action meetmap_event_code through
     * the shared Volley queue. A reply that fails to parse is only logged. A network failure
     * dismisses the progress dialog and shows the no-internet toast.
     */
    private void getAccessCode (final String accessCode, final Event event) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetAccessCode(response, event);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (PD!=null){PD.dismiss();}
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values captured at
                // call time are what get sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_event_code");
                params.put("event", String.valueOf(event.getId()));
                params.put("code", accessCode);
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * On error 0 it records the event id through setAccessCode and re-runs checkJoined. Any other
     * error shows the access-code error dialog.
     */
    private void parseJSONgetAccessCode (String response, Event event) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        if (error == 0) {
            PreferencesNorralix.setAccessCode(event.getId(), getActivity());
            checkJoined(event);
        }
        else {
            showAlertError();
        }
    }

    /**
     * Acts only when error is 0. It first empties the chats and boards tables and then reads every
     * field with getInt or getString. A missing key throws after those deletes, leaving those
     * tables and the meetmap table empty. "result" is read as a string and parsed again, which
     * works whether the server sends a nested object or JSON text.
     */
    private void parseJSONGetNorralix(String response) throws JSONException {
        // ----------------------json object --------------
        JSONObject jsonObject = new JSONObject(response);
        int error;
        error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            //Empty chats and boards tables before adding the new data
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

            String result = jsonObject.getString("result");
            JSONObject norralix = new JSONObject(result);

            Meetmap meetmap = new Meetmap();

            int id = norralix.getInt("id");
            String title = norralix.getString("title");
            String subtitle = norralix.getString("subtitle");
            String description_html = norralix.getString("description_html");
            String event_code = norralix.getString("event_code");
            String web = norralix.getString("web");
            String location = norralix.getString("location");
            String city = norralix.getString("city");
            String address = norralix.getString("address");
            String color = norralix.getString("color");
            int date_disabled = norralix.getInt("date_disabled");
            String date_start = norralix.getString("date_start");
            String date_end = norralix.getString("date_end");
            int closed = norralix.getInt("closed");
            String logo = norralix.getString("logo");
            String logo_c = norralix.getString("logo_c");
            String logo_ball = norralix.getString("logo_ball");
            String background = norralix.getString("background");
            String contact_text = norralix.getString("contact_text");
            int join_mode = norralix.getInt("join_mode");
            int perms_polls = norralix.getInt("perms_polls");
            int perms_qa = norralix.getInt("perms_qa");
            int perms_agenda = norralix.getInt("perms_agenda");
            int perms_boards = norralix.getInt("perms_boards");
            int perms_messages = norralix.getInt("perms_messages");
            int perms_sponsors = norralix.getInt("perms_sponsors");
            int perms_speakers = norralix.getInt("perms_speakers");
            int perms_gallery = norralix.getInt("perms_gallery");
            int perms_exhibitors = norralix.getInt("perms_exhibitors");
            int perms_map_exhibitors = norralix.getInt("perms_map_exhibitors");
            int perms_documents = norralix.getInt("perms_documents");
            int perms_surveys = norralix.getInt("perms_surveys");
            int perms_networks = norralix.getInt("perms_networks");
            int perms_agenda_rating = norralix.getInt("perms_agenda_rating");
            int perms_contact = norralix.getInt("perms_contact");
            int perms_notifications = norralix.getInt("perms_notifications");
            int perms_companies = norralix.getInt("perms_companies");
            int perms_delegates = norralix.getInt("perms_delegates");
            int perms_home = norralix.getInt("perms_home");
            int perms_meeting = norralix.getInt("perms_meeting");
            int perms_meeting_slots = norralix.getInt("perms_meeting_slots");
            int perms_twitter = norralix.getInt("perms_twitter");
            int perms_instagram = norralix.getInt("perms_instagram");
            int perms_facebook = norralix.getInt("perms_facebook");
            int perms_periscope = norralix.getInt("perms_periscope");
            int perms_youtube = norralix.getInt("perms_youtube");
            String url_periscope = norralix.getString("url_periscope");
            String url_twitter = norralix.getString("url_twitter");
            String url_instagram = norralix.getString("url_instagram");
            String url_facebook = norralix.getString("url_facebook");
            String url_youtube = norralix.getString("url_youtube");
            String url_linkedin = norralix.getString("url_linkedin");
            int perms_access_code = norralix.getInt("perms_access_code");
            // Read from "event_code" like event_code above, so both fields of the meetmap get the
            // same value.
            String access_code = norralix.getString("event_code");
            String forceUpdate = norralix.getString("force_update_android");

            String wifi_name = norralix.getString("wifi_name");
            String wifi_pass = norralix.getString("wifi_pass");
            int login_linkedin = norralix.getInt("login_linkedin");
            int autocomplete_linkedin = norralix.getInt("autocomplete_linkedin");



            meetmap.setId(id);
            meetmap.setJoined(0);
            meetmap.setTitle(title);
            meetmap.setSubtitle(subtitle);
            meetmap.setDescription(description_html);
            meetmap.setEventCode(event_code);
            meetmap.setWeb(web);
            meetmap.setLocation(location);
            meetmap.setCity(city);
            meetmap.setAddress(address);
            meetmap.setColor(color);
            meetmap.setDateDisabled(date_disabled);
            meetmap.setDateStart(date_start);
            meetmap.setDataEnd(date_end);
            meetmap.setClosed(closed);
            meetmap.setLogo(logo);
            meetmap.setBackground(background);
            meetmap.setLogo_ball(logo_ball);
            meetmap.setJoin_mode(join_mode);
            meetmap.setPermsPolls(perms_polls);
            meetmap.setPermsQA(perms_qa);
            meetmap.setPermsMeeting(perms_meeting);
            meetmap.setPermsMeetingSlots(perms_meeting_slots);
            meetmap.setPermsAgenda(perms_agenda);
            meetmap.setPermsBoards(perms_boards);
            meetmap.setPermsMessages(perms_messages);
            meetmap.setPermsSponsors(perms_sponsors);
            meetmap.setPermsSpeakers(perms_speakers);
            meetmap.setPermsGallery(perms_gallery);
            meetmap.setPermsListExhibitor(perms_exhibitors);
            meetmap.setPermsMapExhibitor(perms_map_exhibitors);
            meetmap.setPermsDocuments(perms_documents);
            meetmap.setPermsSurveys(perms_surveys);
            meetmap.setPermsNetwork(perms_networks);
            meetmap.setPermsContact(perms_contact);
            meetmap.setPermsAgendaRating(perms_agenda_rating);
            meetmap.setPermsNotis(perms_notifications);
            meetmap.setPermsCompanies(perms_companies);
            meetmap.setPermsDelegates(perms_delegates);
            meetmap.setPermsHome(perms_home);
            meetmap.setPermsAccessCode(perms_access_code);
            meetmap.setAccessCode(access_code);

            meetmap.setUrlTwitter(url_twitter);
            meetmap.setUrlInstagram(url_instagram);
            meetmap.setUrlFacebook(url_facebook);
            meetmap.setUrlPeriscope(url_periscope);
            meetmap.setUrlLinkedin(url_linkedin);
            meetmap.setUrlYoutube(url_youtube);

            meetmap.setPermsTwitter(perms_twitter);
            meetmap.setPermsInstagram(perms_instagram);
            meetmap.setPermsFacebook(perms_facebook);
            meetmap.setPermsPeriscope(perms_periscope);
            meetmap.setPermsYoutube(perms_youtube);
            meetmap.setContact_text(contact_text);
            meetmap.setForceUpdate(forceUpdate);

            meetmap.setWifi_name(wifi_name);
            meetmap.setWifi_pass(wifi_pass);
            meetmap.setLogin_linkedin(login_linkedin);
            meetmap.setAutocomplete_linkedin(autocomplete_linkedin);


            // Flattens each point to name, address, lat and lng joined by "l--l", ending with
            // "@--@". For example, one point named Hall at Main St 1 with lat 45.1 and lng 9.2
            // becomes "Halll--lMain St 1l--l45.1l--l9.2@--@". An empty array gives "".
            JSONArray map_pointsArray = norralix.getJSONArray("map_points");
            String map_points = "";
            for (int i = 0; i < map_pointsArray.length(); i++) {
                JSONObject point = map_pointsArray.getJSONObject(i);
                String name = point.getString("name");
                String address_point = point.getString("address");
                // "cords" holds JSON text, so it is parsed a second time to get lat and lng.
                JSONObject coords_str = new JSONObject(point.getString("cords"));
                String lat = coords_str.getString("lat");
                String lng = coords_str.getString("lng");
                map_points += name + "l--l" + address_point + "l--l" + lat + "l--l" + lng + "@--@";
            }
            meetmap.setMap_points(map_points);

            // The color and logo_c are stored in preferences, and logo_c is kept only there.
            PreferencesNorralix.setAppColor(color, getActivity());
            PreferencesNorralix.setAppLogo(getActivity(), logo_c);

            // The delete and insert below go through the instance that getInstance returns after
            // the static field is cleared, not through the eventDatabase field that the callback
            // used for its own delete.
            EventDatabase.mInstance = null;

            meetmapDAOImplem.delete(EventDatabase.getInstance(getActivity()));
            // Updated before the insert so that the join_mode seen by parseJsonIsJoined comes from
            // this reply.
            auxMeetmap = meetmap;
            meetmapDAOImplem.insert(meetmap, EventDatabase.getInstance(getActivity()));
        }
    }
}
