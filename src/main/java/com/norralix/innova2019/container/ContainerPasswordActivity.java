/*
 * Signs a user in with the email handed over in the "email" intent extra and the typed password by
 * posting a login request to the events API. On success it stores the returned token and user id,
 * then routes by SplashScreenActivity.EVENT_TYPE: 1 opens EventsActivity, any other non-zero value
 * opens EventsBoxActivity, and 0 sends a second attendee_get request. The answer to that request,
 * combined with the join mode of the Meetmap record read from EventDatabase in onCreate, picks the
 * join, pending, map or rejection screen. A non-cancelable progress dialog is shown from the
 * button press until every response path has dismissed it.
 */
package com.norralix.innova2019.container;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.norralix.innova2019.EventsActivity;
import com.norralix.innova2019.EventsBoxActivity;
import com.norralix.innova2019.PendingActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenActivity;
import com.norralix.innova2019.SplashScreenMapActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerPasswordActivity extends AppCompatActivity {

    private EditText pw;
    private Button next;
    /**
     * Set from the "email" intent extra in onCreate and sent as the user parameter of the login
     * request.
     */
    private String email;
    private ProgressDialog PD;
    private EventDatabase eventDatabase;
    /**
     * Loaded in onCreate only when EVENT_TYPE is 0. That is also the only case in which isJoined
     * runs, and parseJsonIsJoined reads this field in its total-non-zero branch.
     */
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private DAOFactory daoFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_password);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        // The DAO, database handle and Meetmap are needed only for the type-0 attendee check, so
        // other event types skip the database read.
        if(SplashScreenActivity.EVENT_TYPE==0){
            daoFactory = new DAOFactory();
            eventDatabase = EventDatabase.getInstance(ContainerPasswordActivity.this);
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(ContainerPasswordActivity.this));
        }

        email = getIntent().getStringExtra("email");
        pw = (EditText) findViewById(R.id.container_pw);
        next = (Button) findViewById(R.id.bt_next);

        PD = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user, so every response, error and parse-failure
        // path below must dismiss it.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGGING IN");

        // Styling is keyed on PreferencesNorralix.getEventType, not on
        // SplashScreenActivity.EVENT_TYPE as routing is. For any value other than 0, 1 or 2 the
        // default layout look is kept.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            ImageView logo = (ImageView) findViewById(R.id.login_logo_norralix);
            String logo_url = PreferencesNorralix.getAppLogo(ContainerPasswordActivity.this);
            // An empty stored URL skips Picasso and leaves the layout's default logo in place.
            if (!logo_url.equals("")) {
                Picasso.get().load(logo_url).into(logo);
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            gradientDrawable.setCornerRadius(40);
            pw.setBackground(gradientDrawable);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            gradientDrawable2.setCornerRadius(40);
            gradientDrawable2.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            next.setBackground(gradientDrawable2);
        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
            ImageView logo = (ImageView) findViewById(R.id.login_logo_norralix);
            String logo_url = PreferencesNorralix.getMeLogo(ContainerPasswordActivity.this);
            if (!logo_url.equals("")) {
                Picasso.get().load(logo_url).into(logo);
            }
            // Type 1 takes both logo and color from the getMe* preferences instead of the app-wide
            // getAppLogo/getColor used for type 0.
            int color = PreferencesNorralix.getMeColor(ContainerPasswordActivity.this);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(2, color);
            gradientDrawable.setCornerRadius(40);
            pw.setBackground(gradientDrawable);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setStroke(1, color);
            gradientDrawable2.setCornerRadius(40);
            gradientDrawable2.setColor(color);
            next.setBackground(gradientDrawable2);
        }
        else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) { // events box
            ImageView logo = (ImageView) findViewById(R.id.login_logo_norralix);
            // Type 2 uses a bundled drawable and color resource rather than any stored preference.
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(2, getResources().getColor(R.color.blackEventsBox));
            gradientDrawable.setCornerRadius(40);
            pw.setBackground(gradientDrawable);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            gradientDrawable2.setCornerRadius(40);
            gradientDrawable2.setColor(getResources().getColor(R.color.blackEventsBox));
            next.setBackground(gradientDrawable2);
        }

    }

    /**
     * Takes a View so it can serve as a click handler. It shows the dialog before queuing the
     * request, and the Volley callbacks dismiss it.
     */
    public void next(View view) {
        PD.show();
        loginUser();
    }

    /**
     * Opens the new-password screen without finishing this one, so back returns here.
     */
    public void newPw(View view) {
        Intent intent = new Intent(this, ContainerNewPassword.class);
        startActivity(intent);
    }

    private void loginUser() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A malformed or key-missing response is caught below and only dismisses
                        // the dialog; the user sees no message.
                        Log.d("ooooooooooooooooo", "onResponse");
                        try {
                            parseJsonLogin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including an HTTP error status from the server, is reported
                // with the same no_internet text.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the password is
                // whatever the field holds at send time, untrimmed.
                Map<String, String> params = new HashMap<>();
                params.put("action", "login");
                params.put("api_key", "YOUR_API_KEY");
                params.put("user", email);
                params.put("password", pw.getText().toString());
                params.put("os", "android");
                return params;
            }
        };

        // The request runs on the shared queue and its callbacks come back on the main thread,
        // where the dialog and toasts are touched.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects "error" and "error_name", plus "token" and "id" when error is 0. Any missing key
     * throws. On success the dialog stays up for type 0, because isJoined() still has to answer;
     * for types 1 and 2 it is dismissed as the next screen opens.
     */
    public void parseJsonLogin(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");
            // Token and id must be stored before isJoined is called, because isJoined's getParams
            // reads them back from preferences.
            PreferencesNorralix.setToken(getApplicationContext(), token);
            PreferencesNorralix.setId(id, getApplicationContext());
            // Routing uses the static EVENT_TYPE, while onCreate styling uses the stored event
            // type. Any value other than 0 or 1 lands in the final else branch.
            if (SplashScreenActivity.EVENT_TYPE == 0) {
                Log.e("eventcontainerpass", "onCreate: "+String.valueOf(SplashScreenActivity.EVENT_TYPE ) );
                isJoined();
            } else if (SplashScreenActivity.EVENT_TYPE == 1) {
                Log.e("eventcontainerpass", "onCreate: "+String.valueOf(SplashScreenActivity.EVENT_TYPE ) );
                Intent i = new Intent(getApplicationContext(), EventsActivity.class);
                startActivity(i);
                PD.dismiss();
            } else {
                Intent i = new Intent(getApplicationContext(), EventsBoxActivity.class);
                startActivity(i);
                PD.dismiss();
            }
        } else {
            // The server's error_name text is shown as-is for any non-zero error code.
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }

    }

    /**
     * Posts attendee_get for the stored event id, token and user id. The dialog is still showing
     * from the login step and is closed by one of the callbacks or by parseJsonIsJoined.
     */
    private void isJoined() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error here leaves the token and id stored by the login step in place.
                Log.e("eventcontainerpass", "onCreate: "+error );
                PD.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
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


    /**
     * Expects "error", "total" and "error_name", plus a "result" object holding "status" and
     * "register_validated" when total is non-zero and error is 0. Any missing key throws.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        int total = jsonObject.getInt("total");
        // The value is unused, but the call still makes a response without error_name throw.
        jsonObject.getString("error_name");

        int attendeestatus;
        // A total of 0 means no attendee record. If error is also non-zero, no branch acts and
        // only the final dismiss runs.
        if (total == 0) {
            if (error == 0) {
                // Re-reads the Meetmap from the database into a local variable; the field of the
                // same name is not updated.
                Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(getApplicationContext()));
                PD.dismiss();
                // Join mode 0 opens the dynamic join screen with a fade. Any other mode shows the
                // rejection dialog, whose button finishes this activity.
                if (meetmap.getJoin_mode() == 0) {
                    Intent i = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.join_rejected_text))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                }
            }

        } else {
            if (error == 0) {
                // Reached only when total is non-zero and error is 0; a non-zero error again falls
                // through to the final dismiss with no message.
                JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                int status = jsonObjectResult.getInt("status");
                int joined_validated = jsonObjectResult.getInt("register_validated");
                // map the server status to a local attendee state
                if (status == 0) {
                    attendeestatus = 0;
                } else if (status == 1) {
                    if (joined_validated == 0) {
                        attendeestatus = 2;
                    } else if (joined_validated == 1) {
                        attendeestatus = 3;
                    } else if (joined_validated == 2) {
                        attendeestatus = 4;
                    }else{
                        attendeestatus=0;
                    }
                } else if (status == 2) {
                    attendeestatus = 2;

                } else if (status == 3) {
                    attendeestatus = 1;
                }else{
                    attendeestatus=0;
                }
                if (attendeestatus == 0) { // not joined
                    // Mode 0 stores state 3 and passes the token as an extra. Mode 1 clears the
                    // stored token, QR and id, so the login just made is dropped before the dialog
                    // sends the user to ContainerMailActivity. Any other join mode opens nothing.
                    if (meetmap.getJoin_mode() == 0) { //dynamic
                        PreferencesNorralix.setState(3, ContainerPasswordActivity.this);
                        Intent intent = new Intent(ContainerPasswordActivity.this, JoinDynamicActivity.class);
                        intent.putExtra("token", PreferencesNorralix.getToken(ContainerPasswordActivity.this));
                        startActivity(intent);
                    } else if (meetmap.getJoin_mode() == 1) {
                        PreferencesNorralix.setToken(ContainerPasswordActivity.this, "");
                        PreferencesNorralix.setQR(ContainerPasswordActivity.this, "");
                        PreferencesNorralix.setId(0, ContainerPasswordActivity.this);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage(getResources().getString(R.string.not_joined))
                                .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                                        startActivity(intent);
                                    }
                                }).show();
                    }
                } else if (attendeestatus == 1) { // joined accepted
                    // This branch finishes this activity after navigating, while the dynamic-join
                    // and pending branches leave it on the back stack.
                    PreferencesNorralix.setState(1, ContainerPasswordActivity.this);
                    Intent intent = new Intent(ContainerPasswordActivity.this, SplashScreenMapActivity.class);
                    startActivity(intent);
                    finish();
                } else if (attendeestatus == 2) { // joined, pending validation

                    PreferencesNorralix.setState(2, ContainerPasswordActivity.this);
                    Intent intent = new Intent(ContainerPasswordActivity.this, PendingActivity.class);
                    startActivity(intent);
                } else if (attendeestatus == 3) { // validated, join pending
                    // Same target screen as the mode-0 not-joined case, but it stores state 4
                    // instead of 3.
                    PreferencesNorralix.setState(4, ContainerPasswordActivity.this);
                    Intent intent = new Intent(ContainerPasswordActivity.this, JoinDynamicActivity.class);
                    intent.putExtra("token", PreferencesNorralix.getToken(ContainerPasswordActivity.this));
                    startActivity(intent);
                } else if (attendeestatus == 4) { // join rejected
                    // The dialog's button finishes this activity; the stored token and id are left
                    // as the login step set them.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.join_rejected_text))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                }
            }
        }
        // Runs after every branch, covering the cases above that open nothing and show no message.
        PD.dismiss();
    }


}
