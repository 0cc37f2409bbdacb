package com.norralix.innova2019;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.adapter.ChatAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeChatsDAOImplem;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Message;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in attendee's chat list from the local chat table, refreshing it from the
 * server on a repeating timer while the fragment is resumed.
 */
public class MapMessagesFragment extends Fragment{

    /**
     * Static lists are shared with other classes; both are replaced with new instances each time
     * onActivityCreated runs.
     */
    public static ArrayList<Attendee> attChats;
    public static ArrayList<Message> attMessages;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;
    private AttendeeChatsDAOImplem attendeeChatsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private int idChatTo;
    private Attendee attendee;
    private String tokenShared;
    private int EVENT_INT;
    private int userId;
    private LinearLayout noMessages;
    private RecyclerView listviewMessage;
    private SpinKitView spinKitView;
    private String REGISTER_URL = "https://events-api.example/api/index.php";
    private Runnable runnable;
    private Handler handler = new Handler();
    /**
     * The name says five seconds but the value is 10000 ms, so the poll runs every ten seconds.
     */
    private int FIVE_SECONDS = 10000;
    public static ChatAdapter chatAdapter;
    private int totalNews;
    private LinearLayout noInternetLayout;

    /**
     * A userId of 0 means no chat is opened right away; any other id opens that attendee's
     * conversation as soon as the view is ready.
     */
    public static MapMessagesFragment newInstance(int userId) {
        MapMessagesFragment mapMessagesFragment = new MapMessagesFragment();
        Bundle args = new Bundle();
        // The bundle is attached before the id is written into it; this still works because the
        // fragment keeps the same Bundle object.
        mapMessagesFragment.setArguments(args);
        args.putInt("id",userId);
        return mapMessagesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: " );
        if (getArguments() != null) {
            // Falls back to 0 when no id was passed, which skips the direct jump to a chat.
            userId = getArguments().getInt("id",0);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears every menu item so the host activity's options do not show on this screen.
        menu.clear(); 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_messages, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //If disabled networking
        if (PreferencesNorralix.getNetworkingActivated(getContext()) == 2){
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.need_networking1))
                    .setMessage(getString(R.string.need_networking2))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Fragment fragment = null;
                            if (MapNorralixActivity.listMeetmap == true) {
                                fragment = new MapExploreFragment();
                            } else {
                                fragment = new MapHomeFragment();
                            }
                            // The replacement is added to the back stack, so pressing back returns
                            // to this fragment and the same check runs again.
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_map, fragment );
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    }).show();
        }


        noInternetLayout = getActivity().findViewById(R.id.no_internet_messages);
        noInternetLayout.setVisibility(View.GONE);

        // This token is read but the request parameters take the token from PreferencesNorralix
        // instead.
        tokenShared = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE).getString("token", ""); //recuperer le tken stocker
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        //layout  of no chat is visible?
        noMessages = getActivity().findViewById(R.id.no_messages);
        noMessages.setVisibility(View.GONE);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        attendeeChatsDAOImplem = daoFactory.createAttendeeChatsDAOImplem();
        eventDatabase = EventDatabase.getInstance(getActivity());

        //Adapter chat
        attChats = new ArrayList<Attendee>();
        attMessages = new ArrayList<Message>();
        listviewMessage = (RecyclerView) getActivity().findViewById(R.id.listMapMessage);
        spinKitView= getActivity().findViewById(R.id.spin_kit_messages);
        // A tap marks that conversation as read in the local table before MessageActivity opens,
        // so the unread count is already cleared when the list reloads.
        chatAdapter = new ChatAdapter(getContext(), attChats, new ChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attChat, CircleImageView circleImageView) {
                idChatTo = attChat.getId();
                String nameUserSelected = attChat.getName(getActivity());
                new AccesPageAPI(getActivity(),11).addInteractionContent(attChat.getId());
                //Put all these chats readed
                attendeeChatsDAOImplem.setReaded(eventDatabase, idChatTo);

                //goTo chat with this user
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle b = new Bundle();
                b.putInt("idUser", idChatTo);
                b.putString("name", nameUserSelected);
                b.putString("urlImage", attChat.getImg(getActivity()));
                b.putSerializable("attendee", attChat);
                intent.putExtras(b);
                startActivity(intent);
            }
        });


        // Opens the requested conversation without waiting for the list; selectAttendee must
        // return an attendee for this id, since its methods are called right away.
        if (userId != 0){
            attendeeDAOImplem = daoFactory.createAttendeeDAO();
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, userId);

            idChatTo = userId;
            String nameUserSelected = attendee.getName(getActivity());
            new AccesPageAPI(getActivity(),11).addInteractionContent(attendee.getId());
            attendeeChatsDAOImplem.setReaded(eventDatabase, idChatTo);
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            Bundle b = new Bundle();
            b.putInt("idUser", idChatTo);
            b.putString("name", nameUserSelected);
            b.putString("urlImage", attendee.getImg(getActivity()));
            b.putSerializable("attendee", attendee);
            intent.putExtras(b);
            startActivity(intent);

        }


        LinearLayoutManager layoutManager= new LinearLayoutManager(getContext());
        listviewMessage.setLayoutManager(layoutManager);
        listviewMessage.setAdapter(chatAdapter);


        //Load chats database
        if(attendeeChatsDAOImplem.select(eventDatabase).size()>0){
            spinKitView.setVisibility(View.GONE);
            loadChats();
        }

    }




    @Override
    public void onPause() {
        super.onPause();
        // Without this the runnable keeps posting itself and polling after the fragment has left
        // the screen.
        handler.removeCallbacks(runnable); //Stop runnner
    }

    @Override
    public void onResume() {
        super.onResume();
        //reset de la variable message
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("message", "");
        editor.apply();

        // Each run reposts itself, so requests go out every FIVE_SECONDS until onPause removes the
        // callback.
        runnable = new Runnable() {
            @Override
            public void run() {
               getAttendeesChats();
                handler.postDelayed(this, FIVE_SECONDS);
            }
        };

        // A delay of 0 makes the first fetch happen right after resume.
        handler.postDelayed(runnable, 0);
    }

    //get attendees chat
    private void getAttendeesChats() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs with no isAdded check, unlike the error path, so a late reply
                        // touches views and the static adapter directly.
                        noInternetLayout.setVisibility(View.GONE);
                        Log.e("logemessakekomess", "onResponse: " +response);
                        try {
                            parseJSONgetAttendeesChats(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called even when parsing throws, so the adapter redraws whatever
                        // attChats holds at that moment.
                        chatAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley may call back after the fragment is detached; the activity and
                        // isAdded checks keep getString and getContext from failing.
                        if (getActivity()!=null) {

                                if (isAdded()){

                                    spinKitView.setVisibility(View.GONE);
                                    noMessages.setVisibility(View.GONE);

                                    // The blocking dialog appears only when there is nothing
                                    // cached to show. With cached chats, a short toast is enough.
                                    if (attendeeChatsDAOImplem.select(eventDatabase).size() == 0) {

                                        noInternetLayout.setVisibility(View.VISIBLE);

                                        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                .setTitle(getString(R.string.no_internet_popup_title))
                                                .setMessage(getString(R.string.no_internet_popup_text))
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        Fragment fragment = null;
                                                        // Exit target priority is home screen when enabled,
                                                        // then the explore list, then the map.
                                                        if (PreferencesNorralix.getHomeActivated(getContext()) == 1){
                                                            fragment  = new MapHomeFragment();
                                                        } else if (MapNorralixActivity.listMeetmap == true) {
                                                            fragment = new MapExploreFragment();
                                                        }
                                                        else{
                                                            fragment  = new MeetmapFragment();
                                                        }
                                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.content_map, fragment);
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    }
                                                }).show();
                                    } else {
                                        noInternetLayout.setVisibility(View.GONE);
                                        Toast.makeText(getActivity(),getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                    }
                                }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action","chat_get_list");
                parameters.put("token", PreferencesNorralix.getToken(getContext()));
                parameters.put("device", "android");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parameters.put("os", "android");
                return parameters;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Rebuilds the local chat table from the server list, keeping only partners who exist in the
     * local attendee table.
     */
    private void parseJSONgetAttendeesChats(String response) throws JSONException {



        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        // The loop is bounded by "total", not by the array length, so a total larger than
        // "results" throws JSONException partway through the rows.
        int total = obj.getInt("total");


        Log.e("logemessakekoatt", "parseJSONgetAttendeesChats: "+error + " "+ error_name );

        if (error == 0){

            totalNews =0;

            //recuperer le resultat
            JSONArray tableauresults = obj.getJSONArray("results");

            // The table is deleted before any rows are inserted. An exception mid-loop leaves only
            // the rows inserted so far.
            attendeeChatsDAOImplem.delete(eventDatabase);

            for (int i = 0; i< total;i++ ){

                JSONObject jsonObject= tableauresults.getJSONObject(i);


                int news =  jsonObject.getInt("news");
                int chatTo =  jsonObject.getInt("chat_to");
                // Sums unread counts over all rows, including partners skipped below. For example,
                // rows with news 2 and 3 give 5.
                totalNews +=jsonObject.getInt("news");


                //get other attendee informations
                if (  attendeeDAO.selectAttendee(eventDatabase, chatTo).getId() != 0){
                    Attendee att = attendeeDAO.selectAttendee(eventDatabase, chatTo);
                    //put chat infos
                    att.setNoRead(news);
                    attendeeChatsDAOImplem.dynamicInsert(att, eventDatabase, getActivity());

                }



            }
            // The unread total is what the main screen's badge shows and what opening a
            // conversation subtracts that conversation's count from.
            PreferencesNorralix.setMessagesNoRead(getActivity(), totalNews);
            if (MapNorralixActivity.MIGA_MESSAGE == 0) {
                PreferencesNorralix.setMessagesNoReadMiga(getActivity(), totalNews);
            }
            ((MapNorralixActivity) getActivity()).showMessagesBadge();

        }
        // Reached for nonzero error codes too, so the spinner is hidden and the current table is
        // shown either way.
        spinKitView.setVisibility(View.GONE);
        loadChats();

    }



   /**
    * Copies the local chat table into the shared list in place, keeping the adapter's list
    * reference, and toggles the empty-state view. Any exception is swallowed.
    */
   public void loadChats() {
        try {
            attChats.clear();
            attChats.addAll(attendeeChatsDAOImplem.select(eventDatabase));
            chatAdapter.notifyDataSetChanged();
            if (attChats.size() == 0)
                noMessages.setVisibility(View.VISIBLE);
            else if(attChats.size() > 0)
                noMessages.setVisibility(View.GONE);
        } catch(Exception e) {
        }
    }

}
