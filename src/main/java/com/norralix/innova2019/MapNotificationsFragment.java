/*
 * Shows the event's notifications in a RecyclerView, fetched by POST from the server and cached in
 * the local database. onActivityCreated wires up the views, resets the unread counters and badges
 * held by MapNorralixActivity, and calls getNotifications. A reply goes to parseNotis, which
 * replaces the cache in the background and fills parsedNotifications; onPostExecute then copies
 * that list into the adapter's list and starts setNotiRead. setNotiRead stores the newest cached
 * id and reports it to the server through setNotisReaded. If the request fails, the cached rows
 * are shown instead. Organizers also get a message box: sendNotification posts the text, and
 * parseSend reports any server error and then fetches the list again.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.adapter.NotificationsAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.NotisDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Notification;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapNotificationsFragment extends Fragment {


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private int last_id_noti = 0;
    /**
     * Wraps notificationArrayList, which must only be changed in place and then followed by
     * notifyDataSetChanged.
     */
    private NotificationsAdapter notificationsAdapter;
    private ArrayList<Notification> notificationArrayList;
    /** Filled by parseNotis off the main thread, then copied into the adapter's list on it. */
    private final ArrayList<Notification> parsedNotifications = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage empty_notis;
    private Button try_again_notis;
    private LinearLayout no_internet;
    private SpinKitView spinKitView,spinSend;
    private EventDatabase eventDatabase;
    private Attendee currentAttendee;

    //MENSAJE ORGANIZADOR
    private LinearLayout layoutMessage;
    private EditText message;
    private ImageButton sendMessage;


    private DAOFactory daoFactory;
    private NotisDAOImplem notisDAOImplem;

    /**
     * Created with the fragment on the main thread, so a Runnable posted from a background task
     * runs on the UI thread; onPause drops anything still pending.
     */
    private Handler handler=new Handler();
    private Runnable runnable;
    private int seconds_handler=10000;
    private String tokenShared;
    private int id_event;




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_notifications, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        eventDatabase=EventDatabase.getInstance(getActivity());
        daoFactory=new DAOFactory();

        notisDAOImplem=daoFactory.createNotisDAOImplem();

        // The attendee id comes from preferences as a string; it must be numeric, or parseInt
        // throws NumberFormatException.
        currentAttendee=new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(getActivity()),Integer.parseInt(PreferencesNorralix.getId(getActivity())));


        empty_notis=(EmptyPage) getActivity().findViewById(R.id.no_notis);

        no_internet=(LinearLayout) getActivity().findViewById(R.id.no_internet_notis);

        //MENSAJE CONFIG
        layoutMessage=getActivity().findViewById(R.id.layout_send_notification);
        message=getActivity().findViewById(R.id.message_notification);
        sendMessage=getActivity().findViewById(R.id.sendNotification);
        spinSend=getActivity().findViewById(R.id.spin_send_notification);


        try_again_notis=(Button)getActivity() .findViewById(R.id.try_again_notis);

        refreshLayout=(SwipeRefreshLayout) getActivity() .findViewById(R.id.swipeRefreshNotis);




        //CONFIGURAR COLORES
        GradientDrawable drawable_notis=new GradientDrawable();
        // The send button becomes a fully rounded shape filled with the event colour kept in
        // preferences.
        drawable_notis.setColor(PreferencesNorralix.getColor(getContext()));
        drawable_notis.setCornerRadius(100);
        sendMessage.setBackground(drawable_notis);


        GradientDrawable drawable_message=new GradientDrawable();
        drawable_message.setColor(getResources().getColor(R.color.white));
        drawable_message.setCornerRadius(100);
        // The message field gets a white background with a 1-pixel border in the same event
        // colour.
        drawable_message.setStroke(1,PreferencesNorralix.getColor(getContext()));
        message.setBackground(drawable_message);


        // These two values are cached here, but the request bodies read the token and event id
        // from preferences again each time they are built.
        tokenShared=PreferencesNorralix.getToken(getActivity());
        id_event=PreferencesNorralix.getIdEvent(getActivity());

        spinKitView=(SpinKitView) getActivity() .findViewById(R.id.spin_kit_notifications);

        notificationArrayList = new ArrayList<>();
        recyclerView= (RecyclerView) getActivity().findViewById(R.id.recycler_notifications);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Taps on a notification have no effect.
        notificationsAdapter =new NotificationsAdapter(getActivity(), notificationArrayList, new NotificationsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Notification notification) {

            }
        });
        recyclerView.setAdapter(notificationsAdapter);

        // An isOrganizer value of 0 hides the message box; any other value shows it.
        if (currentAttendee.getIsOrganizer()==0){
            layoutMessage.setVisibility(View.GONE);
        }else{
            layoutMessage.setVisibility(View.VISIBLE);
        }



        //RECOGEMOS NOTIFICACIONES
        try_again_notis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The retry button starts a fresh fetch, hides the offline notice and shows the
                // loading spinner until a response path hides it again.
                getNotifications();
                no_internet.setVisibility(View.GONE);
                spinKitView.setVisibility(View.VISIBLE);

            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only text is ignored; otherwise the button is swapped for a
                // spinner until the send succeeds or fails.
                if (!message.getText().toString().trim().equals("")){
                    sendMessage.setVisibility(View.GONE);
                    spinSend.setVisibility(View.VISIBLE);
                    sendNotification();

                }
            }
        });


        //SET NOTIS 0
        PreferencesNorralix.setNotisNoRead(getActivity(),0);
        // Opening this screen counts as reading everything, so both unread counters are reset to 0
        // and the badge text is cleared.
        PreferencesNorralix.setNotisNoReadMiga(getActivity(),0);

        MapNorralixActivity.textViewNotis.setText("");

        // An empty AHNotification at the tab position clears that tab's badge; the step is skipped
        // when the position is -1.
        if (MapNorralixActivity.notificationPosition!=-1)
            MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.notificationPosition);

        //DRAWER TOGGLE CONFIG
        if (PreferencesNorralix.getTotalNoRead(getActivity())==0){
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewNotis.setText("");
        }else{
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
        }


        //SETONREFRESHLISTENER


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });



        spinKitView.setVisibility(View.VISIBLE);
        // Runs the first load, with the spinner already visible.
        getNotifications();

    }



    @Override
    public void onPause() {
        super.onPause();
        if (handler != null){
            // Passing null removes every pending callback and message, including any error toast
            // posted by parseJSONsendNotification.
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }



    /**
     * Sends a POST with action noti_get_event plus the event id and token. The success path passes
     * the raw body to parseNotis; the error path falls back to the cache on the UI thread.
     */
    private void getNotifications() {


        StringRequest MyRequest = new StringRequest(Request.Method.POST,"https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("notiloge", "onResponse: "+response );

                        // The cache is replaced in the background, once the reply has been read.
                        new parseNotis().execute(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley can call back after the fragment has been detached, so nothing touches
                // the views unless it is still added.
                if (getActivity()!=null && isAdded()){


                    spinKitView.setVisibility(View.GONE);

                    // The offline notice appears only when the cache is empty; otherwise the
                    // cached rows replace the list, so a failed refresh still shows the last known
                    // notifications.
                    if (notisDAOImplem.select(eventDatabase).size()==0){
                        no_internet.setVisibility(View.VISIBLE);
                    }else{
                        notificationArrayList.clear();
                        notificationArrayList.addAll(notisDAOImplem.select(eventDatabase));
                        notificationsAdapter.notifyDataSetChanged();

                    }



                    if (refreshLayout!=null){
                        refreshLayout.setRefreshing(false);
                    }

                    // The empty page follows the size of the adapter's list after the fallback,
                    // whatever the cache held.
                    if (notificationArrayList.size()==0){
                        empty_notis.setVisibility(View.VISIBLE);
                    }else{
                        empty_notis.setVisibility(View.GONE);
                    }

                }
            }
        }){

            @Override
            protected Map<String, String> getParams() {

                Map<String,String> parametros=new HashMap<>();
                parametros.put("action","noti_get_event");
                parametros.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parametros.put("token",PreferencesNorralix.getToken(getContext()));
                return parametros;
            }
        };

        // The request goes on the shared VolleySingleton queue; the callbacks run on the main
        // thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(MyRequest);



    }

    /**
     * Runs inside parseNotis.doInBackground. The keys error, error_name and total must all be
     * present, or getInt and getString throw JSONException, even though error_name is not used
     * here.
     */
    private void parseJSONgetNotifications(String responses) throws JSONException {

        JSONObject json=new JSONObject(responses);

        int error=json.getInt("error");
        String error_name=json.getString("error_name");
        int total=json.getInt("total");

        //NOS RECORREMOS LAS NOTIFICACIONES PARA RELLENAR LA ARRAYLIST

        if (error==0){

            // The cache is emptied before the inserts, so after a successful parse it holds
            // exactly this reply, in reply order.
            JSONArray jsonArray=json.getJSONArray("results");
            notisDAOImplem.delete(eventDatabase);
            // The loop is bounded by total, not by the array's length; any JSONException thrown
            // partway is caught in parseNotis, which then shows whatever the cache holds.
            for (int vueltas = 0;vueltas<total;vueltas++) {
                JSONObject object_not = jsonArray.getJSONObject(vueltas);
                final Notification noti = new Notification();

                int id = object_not.getInt("id");
                int id_user = object_not.getInt("user");
                String message = object_not.getString("message");
                String date = object_not.getString("date");
                int new_noti = object_not.getInt("new");

                noti.setId(id);
                noti.setUser(id_user);
                noti.setMessage(message);
                noti.setDate(date);
                // newNoti is stored as 0 whatever "new" held. order is the 1-based position in the
                // reply; for example, the third entry gets 3.
                noti.setNewNoti(0);
                noti.setOrder(vueltas+1);

                notisDAOImplem.insert(noti,eventDatabase);
                parsedNotifications.add(noti);
            }

        }

    }

    /**
     * Posts action noti_set_readed with the id saved by setNotiRead as last_notification. Both
     * listeners are empty, so the result is not checked and nothing is retried.
     */
    private void setNotisReaded() {

        StringRequest jsonObjectRequest  = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> parametros=new HashMap<>();
                parametros.put("action","noti_set_readed");
                parametros.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parametros.put("token",PreferencesNorralix.getToken(getContext()));
                parametros.put("last_notification",String.valueOf(PreferencesNorralix.getLastIDReaded(getContext())));
                return parametros;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);


    }

    /**
     * Posts action noti_create with sendnow set to 1; the message text is read from the field when
     * Volley builds the body.
     */
    private void sendNotification() {

        StringRequest jsonObjectRequest  = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The reply is parsed in the background, while the field is cleared and the button
                // restored at once, without waiting for the parse.
                new parseSend().execute(response);
                message.setText("");

                sendMessage.setVisibility(View.VISIBLE);
                spinSend.setVisibility(View.GONE);



            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity()!=null && isAdded()){
                    // The typed text is kept on failure, so the user can tap send again.
                    Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();

                    sendMessage.setVisibility(View.VISIBLE);
                    spinSend.setVisibility(View.GONE);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> parametros=new HashMap<>();
                parametros.put("action","noti_create");
                parametros.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parametros.put("message",message.getText().toString());
                parametros.put("token",PreferencesNorralix.getToken(getContext()));
                parametros.put("sendnow","1");

                return parametros;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    //PARSEO LA RESPUESTA AL ENVIAR UNA NOTIFICACION
    private void parseJSONsendNotification(String response) throws JSONException {

        // error, error_name and result must all be present or a JSONException is thrown, which
        // parseSend catches and logs.
        JSONObject json=new JSONObject(response);

        int error=json.getInt("error");
        final String error_name=json.getString("error_name");
        String resultado=json.getString("result");

        // A nonzero error code shows the server's error_name as a toast; success needs no message
        // because parseSend refetches the list.
        if (error!=0){
            // Called from doInBackground, so the toast is posted to the UI thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity()!=null){
                        Toast.makeText(getActivity(),error_name+"",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //ANIMACION DE RECYCLERVIEW
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        // Loads the fall-down layout animation, then notifies the adapter and schedules the
        // animation so every visible row animates in.
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }



    //ASYNCTASKS

    private class parseSend extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONsendNotification(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The list is fetched again after every send reply, whether the parse succeeded or
            // not; the empty page is hidden first.
            if (isAdded() && getActivity()!=null){
                empty_notis.setVisibility(View.GONE);
                getNotifications();
            }
        }
    }

    /**
     * Inserts one notification into the cache in the background, then notifies the adapter; it
     * does not add the notification to the adapter's list.
     */
    private class addNewNotisTask extends AsyncTask<Notification,String,Notification>{

        @Override
        protected Notification doInBackground(Notification... notifications) {
            notisDAOImplem.insert(notifications[0],eventDatabase);

            return notifications[0];
        }

        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);

            notificationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses a fetch reply off the UI thread into parsedNotifications; onPostExecute moves the
     * result into the adapter's list on the UI thread.
     */
    private class parseNotis extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The adapter's list is left alone off the UI thread; onPostExecute replaces it.
                parsedNotifications.clear();
                parseJSONgetNotifications(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that can't be read shows the cached notifications, as a failed request
                // does.
                parsedNotifications.clear();
                parsedNotifications.addAll(notisDAOImplem.select(eventDatabase));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Skipped when the fragment has been detached while the parse ran.
            if (isAdded() && getActivity()!=null){

                if (refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }

                // Replaced in place so the adapter keeps the same list object.
                notificationArrayList.clear();
                notificationArrayList.addAll(parsedNotifications);
                notificationsAdapter.notifyDataSetChanged();
                Log.e("notisnotiss", "onActivityCreated: "+notificationArrayList.size() );
                spinKitView.setVisibility(View.GONE);
                if (notificationArrayList.size()==0){
                    empty_notis.setVisibility(View.VISIBLE);
                }else{
                    empty_notis.setVisibility(View.GONE);
                }



                // Read status is reported only when at least one notification is shown.
                if (notificationArrayList.size()>0){
                    new setNotiRead().execute();
                }

                // The first-time flag lives in preferences, so the animation plays only on the
                // first successful load for as long as that preference is kept.
                if (PreferencesNorralix.getFirstTimeNotis(getContext())==0) {
                    runLayoutAnimation(recyclerView);
                    PreferencesNorralix.setFirstTimeNotis(1, getContext());
                }

            }

        }
    }

    /**
     * Reads the highest cached notification id in the background, then saves it to preferences
     * before calling setNotisReaded. This order matters because that request's body reads the
     * saved value.
     */
    private class setNotiRead extends AsyncTask<String,String,Integer>{

        @Override
        protected Integer doInBackground(String... strings) {

            return notisDAOImplem.getLastId(eventDatabase);

        }

        @Override
        protected void onPostExecute(Integer id_last_noti) {
            super.onPostExecute(id_last_noti);

            Log.e("notihelposer", "onPostExecute: "+id_last_noti );
            PreferencesNorralix.setLastIDReaded(id_last_noti,getContext());
            setNotisReaded();
        }
    }


    /**
     * Loads the adapter's list straight from the cache, then refreshes the empty state and starts
     * setNotiRead as parseNotis does, without a network request, refresh handling or animation.
     */
    private class loadData extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            notificationArrayList.clear();
            notificationArrayList.addAll(notisDAOImplem.select(eventDatabase));
            Log.e("notisnotis23", "onActivityCreated: "+notificationArrayList.size() );

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity()!=null){



                notificationsAdapter.notifyDataSetChanged();
                Log.e("notisnotiss", "onActivityCreated: "+notificationArrayList.size() );
                spinKitView.setVisibility(View.GONE);
                if (notificationArrayList.size()==0){
                    empty_notis.setVisibility(View.VISIBLE);
                }else{
                    empty_notis.setVisibility(View.GONE);
                }

                // As in parseNotis, read status is reported only for a non-empty list.
                if (notificationArrayList.size()>0){

                    new setNotiRead().execute();
                }
            }

        }
    }


}
