/*
 * Asks the API to send a password recovery mail for the typed address and shows the outcome in a
 * toast. forgotPw blocks a repeat of the last address sent, and recoeryPassword posts the request.
 * parseJsonRecoeryPassword reads the reply and closes the screen when the server reports no error.
 */
package com.norralix.innova2019;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText mail;

    private String REGISTER_URL = "https://events-api.example/api/index.php";

    /**
     * sameMail and emailEdit together carry the last address sent, which forgotPw uses to block a
     * repeat.
     */
    private boolean sameMail = false;
    private String emailEdit = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mail = (EditText) findViewById(R.id.mailForgot);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.scrollLogin);
        relativeLayout.setBackgroundColor(PreferencesNorralix.getColor(this));
    }

    public void forgotPw(View view){
        // A tap with the same address as the last request sends nothing, so the same address
        // cannot be requested twice in a row from this screen unless the last request failed; an
        // edited address is remembered and sent.
        if(mail.getText().toString().equals(emailEdit)){
            sameMail = true;
        }else {
            emailEdit = mail.getText().toString();
            sameMail = false;
        }

        if(!sameMail){
            recoeryPassword();
        }
    }

    /**
     * Posts the "user_recovery_pass" action; a reply goes to parseJsonRecoeryPassword, and a
     * Volley failure shows a retry toast.
     */
    public void recoeryPassword() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonRecoeryPassword(response);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a Volley failure clears the remembered address. An error reported inside
                // the JSON reply keeps it, so the same address stays blocked until it is edited.
                emailEdit = "";
                Toast.makeText(ForgotPasswordActivity.this, "Mail not sent, please try again", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("action","user_recovery_pass");
                // The address is trimmed here but compared untrimmed in forgotPw, so adding a
                // trailing space counts as a new address while the same address is sent.
                params.put("mail",mail.getText().toString().trim());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * An "error" value of 0 means the mail was sent. Both "error" and "error_name" must be
     * present; otherwise a JSONException reaches the listener, which only prints it, and no toast
     * is shown.
     */
    public void parseJsonRecoeryPassword(String response) throws JSONException, IOException {

        JSONObject obj = new JSONObject(response);

        int success = obj.getInt("error");

        String error_name = obj.getString("error_name");

        if(success == 0){

            Toast.makeText(this, "Mail send", Toast.LENGTH_SHORT).show();
            finish();

        }else{
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Closes this screen and returns to the one that opened it.
     */
    public void goLogin(View view){
        this.finish();
    }
}
