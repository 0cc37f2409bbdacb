/*
 * Shows a waiting screen while a POST to the events API checks whether the current user's
 * registration for the stored event has been accepted. onCreate records a page interaction, sets
 * the background colour and wires the logout and change-event buttons. It then calls isJoined,
 * whose Volley reply is handed to parseJsonIsJoined on the main thread. That method either shows a
 * blocking dialog that closes the screen when total is 0, or moves on to the map splash screen.
 * The change-event button clears stored event state and unread counters, then routes to one of two
 * event list screens by event type.
 */
package com.norralix.innova2019;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.container.ContainerMailActivity;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingActivity extends AppCompatActivity {

    /**
     * Single endpoint for this screen; the operation is chosen by the "action" form parameter, not
     * by the URL.
     */
    private String REGISTER_URL = "https://events-api.example/api/index.php";

    private LinearLayout linearLayout, changeEvent;
    private int EVENT_INT;
    private String tokenShared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);

        // Records an interaction for this page with AccesPageAPI, using the page number passed to
        // its constructor.
        AccesPageAPI as = new AccesPageAPI(this, 21);
        as.addInteraction();

        tokenShared = PreferencesNorralix.getToken(this);

        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        RelativeLayout layout_pending = (RelativeLayout) findViewById(R.id.pending_layout);
        // The background takes the colour kept in preferences, so it matches the rest of the app.
        layout_pending.setBackgroundColor(PreferencesNorralix.getColor(this));

        linearLayout = (LinearLayout)findViewById(R.id.logoutPending);
        changeEvent = (LinearLayout) findViewById(R.id.changePending);

        // The request is only queued here; Volley delivers the reply on the main thread after
        // onCreate has returned, so the listeners below are always set by then.
        isJoined();

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start removes this screen from the back stack, so Back does
                // not return to the pending check.
                Intent log = new Intent(getApplicationContext(), ContainerMailActivity.class);
                startActivity(log);
                finish();
            }
        });

        // Event type 0 hides the change-event button; every other value shows it, so the click
        // handler below can only run for non-zero types.
        if(
                PreferencesNorralix.getEventType(getApplicationContext()) == 0)
        {
            changeEvent.setVisibility(View.GONE);
        }

        else
        {
            changeEvent.setVisibility(View.VISIBLE);
        }
        changeEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored event id, message and every unread counter before leaving, so
                // the next event does not inherit counts from this one.
                PreferencesNorralix.setIdEvent(0,getApplicationContext());
                PreferencesNorralix.setMessage("",getApplicationContext());
                PreferencesNorralix.setNotisNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setBoardsNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setMessagesNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setNewAtteCount(0,getApplicationContext());
                PreferencesNorralix.setMeetingsNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setNotisNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setBoardsNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setMessagesNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setNewAtteCountMiga(0,getApplicationContext());
                PreferencesNorralix.setMeetingsNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setFirstTimeNotis(0,getApplicationContext());
                // Nulls the cached EventDatabase reference, so any later read of mInstance no
                // longer sees the instance used for the previous event.
                EventDatabase.mInstance = null;
                // Type 1 opens EventsActivity and type 2 opens EventsBoxActivity. Any other
                // visible type, such as 3, resets the state but leaves this screen open.
                if(PreferencesNorralix.getEventType(getApplicationContext()) == 1)
                {
                    Intent log = new Intent(getApplicationContext(), EventsActivity.class);
                    startActivity(log);
                    finish();
                }
                else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2)
                {
                    Intent log = new Intent(getApplicationContext(), EventsBoxActivity.class);
                    startActivity(log);
                    finish();
                }
            }
        });
    }

    private void isJoined() {
        // The form fields come from getParams, which reads the event, token and user from
        // preferences when the request is built for sending.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after logout or change event has finished this
                        // screen is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            // A malformed reply is only logged, so the screen stays on the pending
                            // view with no further check.
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonIsJoined (String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject register_obj;

        // getInt and getString throw JSONException when a key is missing. A reply without total or
        // error_name therefore ends in the catch above, not in either branch below.
        int error = jsonObject.getInt("error");
        int total = jsonObject.getInt("total");
        String error_name = jsonObject.getString("error_name");

        int status = 0;

        // Total 0 means the server found no attendee record. The dialog cannot be dismissed by
        // Back or by an outside tap, so Accept is the only way out, and it finishes the screen.
        if (total == 0)
        {
            AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(this);
            AlertDialogBuilder.setCancelable(false);
            AlertDialogBuilder
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.join_rejected_text))
                    .setPositiveButton(getResources().getString(R.string.dialog_accept),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            finish();
                        }
                    }).show();
        }

        else {

            // The result object is only read when error is 0. A non-zero error with a positive
            // total does nothing and keeps the user waiting.
            if (error == 0) {
                register_obj = jsonObject.getJSONObject("result");
                status = register_obj.getInt("status");
                int num = register_obj.getInt("register_validated");

                // Only status 3 leads on to the map screen
                int ret = 0;
                // Example: status 1 with register_validated 1 gives ret 3, status 2 gives ret 2,
                // and status 3 gives ret 1. Only ret 1 acts below, so every other outcome leaves
                // this screen in place.
                if (status == 0) {
                    ret = 0;
                } else if (status == 1) {
                    if (num == 0)
                        ret = 2;
                    else if (num == 1)
                        ret = 3;
                    else if (num == 2)
                        ret = 4;
                } else if (status == 2) {
                    ret = 2;
                } else if (status == 3) {
                    ret = 1;
                }
                if (ret != 0) {
                    if (ret == 1) {
                        // Finishing here keeps the pending screen out of the back stack once the
                        // map flow starts.
                        startActivity(new Intent(this, SplashScreenMapActivity.class));
                        finish();
                    }
                }

            }
        }
    }
}
