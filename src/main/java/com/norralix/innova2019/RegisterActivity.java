/*
 * Registers the user for the current event in one of two ways, and both send POST form parameters
 * through Volley to the same backend endpoint. The email path runs register(View), which checks
 * the password confirmation and skips repeat taps; register() then posts the form and
 * parseJSONregister reads the reply. The LinkedIn path runs login_linkedin_api, which authorizes a
 * session and fetches the profile; registerLinkedin(JSONObject) flattens that profile into a post,
 * and parseJsonRegisterLinkedin reads the reply. On success, both reply handlers store the token
 * and id in PreferencesNorralix and open the next screen chosen by the event type. LinkedIn
 * authorization only completes if onActivityResult forwards results to LISessionManager.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.norralix.innova2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.SessionsDAOImplem;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private DAOFactory daoFactory;
    private SessionsDAOImplem sessionsDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private ImageView imageViewLogo;


    private TextView email, password, password2;
    private Button registerLinkedin;
    private Meetmap meetmap;

    private String tokenRegister;
    private int idUser;

    /**
     * Event id read from preferences in onCreate; the meetmap lookup below reads the preference
     * again rather than using this field.
     */
    private int EVENT_INT;

    /**
     * Set on each tap to record whether the email or password matches the values last sent;
     * register(View) posts only when at least one differs.
     */
    private boolean sameMail = false;
    private boolean samePw = false;

    /**
     * Values of the last submitted attempt. Every request outcome except a reply that fails to
     * parse resets them to "", so the same credentials can be sent again afterwards.
     */
    private String emailEdit = "", pwEdit = "";


    //Register
    private String REGISTER_URL = "https://events-platform.example/api/index.php";
    /**
     * Sent as the api_key parameter in both the email and the LinkedIn registration requests.
     */
    private final String API_STRING = "YOUR_API_KEY";

    private static final String host = "api.linkedin.com";
    /**
     * Profile field selector for the v1 people endpoint; registerLinkedin reads emailAddress,
     * names, pictureUrl, publicProfileUrl and positions from the reply.
     */
    private static final String topCardUrl = "https://api.linkedin.com/v1/people/~:(email-address,first-name,last-name,picture-url,formatted-name,positions,public-profile-url,picture-urls::(original))";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        LinearLayout scrollView = (LinearLayout) this.findViewById(R.id.scrollLogin);
        // Tints the root layout with the event colour stored in preferences.
        scrollView.setBackgroundColor(PreferencesNorralix.getColor(this));

        daoFactory = new DAOFactory();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        registerLinkedin = (Button) this.findViewById(R.id.registerLinkedin);
        imageViewLogo = (ImageView) this.findViewById(R.id.login_logo_norralix);
        email = (TextView) this.findViewById(R.id.mailRegister);
        password = (TextView) this.findViewById(R.id.passwordRegister);
        password2 = (TextView) this.findViewById(R.id.passwordRegister2);

        // Loads the current event's record from the local database, which is used here only to
        // show its logo.
        meetmap = meetmapDAOImplem.selectMeetmapById(EventDatabase.getInstance(this), PreferencesNorralix.getIdEvent(this));

        // An empty logo string means there is no logo, so Picasso is not asked to load it and the
        // layout's default image stays.
        if (!meetmap.getLogo().equals("")){
            Picasso.get().load(meetmap.getLogo()).into(imageViewLogo);
        }

    }

    /**
     * Click handler for the LinkedIn button; the actual registration happens asynchronously after
     * authorization and profile fetch succeed.
     */
    public void registerLinkedin(View view){

        login_linkedin_api();

    }

    /**
     * Opens the terms page; the privacy handler below does the same for the privacy page.
     */
    public void condiciones(View view){
        PreferencesApp.openUrl("http://events-platform.example/app_terms.php", getApplicationContext());
    }

    public void politica(View view){
        PreferencesApp.openUrl("http://events-platform.example/app_privacy.php", getApplicationContext());
    }

    public void goLogin(View view){
        // Closes this screen, returning to whatever activity lies beneath it in the back stack.
        finish();
    }

    public void register(View view){

        // Both password fields must match exactly (untrimmed) before anything is compared or sent.
        if (password.getText().toString().equals(password2.getText().toString())){

            if (email.getText().toString().equals(emailEdit))
                sameMail = true;
            else{
                emailEdit = email.getText().toString();
                sameMail = false;
            }

            if (password.getText().toString().equals(pwEdit))
                samePw = true;
            else{
                pwEdit = password.getText().toString();
                samePw = false;
            }

            // Posts when either field differs from the last submitted attempt.
            if (!sameMail || (!samePw)){

                register();
            }

        }else{
            // Clearing the stored values on mismatch makes the next matching tap always count as
            // new input.
            Toast.makeText(this, getString(R.string.different_password), Toast.LENGTH_SHORT).show();
            emailEdit = "";
            pwEdit = "";
        }

    }

    //REGISTER

    public void register(){
        // The reply is handled on the main thread by Volley; parsing failures are only printed,
        // and then the stored values are not reset.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONregister(response);
                    emailEdit = "";
                    pwEdit = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shown for any Volley error, including HTTP error statuses, not only for missing
                // connectivity.
                Toast.makeText(RegisterActivity.this, "No internet found. Check your connection", Toast.LENGTH_SHORT).show();
                emailEdit = "";
                pwEdit = "";
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Email and password are trimmed here, while the match check in register(View)
                // compares untrimmed text, so "pw " and "pw" fail the check even though both would
                // send "pw".
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "register");
                params.put("api_key", API_STRING);
                params.put("user", email.getText().toString().trim());
                params.put("password", password.getText().toString().trim());
                // Two-letter language code of the device locale, for example "es" or "en".
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The reply must contain error and error_name even on success, because both are read before
     * the branch; a missing key throws JSONException to the caller.
     */
    private void parseJSONregister(String json) throws JSONException {
        JSONObject jsonRegister = new JSONObject(json);

        int error = jsonRegister.getInt("error");
        String error_name = jsonRegister.getString("error_name");

        // Zero means success; then token and id are required and stored before navigating.
        if (error == 0) {

            String token = jsonRegister.getString("token");
            int id = jsonRegister.getInt("id");

            PreferencesNorralix.setToken(this, token);
            PreferencesNorralix.setId(id, this);

            // Event type 0 goes to JoinDynamicActivity with the token as an extra, 1 to
            // EventsActivity, and 2 to EventsBoxActivity. Any other value stores the credentials
            // but leaves this screen open.
            if (PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                Intent intent = new Intent(this, JoinDynamicActivity.class);
                intent.putExtra("token", token);
                startActivity(intent);
                finish();

            }else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
                startActivity(intent);
                finish();

            }else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                startActivity(intent);
                finish();
            }

        }else{
            // Nonzero error shows the server's error_name text as a toast.
            Toast.makeText(RegisterActivity.this, error_name, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Converts the LinkedIn profile JSON into registration parameters and posts them. json.get
     * throws JSONException if emailAddress, publicProfileUrl, firstName, lastName or pictureUrl is
     * absent.
     */
    private void registerLinkedin(JSONObject json) throws JSONException {

        final String mail = json.get("emailAddress").toString();
        final String url_linkedin = json.get("publicProfileUrl").toString();
        final String first_name = json.get("firstName").toString();
        final String last_name = json.get("lastName").toString();
        final String finalPicture1 = json.get("pictureUrl").toString();

        // Defaults sent when the profile has no positions or no company in its first position.
        String company = "", position = "", description = "", industry = "";

        if (json.has("positions")) {
            // positions is read as a string and reparsed into an object holding _total and a
            // values array.
            String jsonArray = json.getString("positions");
            JSONObject array = new JSONObject(jsonArray);

            int total = array.getInt("_total");

            // Only the first entry of values is used. For example, with _total 3, values[0]
            // supplies company, industry, summary and title.
            if (total != 0) {
                String values = array.getString("values");
                JSONArray dataArray = new JSONArray(values);
                String array_position = dataArray.get(0).toString();
                JSONObject array_data = new JSONObject(array_position);
                // summary and title are read only inside this block, so a position without a
                // company sends empty description and position too.
                if (array_data.has("company")) {
                    String company_array = array_data.getString("company");
                    JSONObject data_company = new JSONObject(company_array);
                    if (data_company.has("name")) {
                        company = data_company.getString("name");
                    }
                    if (data_company.has("industry")) {
                        industry = data_company.getString("industry");
                    }
                    if (array_data.has("summary")) {
                        description = array_data.getString("summary");
                    }
                    if (array_data.has("title")) {
                        position = array_data.getString("title");
                    }
                }
            }
        }

        // Copies into final locals so the anonymous request's getParams can capture them.
        final String finalCompany1 = company;
        final String finalPosition1 = position;
        final String finalDescription1 = description;
        final String finalIndustry1 = industry;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJsonRegisterLinkedin(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // A single action both logs in and registers, so the same reply handling works for
                // new and existing LinkedIn users.
                params.put("action", "login_register_linkedin");
                params.put("api_key", API_STRING);
                params.put("mail", mail);
                params.put("url_linkedin", url_linkedin);
                params.put("name", first_name);
                params.put("last_name", last_name);
                params.put("company", finalCompany1);
                params.put("position", finalPosition1);
                params.put("picture", finalPicture1);
                params.put("description", finalDescription1);
                // No location is taken from the profile; an empty value is always sent.
                params.put("location", "");
                params.put("industry", finalIndustry1);
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Handles the LinkedIn registration reply with the same success and navigation rules as
     * parseJSONregister, including storing the token and id first.
     */
    public void parseJsonRegisterLinkedin(String json) throws JSONException {
        JSONObject jsonLogin = new JSONObject(json);

        int error = jsonLogin.getInt("error");
        String error_name = jsonLogin.getString("error_name");

        if (error == 0) {

            //Registrado ok
            String token = jsonLogin.getString("token");
            int id = jsonLogin.getInt("id");
            PreferencesNorralix.setToken(this, token);
            PreferencesNorralix.setId(id, this);

            if (PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                Intent intent = new Intent(this, JoinDynamicActivity.class);
                intent.putExtra("token", token);
                startActivity(intent);
                finish();

            }else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
                startActivity(intent);
                finish();

            }else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                startActivity(intent);
                finish();
            }

        }else{
            Toast.makeText(RegisterActivity.this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    //LINKEDIN

    public void login_linkedin_api(){
        // Starts LinkedIn authorization for the scopes from buildScope; the result arrives through
        // onActivityResult, which must forward it for this listener to fire.
        LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {

                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                // Runs only after authorization succeeds; it fetches the profile fields listed in
                // topCardUrl with the new session.
                apiHelper.getRequest(RegisterActivity.this, topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {

                        try {

                            Log.e("result", String.valueOf(apiResponse.getResponseDataAsJson()));
                            // Any exception while building or sending the request, including
                            // missing profile keys, is caught and printed, so the user sees no
                            // message.
                            registerLinkedin(apiResponse.getResponseDataAsJson());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onApiError(LIApiError liApiError) {

                    }
                });
            }

            @Override
            public void onAuthError(LIAuthError liAuthError) {

            }
        }, true);
    }

    // Build the list of member permissions our LinkedIn session requires
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the LinkedIn session manager, which completes
        // authorization and calls the AuthListener set in login_linkedin_api.
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

}
