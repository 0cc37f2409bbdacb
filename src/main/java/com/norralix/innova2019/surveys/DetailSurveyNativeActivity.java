/*
 * Shows one survey's questions, collects the answers and posts them back to the events API.
 * onCreate reads the survey id from the intent, binds an adapter to a list and calls
 * getQuestionSurveys. The response is parsed off the main thread into parsedQuestions and the
 * survey header, then copied into the shown list in onPostExecute. When the adapter reports its
 * send button, the callback checks the required answers, turns each answer into a JSON object and
 * passes the array to sendSurveys. parseJSONgetSendSurveys then reads the reply and shows either a
 * success dialog or a retry dialog.
 */
package com.norralix.innova2019.surveys;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.ESurvey;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailSurveyNativeActivity extends AppCompatActivity {

    // UI ELEMENTS
    private RecyclerView recyclerView;
    /**
     * Static and recreated in every onCreate, so it holds the question list of the most recently
     * created screen; the adapter and questionList both refer to this same object.
     */
    public static ArrayList<SurveyQuestion> surveyArrayList;
    private ArrayList<SurveyQuestion> questionList;
    /**
     * Filled only by parseJSONgetQuestionSurveys on the background thread, and read on the main
     * thread in onPostExecute once doInBackground has returned.
     */
    private final ArrayList<SurveyQuestion> parsedQuestions = new ArrayList<>();
    private SpinKitView spinKitView;

    // AUX
    private int survey_id = 0;
    private SurveyQuestionAdapter surveyQuestionAdapter;
    /**
     * Holds the name and description of the loaded survey; it stays null unless the server
     * answered with error 0.
     */
    private ESurvey survey;
    /**
     * Option list of the type-2 question being parsed; it is replaced for each such question, so
     * the list stored on an earlier question is not changed by later ones.
     */
    private ArrayList<Map<String, String>> scansMap = new ArrayList<>();

    /**
     * The toolbar's up arrow (android.R.id.home) closes this screen; the item is still passed on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LAYOUT
        setContentView(R.layout.activity_detail_survey_native);

        // TOOLBAR
        if (getSupportActionBar() != null) {
            // The toolbar colour comes from the stored preference colour, and the title stays
            // blank until onPostExecute sets the survey name.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // INTENT
        survey_id = getIntent().getIntExtra("esurvey", 0);

        // VARIABLES
        surveyArrayList = new ArrayList<>();
        // questionList and the adapter's list are one object, so filling questionList in
        // onPostExecute is what makes the questions appear.
        questionList = surveyArrayList;

        // REFERENCES
        recyclerView = findViewById(R.id.recycler_detail_survey);
        spinKitView = findViewById(R.id.spin_kit_detail_survey);

        // ADAPTER
        surveyQuestionAdapter = new SurveyQuestionAdapter(getApplicationContext(), surveyArrayList,new SurveyQuestionAdapter.OnItemClickListener() {
            // Receives the adapter's item list when its send button is pressed; the answer array
            // is built in the order of that list.
            @Override
            public void onButtonClick(ArrayList<SurveyQuestion> surveys) {


                JSONArray questions = new JSONArray();

                try {
                    for(SurveyQuestion item : surveys){
                        // The first required item whose value is still empty stops the loop: a
                        // dialog chosen by its type appears and nothing is sent. An empty optional
                        // answer goes on and is sent as text "" or as number 0.
                        if(item.getRequired()==1 &&( item.getValue().equals(""))){
                            alertCompleteAllFields(item.getType());
                            return;
                        }else if(item.getType()!=20){

                            JSONObject optionResponse = new JSONObject();

                            // Type 0 is free text sent unchanged, e.g. value "Good" gives
                            // answer_text "Good".
                            if(item.getType()==0){
                                optionResponse.put("answer_text",item.getValue());
                            }
                            else if(item.getType()==1){


                                // Types 1 and 2 hold a whole number as text, which Integer.valueOf
                                // parses; an empty optional value is sent as 0. For example, type
                                // 1 with value "4" for question 7 becomes
                                // {"answer_rate":4,"question":7,"answer_image":""}.
                                if(item.getValue().equals("")){
                                    optionResponse.put("answer_rate", 0);
                                }else{
                                    optionResponse.put("answer_rate", Integer.valueOf(item.getValue()));
                                }

                            }
                            else if(item.getType()==2){

                                if(item.getValue().equals("")){
                                    optionResponse.put("answer_option", 0);
                                }else{
                                    optionResponse.put("answer_option", Integer.valueOf(item.getValue()));
                                }

                            }

                            // Every item gets these two keys. Items of any other type get only
                            // these; the trailing type-20 item (the send button) is not an answer.
                            optionResponse.put("question", item.getId());
                            optionResponse.put("answer_image", "");

                            questions.put(optionResponse);

                        }
                    }
                } catch (JSONException e) {
                    // A JSONException is only logged, and sendSurveys still runs with the objects
                    // added up to that point.
                    e.printStackTrace();
                }

                sendSurveys(questions);
            }
        });

        // RECYCLER
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(surveyQuestionAdapter);

        // API
        getQuestionSurveys();
        // The spinner is shown after the request is queued; Volley delivers its callbacks later on
        // the main thread, so they run after this line.
        spinKitView.setVisibility(View.VISIBLE);

    }

    /**
     * Posts a form request for the survey's questions. On success the raw body goes to
     * parseQuestionSurveys; on failure a no-internet toast appears, the spinner is hidden and the
     * list stays empty.
     */
    private void getQuestionSurveys() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("uuuuuuuuuuuuuu", "" + response);
                        // The questions are parsed in the background; the list is filled and the
                        // adapter notified in onPostExecute.
                        new parseQuestionSurveys().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {
            // Volley calls this while building the request body, so the event id and the token are
            // read from preferences when the request is sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "survey_get_questions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("survey", String.valueOf(survey_id));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Fills survey and parsedQuestions only when error is 0. error_name and total must be present,
     * or this throws before anything is added. A missing key inside a question throws and leaves
     * the list partly filled.
     */
    private void parseJSONgetQuestionSurveys(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {

            // The result object must carry id, name, description and questions, or a JSONException
            // is thrown.
            JSONObject object = jsonObject.getJSONObject("result");
            survey = new ESurvey();
            int id = object.getInt("id");
            String name = object.getString("name");
            String description = object.getString("description");
            survey.setName(name);
            survey.setDesc(description);

            JSONArray questions = object.getJSONArray("questions");

            for (int i = 0; i < questions.length(); i++) {
                SurveyQuestion surveyQuestion = new SurveyQuestion();
                JSONObject surveyQuestionJSON = questions.getJSONObject(i);

                // Every question must have id, question, type, stars and required; stars is stored
                // for every type, and only type 2 reads options.
                int questionId = surveyQuestionJSON.getInt("id");
                String question = surveyQuestionJSON.getString("question");

                int type = surveyQuestionJSON.getInt("type");
                int stars = surveyQuestionJSON.getInt("stars");
                int required = surveyQuestionJSON.getInt("required");

                if(type==2){

                    // each question gets its own option list
                    scansMap = new ArrayList<>();


                    JSONArray jsonopts = surveyQuestionJSON.getJSONArray("options");
                    Log.e("jsonoptsxsx", "parseJSONgetQuestionSurveys: "+ jsonopts);
                    if(jsonopts!=null){
                        Log.e("jsonoptsxsx2", "parseJSONgetQuestionSurveys: "+ jsonopts.length());
                        // Each option becomes a map whose id is turned into text, e.g.
                        // {"id":3,"text":"Yes"} gives {"id":"3","text":"Yes"}, kept in server
                        // order.
                        for(int y=0; y<jsonopts.length(); y++){
                            JSONObject objaux = jsonopts.getJSONObject(y);
                            int idopt = objaux.getInt("id");
                            String textopt = objaux.getString("text");
                            Log.e("testoptionse3", "parseJSONgetQuestionSurveys: "+ idopt);
                            Log.e("testoptionse4", "parseJSONgetQuestionSurveys: "+ textopt);

                            Map<String, String> hashMapAux = new HashMap<String, String>();
                            hashMapAux.clear();
                            hashMapAux.put("id",String.valueOf(idopt));
                            hashMapAux.put("text",textopt);

                            scansMap.add(hashMapAux);
                        }

                        surveyQuestion.setOptionMap(scansMap);
                    }else{
                        surveyQuestion.setOptionMap(null);
                    }

                }

                surveyQuestion.setId(questionId);
                surveyQuestion.setQuestion(question);
                surveyQuestion.setType(type);
                surveyQuestion.setStars(stars);
                surveyQuestion.setRequired(required);

                // Every answer starts as "", which the send callback treats as unanswered.
                surveyQuestion.setValue("");

                parsedQuestions.add(surveyQuestion);
            }

            // One item of type 20 with an empty value is always appended after the real questions:
            // the row of the send button, left out of the answers.
            SurveyQuestion surveyQuestion = new SurveyQuestion();
            surveyQuestion.setType(20);
            surveyQuestion.setValue("");
            parsedQuestions.add(surveyQuestion);

        }
    }

    /**
     * Posts the answers as a single form field, "answers", holding the array's JSON text, e.g.
     * [{"answer_text":"Good","question":5,"answer_image":""}]. It also sends the same event, token
     * and survey values used to load the questions. A network failure only shows a toast; the
     * screen and its answers stay, so send can be pressed again.
     */
    private void sendSurveys(JSONArray options){

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("uuuuuuuuuuuuuu", "" + response);


                        try {
                            // A body that is not JSON, or that lacks error or error_name, throws
                            // here; the exception is only logged and no dialog appears.
                            parseJSONgetSendSurveys(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "survey_answer");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("survey", String.valueOf(survey_id));
                params.put("answers", String.valueOf(options));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSendSurveys(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // error 0 means the answers were accepted. That dialog can only be closed with OK, which
        // also closes this screen. Any other error shows a dialog whose OK just dismisses it,
        // leaving the answers in place for another try.
        if (error == 0) {

            new AlertDialog.Builder(DetailSurveyNativeActivity.this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Se ha enviado correctamente la encuesta")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .show();
        }else{

            new AlertDialog.Builder(DetailSurveyNativeActivity.this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("No se ha podido enviar correctamente, por favor vuélvalo a intentar")
                    .setNegativeButton("OK", null)
                    .show();
        }
    }

    // AUX
    private class parseQuestionSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // strings[0] is the raw response body passed in by getQuestionSurveys.
                parseJSONgetQuestionSurveys(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // survey is null when the server returned an error or parsing failed before it was
            // set, so the title then stays blank.
            if (getSupportActionBar() != null && survey != null) {
                getSupportActionBar().setTitle(survey.getName());
            }
            // The spinner is hidden whatever the parse outcome, and parsedQuestions, whether full,
            // partial or empty, is copied into the shown list.
            spinKitView.setVisibility(View.GONE);
            questionList.addAll(parsedQuestions);
            surveyQuestionAdapter.notifyDataSetChanged();
        }
    }

    private class parseSendSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * The message follows the type of the first empty required item: type 4 gets the photo message
     * and every other type gets the general one. OK only closes the dialog.
     */
    public void alertCompleteAllFields(int type) {

        String message ="";
        if(type==4){
            message = getResources().getString(R.string.required_photo);
        }else{
            message = getResources().getString(R.string.required_fields);
        }

        new AlertDialog.Builder(DetailSurveyNativeActivity.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setNegativeButton("OK", null)
                .show();

    }

}
