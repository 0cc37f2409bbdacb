package com.norralix.innova2019.Meetings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Asks an attendee ("user") for a meeting at a day and time the user picks, with an optional
 * place and comment, through meeting_request. The answer codes follow the slot request: 0 sent,
 * 2 already a meeting with this attendee; any other code lets the user try again.
 */
public class SendMeetingActivity extends AppCompatActivity {

    private int user;
    private TextView userTo, dateText, startText, endText, counter;
    private EditText location, comment;
    private Button requestButton;
    private SpinKitView spinKitView;

    private String date = "";
    private String timeStart = "";
    private String timeEnd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_meeting_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle(getString(R.string.meeting_request));

        user = getIntent().getIntExtra("user", 0);

        userTo = findViewById(R.id.send_meeting_user);
        dateText = findViewById(R.id.send_meeting_date);
        startText = findViewById(R.id.send_meeting_start);
        endText = findViewById(R.id.send_meeting_end);
        location = findViewById(R.id.send_meeting_location);
        comment = findViewById(R.id.send_meeting_comment);
        counter = findViewById(R.id.send_meeting_counter);
        requestButton = findViewById(R.id.send_meeting_button);
        spinKitView = findViewById(R.id.send_meeting_spin);

        Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(this), user);
        userTo.setText(attendee.getName(this) + " " + attendee.getLastName(this));

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counter.setText(comment.getText().length() + " / " + "250");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(SendMeetingActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                        dateText.setText(date);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMinDate(now.getTimeInMillis());
                dialog.show();
            }
        });

        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true);
            }
        });
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false);
            }
        });

        requestButton.getBackground().setColorFilter(PreferencesNorralix.getColor(this), PorterDuff.Mode.SRC_ATOP);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end has to come after the start; "HH:mm:ss" strings compare in time order.
                if (date.equals("") || timeStart.equals("") || timeEnd.equals("") || timeEnd.compareTo(timeStart) <= 0) {
                    Toast.makeText(SendMeetingActivity.this, getString(R.string.complete_fields), Toast.LENGTH_SHORT).show();
                } else {
                    requestButton.setEnabled(false);
                    spinKitView.setVisibility(View.VISIBLE);
                    sendMeeting();
                }
            }
        });
    }

    private void pickTime(final boolean start) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute);
                if (start) {
                    timeStart = time;
                    startText.setText(time.substring(0, 5));
                } else {
                    timeEnd = time;
                    endText.setText(time.substring(0, 5));
                }
            }
        }, now.get(Calendar.HOUR_OF_DAY), 0, true).show();
    }

    private void sendMeeting() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONrequestMeeting(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            restoreButton();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                restoreButton();
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_request");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", String.valueOf(user));
                params.put("date", date);
                params.put("time_start", timeStart);
                params.put("time_end", timeEnd);
                params.put("location", location.getText().toString().trim());
                // An empty comment is sent as the default text, as the slot request does.
                if (comment.getText().toString().trim().equals("")) {
                    params.put("comment", getString(R.string.meeting_empty_comment));
                } else {
                    params.put("comment", comment.getText().toString().trim());
                }
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    private void parseJSONrequestMeeting(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            closingDialog(getString(R.string.meeting_send_ok));
        } else if (error == 2) {
            closingDialog(getString(R.string.meeting_already_meeting));
        } else {
            restoreButton();
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    private void closingDialog(String text) {
        spinKitView.setVisibility(View.GONE);
        new AlertDialog.Builder(this).setMessage(text)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void restoreButton() {
        spinKitView.setVisibility(View.GONE);
        requestButton.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
