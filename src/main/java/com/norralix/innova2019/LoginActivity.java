/*
 * Signs a user into the stored event, either with email and password or with a LinkedIn profile
 * email, and then picks the next screen. onCreate deletes cached chat and board data, resets the
 * stored token and id, and reads the event's map record to decide whether the register and
 * LinkedIn options show. Both login paths post to the same backend URL. A successful reply stores
 * the token and id in the preferences helper and, for event types 0 and 2, starts an attendee_get
 * request. That request's status and validation fields choose the following activity.
 */
package com.norralix.innova2019;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeChatsDAOImplem;
import com.norralix.innova2019.dao.BoardsDAOImplem;
import com.norralix.innova2019.dao.BoardsMessagesDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.MessagesDAOImplem;
import com.norralix.innova2019.dao.SessionsDAOImplem;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Volley callbacks and LinkedIn listeners below read and write these instance fields, so the
 * fields carry state across the asynchronous login steps.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * These are static, so each onCreate rebinds them to the newest instance's input views.
     * login() and loginUser() read the text from them.
     */
    public static EditText email,password;

    public static final String API_STRING = "YOUR_API_KEY";
    /**
     * Only login() shows this dialog. Because it is cancelable, the user can close it while a
     * request is still pending.
     */
    private ProgressDialog PD;

    // LinkedIn API used to get info about the user
    private static final String host = "api.linkedin.com";

    /**
     * A profile URL with a field selector. Of the returned fields, loginLinkedin reads only the
     * email, under the key emailAddress.
     */
    private static final String topCardUrl = "https://" + host + "/v1/people/"
            + "~:(email-address,formatted-name,positions,public-profile-url,picture-urls::(original))";

    private Button goRegister, loginLinkedin;
    private ImageView imageViewLogo;
    /**
     * Stays true unless the event's map record exists with join mode 1. It controls whether the
     * register button, LinkedIn button and "or" separator are shown.
     */
    private Boolean registerLinkedin = true;
    private LinearLayout linearLayoutOr;

    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeChatsDAOImplem attendeeChatsDAOImplem;
    private MessagesDAOImplem messagesDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private SessionsDAOImplem sessionsDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;

    private final String LOGIN_KEY = "action";
    private final String LOGIN_ACTION = "login";
    private final String USER_KEY = "user";
    private final String PASSWORD_KEY = "password";
    private final String API_KEY = "api_key";
    /**
     * Kept as a field because the anonymous request's getParams reads it later, when Volley builds
     * the request body.
     */
    private String user_email_linkedin = "";
    /**
     * Set on each login() call. Each flag is true when its field still equals the last submitted
     * value.
     */
    private boolean sameMail = false;
    private boolean samePw = false;
    /**
     * The last credentials actually sent. Network failures and a completed attendee check reset
     * them to empty, so the next tap is sent again.
     */
    private String emailEdit = "";
    private String pwEdit = "";

    /**
     * Kept after a successful login so parseJsonIsJoined can store them again and pass the token
     * to the join screen. An empty token and id 0 mean no login has succeeded on this instance.
     */
    private String TOKEN_USER = "";
    private int ID_USER = 0;

    private int EVENT_INT;

    private String REGISTER_URL = "https://events-backend.example/api/index.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);

        EVENT_INT = PreferencesNorralix.getIdEvent(LoginActivity.this);

        Log.e("debug_tag", "onCreate: loginact");


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.scrollLogin);
        linearLayout.setBackgroundColor(PreferencesNorralix.getColor(this));

        goRegister = (Button) findViewById(R.id.buttonToRegister);

        loginLinkedin = (Button) findViewById(R.id.linkedinLogin);

        linearLayoutOr = (LinearLayout) findViewById(R.id.layoutOr);

        imageViewLogo = (ImageView) findViewById(R.id.login_logo_norralix);

        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        attendeeChatsDAOImplem = daoFactory.createAttendeeChatsDAOImplem();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();

        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        // The map record of the stored event id. Its id, join mode and logo drive the layout
        // below, and its join mode is read again after the attendee check.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(LoginActivity.this));

        // Board messages, boards, messages and attendee chats are deleted on every creation of
        // this screen, so no earlier user's data stays in the local database.
        boardsMessagesDAOImplem.delete(eventDatabase);
        boardsDAOImplem.delete(eventDatabase);

        messagesDAOImplem.delete(eventDatabase);
        attendeeChatsDAOImplem.delete(eventDatabase);

        emailEdit = "";
        pwEdit = "";

        // The preferences hold no session from here until a login reply stores new values.
        PreferencesNorralix.setToken(LoginActivity.this, "");
        PreferencesNorralix.setId(0, LoginActivity.this);

        email = (EditText) findViewById(R.id.loginEmail);

        password = (EditText) findViewById(R.id.loginPassword);

        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(true);

        // An id of 0 means there is no map record. In that case, or with a join mode other than 0
        // or 1, registerLinkedin keeps its default of true. Example: id 7 with join mode 1 gives
        // false and hides all three views below.
        if(meetmap.getId() != 0 ){
            if(meetmap.getJoin_mode() == 0) {
                registerLinkedin = true;
            }else if(meetmap.getJoin_mode() == 1) {
                registerLinkedin = false;
            }
        }

        if(!registerLinkedin){
            goRegister.setVisibility(View.GONE);
            loginLinkedin.setVisibility(View.GONE);
            linearLayoutOr.setVisibility(View.GONE);
        }else{
            goRegister.setVisibility(View.VISIBLE);
            loginLinkedin.setVisibility(View.VISIBLE);
            linearLayoutOr.setVisibility(View.VISIBLE);
        }

        // The logo loads only when the record has a non-empty URL; otherwise the layout's own
        // image stays.
        if(!meetmap.getLogo().equals("")){
            Picasso.get().load(meetmap.getLogo()).into(imageViewLogo);
        }
    }

    public void login(View v){

        if(email.getText().toString().equals(emailEdit)){
            sameMail = true;
        }else{
            emailEdit = email.getText().toString();
            sameMail = false;
        }

        if(password.getText().toString().equals(pwEdit)){
            samePw = true;
        }else{
            pwEdit = password.getText().toString();
            samePw = false;
        }

        if(sameMail && samePw){
            PD.dismiss();
        }else {
            PD.show();
            loginUser();
        }

    }

    public void goRegister(View v){
        Intent intent = new Intent(this,RegisterActivity.class);
        startActivity(intent);
    }
    public void forgot_pw(View v){
        Intent intent = new Intent(this,ForgotPasswordActivity.class);
        startActivity(intent);
    }

    public void loginLinkedin(View v){
        login_linkedin_api();
    }

    /**
     * Posts action=login, the API key, the trimmed email and password, and os=android as form
     * fields. The trimmed values are captured as finals, so getParams, which Volley calls later,
     * sees the text as it was at the tap.
     */
    private void loginUser() {
        final String USER_EMAIL = email.getText().toString().trim();
        final String PASSWORD = password.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonLogin(response);
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks a required key is only printed
                            // here.
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // Volley also routes non-success HTTP statuses here. Clearing the cached
                        // credentials lets the next tap resend the same pair.
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        emailEdit = "";
                        pwEdit = "";
                        PD.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put(LOGIN_KEY,LOGIN_ACTION);
                params.put(API_KEY,API_STRING);
                params.put(USER_KEY,USER_EMAIL);
                params.put(PASSWORD_KEY,PASSWORD);
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects error and error_name in every reply, plus token and id on success. Error 0 stores
     * the session in the fields and in preferences, then routes by event type: types 0 and 2 go
     * through the attendee check, type 1 opens the event list and finishes this screen, and any
     * other type does nothing further. A non-zero error shows error_name and dismisses the dialog
     * but keeps the cached credentials. The same pair is therefore not resent until a field
     * changes.
     */
    public void parseJsonLogin(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int erreur = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(erreur == 0){
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");
            TOKEN_USER = token;
            ID_USER = id;

            PreferencesNorralix.setToken(LoginActivity.this, token);
            PreferencesNorralix.setId(id, LoginActivity.this);

            if(PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
                isJoined();
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
                startActivity(intent);
                finish();
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                isJoined();
            }
        }else{
            Toast.makeText(this,error_name,Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }

    }

    /**
     * Receives the profile JSON from login_linkedin_api and posts action login_linkedin with only
     * the email, as mail, and no password. If emailAddress is missing, the exception is printed
     * and the request still goes out with the field's earlier value, which starts as empty.
     */
    private void loginLinkedin(JSONObject resp) {
        try {
            user_email_linkedin = resp.get("emailAddress").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonLoginLinkedin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // This path never shows the progress dialog, so a failure only shows a
                        // toast and leaves the cached email and password as they were.
                        Toast.makeText(LoginActivity.this,"No internet found. Check your connection",Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put(LOGIN_KEY,"login_linkedin");
                params.put(API_KEY,API_STRING);
                params.put("mail",user_email_linkedin);
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Handles the reply like parseJsonLogin. The one difference is that a non-zero error only
     * shows error_name, since this path did not open the dialog.
     */
    public void parseJsonLoginLinkedin(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int erreur = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(erreur == 0){
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");
            TOKEN_USER = token;
            ID_USER = id;

            PreferencesNorralix.setToken(LoginActivity.this, token);
            PreferencesNorralix.setId(id, LoginActivity.this);

            if(PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
                isJoined();
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
                startActivity(intent);
                finish();
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                isJoined();
            }

        }else{
            Toast.makeText(this,error_name,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts the LinkedIn SDK sign-in with the scopes from buildScope. After authentication
     * succeeds, it fetches topCardUrl and hands the JSON body to loginLinkedin. The sign-in result
     * comes back through onActivityResult.
     */
    public void login_linkedin_api(){

        LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                apiHelper.getRequest(LoginActivity.this, topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        try {
                            Log.e("result",String.valueOf(apiResponse
                                    .getResponseDataAsJson()));
                            // Any exception while reading the body or starting the backend request
                            // is printed, and no request follows.
                            loginLinkedin(apiResponse.getResponseDataAsJson());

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
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
            }
        }, true);

    }

    /**
     * The email-address scope is what lets the profile request return the emailAddress field that
     * loginLinkedin reads.
     */
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * Asks the backend for this user's attendee record in the stored event, using the token, event
     * id and user id from the preferences helper. Both login parsers store the token and id just
     * before calling this. getParams runs when Volley builds the body, so it reads the values
     * current at send time.
     */
    private void isJoined(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // Same reset as a login failure: the cached credentials are cleared and
                        // the dialog is dismissed.
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        emailEdit = "";
                        pwEdit = "";
                        PD.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("action","attendee_get");
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user",String.valueOf(PreferencesNorralix.getId(getApplicationContext())));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }




    /**
     * All of error, total and error_name are read first, so a reply missing any of them throws
     * before any branch. total is checked before error: a zero total shows a non-cancelable
     * not-joined dialog whose button finishes this screen, whatever error says. Otherwise only
     * error 0 leads further; a non-zero error just dismisses the dialog.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int erreur = jsonObject.getInt("error");
        int total = jsonObject.getInt("total");
        String error_name = jsonObject.getString("error_name");

        int status_inscription = 0;

        if(total == 0){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.not_joined))
                    .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            LoginActivity.this.finish();

                        }
                    })
                    .show();

        }else if(erreur == 0){

            JSONObject result = jsonObject.getJSONObject("result");
            int status = result.getInt("status");
            int validated = result.getInt("register_validated");

            // Map the attendee status and registration validation to a join state
            if(status == 0){
                status_inscription = 0;
            }else {
                // Status 1 splits on register_validated: 0 gives 2, 1 gives 3, 2 gives 4, and any
                // other value leaves 0. Status 2 also gives 2, status 3 gives 1, and any unlisted
                // status stays 0. Example: status 1 with validated 1 yields 3, which below stores
                // state 4 and opens the join screen.
                if(status == 1){
                    if(validated == 0){
                        status_inscription = 2;
                    }else {
                        if(validated == 1){
                            status_inscription = 3;
                        }else if(validated == 2){
                            status_inscription = 4;
                        }
                    }
                }else if(status == 2){
                    status_inscription = 2;
                }else if(status == 3){
                    status_inscription = 1;
                }
            }

            // Writes the session again from the fields kept by the login parser. The join-mode-1
            // branch below can then clear it.
            PreferencesNorralix.setToken(LoginActivity.this, TOKEN_USER);
            PreferencesNorralix.setId(ID_USER, LoginActivity.this);

            // The value passed to setState differs from status_inscription: 0 stores 3, 1 stores
            // 1, 2 stores 2, 3 stores 4, and 4 stores nothing.
            if(status_inscription == 0){
                // With no attendee record, the event's join mode decides what happens. Mode 0
                // opens the join screen with the token while this screen stays underneath. Mode 1
                // clears the token, QR and id and shows a dismiss-only dialog, leaving the user
                // here signed out. Any other mode does nothing.
                if(meetmap.getJoin_mode() == 0){
                    PreferencesNorralix.setState(3,this);
                    Intent intent = new Intent(this,JoinDynamicActivity.class);
                    intent.putExtra("token",TOKEN_USER);
                    startActivity(intent);
                }else if(meetmap.getJoin_mode() == 1){
                    PreferencesNorralix.setToken(this, "");
                    PreferencesNorralix.setQR(this,"");
                    PreferencesNorralix.setId(0, this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), null)
                            .show();
                }
            }else if(status_inscription == 1){
                // Fully joined: the map splash opens and this screen finishes, so back does not
                // return to login.
                PreferencesNorralix.setState(1,this);
                Intent intent = new Intent(LoginActivity.this,SplashScreenMapActivity.class);
                startActivity(intent);
                finish();
            }else if(status_inscription == 2){
                // The pending and join screens open without finish(), so back returns to this
                // login screen.
                PreferencesNorralix.setState(2,this);
                Intent intent = new Intent(LoginActivity.this,PendingActivity.class);
                startActivity(intent);
            }else if(status_inscription == 3){
                PreferencesNorralix.setState(4,this);
                Intent intent = new Intent(this,JoinDynamicActivity.class);
                intent.putExtra("token",TOKEN_USER);
                startActivity(intent);

            }else if(status_inscription == 4){
                // A rejected registration shows a dialog that cannot be cancelled, and its button
                // closes this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.join_rejected_text))
                        .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                LoginActivity.this.finish();

                            }
                        })
                        .show();
            }

            // Reached only with error 0 and a non-zero total, so a later tap with the same
            // credentials is sent again.
            emailEdit = "";
            pwEdit = "";

        }

        // Runs for every reply that parses, including the zero-total case and a non-zero error.
        PD.dismiss();
    }

    /**
     * Every activity result goes to the LinkedIn session manager. This is how its sign-in reaches
     * the AuthListener set in login_linkedin_api.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this,
                requestCode, responseCode, data);
    }

    /**
     * Back is consumed for every event type, including types with no branch. Type 0 opens the home
     * screen without finishing this activity. Types 1 and 2 clear the stored event id, return to
     * the event list or event box, and finish this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){

                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);

                }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){

                    PreferencesNorralix.setIdEvent(0, this);

                    Intent intentEvents = new Intent(getApplicationContext(), EventsActivity.class);
                    startActivity(intentEvents);
                    finish();
                }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2){

                    PreferencesNorralix.setIdEvent(0, this);

                    Intent intentEvents = new Intent(getApplicationContext(), EventsBoxActivity.class);
                    startActivity(intentEvents);
                    finish();
                }

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
