/*
 * Screen for requesting a password-recovery email. onCreate hides the action bar and shows the
 * logo of the event passed in the intent, or the default icon when no event list is passed. send
 * posts a user_recovery_pass request with the field's text as the mail parameter.
 * parseJsonRecoeryPassword closes the screen when the error code is 0 and otherwise shows the
 * server's error_name. contactUs opens an email chooser addressed to support.
 */
package com.norralix.innova2019.loginEventsbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.norralix.innova2019.model.Event;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordEB extends AppCompatActivity {

    private ImageView logo;

    private EditText password;

    /**
     * Starts as an empty Event and is replaced by the first element of the intent's "event" list
     * when one is present.
     */
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_password_eb);

        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        password = (EditText) findViewById(R.id.new_pw);
        logo = (ImageView) findViewById(R.id.login_logo_norralix);

        event = new Event();
        // When a list is passed but its event has id 0, no image is set here and the ImageView
        // keeps whatever the layout gives it. The default icon is set explicitly only for an empty
        // logo URL or a missing list.
        if(getIntent().getParcelableArrayListExtra("event")!=null) {
            event = (Event) getIntent().getParcelableArrayListExtra("event").get(0);
            if (event.getId() != 0) {
                if(!event.getLogo().equals("")){
                    Picasso.get().load(event.getLogo()).into(logo);
                }else{
                    logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
                }
            }
        }else{
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
        }

    }

    public void contactUs(View v) {
        try {
            String TO[] = {"support@help.example"};

            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto.
            // EXTRA_EMAIL repeats the same recipient. Any exception while starting the chooser
            // shows a generic toast.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@help.example", null));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public void send(View v) {
        recoveryPassword();
    }

    public void recoveryPassword() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A parse failure is only printed, so the user sees no message and the
                            // screen stays open.
                            parseJsonRecoeryPassword(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // The error callback is empty, so a network failure leaves the screen as it
                    // was and shows nothing.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "user_recovery_pass");
                // The mail parameter is the trimmed text of the new_pw field, read when Volley
                // builds the request body, not when send is tapped.
                params.put("mail", password.getText().toString().trim());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonRecoeryPassword(String response) throws JSONException, IOException {
        JSONObject jsonObjMain = new JSONObject(response);
        int error = jsonObjMain.getInt("error");
        String errorName = jsonObjMain.getString("error_name");

        // Error 0 confirms the mail and finishes this screen. Any other code shows the server's
        // error_name text and keeps the screen open so the request can be sent again.
        if (error == 0) {
            Toast.makeText(this, "Mail send", Toast.LENGTH_SHORT).show();
            finish();

        } else {
            Toast.makeText(this, errorName, Toast.LENGTH_SHORT).show();
        }

    }

}
