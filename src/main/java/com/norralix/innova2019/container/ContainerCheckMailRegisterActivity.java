/*
 * Shows the address an account-activation mail went to and lets the user resend it, go back to
 * change the address, write to support or open a mail app. Resending shows a blocking progress
 * dialog and posts a send_activate_mail form request through the shared Volley queue. The success,
 * parse-failure and network-error paths all dismiss that dialog. A nonzero server code is shown to
 * the user as the server's own error_name text.
 */
package com.norralix.innova2019.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenActivity;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerCheckMailRegisterActivity extends AppCompatActivity {

    private ProgressDialog PD;
    /**
     * Starts empty, but onCreate overwrites it with the intent's "mail" extra, which is null when
     * that extra is absent.
     */
    private String mail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_check_mail_register);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView t = (TextView) findViewById(R.id.textview_container);

        mail = getIntent().getStringExtra("mail");
        t.setText(t.getText() + " " + mail);

        PD = new ProgressDialog(ContainerCheckMailRegisterActivity.this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

    }

    public void changeEmail(View view) {
        this.finish();
    }

    public void contactUs(View view){
        try{
            String emails[] = {"help@support-desk.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","help@support-desk.example", null));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e){
            Toast.makeText(ContainerCheckMailRegisterActivity.this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the dialog before queuing so it is already up when either callback dismisses it.
     */
    public void sendMailAgain(View view) {
        PD.show();
        sendMailConfirm();
    }

    public void sendMailConfirm(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONsendMailConfirm(response);
                } catch (JSONException e) {
                   e.printStackTrace();
                   PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContainerCheckMailRegisterActivity.this.getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds these when the body is written; the language field here is named
                // "language", not the "lang" used by the sign-in link requests.
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "send_activate_mail");
                parameters.put("api_key", "YOUR_API_KEY");
                parameters.put("mail", mail);
                parameters.put("language", Locale.getDefault().getLanguage());
                parameters.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                parameters.put("os", "android");
                return parameters;
            }
        };
        VolleySingleton.getInstance(ContainerCheckMailRegisterActivity.this).addToRequestQueue(request);
    }

    /**
     * Both keys are read before branching, so a reply missing error_name throws even on success
     * and the caller only dismisses the dialog. A nonzero code shows error_name verbatim in a
     * toast.
     */
    private void parseJSONsendMailConfirm(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            PD.dismiss();

        } else {
            Toast.makeText(ContainerCheckMailRegisterActivity.this, error_name, Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

    /**
     * Opens a chooser of apps in the email category at their main entry point so the user can
     * check the inbox; any failure to start it is ignored with no feedback.
     */
    public void openMail(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_EMAIL);
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {

        }
    }
}
