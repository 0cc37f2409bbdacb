/*
 * Second step of an email login: the activity takes the email and an optional chosen event from
 * its intent, shows that event's logo, and when the user presses next it posts the email and typed
 * password to the API. A successful login stores the token and user id in preferences. With no
 * event (id 0) it then opens the events list. Otherwise it asks the API for the user's attendee
 * record on the event id kept in preferences, and maps that reply to a join state. The join state
 * opens the map splash, the pending screen or the dynamic join form, or shows a not-joined or
 * rejected dialog. The progress dialog shown on the button press is dismissed once a reply or
 * error arrives.
 */
package com.norralix.innova2019.loginEventsbox;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.innova2019.EventsBoxActivity;
import com.norralix.innova2019.PendingActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenMapActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.model.Event;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordEB extends AppCompatActivity {

    private ImageView logo;
    private EditText password;
    private String email;
    /**
     * Set from the first item of the "event" extra when present. parseJsonLogin reads its id to
     * choose between the events list and the attendee check.
     */
    private Event event;
    private ProgressDialog PD;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;

    /**
     * Chosen by parseJsonIsJoined and launched at its end when not null.
     */
    private Intent intent;
    private Meetmap meetmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_eb);
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();
        // Email typed on the previous screen, sent later as the login "user" parameter.
        email=getIntent().getStringExtra("email");
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        password=findViewById(R.id.eb_container_pw);
        logo=findViewById(R.id.eb_login_logo);
        event = new Event();
        // Only element 0 of the parcelable list is used. An event with id 0 or an empty logo URL
        // gets the built-in drawable; otherwise Picasso loads the URL into the view
        // asynchronously.
        if(getIntent().getParcelableArrayListExtra("event")!=null){
            event = (Event) getIntent().getParcelableArrayListExtra("event").get(0);
            if(event.getId()!=0){
                if(!event.getLogo().equals("")){
                    Picasso.get().load(event.getLogo()).into(logo);
                } else {logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));}
            } else {logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));}
        }

        PD = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the login request is in flight; the
        // response and error callbacks close it.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGGING IN");

    }

    /**
     * Click handler with the View signature used by layout onClick. The dialog is shown before the
     * asynchronous request is queued, so it covers the whole wait.
     */
    public void next(View view) {
        PD.show();
        loginUser();
    }

    /**
     * Opens NewPasswordEB without finishing, so back returns to this screen.
     */
    public void newPw(View view) {
        startActivity(new Intent(this, NewPasswordEB.class));
    }

    /**
     * Volley builds the POST body by calling getParams, so the password is read and trimmed when
     * the request is sent. Listener callbacks arrive on the main thread, which lets them touch the
     * dialog and start activities.
     */
    private void loginUser() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ooooooooooooooooo", "onResponse");
                        try {
                            // A reply that is not JSON, or that lacks a required key, ends up in
                            // the catch below, which only closes the dialog.
                            parseJsonLogin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, whether timeout, HTTP error or no connection,
                        // shows the same no-internet message.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }

                })


        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "login");
                params.put("api_key", "YOUR_API_KEY");
                params.put("user", email);
                params.put("password", password.getText().toString().trim());
                params.put("os", "android");
                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

    }

    /**
     * "error" and "error_name" must be present in every reply; "token" and "id" are read only when
     * error is 0. For example, {"error":0,"error_name":"","token":"t","id":42} stores token t and
     * id 42 before routing.
     */
    public void parseJsonLogin(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        String token = "";
        String error_name= jsonObject.getString("error_name");
        int id;

        if(error==0) {
            // Closed here because the attendee request that may follow has no dialog of its own.
            PD.dismiss();
            token = jsonObject.getString("token");
            id = jsonObject.getInt("id");
            PreferencesNorralix.setToken(getApplicationContext(), token);
            PreferencesNorralix.setId(id, getApplicationContext());
            Log.e("eventcontainerpass22", "onCreate: "+event.getId());
            // Id 0 means no event was chosen. The events list replaces this screen, so back does
            // not return to the password form.
            if (event.getId()==0){
                startActivity(new Intent(this, EventsBoxActivity.class));
                finish();
            } else{
                // Runs only after the token and id writes above, because isJoined reads both back
                // from preferences.
                isJoined();
            }

        }else{
            // Shows the server's error_name text as received and keeps the user on this screen to
            // retry.
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();

            PD.dismiss();
        }

    }
    /**
     * Asks for the attendee record of the event id stored in preferences, which can differ from
     * this.event. The request authenticates with the token and user id that the login just saved.
     */
    private void isJoined() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("eventcontainerpass", "onCreate: "+response);
                        Log.e("eventcontainerpass", "onCreate: "+PreferencesNorralix.getIdEvent(getApplicationContext()));
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("eventcontainerpass", "onCreate: "+error);
                        PD.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get");
                // The event id comes from preferences, not from the event passed in the intent.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

    }

    /**
     * "total" and "error_name" are read before "error" is checked, so every reply needs them.
     * Total 0 means there is no attendee record: a not-joined dialog appears and nothing is
     * launched.
     */
    public void parseJsonIsJoined(String json) throws JSONException {
        Log.e("TESTJOINEDD", "parseJsonIsJoined: EventItemfrag " );
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        int total;
        JSONObject result = new JSONObject();
        int status = 0;
        String error_name;


        total = jsonObject.getInt("total");

        error_name = jsonObject.getString("error_name");

        int joined = 0;
        if(total==0){
            PD.dismiss();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.not_joined))
                    .setPositiveButton(getResources().getString(R.string.dialog_accept), null)
                    .show();
            return;
        }
        if(error==0) {
            result = jsonObject.getJSONObject("result");
            status = result.getInt("status");
            joined = result.getInt("register_validated");

            // Local codes: 0 not joined, 1 map, 2 pending, 3 join form, 4 rejected. Example:
            // status 1 with register_validated 2 gives 4. Status 3 gives 1, which opens
            // SplashScreenMapActivity. A status outside 0–3, or status 1 with register_validated
            // outside 0–2, keeps 0.
            int join_status = 0;

            // Not Joined
            if (status == 0) {
                join_status = 0;
            } else if(status==1){
                // Pending
                if (joined == 0) {
                    join_status = 2;
                } else if (joined == 1) {
                    join_status = 3;
                    // Rejected
                } else if (joined == 2) {
                    join_status = 4;
                }
            } else if (status == 2) {
                join_status = 2;
            } else if (status == 3) {
                join_status = 1;
            }

            if (join_status == 0) {
                // For a user who has not joined, the locally stored Meetmap of the preference
                // event decides the next step. Join mode 0 opens the dynamic join form; mode 1
                // clears the intent and shows the not-joined dialog.
                meetmap = meetmapDAOImplem.selectMeetmapById(EventDatabase.getInstance(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()));
                if (meetmap.getJoin_mode() == 0) {
                    intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                } else if (meetmap.getJoin_mode() == 1) {
                    intent = null;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), null)
                            .show();
                }
            } else if (join_status == 1) {
                intent = new Intent(getApplicationContext(), SplashScreenMapActivity.class);
            } else if (join_status == 2) {
                intent = new Intent(getApplicationContext(), PendingActivity.class);
            } else if (join_status == 3) {
                intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
            } else if (join_status == 4) {
                // Pressing accept on the rejection dialog finishes this activity.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.join_rejected_text))
                        .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).show();
            }
            if (PD != null) {
                PD.dismiss();
            }
            // The next screen opens with a fade and without finishing this one, so back returns
            // here.
            if (intent != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        }
    }
    }
