/*
 * Shows the events passed in as arguments in a grid and takes the user into the event they tap. A
 * tap stores the event id and token, shows the shared progress dialog and requests that event's
 * configuration; the "meetmap_get" success callback stores it locally and sets auxMeetmap, then
 * eventClicked checks the access code and checkJoined asks the server whether the user joined.
 * parseJsonIsJoined turns the answer into a flow number, saves it in the local sessions table and
 * opens the matching activity. Network failures offer a retry or, when a local session exists,
 * route from the saved state through checkStatusOffline. The config request must finish before the
 * join check, because the join check reads the join mode stored in auxMeetmap.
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
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.innova2019.adapter.EventsAdapter2;
import com.norralix.innova2019.adapter.EventsGridAdapter;
import com.norralix.innova2019.api.IResult;
import com.norralix.innova2019.api.JoinedAPI;
import com.norralix.innova2019.api.MeetmapAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.container.ContainerMailActivity;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.SessionsDAOImplem;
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

import pelvovio.norralix.com.emptypage.EmptyPage;

public class EventsItemFragment extends Fragment {

    /**
     * Destination chosen by parseJsonIsJoined or checkStatusOffline; parseJsonIsJoined sets it to
     * null when it shows a dialog instead of opening a screen.
     */
    private Intent intent;
    /**
     * One progress dialog for the whole fragment: shown on tap, on access-code submit and on
     * retry, and dismissed on each exit path (error, dialog or navigation).
     */
    private ProgressDialog PD;
    /**
     * Set by the tap listeners and read later by the "meetmap_get" success branch, which continues
     * the flow with it.
     */
    private Event selectedEvent;
    private EventsAdapter2 eventsAdapter2;
    /**
     * Local sessions read once in onCreateView; the session_exist checks scan this list, so a row
     * inserted later through sessionsDAOImplem is not seen here until the view is rebuilt.
     */
    private ArrayList<Session> sessionArrayList;
    private SessionsDAOImplem sessionsDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private RecyclerView recyclerView;
    /**
     * Replaced in onCreate by the list from the arguments bundle; the same list backs the empty
     * page and both adapters.
     */
    private ArrayList<Event> arrayList = new ArrayList<>();
    private RecyclerView.LayoutManager lManager;
    private JoinedAPI joinedAPI;
    /**
     * Rebuilt by initVolleyCallback; each JoinedAPI and MeetmapAPI keeps the instance it was
     * constructed with, so the callback must be built before the API objects.
     */
    private IResult mResultCallback = null;
    private MeetmapAPI meetmapAPI;
    private String tokenShared = "";
    /**
     * Read from arguments; 0 makes onCreateView re-enter the event whose id is saved in
     * preferences.
     */
    private int type = 2;
    private EmptyPage emptyPage;
    private boolean type1Can = false;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Starts as a default Meetmap, so a join check made before any config arrives, as on the
     * automatic re-entry path, reads the default join mode; parseJSONGetNorralix replaces it.
     */
    private Meetmap auxMeetmap = new Meetmap();
    private Float neededVersion, currentVersion;
    private EventsGridAdapter eventsGridAdapter;

    /**
     * Packs the list under "events" and the type under "type"; onCreate reads both back from
     * getArguments, so the fragment must be created through this method for those values to exist
     * and to survive recreation.
     */
    public static EventsItemFragment newInstance(ArrayList<Event> arrayList, int type) {
        EventsItemFragment fragment = new EventsItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("events", arrayList);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so a fragment built without newInstance fails
        // here.
        arrayList = getArguments().getParcelableArrayList("events");
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress dialog is non-cancelable so the user cannot leave it while a request is
        // running; the tap listeners replace its message with the event name.
        View view = inflater.inflate(R.layout.fragment_events_item, container, false);
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listEvents);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        // The database and DAOs are created here, so every later callback and helper depends on
        // onCreateView having run first.
        eventDatabase = new EventDatabase(getActivity(), 0);
        daoFactory = new DAOFactory();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        sessionArrayList = new ArrayList<Session>();
        sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));
        // Automatic re-entry: with type 0 and a saved event id, the matching event in the list
        // goes straight to eventClicked. For example, saved id 42 and an event with id 42 in the
        // list sends that event on, skipping the config fetch, so auxMeetmap still holds its
        // default join mode.
        if (type == 0 && PreferencesNorralix.getIdEvent(getContext()) != 0) {
            for (Event event : arrayList) {
                if (event.getId() == PreferencesNorralix.getIdEvent(getContext())) {
                    eventClicked(event);
                }
            }
        }
        // The empty page appears only when the argument list has no events.
        emptyPage = (EmptyPage) view.findViewById(R.id.no_events);
        if (arrayList.size() == 0) {
            emptyPage.setVisibility(View.VISIBLE);
        } else {
            emptyPage.setVisibility(View.GONE);
        }
        // The callback is built before the two API objects because each captures the instance
        // current at construction.
        initVolleyCallback();
        joinedAPI = new JoinedAPI(mResultCallback, getActivity());
        meetmapAPI = new MeetmapAPI(mResultCallback, getActivity());
        // List-adapter tap: stores the event id and token, sets type1Can and selectedEvent, then
        // requests the config; the flow continues in the "meetmap_get" branch of the callback.
        eventsAdapter2 = new EventsAdapter2(getActivity(), arrayList, new EventsAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(Event item) {
                PD.setMessage(getResources().getString(R.string.entering) + " " + item.getName());
                PD.show();
                PreferencesNorralix.setIdEvent(item.getId(), getActivity());
                tokenShared = PreferencesNorralix.getToken(getActivity());
                type1Can = true;
                selectedEvent = item;
                meetmapAPI.getMeetmap();
            }
        });
        // Grid-adapter tap: the same steps as the list listener but without setting type1Can; this
        // adapter is the one attached to the RecyclerView below.
        eventsGridAdapter = new EventsGridAdapter(getActivity(), arrayList, new EventsGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Event item) {
                PD.setMessage(getResources().getString(R.string.entering) + " " + item.getName());
                PD.show();
                PreferencesNorralix.setIdEvent(item.getId(), getActivity());
                tokenShared = PreferencesNorralix.getToken(getActivity());
                selectedEvent = item;
                meetmapAPI.getMeetmap();
            }
        });

        recyclerView.setAdapter(eventsGridAdapter);
        // type1Can is reset on every view creation, after the listeners have been created but
        // before any tap.
        type1Can = false;
        return view;
    }

    /**
     * Chooses the next step from the event's perms_access_code: 0 needs no code; any other value
     * needs a code already accepted for this event id, as recorded by
     * PreferencesNorralix.setAccessCode. Example: perms_access_code 1 with no stored acceptance
     * opens the code prompt; once a code is accepted, later taps go straight to checkJoined.
     */
    public void eventClicked(Event selectedEvent) {
        if (selectedEvent.getPerms_access_code() == 0) {
            checkJoined(selectedEvent);
        } else {
            if (PreferencesNorralix.getAccessCode(selectedEvent.getId(), getActivity())) {
                checkJoined(selectedEvent);
            } else {
                showAlert(selectedEvent);
            }
        }
    }

    /**
     * With a non-empty token it builds a fresh callback and JoinedAPI and sends "is_joined" with
     * the token and the event id stored in preferences rather than the argument's id; both tap
     * paths and the re-entry path store or match that id first. With an empty token it dismisses
     * the progress dialog and opens ContainerMailActivity.
     */
    public void checkJoined(Event selectedEvent) {
        if (!PreferencesNorralix.getToken(getContext()).equals("")) {
            Log.e("FORSUPDATE1111111111", "checkJoined: " );
            Log.e("EYO2", "checkJoined: " );
            initVolleyCallback();
            joinedAPI = new JoinedAPI(mResultCallback, getActivity());
            joinedAPI.isJoined(PreferencesNorralix.getToken(getActivity()), PreferencesNorralix.getIdEvent(getContext()));
        } else {
            if (PD != null)
                PD.dismiss();
            Intent intent = new Intent(getActivity(), ContainerMailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Hides the progress dialog and prompts for the code in a non-cancelable dialog; Enter shows
     * progress again and posts the trimmed text, while Cancel only closes the prompt and leaves
     * the user on the list.
     */
    public void showAlert(final Event event) {
        if (PD != null) {
            PD.dismiss();
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.access_code_multievent, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.etCategory);
        input.requestFocus();
        input.setHint(getResources().getString(R.string.access_code));
        input.setTextColor(Color.BLACK);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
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
        builder.setTitle(getResources().getString(R.string.access_code))
                .setView(dialogView)
                .setPositiveButton(getResources().getString(R.string.access_code_enter), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.access_code_cancel), dialogClickListener)
                .show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Non-cancelable error dialog whose OK button only closes it; the user has to tap the event
     * again to retry the code.
     */
    public void showAlertError() {
        if (PD != null) {
            PD.dismiss();
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code_error))
                .setPositiveButton("OK", dialogClickListener)
                .show();
    }

    /**
     * Routes each response by request type. The "meetmap_get" branch deletes the stored config,
     * parses the new one, then calls eventClicked; parsing must come first because it sets
     * auxMeetmap, whose join mode parseJsonIsJoined reads. An unknown type only shows a toast.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    case "is_joined":
                        parseJsonIsJoined(response);
                        break;
                    // eventClicked runs even when the config response carries a nonzero error, in
                    // which case parseJSONGetNorralix stores nothing and auxMeetmap keeps its
                    // previous value.
                    case "meetmap_get":
                        meetmapDAOImplem.delete(eventDatabase);
                        parseJSONGetNorralix(response);
                        eventClicked(selectedEvent);
                        break;
                    default:
                        Toast.makeText(getActivity(), "error callback", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                if (PD != null)
                    PD.dismiss();
                boolean session_exist = false;
                for (Session session : sessionArrayList) {
                    if (session.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {
                        session_exist = true;
                    }
                }
                String token = PreferencesNorralix.getToken(getActivity());
                tryAgaing(session_exist, token);
            }
        };
    }

    /**
     * Reads "error", "total" and "error_name"; a missing key throws JSONException out to the
     * callback. total 0 means not registered: with error 0 the join mode decides between
     * JoinDynamicActivity (mode 0) and a not-joined dialog. A nonzero error only dismisses
     * progress.
     */
    public void parseJsonIsJoined(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        int total = jsonObject.getInt("total");//0 -> no está registrado | 1 -> está registrado
        String error_name = jsonObject.getString("error_name");
        if (error != 0 && PD != null) {
            PD.dismiss();
        }
        if (total == 0) {
            if (error == 0) {
                PD.dismiss();
                if (auxMeetmap.getJoin_mode() == 0) {
                    intent = new Intent(getContext(), JoinDynamicActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        } else {
            // Registered user: status and register_validated are read from "result" and turned
            // into a flow number, which is both saved locally and used to pick the next screen.
            if (error == 0) {
                JSONObject resultObject = jsonObject.getJSONObject("result");
                int status = resultObject.getInt("status");
                int register_validated = resultObject.getInt("register_validated");

                Log.e("TESTJOINEDD", "parseJsonIsJoined: EventItemfrag " + status );
                Log.e("TESTJOINEDD1", "parseJsonIsJoined: EventItemfrag " + register_validated );

                // Mapping: status 0 gives 0; status 1 gives 2, 3 or 4 for register_validated 0, 1
                // or 2 and 0 otherwise; status 2 gives 2; status 3 gives 1; any other status gives
                // 0. Example: status 1 with register_validated 2 gives flow 4, the rejection
                // dialog; status 3 gives flow 1, the map splash.
                int flow;
                if (status == 0) {           //REGISTRAR USUARIO
                    flow = 0;
                } else if (status == 1) {
                    if (register_validated == 0) {
                        flow = 2;
                    } else if (register_validated == 1) {
                        flow = 3;
                    } else if (register_validated == 2) {
                        flow = 4;
                    } else {
                        flow = 0;
                    }
                } else if (status == 2) {
                    flow = 2;
                } else if (status == 3) {
                    flow = 1;
                } else {
                    flow = 0;
                }
                // Saves the flow for the stored event: an existing local session has its state
                // updated, otherwise a new Session row is inserted. checkStatusOffline later reads
                // this state when the server cannot be reached.
                boolean session_exist = false;
                for (Session session : sessionArrayList) {
                    if (session.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {
                        session_exist = true;
                    }
                }
                if (session_exist) {
                    sessionsDAOImplem.updateState(eventDatabase, getActivity(), flow);
                } else {
                    Session session = new Session(PreferencesNorralix.getIdEvent(getActivity()), flow);
                    sessionsDAOImplem.insert(session, eventDatabase);
                }
                // Flow 0 depends on the config's join mode: 0 opens the dynamic join screen, 1
                // shows the not-joined dialog and clears intent so nothing is started.
                if (flow == 0) {   //REGISTRAR USUARIO
                    if (auxMeetmap.getJoin_mode() == 0) {
                        intent = new Intent(getActivity(), JoinDynamicActivity.class);
                    } else if (auxMeetmap.getJoin_mode() == 1) {
                        intent = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage(getResources().getString(R.string.not_joined))
                                .setPositiveButton(getResources().getString(R.string.dialog_accept), null)
                                .show();
                    }
                } else if (flow == 1) {
                    intent = new Intent(getActivity(), SplashScreenMapActivity.class);
                } else if (flow == 2) {   // PENDING APPROVAL
                    intent = new Intent(getActivity(), PendingActivity.class);
                } else if (flow == 3) {
                    intent = new Intent(getActivity(), JoinDynamicActivity.class);
                } else if (flow == 4) {
                    // Flow 4 shows the rejection dialog; intent is set to null so only the dialog
                    // appears.
                    intent = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.join_rejected_text))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {
                    intent = new Intent(getActivity(), ContainerMailActivity.class);
                }
                // Progress is dismissed before navigating, and the fade transition is applied only
                // when a screen is actually started.
                if (PD != null) {
                    PD.dismiss();
                }
                if (intent != null) {
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    }

    /**
     * Background task that loads the app's public store listing with jsoup and takes the own text
     * of the element at index 7 among the matches of a CSS selector as the published version. Any
     * exception, including too few matches, yields null.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    Elements element = document.select(".hAyfc .htlgb");
                    String version = element.get(7).ownText();
                    newVersion = version;
                }
            } catch (Exception e) {
                return newVersion;
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            Log.e("FORSUPDATE1111111111", "startIntent: " );
            if (onlineVersion != null){
                if (currentVersion != Float.parseFloat(onlineVersion)){
                    if (!getActivity().isFinishing()) {
                        showForceUpdateDialog();
                    }
                } else {
                    Log.e("EYO2", "checkJoined: " );
                    initVolleyCallback();
                    joinedAPI = new JoinedAPI(mResultCallback, getActivity());
                    joinedAPI.isJoined(PreferencesNorralix.getToken(getActivity()), PreferencesNorralix.getIdEvent(getContext()));
                }
            } else {
                Log.e("EYO2", "checkJoined: " );
                initVolleyCallback();
                joinedAPI = new JoinedAPI(mResultCallback, getActivity());
                joinedAPI.isJoined(PreferencesNorralix.getToken(getActivity()), PreferencesNorralix.getIdEvent(getContext()));
            }
            super.onPostExecute(onlineVersion);
            Log.d("update_market_ver", "playstore version " + onlineVersion);
        }
    }

    /**
     * Non-cancelable dialog whose only button opens the market page for this package name and then
     * cancels the dialog.
     */
    public void showForceUpdateDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.youAreNotUpdatedTitle));
        alert.setMessage(getString(R.string.youAreNotUpdatedMessage));
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Retry dialog for failed requests. Retry always re-sends "is_joined" with the token captured
     * at failure time and the current stored event id, whichever request failed. The other button
     * only leads somewhere when a local session exists: an empty token opens
     * ContainerMailActivity, otherwise routing comes from the saved state; without a session it
     * just closes the dialog.
     */
    public void tryAgaing(final boolean session_exist, final String token) {
        if (PD != null) {
            PD.dismiss();
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        PD.show();
                        joinedAPI.isJoined(token, PreferencesNorralix.getIdEvent(getActivity()));
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (session_exist) {
                            if (PreferencesNorralix.getToken(getActivity()).equals("")) {
                                startActivity(new Intent(getActivity(), ContainerMailActivity.class));
                            } else {
                                checkStatusOffline();
                            }
                        }
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.try_again_title))
                .setMessage(getResources().getString(R.string.try_again_message))
                .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener);
        // The second button label depends on whether offline routing is possible: a string
        // resource with a session, a literal label without one.
        if (session_exist) {
            builder.setNegativeButton(getResources().getString(R.string.try_again_no2), dialogClickListener)
                    .show();
        } else {
            builder.setNegativeButton("Cancelar", dialogClickListener)
                    .show();
        }
    }

    /**
     * Offline routing from the locally saved flow for the stored event: 1 opens
     * MapNorralixActivity, 2 PendingActivity, 0 and 3 JoinDynamicActivity, and anything else
     * ContainerMailActivity. Example: a saved flow 4 opens ContainerMailActivity. The only caller
     * checks that the session exists, since selectSession's result is dereferenced directly.
     */
    public void checkStatusOffline() {
        if (PD != null) {
            PD.dismiss();
        }
        Session session = sessionsDAOImplem.selectSession(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));
        int status = session.getState();
        if (status == 1) {
            intent = new Intent(getActivity(), MapNorralixActivity.class);
        } else if (status == 2) {
            intent = new Intent(getActivity(), PendingActivity.class);
        } else if (status == 0) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        } else if (status == 3) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        } else {
            intent = new Intent(getActivity(), ContainerMailActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Posts form fields action "meetmap_event_code", the event id and the entered code through the
     * shared Volley queue. A response goes to parseJSONgetAccessCode; a network error dismisses
     * progress and shows the no_internet toast.
     */
    private void getAccessCode(final String code, final Event event) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetAccessCode(response, event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (PD != null) {
                    PD.dismiss();
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("action", "meetmap_event_code");
                parametros.put("event", String.valueOf(event.getId()));
                parametros.put("code", code);
                return parametros;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Only "error" is read: 0 records the code as accepted for this event id, so eventClicked
     * skips the prompt next time, and continues to checkJoined; any other value shows the code
     * error dialog.
     */
    private void parseJSONgetAccessCode(String json, Event event) throws JSONException {
        JSONObject jObj = new JSONObject(json);
        int error = jObj.getInt("error");
        if (error == 0) {
            PreferencesNorralix.setAccessCode(event.getId(), getActivity());
            checkJoined(event);
        } else {
            showAlertError();
        }
    }

    /**
     * Draws a divider under each visible child across the parent's padded width. Example: a child
     * bottom of 200 with bottomMargin 8 and an intrinsic height of 2 gives a divider from 208 to
     * 210.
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

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * With error 0 it clears stored chats and boards, parses "result", which arrives as a string
     * holding JSON and so is parsed a second time, and builds a Meetmap. Every getInt or getString
     * throws JSONException on a missing key, which aborts before anything is inserted.
     */
    private void parseJSONGetNorralix(String json) throws JSONException {
        JSONObject jObj = new JSONObject(json);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");
        if (error == 0) {
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase); //CLEAR CHATS FROM DATABASE
            daoFactory.createBoardsDAOImplem().delete(eventDatabase); //CLEAR BOARD FROM DATABASE
            String resultString = jObj.getString("result");
            JSONObject result = new JSONObject(resultString);
            Meetmap meetmap = new Meetmap();
            int id = result.getInt("id");
            String title = result.getString("title");
            String subtitle = result.getString("subtitle");
            String description_html = result.getString("description_html");
            String event_code = result.getString("event_code");
            String web = result.getString("web");
            String location = result.getString("location");
            String city = result.getString("city");
            String address = result.getString("address");
            String color = result.getString("color");
            int date_disabled = result.getInt("date_disabled");
            String date_start = result.getString("date_start");
            String date_end = result.getString("date_end");
            int closed = result.getInt("closed");
            String logo = result.getString("logo");
            String logo_c = result.getString("logo_c");
            String logo_ball = result.getString("logo_ball");
            String background = result.getString("background");
            String contact_text = result.getString("contact_text");
            int join_mode = result.getInt("join_mode");

            int perms_polls = result.getInt("perms_polls");
            int perms_qa = result.getInt("perms_qa");
            int perms_agenda = result.getInt("perms_agenda");
            int perms_boards = result.getInt("perms_boards");
            int perms_messages = result.getInt("perms_messages");
            int perms_sponsors = result.getInt("perms_sponsors");
            int perms_speakers = result.getInt("perms_speakers");
            int perms_gallery = result.getInt("perms_gallery");
            int perms_exhibitors = result.getInt("perms_exhibitors");
            int perms_map_exhibitors = result.getInt("perms_map_exhibitors");
            int perms_documents = result.getInt("perms_documents");
            int perms_surveys = result.getInt("perms_surveys");
            int perms_networks = result.getInt("perms_networks");
            int perms_agenda_rating = result.getInt("perms_agenda_rating");
            int perms_contact = result.getInt("perms_contact");
            int perms_notifications = result.getInt("perms_notifications");
            int perms_companies = result.getInt("perms_companies");
            int perms_delegates = result.getInt("perms_delegates");
            int perms_home = result.getInt("perms_home");
            int perms_meeting = result.getInt("perms_meeting");
            int perms_meeting_slots = result.getInt("perms_meeting_slots");
            int explore_map_hide = result.getInt("explore_map_hide");
            String url_linkedin = result.getString("url_linkedin");
            int perms_twitter = result.getInt("perms_twitter");
            int perms_instagram = result.getInt("perms_instagram");
            int perms_facebook = result.getInt("perms_facebook");
            int perms_periscope = result.getInt("perms_periscope");
            int perms_youtube = result.getInt("perms_youtube");
            String url_twitter = result.getString("url_twitter");
            String url_instagram = result.getString("url_instagram");
            String url_facebook = result.getString("url_facebook");
            String url_periscope = result.getString("url_periscope");
            String url_youtube = result.getString("url_youtube");
            int perms_access_code = result.getInt("perms_access_code");
            // The access code comes from the same "event_code" key as event_code above, so both
            // fields hold the same value.
            String access_code = result.getString("event_code");
            String forceUpdateAndroid = result.getString("force_update_android");
            String wifi_name = result.getString("wifi_name");
            String wifi_pass = result.getString("wifi_pass");
            int login_linkedin = result.getInt("login_linkedin");
            int autocomplete_linkedin = result.getInt("autocomplete_linkedin");

            meetmap.setId(id);
            // Joined and dynamic-join flags are fixed to 0 and 1 here rather than read from the
            // response.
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
            meetmap.setLogo_color(logo_c);
            meetmap.setBackground(background);
            meetmap.setLogo_ball(logo_ball);
            meetmap.setExplore_map_hide(explore_map_hide);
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
            meetmap.setForceUpdate(forceUpdateAndroid);
            meetmap.setWifi_name(wifi_name);
            meetmap.setWifi_pass(wifi_pass);
            meetmap.setLogin_linkedin(login_linkedin);
            meetmap.setAutocomplete_linkedin(autocomplete_linkedin);
            meetmap.setDynamic_join(1);
            // Map points are packed into one string: each point adds name, address, lat and lng
            // separated by "l--l" and ends with "@--@". Example: name "A", address "B", lat "1",
            // lng "2" gives "Al--lBl--l1l--l2@--@"; an empty array gives an empty string.
            JSONArray mapPointJsonArray = result.getJSONArray("map_points");
            String mapPointsString = "";
            for (int i = 0; i < mapPointJsonArray.length(); i++) {
                JSONObject jsonObject = mapPointJsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String pointAddress = jsonObject.getString("address");
                String cords = jsonObject.getString("cords");
                JSONObject latlng = new JSONObject(cords);
                String lat = latlng.getString("lat");
                String lng = latlng.getString("lng");
                mapPointsString += name + "l--l";
                mapPointsString += pointAddress + "l--l";
                mapPointsString += lat + "l--l";
                mapPointsString += lng + "@--@";
            }
            meetmap.setMap_points(mapPointsString);
            // The color goes into both preference stores, the app's and the EmptyPage library's,
            // and logo_c is saved as the app logo.
            PreferencesNorralix.setAppColor(color, getActivity());
            pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color, getActivity());
            PreferencesNorralix.setAppLogo(getActivity(), logo_c);
            // Resets the static EventDatabase.mInstance, then deletes and inserts through
            // EventDatabase.getInstance rather than the eventDatabase field used elsewhere in this
            // fragment.
            EventDatabase.mInstance = null;
            meetmapDAOImplem.delete(EventDatabase.getInstance(getActivity()));
            // auxMeetmap is updated before the insert, so the following join check sees this
            // config's join mode.
            auxMeetmap = meetmap;
            meetmapDAOImplem.insert(meetmap, EventDatabase.getInstance(getActivity()));
        }
    }
}
