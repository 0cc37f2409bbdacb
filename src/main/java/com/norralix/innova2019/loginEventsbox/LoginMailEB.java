/*
 * Login screen that takes an email address and asks a remote API whether that address may continue
 * to the event. On creation it reads an optional event passed as a one-element parcelable list and
 * shows that event's logo or a default icon. The next handler sends one of two form-encoded POST
 * requests through the shared Volley queue. The check depends on whether the event id is nonzero.
 * Each response parser branches on the numeric "error" field to forward to ChooseScreenEB, show a
 * dialog, or use the locally stored Meetmap's join mode to choose between a warning and
 * RegisterEmailEB.
 */
package com.norralix.innova2019.loginEventsbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.model.Event;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMailEB extends AppCompatActivity {

    public static final String REGISTER_URL = "https://api.example/api/index.php";

    /**
     * Filled only when a response reaches the join-mode branch; it is loaded from the local
     * database by event id.
     */
    private Meetmap meetmap;
    private EventDatabase eventDatabase;

    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;

    private EditText mail;
    private ImageView logo;

    /**
     * Its id decides which server check next() runs, and it is forwarded unchanged to
     * ChooseScreenEB.
     */
    private Event event;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_mail_eb);


        // Starts as a fresh Event so the field is non-null even when no "event" extra arrives.
        event = new Event();

        eventDatabase = EventDatabase.getInstance(getApplication());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();


        mail = (EditText) findViewById(R.id.eb_container_mail);
        logo = (ImageView) findViewById(R.id.eb_login_logo);

        Intent intent = getIntent();
        // Only the first element of the list extra is used, matching the one-element list that
        // intentChoose builds.
        if(intent.getParcelableArrayListExtra("event")!=null){
            event = (Event) intent.getParcelableArrayListExtra("event").get(0);
            // An empty logo string falls back to the bundled icon instead of asking Picasso to
            // load it.
            if(!event.getLogo().equals("")){
                Picasso.get().load(event.getLogo()).into(logo);
            }else{
                logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            }
        }else{
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
        }

    }

    /**
     * Not cancelable, so the user must tap OK; the OK listener does nothing beyond closing the
     * dialog.
     */
    public void emailNotRegistered() {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(LoginMailEB.this);
        alert.setCancelable(false)
                .setTitle("")
                .setMessage(
                        "Este evento requiere de una invitación vinculada previamente a un email. En caso de no poder acceder, asegúrate de que el email introducido es el mismo que el facilitado al organizador")
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog, final int id
                            ) {
                            }
                        }
                )
                .show();
    }

    /**
     * The View argument is unused. A nonzero event id runs the attendee check, otherwise only the
     * mail itself is checked.
     */
    public void next(View v) {

        if (this.event.getId() != 0 ) {
            checkMail();
        }else{
            checkMailWithoutEvent();
        }

    }


    /**
     * The email is trimmed the same way as in the request parameters, so the next screen receives
     * exactly the address that was checked.
     */
    private void intentChoose(){
        Intent intent = new Intent(this, ChooseScreenEB.class);
        intent.putExtra("email", mail.getText().toString().trim());

        ArrayList<Event> events = new ArrayList<>();
        events.add(event);

        intent.putParcelableArrayListExtra("event", events);
        startActivity(intent);
    }

    /**
     * Builds a mailto chooser; any exception while starting it, for example no app able to handle
     * it, shows a short error toast.
     */
    public void contactUs(View v) {
        try {
            String TO[] = {"support@help.example"};

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@help.example", null));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e) {
            Toast.makeText(LoginMailEB.this, "Error", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Asks the server whether the typed email is an attendee of the event whose id is stored in
     * preferences.
     */
    private void checkMail() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("logemessakekomess", "onResponse: " + response);
                        {
                            try {
                                // A malformed or incomplete response is only printed, so the
                                // screen stays as it is.
                                parseJSONgetMail(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "user_is_attendee");
                params.put("email", mail.getText().toString().trim());
                // The event id comes from saved preferences, not from this.event, so the two can
                // differ.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("api_key", "YOUR_API_KEY");
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * getString throws JSONException if "error_name" is missing, and the listener swallows it.
     * Codes 0 and 5 both continue to ChooseScreenEB, 3 shows "Invalid mail", 4 checks the join
     * mode, and any other code does nothing.
     */
    private void parseJSONgetMail(String response) throws JSONException {
        JSONObject jsonObject1 = new JSONObject(response);
        int error = jsonObject1.getInt("error");
        String errorName = jsonObject1.getString("error_name");

            Log.e("logemessakekoatt", "parseJSONgetAttendeesChats: " + error + " " + errorName);

        if (error == 0) {
            intentChoose();
        } else if (error == 3) {
            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(LoginMailEB.this);
            alert.setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Invalid mail")
                    .setPositiveButton("OK", null)
                    .show();
        }else if(error == 4){
            // Looks up the Meetmap row for this.event's id. Example: a response of error 4 with
            // join_mode 1 shows the invitation warning, while any other join mode opens
            // registration with the email prefilled.
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,this.event.getId());
            if(meetmap.getJoin_mode() == 1) {
                emailNotRegistered();
            }else{
                Intent intent = new Intent(this, RegisterEmailEB.class);
                intent.putExtra("mail", mail.getText().toString().trim());
                startActivity(intent);
            }
        }else if(error == 5){
            intentChoose();
        }
    }

    /**
     * Used when no event id is known; it sends only the email, under the key "mail", and needs no
     * event or key parameters.
     */
    private void checkMailWithoutEvent() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonCheckMail(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request, such as no connection, shows the no-internet toast.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "user_check_mail");
                params.put("mail", mail.getText().toString().trim());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }


    /**
     * Code 0 continues and 1 shows "Invalid mail". Every other code falls into the join-mode
     * branch, and that branch also shows the no-internet toast after choosing the dialog or the
     * registration screen.
     */
    public void parseJsonCheckMail(String response) throws JSONException {
        JSONObject jsonObjMain = new JSONObject(response);
        int error = jsonObjMain.getInt("error");
        String errorName = jsonObjMain.getString("error_name");

        if (error == 0) {
            intentChoose();
        } else if (error == 1) {
            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(LoginMailEB.this);
            alert.setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Invalid mail")
                    .setPositiveButton("OK", null)
                    .show();
        } else {
            // this.event may still be the default Event here, since this path runs when its id is
            // 0.
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,this.event.getId());
            if(meetmap.getJoin_mode() == 1) {
                emailNotRegistered();
            }else{
                Intent intent = new Intent(this, RegisterEmailEB.class);
                intent.putExtra("mail",  mail.getText().toString().trim());
                startActivity(intent);
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }



}
