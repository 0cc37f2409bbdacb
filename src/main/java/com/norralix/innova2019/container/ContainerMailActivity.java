/*
 * Drives a sign-in screen that either checks a typed email address against the events backend or
 * signs the user in through LinkedIn, then routes on the server's answer. The email path runs from
 * next to checkMail's POST and then to parseJsonCheckMail, which opens the choose screen, shows an
 * invalid-mail dialog or offers to create an account. The LinkedIn path starts JoinLinkedin for a
 * result. onActivityResult then chains three AsyncTasks, each enqueuing one bearer-token Volley
 * GET for name, image and email, and a shared counter lets loginLinkedin run once it reaches zero
 * with an email found. Token and user id live in PreferencesNorralix: onCreate clears them, a
 * successful LinkedIn login writes them and isJoined reads them back. The event type preference
 * picks the logo and colors, and also the screen reached after login.
 */
package com.norralix.innova2019.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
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
import com.norralix.innova2019.EventsActivity;
import com.norralix.innova2019.EventsBoxActivity;
import com.norralix.innova2019.JoinLinkedin;
import com.norralix.innova2019.PendingActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenActivity;
import com.norralix.innova2019.SplashScreenMapActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose button handlers and Volley callbacks all run on the main thread and share the
 * fields below, so the order in which callbacks fire decides what those fields hold.
 */
public class ContainerMailActivity extends AppCompatActivity {

    /**
     * Address the user types; it is read when the check request builds its parameters and again
     * when a reply opens the next screen.
     */
    private EditText email;

    /**
     * Local database handle that the DAO queries to load the current event's settings.
     */
    private EventDatabase eventDatabase;



    /**
     * Only used in onCreate to build the Meetmap DAO.
     */
    private DAOFactory daoFactory;


    /**
     * Copied from the "init" intent extra when present; otherwise stays false.
     */
    private boolean from_init_view = false;

    /**
     * Settings of the current event, loaded once in onCreate; its LinkedIn flag and join mode
     * steer which views and dialogs appear.
     */
    private Meetmap meetmap;

    /**
     * Reused by parseJsonIsJoined to reload the event row for a new user.
     */
    private MeetmapDAOImplem meetmapDAOImplem;

    private Button next;

    /**
     * LinkedIn button and the "or" separator; both are shown or hidden together from the event's
     * LinkedIn flag.
     */
    private LinearLayout linkedin, orLayout;

    /**
     * Non-cancelable progress dialog shared by the email check and the attendee check; each reply
     * path dismisses it so the screen does not stay blocked.
     */
    private ProgressDialog PD;

    //linkedin
    private String user_email_linkedin = "";
    /**
     * Filled by parseJSONgetName and kept in step with the preference copy that loginLinkedin
     * actually sends.
     */
    private String name_linkedin = "";
    private String last_name_linkedin = "";
    private String picture_linkedin = "";
    /**
     * Number of LinkedIn profile replies still outstanding; set to 3 when a LinkedIn login starts
     * and lowered by linkedinResponseDone.
     */
    private int linkedin_pending = 0;



    /**
     * Host shared by the v1 profile URL below.
     */
    private static final String host = "api.linkedin.com";
    /**
     * Profile URL for the LinkedIn SDK request in login_linkedin_api, asking for email, name,
     * positions, profile URL and original-size pictures in one call.
     */
    private static final String topCardUrl = "https://" + host + "/v1/people/~:(email-address,formatted-name,positions,public-profile-url,pictu" +
            "re-urls::(original))";

    /**
     * Loads the event settings, resets any stored session and styles the screen for the current
     * event type before the user can act.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_mail);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        Log.e("yeeyber", "onCreate: containermail" );

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        meetmapDAOImplem = daoFactory.createMeetmapDAO();


        // Assumes a row exists for the stored event id; the later meetmap getters are called
        // without a null check.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));

        // Clearing token and id on every open means a later isJoined call only sees credentials
        // written by a fresh LinkedIn login.
        PreferencesNorralix.setToken(ContainerMailActivity.this,"");
        PreferencesNorralix.setId(0,ContainerMailActivity.this);

        email = findViewById(R.id.container_mail);
        next = findViewById(R.id.container_send);
        linkedin = findViewById(R.id.button_linkedin_login);
        orLayout = findViewById(R.id.or_linkedin);

        // A flag of 1 shows the LinkedIn option; any other value hides it together with its
        // separator.
        if(meetmap.getLogin_linkedin() == 1){
            linkedin.setVisibility(View.VISIBLE);
            orLayout.setVisibility(View.VISIBLE);
        }else{
            linkedin.setVisibility(View.GONE);
            orLayout.setVisibility(View.GONE);
        }


        // Not cancelable, so the user cannot dismiss it while a request is in flight; the response
        // handlers close it.
        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Checking the email");

        // Only reads the extra when it exists; a missing "init" leaves the default false.
        if(getIntent().hasExtra("init")){
            from_init_view = getIntent().getBooleanExtra("init",false);
        }

        // Event type 0 takes the logo and color from the app preferences, 1 from the "Me"
        // preferences, 2 from bundled resources; any other type keeps the layout's own look.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            ImageView logo_type = findViewById(R.id.login_logo_norralix);
            String path = PreferencesNorralix.getAppLogo(ContainerMailActivity.this);
            // An empty path skips Picasso and leaves the layout's default image.
            if (!path.equals("")) {
                Picasso.get().load(path).into(logo_type);
            }

            // Rounded 2px outline in the event color around the email field; the button below gets
            // a filled shape of the same color.
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            border.setCornerRadius(40);
            email.setBackground(border);

            GradientDrawable background = new GradientDrawable();
            background.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            background.setCornerRadius(40);
            background.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            next.setBackground(background);

        }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1) {


            ImageView logo_type = findViewById(R.id.login_logo_norralix);
            String path = PreferencesNorralix.getMeLogo(ContainerMailActivity.this);
            if (!path.equals("")) {
                Picasso.get().load(path).into(logo_type);
            }

            // Read once and reused for both shapes, unlike branch 0, which reads the color
            // preference on each use.
            int colorme = PreferencesNorralix.getMeColor(ContainerMailActivity.this);

            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, colorme);
            border.setCornerRadius(40);
            email.setBackground(border);

            GradientDrawable background2 = new GradientDrawable();
            background2.setStroke(1, colorme);
            background2.setCornerRadius(40);
            background2.setColor(colorme);
            next.setBackground(background2);

        }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2){

            // The events-box type always uses the bundled logo and fixed dark color instead of any
            // stored values.
            ImageView logo_type = findViewById(R.id.login_logo_norralix);
            logo_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));

            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, getResources().getColor(R.color.blackEventsBox));
            border.setCornerRadius(40);
            email.setBackground(border);

            GradientDrawable background = new GradientDrawable();
            background.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            background.setCornerRadius(40);
            background.setColor(getResources().getColor(R.color.blackEventsBox));
            next.setBackground(background);

        }

    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Click handler for the send button: shows the progress dialog first because checkMail's reply
     * handlers are where it gets dismissed.
     */
    public void next(View view){
        PD.show();
        checkMail();
    }

    public void password(View view){

    }

    /**
     * Opens the LinkedIn login screen with request code 222, which onActivityResult uses to start
     * the profile request chain.
     */
    public void linkedinJoin(View v){

        Intent intent_linkedin = new Intent(getApplicationContext(), JoinLinkedin.class);
        startActivityForResult(intent_linkedin, 222);

    }

    /**
     * Enqueues a GET of the LinkedIn v2 member profile with the access token as a Bearer header;
     * the reply is handled on the main thread.
     */
    private void requestName(final String token) {
        StringRequest request = new StringRequest(
                Request.Method.GET,
                "https://api.linkedin.com/v2/me",
                response -> {
                    Log.e("reqemailin111", "requestEmail: " + response);
                    // A parse failure is only logged so that the counter below is still lowered.
                    try {
                        parseJSONgetName(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called on success, on parse failure and in the error listener, so this
                    // request lowers the pending count exactly once.
                    linkedinResponseDone();
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("helplinkeding", "requestAccessToken: " + error);
                        linkedinResponseDone();
                    }
                }
        ) {
            // Volley asks for headers when it sends the request, so the token captured here goes
            // out with each attempt.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Reads the localized first and last names and stores them in the fields and in preferences; a
     * missing key throws before anything is stored.
     */
    private void parseJSONgetName(String jsonResult) throws JSONException{
        JSONObject obj = new JSONObject(jsonResult);
        String n = obj.getString("localizedFirstName");
        String ln = obj.getString("localizedLastName");
        name_linkedin = n;
        last_name_linkedin = ln;
        PreferencesNorralix.setNameLinkedin(getApplicationContext(),n);
        PreferencesNorralix.setLastNameLinkedin(getApplicationContext(),ln);
    }

    /**
     * Same pattern as requestName, but the projection expands the profile picture into its display
     * image streams.
     */
    private void requestImage(final String token) {
        StringRequest request = new StringRequest(
                Request.Method.GET,
                "https://api.linkedin.com/v2/me?projection=(id,profilePicture(displayImage~:playableStreams))",
                response -> {
                    Log.e("reqemailin222", "requestEmail: " + response);
                    try {
                        parseJSONgetImage(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Lowered on every outcome, like the name request, so a bad image reply cannot
                    // hold the login back.
                    linkedinResponseDone();
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("helplinkeding", "requestAccessToken: " + error);
                        linkedinResponseDone();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Walks profilePicture, then "displayImage~", then elements, and takes the last element's last
     * identifier as the picture address; empty arrays leave the picture unchanged.
     */
    private void parseJSONgetImage(String jsonResult) throws JSONException{
        JSONObject obj = new JSONObject(jsonResult);
        JSONObject pp = obj.getJSONObject("profilePicture");
        JSONObject di = pp.getJSONObject("displayImage~");
        JSONArray array = di.getJSONArray("elements");

        if (array.length() > 0) {
            // Taking index length - 1 picks the last entry, so a list of 4 elements uses index 3.
            JSONObject object = array.getJSONObject(array.length() - 1);
            JSONArray array2 = object.getJSONArray("identifiers");
            if (array2.length() > 0) {
                JSONObject object2 = array2.getJSONObject(array2.length() - 1);
                String email = object2.getString("identifier");
                Log.e("oauthresois2", "parseJSONgetResult: " + email);
                picture_linkedin = email;
                PreferencesNorralix.setImageLinkedin(getApplicationContext(),email);
            }
        }
    }

    /**
     * Sends the gathered LinkedIn data to the events backend to log in or register; the reply goes
     * to parseJsonLoginLinkedin.
     */
    private void loginLinkedin(){

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("vamoave2", "loginLinkedin: " + response);
                        Log.e("vamoave3", "loginLinkedin: " + user_email_linkedin);
                        Log.e("vamoave3", "loginLinkedin: " + PreferencesNorralix.getNameLinkedin(getApplicationContext()));
                        Log.e("vamoave3", "loginLinkedin: " + PreferencesNorralix.getImageLinkedin(getApplicationContext()));

                        try {
                            parseJsonLoginLinkedin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ContainerMailActivity.this, "No internet found. Check your connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            // Built when Volley sends the request, so the values reflect the preferences at that
            // moment rather than when loginLinkedin was called.
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();
                // The action name tells the shared backend endpoint which operation to run; the
                // other requests in this class hit the same URL with different actions.
                params.put("action","login_register_linkedin");
                params.put("api_key","YOUR_API_KEY");
                // Comes from the field set by the email reply; linkedinResponseDone only calls
                // loginLinkedin when it is non-empty.
                params.put("mail",user_email_linkedin);
                params.put("os","android");
                params.put("url_linkedin","");
                // Name, last name and picture come from preferences, which are cleared when a
                // LinkedIn login starts and filled by the name and image responses.
                params.put("name", PreferencesNorralix.getNameLinkedin(getApplicationContext()));
                params.put("last_name",PreferencesNorralix.getLastNameLinkedin(getApplicationContext()));
                params.put("company","");
                params.put("position","");
                params.put("picture",PreferencesNorralix.getImageLinkedin(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

    }

    /**
     * Reads "error" and "error_name" first, so a reply lacking either throws to the caller, which
     * only logs it.
     */
    public void parseJsonLoginLinkedin(String response) throws JSONException{
        JSONObject obj = new JSONObject(response);

        // An error of 0 means success; any other value shows the server's error_name as a toast.
        int error_firebase = obj.getInt("error");
        String error_name = obj.getString("error_name");

        // On success the token and user id are saved before routing, because isJoined reads both
        // back from preferences.
        if(error_firebase == 0){

            String token = obj.getString("token");
            int id = obj.getInt("id");

            PreferencesNorralix.setToken(ContainerMailActivity.this,token);
            PreferencesNorralix.setId(id,ContainerMailActivity.this);

            // Type 0 needs the attendee check before leaving; types 1 and 2 go straight to their
            // event list and close this screen, and other types stay here.
            if(PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
                isJoined();
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                Intent eventsme = new Intent(getApplicationContext(), EventsActivity.class);
                startActivity(eventsme);
                finish();
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2){
                Log.e("asmdada", "parseJsonLoginLinkedin: " );
                Intent eventsme = new Intent(getApplicationContext(), EventsBoxActivity.class);
                startActivity(eventsme);
                finish();
            }



        }else{
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks the backend whether this user is an attendee of the stored event, using the token and
     * id saved by the login; the reply goes to parseJsonIsJoined.
     */
    private void isJoined(){

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("asmdada", "onResponse: " + response );

                        // The dialog is shown while the reply is parsed; parseJsonIsJoined
                        // dismisses it at its end, and a parse failure dismisses it here.
                        PD.show();

                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ){
            // Event id is turned into a string for the form body; token and user come straight
            // from preferences.
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("action","attendee_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user",PreferencesNorralix.getId(getApplicationContext()));
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

    }

    /**
     * Splits on "total": 0 is treated as a new user, any other count as an existing one, and in
     * both cases an error other than 0 does nothing but dismiss the dialog.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error_firebase = obj.getInt("error");
        // getInt throws if "total" is missing, which makes isJoined's handler dismiss the dialog.
        int total = obj.getInt("total");
        String error_name = obj.getString("error_name");

        if (total == 0) {

            //new user
            if (error_firebase == 0) {


                // Reloads the event row into a local that shadows the field, so this branch uses
                // fresh join settings.
                Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));

                // Dismissed before navigating; the final dismiss at the end of the method then
                // acts on a dialog already closed.
                PD.dismiss();
                // Join mode 0 lets a new user join through the dynamic form; any other mode shows
                // the rejection dialog, whose button closes this screen.
                if (meetmap.getJoin_mode() == 0) {

                    Intent joinlogin = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                    startActivity(joinlogin);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.join_rejected_text))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();

                                }
                            })
                            .show();

                }

            }

        } else {

            //old user
            if (error_firebase == 0) {

                // Old users carry a "result" object whose status and register_validated fields are
                // folded into one local state.
                JSONObject result = obj.getJSONObject("result");

                int status = result.getInt("status");
                int register_validated = result.getInt("register_validated");

                // Mapping: status 0 gives 0; status 1 gives 2, 3 or 4 for register_validated 0, 1
                // or 2; status 2 gives 2; status 3 gives 1. Example: status 1 with
                // register_validated 2 gives 4 and shows the rejection dialog. Values outside
                // these keep 0.
                int state = 0;

                if (status == 0) {
                    state = 0;
                } else if (status == 1) {
                    if (register_validated == 0)
                        state = 2;
                    else if (register_validated == 1)
                        state = 3;
                    else if (register_validated == 2)
                        state = 4;
                } else if (status == 2) {
                    state = 2;
                } else if (status == 3) {
                    state = 1;
                }


                // The stored state differs from the local one: local 0 stores 3, local 1 stores 1,
                // local 2 stores 2, local 3 stores 4, and local 4 stores nothing.
                if (state == 0) {

                    // Uses the meetmap field loaded in onCreate, not a reloaded row; any join mode
                    // other than 0 or 1 does nothing.
                    if (meetmap.getJoin_mode() == 0) {
                        PreferencesNorralix.setState(3, this);
                        Intent joinlogin = new Intent(this, JoinDynamicActivity.class);
                        joinlogin.putExtra("token", "");
                        startActivity(joinlogin);

                    } else if (meetmap.getJoin_mode() == 1) {
                        // Join mode 1 wipes token, QR and id before saying the user has not
                        // joined, so a later attempt starts logged out.
                        PreferencesNorralix.setToken(ContainerMailActivity.this, "");
                        PreferencesNorralix.setQR(ContainerMailActivity.this, "");
                        PreferencesNorralix.setId(0, ContainerMailActivity.this);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage(getResources().getString(R.string.not_joined))
                                .setPositiveButton(getResources().getString(R.string.dialog_accept), null)
                                .show();
                    }
                } else if (state == 1) {
                    // State 1 goes to the map splash and finishes this screen, so back does not
                    // return here.
                    PreferencesNorralix.setState(1, this);
                    Intent intent = new Intent(this, SplashScreenMapActivity.class);
                    startActivity(intent);
                    this.finish();
                } else if (state == 2) {
                    // Pending users see the pending screen; this activity stays on the back stack.
                    PreferencesNorralix.setState(2, this);
                    Intent pending = new Intent(this, PendingActivity.class);
                    startActivity(pending);
                } else if (state == 3) {
                    // Validated users get the join form with an empty token extra, like the state
                    // 0 path.
                    PreferencesNorralix.setState(4, this);
                    Intent joinlogin = new Intent(this, JoinDynamicActivity.class);
                    joinlogin.putExtra("token", "");
                    startActivity(joinlogin);
                } else if (state == 4) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.join_rejected_text))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();

                                }
                            })
                            .show();

                }

            }

        }

        // Runs on every path that does not throw, so the dialog that isJoined showed before
        // parsing is always closed on a parsed reply.
        PD.dismiss();

    }

    /**
     * Starts a LinkedIn SDK session with the basic profile and email scopes; on success it fetches
     * topCardUrl and only logs the JSON.
     */
    public void login_linkedin_api(){

        Log.e("resultdfsfidsifs", "login_linkedin_api: " );
        LISessionManager.getInstance(getApplicationContext())
                .init(ContainerMailActivity.this,
                        buildScope(),
                        new AuthListener() {

                            @Override
                            public void onAuthSuccess() {


                                // Authentication was successful.  You can now do
                                // other calls with the SDK.

                                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                                // Runs the v1 profile request through the SDK helper, which
                                // attaches the session's credentials itself.
                                apiHelper.getRequest(ContainerMailActivity.this,topCardUrl, new ApiListener() {
                                    @Override
                                    public void onApiSuccess(ApiResponse apiResponse) {
                                        // Success!

                                        try {
                                            JSONObject result = apiResponse.getResponseDataAsJson();
                                            Log.e("resultdfsfidsifs", String.valueOf(result));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onApiError(LIApiError liApiError) {
                                        // Error making GET request!
                                        Log.e("resultdfsfidsifssada", "onApiError: " + liApiError );
                                    }
                                });

                            }

                            // Authentication errors are logged and shown to the user as the
                            // no-internet message.
                            @Override
                            public void onAuthError(LIAuthError error) {
                                Log.e("resultdfsfidsifssada2", "onApiError: " + error );

                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                            }
                        }, true);

    }

    /**
     * Static because it only combines the two SDK scope constants.
     */
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE,Scope.R_EMAILADDRESS);
    }

    /**
     * Handles results from the LinkedIn login screen; anything but RESULT_OK is ignored, and only
     * code 222 starts further work.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 111:
                    String code = data.getStringExtra("access_token");
                    break;
                case 222:
                    // The access token returned by JoinLinkedin; it is handed through the task
                    // chain to all three profile requests.
                    String code2 = data.getStringExtra("access_token");
                    name_linkedin = "";
                    user_email_linkedin = "";
                    // One slot for each of the name, image and email replies; each
                    // linkedinResponseDone call lowers it by one.
                    linkedin_pending = 3;
                    // Cleared so that loginLinkedin cannot send values left by an earlier login if
                    // a reply fails.
                    PreferencesNorralix.setNameLinkedin(getApplicationContext(), "");
                    PreferencesNorralix.setLastNameLinkedin(getApplicationContext(), "");
                    PreferencesNorralix.setImageLinkedin(getApplicationContext(), "");

                    // First task of the chain; each task only enqueues its Volley request in the
                    // background and starts the next one in onPostExecute.
                    getNameLinkedin thread = new getNameLinkedin();
                    thread.execute(code2);
                    break;
            }

        }

    }

    /**
     * Third task: enqueues the email request and logs the current email; that value may still be
     * empty because the Volley reply arrives later.
     */
    private class getEmailLinkedin extends AsyncTask<String, String, String> {

        public getEmailLinkedin() {
            super();
        }

        @Override
        protected String doInBackground(String... strings) {
            // requestEmail only enqueues, so this returns at once; the token is passed through as
            // the result.
            requestEmail(strings[0]);
            return strings[0];
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Log.e("sdkandskad", "onPostExecute: " + user_email_linkedin );
        }
    }

    /**
     * First task: enqueues the name request and returns the token for the next task.
     */
    private class getNameLinkedin extends AsyncTask<String, String, String> {

        public getNameLinkedin() {
            super();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Adding to the Volley queue from the background thread is enough; the listeners still
            // run on the main thread.
            requestName(strings[0]);
            return strings[0];
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Chains name, then image, then email, each task passing the same access token on.
            // loginLinkedin is triggered only once the name, image and email responses have all
            // arrived.
            new getImageLinkedin().execute(result);
        }
    }

    /**
     * Second task: enqueues the image request and passes the token on to the email task.
     */
    private class getImageLinkedin extends AsyncTask<String, String, String> {

        public getImageLinkedin() {
            super();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Same as the name task: the request is only enqueued here and its reply lowers the
            // pending count later.
            requestImage(strings[0]);
            return strings[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Last link of the chain. loginLinkedin reads name and picture back from preferences
            // and runs only after the name, image and email responses have all arrived.
            new getEmailLinkedin().execute(result);
        }
    }

    /**
     * Asks the LinkedIn v2 email endpoint for the member's addresses with the handle expanded;
     * unlike the other two requests, only a successful parse of an email lowers the pending count.
     */
    private void requestEmail(final String token) {
        StringRequest request = new StringRequest(
                Request.Method.GET,
                "https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))",
                response -> {
                    Log.e("reqemailin", "requestEmail: " + response);
                    try {
                        parseJSONgetResult(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("helplinkeding", "requestAccessToken: " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Takes the first element's "handle~" email and stores it in the field and in preferences; an
     * empty "elements" array stores nothing and leaves the counter as it is.
     */
    private void parseJSONgetResult(String jsonResult) throws JSONException{
        JSONObject obj = new JSONObject(jsonResult);
        JSONArray array = obj.getJSONArray("elements");
        if (array.length() > 0) {
            JSONObject object = array.getJSONObject(0);
            JSONObject object2 = object.getJSONObject("handle~");
            String email = object2.getString("emailAddress");
            user_email_linkedin = email;
            PreferencesNorralix.setEmailLinkedin(getApplicationContext(),email);
            Log.e("oauthresois", "parseJSONgetResult: " + email);
            Log.e("oauthresois11", "parseJSONgetResult: " + user_email_linkedin);
            // Called only after the email field is set, so the check in linkedinResponseDone sees
            // the new address.
            linkedinResponseDone();
        }
    }

    /**
     * Shared by all three LinkedIn replies; only the call that brings the count to zero can start
     * the backend login.
     */
    private void linkedinResponseDone() {
        linkedin_pending--;
        // Example: counter 3, name and image replies bring it to 1, the email reply brings it to 0
        // with an address set, so loginLinkedin runs once; if the email is empty it does not run.
        if (linkedin_pending == 0 && !TextUtils.isEmpty(user_email_linkedin)) {
            loginLinkedin();
        }
    }

    /**
     * Posts the typed address with action user_check_mail; the reply goes to parseJsonCheckMail.
     */
    private void checkMail(){

        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Dismissed before parsing so that the dialogs opened by the parser
                            // are not hidden behind it; the catch dismisses again on a bad reply.
                            PD.dismiss();
                            parseJsonCheckMail(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures show the no-internet toast and free the screen.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("action","user_check_mail");
                // Read when Volley builds the body, so it is the text at send time, untrimmed.
                params.put("mail",email.getText().toString());
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

    }

    /**
     * Error 0 opens the choose screen, 1 reports an invalid mail, 3 means the address is unknown,
     * and any other code shows the no-internet toast.
     */
    public void parseJsonCheckMail(String response) throws JSONException{
        JSONObject obj = new JSONObject(response);

        int error_firebase = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if(error_firebase == 0){

            // Passes the trimmed address on, while the check itself sent the raw text.
            Intent intent = new Intent(ContainerMailActivity.this, ContainerChooseScreen.class);
            intent.putExtra("email", email.getText().toString().trim());
            startActivity(intent);

        }else if(error_firebase == 1){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Invalid mail")
                    .setPositiveButton("OK", null)
                    .show();

        }else if(error_firebase == 3){


            // Reads the static event type on SplashScreenActivity, not the preference used
            // elsewhere in this class; non-zero types always get the create-account offer.
            if (SplashScreenActivity.EVENT_TYPE == 0) {

                // Join mode 0 offers to create an account; mode 1 clears the session and says the
                // mail was not found; other modes do nothing.
                if(meetmap.getJoin_mode() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                    LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View alertLayout2 = inflater2.inflate(R.layout.dialog_create_account, null);
                    builder.setView(alertLayout2);
                    builder.setCancelable(false);

                    AlertDialog alert = builder.create();

                    ImageButton ib = alertLayout2.findViewById(R.id.create_account_close);
                    ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });

                    Button nobut = alertLayout2.findViewById(R.id.create_account_button_no);
                    nobut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });

                    Button yesbut = alertLayout2.findViewById(R.id.create_account_button_yes);
                    yesbut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent register = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                            register.putExtra("email", email.getText().toString());
                            startActivity(register);
                        }
                    });
                    // The yes button's background is tinted with the event color; the no button
                    // gets an outline of that color and colored text instead.
                    yesbut.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    nobut.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                    // Small corner radius keeps the no button close to a rectangle, unlike the
                    // rounded controls on the main screen.
                    GradientDrawable border = new GradientDrawable();
                    border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    border.setCornerRadius(5);
                    nobut.setBackground(border);
                    nobut.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                    alert.show();

                }else if (meetmap.getJoin_mode() == 1) {

                    // Clearing token, QR and id keeps the app logged out when the address is not
                    // registered for this event.
                    PreferencesNorralix.setToken(ContainerMailActivity.this, "");
                    PreferencesNorralix.setQR(ContainerMailActivity.this, "");
                    PreferencesNorralix.setId(0, ContainerMailActivity.this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.ml_mail_not_found_title))
                            .setMessage(getResources().getString(R.string.ml_mail_not_found_message))
                            .setPositiveButton("OK", null)
                            .show();
                }

            }else{

                // Same create-account dialog as in the type 0 branch, shown no matter what the
                // join mode is.
                AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View alertLayout2 = inflater2.inflate(R.layout.dialog_create_account, null);
                builder.setView(alertLayout2);
                builder.setCancelable(false);

                AlertDialog alert = builder.create();

                ImageButton ib = alertLayout2.findViewById(R.id.create_account_close);
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });

                Button nobut = alertLayout2.findViewById(R.id.create_account_button_no);
                nobut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });

                Button yesbut = alertLayout2.findViewById(R.id.create_account_button_yes);
                yesbut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent register = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                        register.putExtra("email", email.getText().toString());
                        startActivity(register);
                    }
                });
                yesbut.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                nobut.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                GradientDrawable border = new GradientDrawable();
                border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                border.setCornerRadius(5);
                nobut.setBackground(border);
                nobut.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alert.show();

            }

        }else{
            // Any error code other than 0, 1 or 3 is shown as a connection problem.
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }

    }

}
