package com.norralix.innova2019;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.container.ContainerMailActivity;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Access page of an event that asks for an access code (perms_access_code == 1) before the login.
 * The code is checked by the server with meetmap_event_code; a valid code is remembered for the
 * event and the login (ContainerMailActivity) follows. A code already accepted skips the page.
 */
public class AccessPageActivity extends AppCompatActivity {

    private EditText code;
    private Button enter;
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PreferencesNorralix.getAccessCode(PreferencesNorralix.getIdEvent(this), this)) {
            goToLogin();
            return;
        }

        setContentView(R.layout.activity_access_page_screens);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        code = findViewById(R.id.access_page_code);
        enter = findViewById(R.id.access_page_enter);
        spinKitView = findViewById(R.id.access_page_spin);
        ImageView logo = findViewById(R.id.access_page_logo);

        Meetmap meetmap = new DAOFactory().createMeetmapDAO()
                .selectMeetmapById(EventDatabase.getInstance(this), PreferencesNorralix.getIdEvent(this));
        if (meetmap != null && meetmap.getLogo() != null && !meetmap.getLogo().equals("")) {
            Picasso.get().load(meetmap.getLogo()).into(logo);
        }

        enter.getBackground().setColorFilter(PreferencesNorralix.getColor(this), PorterDuff.Mode.SRC_ATOP);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                if (text.equals("")) {
                    showAlertError();
                } else {
                    enter.setEnabled(false);
                    spinKitView.setVisibility(View.VISIBLE);
                    checkAccessCode(text);
                }
            }
        });
    }

    private void checkAccessCode(final String accessCode) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                spinKitView.setVisibility(View.GONE);
                enter.setEnabled(true);
                try {
                    parseJSONgetAccessCode(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
                enter.setEnabled(true);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_event_code");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("code", accessCode);
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Error 0 means the code is valid for the event; anything else shows the error dialog.
     */
    private void parseJSONgetAccessCode(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        if (error == 0) {
            PreferencesNorralix.setAccessCode(PreferencesNorralix.getIdEvent(this), this);
            goToLogin();
        } else {
            showAlertError();
        }
    }

    private void goToLogin() {
        startActivity(new Intent(getApplicationContext(), ContainerMailActivity.class));
        finish();
    }

    private void showAlertError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code_error)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
