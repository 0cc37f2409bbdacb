/*
 * Lets a user who arrives with an email address choose between signing in with a password and
 * being sent a magic-link email. onCreate reads the email and an optional one-element event list
 * from the intent, and shows that event's logo or the default icon. password passes the same email
 * and event on to PasswordEB. magicLink posts a form request through the shared Volley queue, and
 * parseJsonMagicLink uses the server's error code to decide whether to open RegisterCheckEmailEB.
 */
package com.norralix.innova2019.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenActivity;
import com.norralix.innova2019.model.Event;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseScreenEB extends AppCompatActivity {

    /**
     * Built once in onCreate and dismissed from the magic-link callbacks: on success, on a JSON
     * failure, on a network failure and on the generic error branch.
     */
    private ProgressDialog PD;

    private ImageView logo;
    private String email;
    /**
     * Starts as an empty Event, so password() still has one to forward when the intent carried no
     * event list.
     */
    private Event event;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_screen_eb);

        logo = (ImageView) findViewById(R.id.eb_login_logo);

        Intent intent = getIntent();
        // May be null when the extra is absent; it is passed on unchanged to the next screen and
        // to the request parameters.
        email = intent.getStringExtra("email");

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

        event = new Event();
        // Only the first element of the list is used. An id of 0 counts as no event, and an empty
        // logo URL also falls back to the default icon. For example, id 12 with logo "" shows
        // ic_eventsbox.
        if(intent.getParcelableArrayListExtra("event")!=null){
            event = (Event) intent.getParcelableArrayListExtra("event").get(0);
            if (event.getId() != 0) {
                if(!event.getLogo().equals("")){
                    Picasso.get().load(event.getLogo()).into(logo);
                }else{
                    logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
                }
            }else{
                logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            }

        }

    }



    public void password(View v) {
        Intent intent = new Intent(this, PasswordEB.class);
        intent.putExtra("email", email);

        // The single event is wrapped in a list because the receiving screens read it back with
        // getParcelableArrayListExtra("event").get(0).
        ArrayList<Event> events = new ArrayList<>();
        events.add(event);

        intent.putParcelableArrayListExtra("event", events);
        startActivity(intent);
    }

    public void magicLink(View v) {
        sendMagicLink();
    }

    private void sendMagicLink(){
        // Volley sends the map returned by getParams as the form body of this POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonMagicLink(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure shows the no-internet message, whatever the actual
                        // cause was.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "user_send_magic_link");
                params.put("mail", email);
                params.put("device", "android");
                // The multievent id is read from a static field of SplashScreenActivity at the
                // moment the request body is built.
                params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                // getLanguage gives the device's ISO 639 language code, for example "es" on a
                // device set to Spanish.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject jsonObjMain = new JSONObject(response);
        // getInt and getString throw JSONException when a key is missing. The listener catches it
        // and dismisses the dialog.
        int error = jsonObjMain.getInt("error");
        String errorName = jsonObjMain.getString("error_name");

        // Error 0 means the mail was sent. The next screen receives the address under the key
        // "mail", not "email".
        if (error == 0) {
            PD.dismiss();
            Intent intent = new Intent(this, RegisterCheckEmailEB.class);
            intent.putExtra("mail", email);
            startActivity(intent);
        } else if (error == 3) {
            // nothing is shown for this error
        } else {
            // Any code other than 0 and 3 falls through to this generic message.
            Toast.makeText(this, "Error sending mail", Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

}
