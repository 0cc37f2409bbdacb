/*
 * Lets the signed-in attendee write a question for a room's Q&A, saves it to the local database
 * and then posts it to the events API. onCreate pre-fills the attendee's full name, loads the
 * saved screens into a spinner and wires the close and send buttons. A valid send builds a
 * QANotSend record marked unsent, inserts it locally, and hands it to addQuestion, whose Volley
 * request reads the activity's name, question and anonymous fields. A success reply marks the
 * record sent, inserts it again and leaves the screen; a network error also leaves.
 */
package com.norralix.innova2019.qas;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddQuestionQANativeActivity extends AppCompatActivity {

    private ImageButton closeBtn;
    private EditText name, question;
    private CheckBox checkBox;
    private Button sendBtn;
    private String nameStr, questionStr;
    /**
     * Anonymous flag as 0 or 1, set on each valid send and read later by the request's getParams.
     */
    private int stateCheckBox = 0;
    private Spinner spinner;
    /**
     * Positions in this list line up with spinner positions because the spinner labels are added
     * in the same order.
     */
    private ArrayList<Screen> screenArrayList = new ArrayList<>();
    private int indexScreen;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private QANativeNotSendDAOImplem qaNativeNotSendDAOImplem;
    private ScreenDAOImplem screenDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question_qanative);

        closeBtn = (ImageButton) findViewById(R.id.close_question);
        name = (EditText) findViewById(R.id.name_question);
        question = (EditText) findViewById(R.id.add_question);
        checkBox = (CheckBox) findViewById(R.id.checkbox_question);
        sendBtn = (Button) findViewById(R.id.send_question);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        qaNativeNotSendDAOImplem = daoFactory.createQANativeNotSendDAOImplem();
        screenDAOImplem = daoFactory.createScreenDAOImplem();
        screenArrayList = screenDAOImplem.select(eventDatabase);

        // The stored attendee id is parsed with Integer.valueOf, which throws
        // NumberFormatException if the preference is not numeric.
        Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase,Integer.valueOf(PreferencesNorralix.getId(getApplicationContext())));

        name.setText(att.getName(getApplicationContext())+" "+att.getLastName(getApplicationContext()));

        PreferencesNorralix.getSalaId(getApplicationContext());

        // The rooms (screens) the Q&A list downloaded; the one picked is kept in the local record.
        spinner = (Spinner) findViewById(R.id.spinner_screen_question);
        ArrayList<String> screenNames = new ArrayList<>();
        for (Screen screen : screenArrayList) {
            screenNames.add(screen.getName());
        }
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, screenNames));
        spinner.setVisibility(View.VISIBLE);


        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so text made only of spaces counts as empty in
                // checkFields.
                nameStr = name.getText().toString().trim();
                questionStr = question.getText().toString().trim();
                // Validation runs before the anonymous swap, so a name is still required even when
                // the box is ticked.
                if(checkFields()) {
                    // Ticking the box sends anonymous=1 and replaces the typed name with the
                    // localized anonymous string in both the local record and the request.
                    if (checkBox.isChecked()) {
                        stateCheckBox = 1;
                        nameStr = getString(R.string.anonymous);
                    } else {
                        stateCheckBox = 0;
                    }

                    QANotSend qaNotSend  = new QANotSend();
                    qaNotSend.setName(nameStr);
                    qaNotSend.setQuestion(questionStr);
                    qaNotSend.setAnonymous(stateCheckBox);
                    qaNotSend.setSend(0);
                    int positionScreen = spinner.getSelectedItemPosition();
                    // getSelectedItemPosition returns -1 when nothing is selected, for example
                    // with an empty screen list, so the guard then leaves the record's screen
                    // unset. With three screens and position 2 selected, the id of
                    // screenArrayList.get(2) is used.
                    if (positionScreen >= 0 && positionScreen < screenArrayList.size()) {
                        screenArrayList.get(positionScreen).getId();
                        qaNotSend.setScreen(screenArrayList.get(positionScreen).getId());
                    }

                    // The question is saved with send=0 before the network call, so a local copy
                    // exists even if the request fails.
                    qaNativeNotSendDAOImplem.insert(qaNotSend,eventDatabase);
                    addQuestion(qaNotSend);



                }
            }
        });
    }

    /**
     * Returns false and shows the required-fields toast if either trimmed value is empty, which
     * stops the send.
     */
    private boolean checkFields() {
        if (nameStr.equals("") || questionStr.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.required_fields), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void addQuestion(final QANotSend qaNotSend){
        // The request posts form fields to the events endpoint through the shared Volley queue,
        // and its callbacks run on the main thread.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //here i get the answer of the server
                        try {
                            // A reply that is not valid JSON or lacks a key is caught here and
                            // only printed, so the activity stays open.
                            parseJSONAddQuestion(response,qaNotSend);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the activity closes, keeping only the unsent
                        // local record.
                        goToList();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                //here we put the values to send to the server
                params.put("action", "qa_add");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("question", questionStr);
                params.put("name", nameStr);
                params.put("anonymous",String.valueOf(stateCheckBox));
                // The screen sent to the server is the room picked in the spinner, as in the local
                // record.
                params.put("screen", String.valueOf(qaNotSend.getScreen()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * The reply must be a JSON object with an integer "error" and an "error_name" string; if
     * either is missing, getInt or getString throws.
     */
    private void parseJSONAddQuestion(String response,QANotSend qaNotSend) throws JSONException{
        JSONObject res = new JSONObject(response);
        int err = res.getInt("error");
        res.getString("error_name");
        // Only error 0 counts as success: the same record is marked send=1 and inserted again, and
        // then the list is shown. Any other code leaves the user on the form.
        if(err == 0){
            qaNotSend.setSend(1);
            qaNativeNotSendDAOImplem.insert(qaNotSend,eventDatabase);
            goToList();
            Log.e("KEKI", "parseJSONAddQuestion: " );

        }else{
            Log.e("KEKI1", "parseJSONAddQuestion: " );
        }
    }

    private void goToList() {
        // Going back pops this activity the same way the back key would.
        onBackPressed();
    }
}
