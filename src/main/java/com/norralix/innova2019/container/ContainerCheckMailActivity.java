/*
 * Shows the address a sign-in link was sent to and lets the user resend it, go back to change the
 * address, or write to support. Resending shows a blocking progress dialog, posts a form request
 * through the shared Volley queue and hands the reply to parseJsonMagicLink. Every reply branch,
 * parse failure and network error dismisses that dialog. The stored event type decides whether the
 * request carries the stored event id or the app-wide multi-event id. A server code of 3 opens a
 * dialog that offers to start registration with the same address.
 */
package com.norralix.innova2019.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

public class ContainerCheckMailActivity extends AppCompatActivity {

    /**
     * Built once in onCreate; sendAgain shows it and each callback path dismisses it, and because
     * it is not cancelable only those dismiss calls close it.
     */
    private ProgressDialog PD;
    /**
     * Address from the launching intent's "mail" extra, used for display, for both request bodies
     * and for the registration hand-off.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_check_mail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView t = (TextView) findViewById(R.id.textview_container);

        String mail = getIntent().getStringExtra("mail");
        email = mail;
        // Keeps the layout's own label text and appends a space and the address to it.
        t.setText(t.getText() + " " + email);

        PD = new ProgressDialog(ContainerCheckMailActivity.this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

    }

    /**
     * Finishes this screen so the user lands back on the previous screen in the back stack to
     * enter another address.
     */
    public void changeEmail(View view) {
        this.finish();
    }

    /**
     * Opens a chooser of mail apps with a mailto recipient filled in; any exception thrown while
     * building or starting it becomes a short "Error" toast.
     */
    public void contactUs(View view){
        try {
            String emails[] = {"help@support-desk.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","help@support-desk.example", null));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e){
            Toast.makeText(ContainerCheckMailActivity.this, "Error", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The dialog is shown before queuing so it covers the whole round trip; event type 0 picks the
     * event-scoped request and any other value picks the multi-event one.
     */
    public void sendAgain(View view) {
        PD.show();
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
            sendMagicLinkEvent();
        } else {
            sendMagicLink();
        }
    }

    /**
     * POSTs user_send_magic_link with the stored event id; Volley calls getParams when it writes
     * the body, so email, the stored id and the locale are read at send time.
     */
    private void sendMagicLinkEvent() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonMagicLink(response);
                } catch (JSONException e) {
                  e.printStackTrace();
                  PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContainerCheckMailActivity.this.getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "user_send_magic_link");
                parameters.put("mail", email);
                parameters.put("device", "android");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // Lowercase language code of the device's default locale, such as "en".
                parameters.put("lang", Locale.getDefault().getLanguage());
                parameters.put("os", "android");
                return parameters;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Same request as sendMagicLinkEvent, except that the event field is replaced by a multievent
     * field holding the app-wide multi-event id.
     */
    private void sendMagicLink() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonMagicLink(response);
                } catch (JSONException e) {
                  e.printStackTrace();
                  PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContainerCheckMailActivity.this.getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "user_send_magic_link");
                parameters.put("mail", email);
                parameters.put("device", "android");
                parameters.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                parameters.put("lang", Locale.getDefault().getLanguage());
                parameters.put("os", "android");
                return parameters;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Both keys are read before branching, so a reply that is not JSON or lacks error or
     * error_name throws here, and the caller then only dismisses the progress dialog with no
     * message. Code 0 means the link went out and just closes the dialog, 3 means no account
     * exists for the address, and any other code shows a generic toast.
     */
    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            PD.dismiss();
        } else if(error == 3){
            //Dialog if User doesn't exist
            PD.dismiss();

            // Custom-layout dialog that back and outside taps cannot close, so its buttons are the
            // only way to act on it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.dialog_create_account, null);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            final AlertDialog alertDialog = builder.create();

            ImageButton close = (ImageButton) dialogLayout.findViewById(R.id.create_account_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            Button no = (Button) dialogLayout.findViewById(R.id.create_account_button_no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            Button yes = (Button) dialogLayout.findViewById(R.id.create_account_button_yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The registration screen receives the address under the "email" key.
                    Intent intent = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                }
            });

            // Tints the yes button's existing background with the stored theme color.
            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            // The no button gets an outlined look: setBackground replaces its background with a
            // 2px stroke in the theme color and 5px corners, and its text takes the same color.
            GradientDrawable shape2 =  new GradientDrawable();
            shape2.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            shape2.setCornerRadius(5);
            no.setBackground(shape2);
            no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

            alertDialog.show();

        } else {
            Toast.makeText(ContainerCheckMailActivity.this, "Error sending mail", Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

}
