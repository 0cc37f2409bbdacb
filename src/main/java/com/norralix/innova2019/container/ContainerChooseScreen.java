/*
 * Lets a user who entered an address choose between signing in with an emailed link or with a
 * password. onCreate reads the address from the "email" extra and styles the logo and both buttons
 * by the stored event type. The link path shows a blocking progress dialog, posts the request
 * through the shared Volley queue and, on a zero server code, opens ContainerCheckMailActivity. A
 * server code of 3 offers registration instead. The password path only forwards the address to
 * ContainerPasswordActivity.
 */
package com.norralix.innova2019.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class ContainerChooseScreen extends AppCompatActivity {

    private ProgressDialog PD;
    /**
     * Arrives under "email" and goes out under "email" to the password and registration screens,
     * but under "mail" to ContainerCheckMailActivity, which reads that key.
     */
    private String email;
    /**
     * Link and password buttons; onCreate gives both the same background shape.
     */
    private Button magic, pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_choose_screen);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        email = getIntent().getStringExtra("email");
        pass = findViewById(R.id.container_send);
        magic = findViewById(R.id.bt_magic);

        // Not cancelable, so it stays up until a request callback dismisses it.
        PD = new ProgressDialog(ContainerChooseScreen.this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

        // Type 0 uses the event's stored logo URL and theme color, type 1 a separately stored logo
        // and color, and type 2 a bundled logo and a fixed color resource; any other value leaves
        // the layout's default look.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){     //EVENT
            ImageView logo = findViewById(R.id.login_logo_norralix);
            String url = PreferencesNorralix.getAppLogo(ContainerChooseScreen.this);
            // An empty stored URL skips the Picasso load and keeps whatever image the layout sets.
            if(!url.equals("")){
                Picasso.get().load(url).into(logo);
            }
            // One drawable with a 1px stroke, a fill in the theme color and 40px corners, shared
            // by both buttons.
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            shape.setCornerRadius(40);
            shape.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            magic.setBackground(shape);
            pass.setBackground(shape);
        } else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){  //ME
            ImageView logo = findViewById(R.id.login_logo_norralix);
            String url = PreferencesNorralix.getMeLogo(ContainerChooseScreen.this);
            if(!url.equals("")){
                Picasso.get().load(url).into(logo);
            }
            int color = PreferencesNorralix.getMeColor(ContainerChooseScreen.this);
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(1, color);
            shape.setCornerRadius(40);
            shape.setColor(color);
            magic.setBackground(shape);
            pass.setBackground(shape);
        } else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2){  //Events Box
            ImageView logo = findViewById(R.id.login_logo_norralix);
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            shape.setCornerRadius(40);
            shape.setColor(getResources().getColor(R.color.blackEventsBox));
            magic.setBackground(shape);
            pass.setBackground(shape);
        }
    }

    /**
     * The dialog is shown before queuing; event type 0 sends the event-scoped request, and every
     * other type, including 1 and 2, sends the multi-event one.
     */
    public void magicLink(View view) {
        PD.show();
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){     //EVENT
            sendMagicLinkEvent();
        } else {
            sendMagicLink();
        }
    }

    /**
     * No network call here; the password screen receives the address and handles the rest.
     */
    public void password(View view){
        Intent intent = new Intent(ContainerChooseScreen.this, ContainerPasswordActivity.class);
        intent.putExtra("email", email);
        startActivity(intent);
    }

    /**
     * POSTs user_send_magic_link with the stored event id; getParams runs when Volley writes the
     * body, so the current email and locale language are used.
     */
    private void sendMagicLinkEvent() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonMagicLink(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContainerChooseScreen.this.getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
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
                parameters.put("lang", Locale.getDefault().getLanguage());
                parameters.put("os", "android");
                return parameters;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Identical to sendMagicLinkEvent, except that it sends the app-wide multi-event id under
     * multievent instead of an event id.
     */
    private void sendMagicLink(){

        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonMagicLink(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ContainerChooseScreen.this.PD.dismiss();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContainerChooseScreen.this.getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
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
     * Reads error and error_name before branching, so invalid JSON or a missing key throws to the
     * caller, which only dismisses the dialog. Code 0 closes the dialog and moves to the
     * check-mail screen, 3 offers to create an account, and any other code shows a generic toast.
     */
    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            PD.dismiss();
            // The key is "mail" because ContainerCheckMailActivity reads that extra; this screen
            // is not finished here, so that activity's change-email action returns to it.
            Intent intent = new Intent(ContainerChooseScreen.this, ContainerCheckMailActivity.class);
            intent.putExtra("mail", email);
            startActivity(intent);
        } else if(error == 3 ){
            //Dialog if User doesn't exist
            PD.dismiss();

            // Back and outside taps cannot close this dialog; close and no dismiss it, and yes
            // opens registration with the address under "email".
            AlertDialog.Builder builder = new AlertDialog.Builder(ContainerChooseScreen.this);
            LayoutInflater inflater = (LayoutInflater)getSystemService(ContainerChooseScreen.this.LAYOUT_INFLATER_SERVICE);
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
                    Intent intent = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                }
            });

            // Yes keeps its background tinted with the theme color; no's background is then
            // replaced by a 2px outline with 5px corners, and its text takes the theme color.
            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable shape2 =  new GradientDrawable();
            shape2.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            shape2.setCornerRadius(5);
            no.setBackground(shape2);
            no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

            alertDialog.show();

        }else {
            // Unlike code 3, any other failure code leaves the user on this screen with only a
            // toast.
            Toast.makeText(ContainerChooseScreen.this, "Error sending mail", Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

}
