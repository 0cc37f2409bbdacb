/*
 * Shows one attendee's profile (photo, name, company, position, web, description, private note and
 * social links) and sends the viewer's actions to the events API. onCreate reads the session
 * token, user id and event id from preferences and binds the views. It then takes the attendee
 * from the intent extras, either as a serialized list plus an index or as one serialized attendee.
 * setAttendeeInfo fills and hides views from that attendee, and buttonsContact wires the contact
 * buttons, each of which opens its channel and then logs an interaction through addInteraccion.
 * Note and favorite changes go to the server first and touch the local database only after a
 * response whose error is 0.
 */
package com.norralix.innova2019.Leads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.MessageActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadProfileActivity extends AppCompatActivity {

    private int EVENT_INT;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee;
    private int indexAttendee;
    /**
     * Static, so one list is shared by all instances; onCreate resets it to an empty list and
     * replaces it with the intent's list when one is given.
     */
    public static ArrayList<Attendee> arrayListLead;

    private CircleImageView photoUser;
    private TextView name;
    private TextView company;
    private TextView position;
    private TextView web;
    private TextView description;
    private ImageView favStar;
    private ScrollView mainScrollView;

    private FloatingActionButton linkedinFab;
    private FloatingActionButton twitterFab;
    private FloatingActionButton facebookFab;
    private FloatingActionButton instaFab;
    private FloatingActionButton youtubeFab;
    private FloatingActionButton soundcloudFab;
    private FloatingActionButton behanceFab;
    private FloatingActionButton mailFab;
    private Button chatBtn;
    private LinearLayout buttonsLayout;

    /**
     * Action name sent by changeFav; parseChangeFav treats "favorite_unset" as clearing the
     * favorite and any other value as setting it.
     */
    private String opcionFav;
    private EditText nota;
    private Button saveNote;
    /**
     * Every request in this class posts to this one endpoint; the "action" parameter selects what
     * the server does.
     */
    private String REGISTER_URL = "https://events-api.example/api/index.php";
    /**
     * Channel label of the latest contact tap, set just before addInteraccion and read when that
     * request's parameters are built.
     */
    private String interaction = "";
    private RatingBar ratingBar;

    private String tokenShared;
    /**
     * Logged-in user's id, compared with the attendee's id to hide own-profile controls; onCreate
     * parses it with Integer.parseInt, which throws NumberFormatException if the stored value is
     * not a decimal integer.
     */
    private int idShared;

    private ImageView closeBtn;

    private ConstraintLayout chatLayout;
    private ConstraintLayout favLayout;
    private SpinKitView spinFav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_profile);

        //TOKEN DE USUARIO
        tokenShared = PreferencesNorralix.getToken(getApplicationContext());
        //USER ID
        idShared = Integer.parseInt(PreferencesNorralix.getId(getApplicationContext()));
        //EVENT DATABASE INSTANCE
        EVENT_INT = PreferencesNorralix.getIdEvent(getApplicationContext());
        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        //FACTORIA
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        linkedinFab= findViewById(R.id.menu_item_linkedin);
        twitterFab= findViewById(R.id.menu_item_twitter);
        facebookFab= findViewById(R.id.menu_item_facebook);
        instaFab= findViewById(R.id.menu_item_insta);
        youtubeFab= findViewById(R.id.menu_item_youtube);
        soundcloudFab= findViewById(R.id.menu_item_soundcloud);
        behanceFab= findViewById(R.id.menu_item_behance);
        mailFab= findViewById(R.id.menu_item_mail);
        photoUser = findViewById(R.id.lead_profile_photo);
        name = findViewById(R.id.lead_profile_name);
        company = findViewById(R.id.lead_profile_company);
        position = findViewById(R.id.lead_profile_position);
        web = findViewById(R.id.lead_profile_text_web);
        description = findViewById(R.id.lead_profile_descripcio);
        nota = findViewById(R.id.lead_profile_note_et);
        saveNote = findViewById(R.id.button_save_note_id);
        buttonsLayout = findViewById(R.id.lead_profile_layout_buttons);
        mainScrollView = findViewById(R.id.scroll_social_media);
        chatBtn = findViewById(R.id.chatBtn);
        closeBtn=findViewById(R.id.lead_profile_close);


        // The note field and the save button each get a box with 3px corners, a 2px border in the
        // color from preferences and a white fill.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(3);
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        nota.setBackground(gradientDrawable);

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setCornerRadius(3);
        gradientDrawable2.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable2.setColor(getResources().getColor(R.color.white));
        saveNote.setBackground(gradientDrawable2);
        // The save button's text uses the same preference color, which parseChangeNote restores
        // after showing "OK".
        saveNote.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen, playing the reverse shared-element transition when one was
                // used to open it.
                supportFinishAfterTransition();
            }
        });

        saveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changenote();

            }
        });

        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat with this attendee, passing its id, name, image URL and the whole
                // serialized Attendee, plus "detail" set to "detailActivity" for MessageActivity.
                Intent intent = new Intent(LeadProfileActivity.this.getApplicationContext(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(getApplicationContext()));
                bundle.putString("urlImage", attendee.getImg(getApplicationContext()));
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);

                startActivity(intent);            }
        });

        arrayListLead = new ArrayList<>();
        arrayListLead.clear();

        // The attendee comes from "listaAttendees" with "indexAttendee" (default 0), which must be
        // a valid index or get throws, or else from "singleAttendee"; with neither, no attendee is
        // loaded, the views stay as laid out and the contact buttons get no listeners.
        if(getIntent().hasExtra("listaAttendees")){
            arrayListLead= (ArrayList<Attendee>) getIntent().getSerializableExtra("listaAttendees");
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
            setAttendeeInfo();
            buttonsContact();
        }
        else if(getIntent().hasExtra("singleAttendee")){
            attendee = (Attendee) getIntent().getSerializableExtra("singleAttendee");
            setAttendeeInfo();
            buttonsContact();
        }
    }
    /**
     * Copies the attendee's fields into the views and hides what should not show; onCreate calls
     * it only after attendee is set.
     */
    private void setAttendeeInfo() {
        // Picasso runs only for a non-empty image URL, so an attendee without one keeps whatever
        // photoUser already shows.
        if(!attendee.getImg(getApplicationContext()).equals("")){
            Picasso
                    .get()
                    .load(attendee.getImg(getApplicationContext()))
                    .into(photoUser);
        }

        // The full name is first and last name joined by one space, e.g. "Ana" and "Ruiz" give
        // "Ana Ruiz".
        name.setText(attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));
        company.setText(attendee.getCompany(getApplicationContext()));
        position.setText(attendee.getPosition(getApplicationContext()));
        web.setText(attendee.getWeb(getApplicationContext()));
        description.setText(attendee.getDescription(getApplicationContext()));
        nota.setText(attendee.getNote());
        // Puts the cursor after the note's last character, e.g. a 12-character note gives
        // selection 12, so typing appends to it.
        int position = nota.getText().length();
        nota.setSelection(position);

        // On the viewer's own profile the contact buttons, the note field and the save button are
        // all hidden.
        if(attendee.getId()==idShared){
            buttonsLayout.setVisibility(View.GONE);
            nota.setVisibility(View.GONE);
            saveNote.setVisibility(View.GONE);
        }

        // Each contact button is hidden when its value is an empty string, so only filled-in
        // channels stay visible; buttonsContact gives the visible ones their listeners.
        if(attendee.getLinkedin(getApplicationContext()).equals("")){
            linkedinFab.setVisibility(View.GONE);
        }
        if(attendee.getTwitter(getApplicationContext()).equals("")){
            twitterFab.setVisibility(View.GONE);
        }
        if(attendee.getFacebook(getApplicationContext()).equals("")){
            facebookFab.setVisibility(View.GONE);
        }
        if(attendee.getContactmail(getApplicationContext()).equals("")){
            mailFab.setVisibility(View.GONE);
        }
        if(attendee.getInstagram(getApplicationContext()).equals("")){
            instaFab.setVisibility(View.GONE);
        }
        if(attendee.getYoutube(getApplicationContext()).equals("")){
            youtubeFab.setVisibility(View.GONE);
        }
        if(attendee.getSoundCloud(getApplicationContext()).equals("")){
            soundcloudFab.setVisibility(View.GONE);
        }
        if(attendee.getBehance(getApplicationContext()).equals("")){
            behanceFab.setVisibility(View.GONE);
        }


    }

    /**
     * Posts the note for this attendee with action "attendee_update_note" on the shared Volley
     * queue; the response arrives later and is handled by parseChangeNote.
     */
    public void changenote() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(@NonNull String response) {
                // A response that is not JSON or lacks "error" or "error_name" only prints a stack
                // trace, so the button keeps its label and the note is not stored locally.
                try {
                    parseChangeNote(response);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the button shows a red "ERROR" and is disabled for 1000 ms,
                // then gets its label, the colorNorralix resource color and its enabled state
                // back.
                Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                saveNote.setText("ERROR");
                saveNote.setTextColor(Color.RED);
                saveNote.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveNote.setText(R.string.save_note);
                        saveNote.setTextColor(getResources().getColor(R.color.colorNorralix));
                        saveNote.setEnabled(true);
                    }
                }, 1000);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the note text and
                // token are read then rather than at the moment of the tap.
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "attendee_update_note");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("id_user", String.valueOf(attendee.getId()));
                params.put("note", nota.getText().toString());
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os","android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Both "error" and "error_name" are read before the check, so each response must carry both
     * keys or a JSONException is thrown even on success.
     */
    public void parseChangeNote(String jsonString) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        // A nonzero error shows the server's error name in a toast, as parseChangeFav does.
        if(error==0){
            // The server gets the note as typed but the local copy is trimmed: "  see you  " is
            // sent as is and stored as "see you".
            attendeeDAOImplem.setNote(eventDatabase,attendee.getId(),nota.getText().toString().trim());
            // "OK" shows for 500 ms before the label and preference color come back; the keyboard
            // is hidden at the same time.
            saveNote.setText("OK");
            hideSoftKeyboard(LeadProfileActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveNote.setText(R.string.save_note);
                    saveNote.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
                }
            }, 500);
        }
        else{
            Toast.makeText(getApplicationContext(), errorName, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts opcionFav as the action with the attendee id under the key "id"; parseChangeFav
     * applies a successful result.
     */
    public void changeFav(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,REGISTER_URL , new Response.Listener<String>() {
            @Override
            public void onResponse(@NonNull String response) {
                try {
                    parseChangeFav(response);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Hidden after parsing, so the spinner also disappears when parsing throws; the
                // error listener hides it too.
                spinFav.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinFav.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), ""+ getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams(){
                HashMap<String, String> params = new HashMap<>();
                params.put("action",opcionFav);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("id", String.valueOf(attendee.getId()));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os","android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    /**
     * On error 0 the database row, the in-memory attendee and favStar change together:
     * "favorite_unset" stores 0 and hides the star, any other action stores 1 and shows it.
     */
    public void parseChangeFav(String jsonString) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        if(error==0){
            if(opcionFav.equals("favorite_unset")){
                attendeeDAOImplem.setFavorite(eventDatabase,attendee.getId(),0);
                attendee.setFavorite(0);
                favStar.setVisibility(View.GONE);
            }
            else{
                attendeeDAOImplem.setFavorite(eventDatabase,attendee.getId(),1);
                attendee.setFavorite(1);
                favStar.setVisibility(View.VISIBLE);
            }
        }
        else{
            Toast.makeText(getApplicationContext(), errorName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the soft keyboard for the activity's focused view; with no focused view it does
     * nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }


    /**
     * Sets a click listener on each of the eight contact buttons; each one opens its channel and
     * then records the channel name through addInteraccion.
     */
    public void buttonsContact(){
        mailFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a mailto: URI with the address and also passes it as EXTRA_EMAIL,
                    // then lets the user pick an app from a chooser.
                    String[] TO = {attendee.getContactmail(getApplicationContext())};
                    Intent  emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
                            .fromParts("mailto", attendee.getContactmail(getApplicationContext()), null));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),
                            "Error", Toast.LENGTH_SHORT).show();
                }
                interaction = "mail";
                addInteraccion();
            }
        });
        linkedinFab .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label passed to openLink becomes the interaction text, here "linkedin".
                openLink(attendee.getLinkedin(getApplicationContext()),"linkedin");
            }
        });
        twitterFab .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getTwitter(getApplicationContext()),"twitter");
            }
        });
        facebookFab .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getFacebook(getApplicationContext()),"facebook");
            }
        });
        youtubeFab .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getYoutube(getApplicationContext()),"youtube");
            }
        });
        instaFab .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getInstagram(getApplicationContext()),"instagram");
            }
        });
        behanceFab .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getBehance(getApplicationContext()),"behance");
            }
        });
        soundcloudFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getSoundCloud(getApplicationContext()),"soundcloud");
            }
        });
    }

    /**
     * Opens url through PreferencesApp.openUrl, then stores the label in interaction before
     * addInteraccion, whose request reads that field.
     */
    public void openLink(String url,String interaccion){
        PreferencesApp.openUrl(url,getApplicationContext());
        interaction = interaccion;
        addInteraccion();
    }

    /**
     * Records a contact interaction for this attendee with action "add_interaction"; both
     * listeners are empty, so success and failure leave the screen unchanged.
     */
    public void addInteraccion() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(@NonNull String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("action","add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // The attendee id goes under "user" here, while the note request uses "id_user"
                // and the favorite request "id"; "device" and "os" both send "android".
                params.put("user", String.valueOf(attendee.getId()));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("text", interaction);
                params.put("os","android");

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
