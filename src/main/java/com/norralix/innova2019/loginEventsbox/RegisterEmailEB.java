/*
 * Registration form for the address passed in the "mail" extra. Before any network call, the two
 * password fields must match after trimming and the privacy checkbox must be ticked; each failure
 * shows its own dialog. A passing form posts a register request. On success, the returned token is
 * stored as the activation token together with the user id, and the activity replaces itself with
 * RegisterCheckEmailEB, passing the address along. There is no progress dialog, and server or
 * network errors appear as toasts.
 */
package com.norralix.innova2019.loginEventsbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEmailEB extends AppCompatActivity {

    private CheckBox checkBox;
    private Button button;
    private EditText password1;
    private EditText password2;
    private TextView mail;
    private TextView change_mail;
    private TextView privacy_policy;
    /**
     * Address received from the previous screen. Only used to fill the mail view; the request
     * reads the view instead.
     */
    private String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email_eb);
        checkBox = findViewById(R.id.register_email_eb_checkbox);
        button = findViewById(R.id.register_email_eb_register);
        password1 = findViewById(R.id.register_email_eb_pass1);
        password2 = findViewById(R.id.register_email_eb_pass2);
        mail = findViewById(R.id.register_email_eb_mail);
        privacy_policy = findViewById(R.id.register_email_eb_policy);
        change_mail = findViewById(R.id.register_email_eb_change);

        email = getIntent().getStringExtra("mail");
        mail.setText(email);

    }

    /**
     * Click handler for the register button; every request goes through checkPassword first.
     */
    public void register(View view) {
        checkPassword();
    }

    /**
     * Passwords are compared first and the checkbox second, so a mismatch is reported even when
     * the box is unticked. Trimming means "abc " and "abc" match, and two empty fields match as
     * well.
     */
    private void checkPassword() {

        if (password1.getText().toString().trim().equals(password2.getText().toString().trim())) {
            if (checkBox.isChecked()) {
                register();
            }  else{
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string.privacy_policy_error))
                        .setPositiveButton("OK", null)
                        .show();
            }

        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string.different_password))
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    /**
     * Volley calls getParams when sending, so the user and password are read from the views at
     * that moment. Its callbacks run on the main thread.
     */
    public void register() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONregister(response);
                        } catch (JSONException e) {
                            // A malformed reply is only logged and the form stays as it is.
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                    }

                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "register");
                params.put("api_key", "YOUR_API_KEY");
                params.put("user", mail.getText().toString().trim());
                params.put("password", password1.getText().toString().trim());
                params.put("language", Locale.getDefault().getLanguage());
                params.put("s", String.valueOf(1));
                params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                params.put("os", "android");
                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * "error" and "error_name" are required; on error 0, "token" and "id" are too. The token goes
     * to the activation slot through setTokenActivate, which is a different setter from the one
     * PasswordEB uses for the login token.
     */
    private void parseJSONregister(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String token = "";
        String error_name = jsonObject.getString("error_name");
        int id;

        if (error == 0) {
            token = jsonObject.getString("token");
            id = jsonObject.getInt("id");
            PreferencesNorralix.setTokenActivate(this, token);
            PreferencesNorralix.setId(id, this);

            Intent intent = new Intent(this, RegisterCheckEmailEB.class);
            intent.putExtra("mail", mail.getText().toString());
            startActivity(intent);
            // Finishing means back from the confirmation screen skips this form.
            finish();
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }
}
