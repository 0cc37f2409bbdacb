/*
 * Registers a new account from an email, a password typed twice and a privacy-policy checkbox by
 * posting a register request to the events API. Local checks run first: consent, then matching
 * passwords. Only when both pass is the non-cancelable progress dialog shown and the request
 * queued. On success the returned token is stored as the activation token along with the user id,
 * the mail-check screen opens with the email, and this activity finishes. Logo and field styling
 * follow the stored event type, in the same way as the password screen.
 */
package com.norralix.innova2019.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerRegisterActivity extends AppCompatActivity {

    private EditText email;
    private EditText pw;
    private EditText pw_repeat;

    private Button next;
    private ProgressDialog PD;
    /**
     * Holds the "email" extra when one was passed; it only pre-fills the email field and is not
     * read again.
     */
    private String email_str;
    private CheckBox checkBox;
    private TextView textView_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_register);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        email = (EditText) findViewById(R.id.container_email);
        pw = (EditText) findViewById(R.id.container_pw);
        pw_repeat = (EditText) findViewById(R.id.container_pw_repeat);
        next = (Button) findViewById(R.id.button_send);
        checkBox = (CheckBox) findViewById(R.id.register_check_box);
        textView_privacy = (TextView) findViewById(R.id.register_privacy_pollicy);

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");
        if (getIntent().hasExtra("email")) {
            email_str = getIntent().getStringExtra("email");
            email.setText(email_str);
        }

        // LinkMovementMethod lets links in the privacy-policy text respond to taps.
        textView_privacy.setMovementMethod(LinkMovementMethod.getInstance());

        // Only the two password fields and the button are restyled; the email field keeps its
        // layout look. Both password fields share one GradientDrawable instance.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            ImageView logo = (ImageView) findViewById(R.id.login_logo_norralix);
            String logo_url = PreferencesNorralix.getAppLogo(ContainerRegisterActivity.this);
            if (!logo_url.equals("")) {
                Picasso.get().load(logo_url).into(logo);
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            gradientDrawable.setCornerRadius(40);
            pw.setBackground(gradientDrawable);
            pw_repeat.setBackground(gradientDrawable);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            gradientDrawable2.setCornerRadius(40);
            gradientDrawable2.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            next.setBackground(gradientDrawable2);
        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
            ImageView logo = (ImageView) findViewById(R.id.login_logo_norralix);
            String logo_url = PreferencesNorralix.getMeLogo(ContainerRegisterActivity.this);
            if (!logo_url.equals("")) {
                Picasso.get().load(logo_url).into(logo);
            }

            int color = PreferencesNorralix.getMeColor(ContainerRegisterActivity.this);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(2, color);
            gradientDrawable.setCornerRadius(40);
            pw.setBackground(gradientDrawable);
            pw_repeat.setBackground(gradientDrawable);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setStroke(1, color);
            gradientDrawable2.setCornerRadius(40);
            gradientDrawable2.setColor(color);
            next.setBackground(gradientDrawable2);
        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) { // events box
            ImageView logo = (ImageView) findViewById(R.id.login_logo_norralix);
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(2, getResources().getColor(R.color.blackEventsBox));
            gradientDrawable.setCornerRadius(40);
            pw.setBackground(gradientDrawable);
            pw_repeat.setBackground(gradientDrawable);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            gradientDrawable2.setCornerRadius(40);
            gradientDrawable2.setColor(getResources().getColor(R.color.blackEventsBox));
            next.setBackground(gradientDrawable2);
        }

    }

    /**
     * Takes a View so it can serve as a click handler. It checks consent before comparing
     * passwords, so an unchecked box hides any mismatch message.
     */
    public void register(View view) {
        if (!checkBox.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.privacy_policy_error))
                    .setPositiveButton("OK", null)
                    .show();
        }else {
            // Both sides are trimmed before comparing, so "abc " and "abc" count as equal, and the
            // trimmed value is what gets sent.
            if(pw.getText().toString().trim().equals(pw_repeat.getText().toString().trim())){
                PD.show();
                register();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.different_password))
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }

    /**
     * The no-argument overload sends the request; register(View) calls it only after both checks
     * pass and the dialog is showing.
     */
    public void register() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONregister(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed or key-missing response only dismisses the dialog, with
                            // no message to the user.
                            PD.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, including an HTTP error status, shows the no_internet
                // text.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Read by Volley when it builds the body, so field values are taken at send time.
                // The language is the default locale's language code, for example "es", and
                // multievent comes from the static SplashScreenActivity.MULTIEVENT_ID.
                Map<String, String> params = new HashMap<>();
                params.put("action", "register");
                params.put("api_key","YOUR_API_KEY");
                params.put("user", email.getText().toString().trim());
                params.put("password", pw.getText().toString().trim());
                params.put("language", Locale.getDefault().getLanguage());
                params.put("s", String.valueOf(1));
                params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(ContainerRegisterActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Expects "error" and "error_name", plus "token" and "id" when error is 0. Any missing key
     * throws to onResponse, which dismisses the dialog.
     */
    private void parseJSONregister(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if(error == 0){
            PD.dismiss();
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");
            // Stored through setTokenActivate, a separate slot from the login token that setToken
            // writes.
            PreferencesNorralix.setTokenActivate(ContainerRegisterActivity.this,token);
            PreferencesNorralix.setId(id,ContainerRegisterActivity.this);
            Intent intent = new Intent(ContainerRegisterActivity.this,ContainerCheckMailRegisterActivity.class);
            intent.putExtra("mail", email.getText().toString().trim());
            startActivity(intent);
            // Finishing removes the register form from the back stack, so back from the mail-check
            // screen skips it.
            finish();
        }else{
            // The server's error_name is shown as-is, and the form stays filled so the user can
            // retry.
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            PD.dismiss();

        }
    }
}
