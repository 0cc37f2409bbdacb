/*
 * Runs a fixed chain of server requests that refreshes the local event database while a splash
 * image is shown, then opens the map screen. The order is: dynamic join fields, menu, event
 * record, settings, then (unless the event is closed) attendees, speakers, roles, sub-roles, blank
 * pages, sponsor categories and meeting slots. After the last step MapNorralixActivity starts and
 * this activity finishes. Each step is started by the success handler of the one before it: a
 * Volley listener, a case in the shared IResult callback, or the onPostExecute of an AsyncTask
 * that parses off the main thread. Most steps delete their table before inserting new rows, and an
 * HTTP error on any step opens a retry dialog that restarts the chain from its first request.
 */
package com.norralix.innova2019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.norralix.innova2019.DynamicJoin.Join;
import com.norralix.innova2019.DynamicJoin.JoinDAOImplem;
import com.norralix.innova2019.DynamicJoin.JoinOption;
import com.norralix.innova2019.api.AttendeeAPI;
import com.norralix.innova2019.api.IResult;
import com.norralix.innova2019.api.MeetmapAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.api.RolesAPI;
import com.norralix.innova2019.api.SettingsAPI;
import com.norralix.innova2019.api.SpeakerAPI;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.BlankPageDAOImplem;
import com.norralix.innova2019.dao.CatSponsorDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.MenuDAOImplem;
import com.norralix.innova2019.dao.RolesDAOImplem;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.BlankPage;
import com.norralix.innova2019.model.CatSponsor;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Menu;
import com.norralix.innova2019.model.Roles;
import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.model.Subrole;
import com.norralix.innova2019.notifications.GcmIntentService;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DAO, API and database fields are created once in onCreate and then used by the callbacks of
 * every later step in the chain, so all steps work on this one instance.
 */
public class SplashScreenMapActivity extends AppCompatActivity {
 
    private String TAG = SplashScreenActivity.class.getSimpleName();

    //region Variables
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Database handle passed to every DAO insert and delete below; it is obtained in onCreate
     * before any request is sent.
     */
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private String imageLogo;
    private SpeakersDAPImplem speakersDAOImplem;
    private SpeakerAPI speakerAPI;
    private CatSponsorDAOImplem catSponsorDAOImplem;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Stays null until initVolleyCallback runs; the API clients take this reference in their
     * constructors, so they must be built after that call.
     */
    private IResult mResultCallback = null;
    private MeetmapAPI meetmapAPI;
    private AttendeeAPI attendeeAPI;
    private RolesAPI rolesAPI;
    private RolesDAOImplem rolesDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    private BlankPageDAOImplem blankPageDAOImplem;
    /**
     * Written from the settings response in GetSettings.doInBackground and read in its
     * onPostExecute; a value of 1 sends the user to ClosedActivity instead of loading attendees.
     * It stays 0 if the settings response never parses.
     */
    private int closed = 0;
    /**
     * Message handed to ClosedActivity as its "text" extra when the event is closed.
     */
    private String text_closed = "";
    /**
     * Kept as a field because parseJSONGetNorralix asks it for the chat and board DAOs long after
     * onCreate has returned.
     */
    private DAOFactory daoFactory;
    /**
     * Splash image shown when EVENT_TYPE is not 0; it receives the stored app logo when there is
     * one.
     */
    private ImageView imageSplashMap;
    /**
     * Splash image shown when EVENT_TYPE is 0; nothing is loaded into it here.
     */
    private ImageView imageSplashMapEvent;
    private SettingsAPI settingsAPI;
    //endregion



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //region initializations
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_map);
        // The static instance is cleared before getInstance is called, so that call does not hand
        // back an instance stored there earlier.
        EventDatabase.mInstance = null;
        eventDatabase = EventDatabase.getInstance(this);
        imageSplashMapEvent = findViewById(R.id.imageSplashMapEvent);
        imageSplashMap = findViewById(R.id.imageSplashMap);
        //endregion

        //region dao initializations
        daoFactory = new DAOFactory();
        // One DAO for each table the chain refreshes; they are created before any request is sent,
        // so every callback can use them.
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        rolesDAOImplem = daoFactory.createRolesDAO();
        catSponsorDAOImplem = daoFactory.createCatSponsorsDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        joinDAOImplem = daoFactory.createJoinDAOImplem();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();

        // EVENT_TYPE, a static value on SplashScreenActivity, decides which of the two splash
        // images is visible; only the non-zero branch loads a remote logo.
        if(SplashScreenActivity.EVENT_TYPE == 0){
            imageSplashMap.setVisibility(View.GONE);
            imageSplashMapEvent.setVisibility(View.VISIBLE);
        }else{
            imageSplashMap.setVisibility(View.VISIBLE);
            imageSplashMapEvent.setVisibility(View.GONE);
            String appLogo = PreferencesNorralix.getAppLogo(this);
            // An empty stored logo leaves the map image unchanged; only a non-empty value is
            // handed to Picasso.
            if(!appLogo.equals("")){
                Picasso.get().load(appLogo).into(imageSplashMap);
            }
        }
        //endregion

        //region Notifications Initialization
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            // onReceive does nothing, so the registration and push broadcasts registered in
            // onResume are received and ignored while this screen is in front.
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // The notification service is started only when Play services are usable. If
        // checkPlayServices calls finish, onCreate still goes on to build the API clients and send
        // the first request.
        if (checkPlayServices()) {
            registerGCM();
        }
        //endregion

        //region api initializations

        initVolleyCallback();
        // Each API client is given the callback built just above; its responses come back through
        // notifySuccess or notifyError, keyed by request type.
        attendeeAPI = new AttendeeAPI(mResultCallback,this);
        meetmapAPI = new MeetmapAPI(mResultCallback,this);
        rolesAPI = new RolesAPI(mResultCallback,this);
        speakerAPI = new SpeakerAPI(mResultCallback,this);
        settingsAPI = new SettingsAPI(mResultCallback,this);

        //endregion

        getDynamicJoin();
    }

    //region API methods
    void initVolleyCallback() {
        // Builds the single callback shared by all five API clients. The switch on requestType
        // sends each response to its parse step and then starts the next request, so the order of
        // the cases is not the order they run in: event record, settings, attendees, speakers,
        // roles, sub-roles.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {

                switch (requestType) {
                    // Reached only from GetSettings.onPostExecute, and only when the event is not
                    // closed.
                    case "attendee_get_event":
                        Log.d("kkkkkkkkkkkkkk", "" + response);
                        AddAtendees addAtendees = new AddAtendees();
                        addAtendees.execute(response);
                        // Speakers are requested as soon as the attendee task is queued, without
                        // waiting for that task to finish inserting.
                        speakerAPI.getSpeakers();
                        break;
                    //region REQUEST_TYPE_GET_SPEAKERS
                    case "e_speaker_get_event":
                        Log.d("spikerhelospikers", "" + response);
                        // The speaker rows are deleted here on the main thread, before AddSpeakers
                        // inserts the new ones in the background.
                        speakersDAOImplem.delete(eventDatabase);
                        AddSpeakers addSpeakers = new AddSpeakers();
                        addSpeakers.execute(response);
                        rolesAPI.getRoles();
                        break;
                    //endregion
                    //region REQUEST_TYPE_GET_ROLES
                    case "meetmap_get_roles":
                        // Roles are cleared before AddRoleTask inserts the fresh list, and the
                        // sub-role request follows at once without waiting for the task.
                        rolesDAOImplem.delete(eventDatabase);
                        AddRoleTask addRoleTask = new AddRoleTask();
                        addRoleTask.execute(response);
                        rolesAPI.getSubRoles();
                        break;
                    //endregion
                    //region REQUEST_TYPE_GET_SUBROLES
                    case "meetmap_get_subroles":
                        // Sub-roles are parsed directly on the main thread into a static list, not
                        // the database. A JSONException here leaves notifySuccess before
                        // getBlankPages is called, so the chain does not move on.
                        parseJsonGetSubRoles(response);
                        getBlankPages();
                        break;
                    //endregion
                    case "meetmap_get":
                        Log.e("hasiodjaodna123", "notifySuccess: ");
                        // The event row is deleted before parsing, so a response with a non-zero
                        // error leaves the table empty while the chain still moves on to settings.
                        meetmapDAOImplem.delete(eventDatabase);
                        // If parsing throws, the exception leaves notifySuccess and
                        // settingsAPI.getSettings is not reached.
                        parseJSONGetNorralix(response);
                        settingsAPI.getSettings();
                        break;
                    case "event_get_settings":
                        Log.e("hasiodjaodna1234", "notifySuccess: "+ response);
                        // The settings task decides in its onPostExecute whether the chain goes on
                        // to attendees or stops at ClosedActivity.
                        GetSettings getSettings = new GetSettings();
                        getSettings.execute(response);
                        break;
                    default:
                        // A request type not listed above only shows a short toast and starts no
                        // further step.
                        Toast.makeText(getApplicationContext(), "error callback",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Every API failure, whatever its request type, opens the same retry dialog, whose
                // retry button restarts from the dynamic join fields.
                tryAgaing();
            }
        };
    }
    //endregion

    //region settings
    public void parseJsonGetSettings(String response)throws JSONException{
        //Create JSONObjects and get Key and data
        JSONObject reader = new JSONObject(response);
        // error, error_name and total are all required; getInt and getString throw for a missing
        // key, so such a response changes no field.
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        int total = reader.getInt("total");

        // Only an error value of 0 updates closed and text_closed; otherwise both keep their
        // previous values, which start as 0 and an empty string.
        if(error == 0){
            JSONObject result = reader.getJSONObject("result");
            // Every key read here must exist, so a result lacking any of them throws before closed
            // is reached and leaves it unchanged.
            int icons_style = result.getInt("icons_style");
            int login_linked = result.getInt("login_linkedin");
            int autocomplete_linkedin = result.getInt("autocomplete_linkedin");
            int closed = result.getInt("closed");
            String text_closed = result.getString("text_closed");


            // These fields are written on the AsyncTask's background thread and read by
            // GetSettings.onPostExecute on the main thread after doInBackground has returned.
            this.closed = closed;
            this.text_closed = text_closed;

        }
    }
    //endregion

    //region Norralix
    private void parseJSONGetNorralix(String data) throws JSONException {

        //Create JSONObjects and get Key and data
        JSONObject reader = new JSONObject(data);
        // Like every parser in this class, the response must carry error and error_name or a
        // JSONException is thrown.
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        if(error==0) {

            // Cached chats and boards are cleared whenever a valid event record arrives; nothing
            // in this method refills them.
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);

            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

            //The result is a single JSONObject serialized as a string
            String jsonResults = reader.getString("result");
            // Parsing the text again with new JSONObject means a result that is not a JSON object
            // throws JSONException here.
            JSONObject jsonMeetmap = new JSONObject(jsonResults);

            Meetmap meetmap = new Meetmap();

            //Obtenemos todos los datos del JSONObject
            int id = jsonMeetmap.getInt("id");
            String title = jsonMeetmap.getString("title");
            // The subtitle key feeds setSubtitle and description_html feeds setDescription,
            // whatever the local variable names say.
            String description = jsonMeetmap.getString("subtitle");
            String description_html = jsonMeetmap.getString("description_html");
            String event_code =
                    jsonMeetmap.getString("event_code");
            String web = jsonMeetmap.getString("web");
            String location = jsonMeetmap.getString("location");
            String city = jsonMeetmap.getString("city");
            String address = jsonMeetmap.getString("address");
            String color = jsonMeetmap.getString("color");
            int date_disabled = jsonMeetmap.getInt("date_disabled");
            String date_start = jsonMeetmap.getString("date_start");
            String date_end = jsonMeetmap.getString("date_end");
            // This closed value is the event record's own flag and is stored on the Meetmap; it is
            // separate from the closed field that the settings step sets.
            int closed = jsonMeetmap.getInt("closed");
            String logo = jsonMeetmap.getString("logo");
            String logo_ball = jsonMeetmap.getString("logo_ball");
            String background = jsonMeetmap.getString("background");
            String contact_text = jsonMeetmap.getString("contact_text");
            int join_mode = jsonMeetmap.getInt("join_mode");
            int perms_polls = jsonMeetmap.getInt("perms_polls");
            int perms_qa = jsonMeetmap.getInt("perms_qa");
            int perms_agenda = jsonMeetmap.getInt("perms_agenda");
            int perms_boards = jsonMeetmap.getInt("perms_boards");
            int perms_messages = jsonMeetmap.getInt("perms_messages");
            int perms_sponsors = jsonMeetmap.getInt("perms_sponsors");
            int perms_speakers = jsonMeetmap.getInt("perms_speakers");
            int perms_gallery = jsonMeetmap.getInt("perms_gallery");
            int perms_exhibitors = jsonMeetmap.getInt("perms_exhibitors");
            int perms_map_exhibitors= jsonMeetmap.getInt("perms_map_exhibitors");
            int perms_documents= jsonMeetmap.getInt("perms_documents");
            int perms_surveys = jsonMeetmap.getInt("perms_surveys");
            int perms_networks = jsonMeetmap.getInt("perms_networks");
            int perms_agenda_rating = jsonMeetmap.getInt("perms_agenda_rating");
            int perms_contact = jsonMeetmap.getInt("perms_contact");
            int perms_notifications= jsonMeetmap.getInt("perms_notifications");
            int perms_companies= jsonMeetmap.getInt("perms_companies");
            int perms_delegates= jsonMeetmap.getInt("perms_delegates");
            int perms_home = jsonMeetmap.getInt("perms_home");
            int perms_meeting = jsonMeetmap.getInt("perms_meeting");
            int perms_meeting_slots = jsonMeetmap.getInt("perms_meeting_slots");
            int explore_map_hide = jsonMeetmap.getInt("explore_map_hide");
            String url_linkedin = jsonMeetmap.getString("url_linkedin");
            int  perms_twitter= jsonMeetmap.getInt("perms_twitter");
            int  perms_instagram= jsonMeetmap.getInt("perms_instagram");
            int  perms_facebook= jsonMeetmap.getInt("perms_facebook");
            int perms_periscope= jsonMeetmap.getInt("perms_periscope");
            int perms_youtube= jsonMeetmap.getInt("perms_youtube");
            String url_twitter = jsonMeetmap.getString("url_twitter");
            String url_instagram = jsonMeetmap.getString("url_instagram");
            String url_facebook = jsonMeetmap.getString("url_facebook");
            String url_periscope = jsonMeetmap.getString("url_periscope");
            String youtube = jsonMeetmap.getString("url_youtube");
            int  perms_access_code= jsonMeetmap.getInt("perms_access_code");
            // event_code is read a second time, so the same code is stored both as the event code
            // and as the access code.
            String accessCode = jsonMeetmap.getString("event_code");
            String forceUpdateAndroid = jsonMeetmap.getString("force_update_android");

            String qr_text = jsonMeetmap.getString("qr_text");

            String wifi_name = jsonMeetmap.getString("wifi_name");
            String wifi_pass = jsonMeetmap.getString("wifi_pass");

            int loginLinkedin = jsonMeetmap.getInt("login_linkedin");
            int autocompleteLinkedin = jsonMeetmap.getInt("autocomplete_linkedin");

            // The QR text is saved to preferences at once, before the record is built or inserted,
            // so it changes even if a later read throws.
            PreferencesNorralix.setQRText(this.getApplicationContext(), qr_text);

            meetmap.setId(id);
            // joined is reset to 0 for every refreshed record, whatever the server holds.
            meetmap.setJoined(0);
            meetmap.setTitle(title);
            meetmap.setSubtitle(description);
            meetmap.setDescription(description_html);
            meetmap.setEventCode(event_code);
            meetmap.setWeb(web);
            meetmap.setLocation(location);
            meetmap.setCity(city);
            meetmap.setAddress(address);
            meetmap.setColor(color);
            meetmap.setDateDisabled(date_disabled);
            meetmap.setDateStart(date_start);
            meetmap.setDataEnd(date_end);
            meetmap.setClosed(closed);
            meetmap.setLogo(logo);
            meetmap.setBackground(background);
            meetmap.setLogo_ball(logo_ball);
            meetmap.setExplore_map_hide(explore_map_hide);
            meetmap.setJoin_mode(join_mode);
            meetmap.setPermsPolls(perms_polls);
            meetmap.setPermsQA(perms_qa);
            meetmap.setPermsMeeting(perms_meeting);
            meetmap.setPermsMeetingSlots(perms_meeting_slots);

            meetmap.setPermsAgenda(perms_agenda);
            meetmap.setPermsBoards(perms_boards);
            meetmap.setPermsMessages(perms_messages);
            meetmap.setPermsSponsors(perms_sponsors);
            meetmap.setPermsSpeakers(perms_speakers);
            meetmap.setPermsGallery(perms_gallery);
            meetmap.setPermsListExhibitor(perms_exhibitors);
            meetmap.setPermsMapExhibitor(perms_map_exhibitors);
            meetmap.setPermsDocuments(perms_documents);
            meetmap.setPermsSurveys(perms_surveys);
            meetmap.setPermsNetwork(perms_networks);
            meetmap.setPermsContact(perms_contact);
            meetmap.setPermsAgendaRating(perms_agenda_rating);
            meetmap.setPermsNotis(perms_notifications);
            meetmap.setPermsCompanies(perms_companies);
            meetmap.setPermsDelegates(perms_delegates);
            meetmap.setPermsHome(perms_home);

            meetmap.setPermsAccessCode(perms_access_code);
            meetmap.setAccessCode(accessCode);
            meetmap.setUrlTwitter(url_twitter);
            meetmap.setUrlInstagram(url_instagram);
            meetmap.setUrlFacebook(url_facebook);
            meetmap.setUrlPeriscope(url_periscope);
            meetmap.setUrlLinkedin(url_linkedin);
            meetmap.setUrlYoutube(youtube);
            meetmap.setPermsTwitter(perms_twitter);
            meetmap.setPermsInstagram(perms_instagram);
            meetmap.setPermsFacebook(perms_facebook);
            meetmap.setPermsPeriscope(perms_periscope);
            meetmap.setPermsYoutube(perms_youtube);
            meetmap.setContact_text(contact_text);

            meetmap.setForceUpdate(forceUpdateAndroid);

            meetmap.setWifi_name(wifi_name);
            meetmap.setWifi_pass(wifi_pass);

            meetmap.setLogin_linkedin(loginLinkedin);
            meetmap.setAutocomplete_linkedin(autocompleteLinkedin);

            // dynamic_join is fixed at 1 here rather than read from the response.
            meetmap.setDynamic_join(1);

            // map_points must be present as an array; an empty array gives an empty string.
            JSONArray jsonArrayMapPoints = jsonMeetmap.getJSONArray("map_points");

            // Map points are stored as "name l--l address l--l lat l--l lng @--@" records
            String mapPoints = "";

            for(int j = 0; j<jsonArrayMapPoints.length(); j++){

                JSONObject jsonObjectMapPoint = jsonArrayMapPoints.getJSONObject(j);
                String mapPointName = jsonObjectMapPoint.getString("name");
                String mapPointAddress = jsonObjectMapPoint.getString("address");
                // cords is read as text and parsed again, so it may arrive either as an object or
                // as a JSON string.
                JSONObject jsonObjectCords = new JSONObject(jsonObjectMapPoint.getString("cords"));
                String lat = jsonObjectCords.getString("lat");
                String lng = jsonObjectCords.getString("lng");

                // Each point adds its four parts and a trailing @--@; for example points A at
                // address X with lat 1, lng 2 and B at Y with 3, 4 give
                // Al--lXl--l1l--l2@--@Bl--lYl--l3l--l4@--@.
                mapPoints+= mapPointName+"l--l"+mapPointAddress+"l--l"+lat+"l--l"+lng+"@--@";

            }

            meetmap.setMap_points(mapPoints);

            // The event color is written to this app's preferences and also to the emptypage
            // module's own preferences class, so both read the same color.
            PreferencesNorralix.setAppColor(color, this);
            pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color,this);

            // The record is inserted only when error is 0; the delete in notifySuccess has already
            // run either way.
            meetmapDAOImplem.insert(meetmap, eventDatabase);
        }
    }
    //endregion

    //region Speaker
    private void parseJSONgetSpeakers(String data) throws JSONException {

        //Create JSONObjects and get Key and data
        JSONObject reader = new JSONObject(data);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        String date_host = reader.getString("date_host");

        // A non-zero error inserts nothing, leaving the speaker table empty after the delete done
        // in notifySuccess.
        if(error==0) {
            //Get the instance of JSONArray that contains JSONObjects
            JSONArray jsonArray = reader.getJSONArray("results");

            Log.e("spikermeetlen", "parseJSONgetSpeakers: "+ jsonArray.length() );
            // Each result becomes one Speaker row; a missing key throws and stops the loop, and
            // the rows already inserted stay.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Speaker speaker = new Speaker();

                //Obtenemos todos los datos del JSONObject
                int id = jsonObject.getInt("id");
                String name = jsonObject.getString("name");
                String last_name = jsonObject.getString("last_name");
                String position = jsonObject.getString("position");
                String company = jsonObject.getString("company");
                String img = jsonObject.getString("image");
                String desc = jsonObject.getString("desc");
                String web = jsonObject.getString("web");
                String linkedin = jsonObject.getString("linkedin");
                String twitter = jsonObject.getString("twitter");
                String facebook = jsonObject.getString("facebook");
                String email = jsonObject.getString("email");
                String instagram = jsonObject.getString("instagram");
                int sort = jsonObject.getInt("sort");
                String city = jsonObject.getString("city");
                String country = jsonObject.getString("country");
                int user = jsonObject.getInt("user");
                int favorite = jsonObject.getInt("favorite");

                speaker.setId(id);
                speaker.setName(name);
                speaker.setLastname(last_name);
                speaker.setPosition(position);
                speaker.setCompany(company);
                speaker.setImage(img);
                speaker.setDescription(desc);
                speaker.setWeb(web);
                speaker.setLinkedin(linkedin);
                speaker.setTwitter(twitter);
                speaker.setFacebook(facebook);
                speaker.setEmail(email);
                speaker.setInstagram(instagram);
                speaker.setSort(sort);
                speaker.setCity(city);
                speaker.setCountry(country);
                speaker.setUser(user);
                speaker.setFavorite(favorite);

                Log.e("spikerinsert", "parseJSONgetSpeakers: "+speaker.getId() );
                speakersDAOImplem.insert(speaker, eventDatabase);
            }
        }
    }

    //endregion


    public class AddRoleTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Runs parseJsonGetRoles off the main thread; a JSONException is printed and
            // swallowed, so rows inserted before it stay and nothing else reacts.
            try {
                parseJsonGetRoles(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }


    //region attendees
    public class AddAtendees extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Parses and inserts attendees off the main thread; a parse error is only printed, and
            // the chain, which has already requested speakers, carries on.
            try {
                parseJSONgetAllAttendees(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Builds one Attendee per result, with search columns that prefer dynamic field values over
     * the fixed ones, and inserts each with dynamicInsert; nothing happens unless error is 0.
     */
    private void parseJSONgetAllAttendees(String responseAttendees) throws JSONException {
        // One Gson instance serializes the field list of every attendee.
        Gson gson = new Gson();
        JSONObject reader = new JSONObject(responseAttendees);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        String date_host = reader.getString("date_host");
        if(error==0) {
            // The server's date_host is stored as the attendee last-update time before any row is
            // inserted.
            PreferencesNorralix.setAttendeeLastUpdate(this.getApplicationContext(), date_host);
            //get dynamic fields
            int name_id=0;
            int last_name_id=0;
            int position_id=0;
            int company_id=0;
            for(Join f : PreferencesNorralix.getDynamicFields(this.getApplicationContext())){
                String ref = f.getRef();
                switch (ref){
                    case "name":
                        name_id=f.getId();
                        break;
                    case "last_name":
                        last_name_id=f.getId();
                        break;
                    case "position":
                        position_id=f.getId();
                        break;
                    case "company":
                        company_id=f.getId();
                        break;
                }
            }
            //Get the instance of JSONArray that contains JSONObjects
            JSONArray jsonArray = reader.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Attendee attendee = new Attendee();

                //Obtenemos todos los datos del JSONObject
                int id = jsonObject.getInt("id");
                String name = jsonObject.getString("name");
                int deactivated = jsonObject.getInt("deactivated");
                String last_name = jsonObject.getString("last_name");
                String position = jsonObject.getString("position");
                String company = jsonObject.getString("company");
                String img = jsonObject.getString("img");
                int role = jsonObject.getInt("role");
                String description = jsonObject.getString("description");
                String web = jsonObject.getString("web");
                String linkedin = jsonObject.getString("linkedin");
                String twitter = jsonObject.getString("twitter");
                String facebook = jsonObject.getString("facebook");
                String behance = jsonObject.getString("behance");
                String youtube = jsonObject.getString("youtube");
                String soundclound = jsonObject.getString("soundcloud");
                String contactmail = jsonObject.getString("contactmail");
                String instagram = jsonObject.getString("instagram");
                int is_vip = jsonObject.getInt("is_vip");
                int is_sposor = jsonObject.getInt("is_sponsor");
                int is_speaker = jsonObject.getInt("is_speaker");
                int is_exhibitor = jsonObject.getInt("is_exhibitor");
                int is_organizer = jsonObject.getInt("is_organizer");
                int score = jsonObject.getInt("score");
                int order = jsonObject.getInt("order");
                int sponsor_category = jsonObject.getInt("sponsor_category");
                int perms_leads = jsonObject.getInt("perms_lead_scanner");
                int orden = jsonObject.getInt("orden");
                int networking = jsonObject.getInt("networking");
                int user_exhibitor = jsonObject.getInt("user_exhibitor");
                int register_validated = jsonObject.getInt("register_validated");
                int status = jsonObject.getInt("status");
                String stand = jsonObject.getString("stand");
                String phone = jsonObject.getString("phone");

                // Search columns start from the fixed values, with accents stripped from name and
                // last name only, so José becomes Jose; non-empty dynamic values below replace
                // them.
                attendee.setName_search(removeDiacriticalMarks(name));
                attendee.setLast_name_search(removeDiacriticalMarks(last_name));
                attendee.setPosition_search(position);
                attendee.setCompany_search(company);

                JSONArray jsonArraySubroles = jsonObject.getJSONArray("subroles");
                // Sub-role ids are collected as integers, so each entry of subroles must be
                // numeric.
                List<Integer> subrolesList = new ArrayList<Integer>();

                for(int j = 0; j<jsonArraySubroles.length(); j++) {
                    subrolesList.add(jsonArraySubroles.getInt(j));
                }

                List<Join> list = new ArrayList<>();
                JSONArray jsonArrayDynamic = jsonObject.getJSONArray("fields");
                for(int j = 0; j<jsonArrayDynamic.length(); j++){
                    JSONObject jsonObjectDynamic = jsonArrayDynamic.getJSONObject(j);
                    Join join = new Join();
                    int id_join = jsonObjectDynamic.getInt("id");
                    String val = jsonObjectDynamic.getString("value");
                    join.setId(id_join);
                    join.setValue(val);

                    // contains relies on Join.equals, so a later entry it treats as equal to an
                    // earlier one is neither stored nor used for search.
                    if(!list.contains(join)){
                        list.add(join);
                        // An empty value never replaces a fixed search value. Through the else-if
                        // chain a field id is checked against name, last name, position and
                        // company in that order, and only the first match is updated.
                        if(!val.equals("")){
                            if(id_join == name_id){
                                attendee.setName_search(removeDiacriticalMarks(val));
                            }else if(id_join == last_name_id){
                                attendee.setLast_name_search(removeDiacriticalMarks(val));
                            }else if(id_join == position_id){
                                attendee.setPosition_search(val);
                            }else if(id_join == company_id){
                                attendee.setCompany_search(val);
                            }
                        }
                    }
                }
                // The kept fields are stored as a Gson JSON array string, one element per field
                // left after the duplicate check.
                attendee.setFields(gson.toJson(list));

                attendee.setId(id);
                attendee.setName(name);
                attendee.setDeactivated(deactivated);
                attendee.setLastname(last_name);
                attendee.setPosition(position);
                attendee.setCompany(company);
                attendee.setImg(img);
                attendee.setRole(role);
                attendee.setDescription(description);
                attendee.setWeb(web);
                attendee.setLinkedin(linkedin);
                attendee.setTwitter(twitter);
                attendee.setFacebook(facebook);
                attendee.setBehance(behance);
                attendee.setYoutube(youtube);
                attendee.setContactmail(contactmail);
                attendee.setInstagram(instagram);
                attendee.setVip(is_vip);
                attendee.setSponsor(is_sposor);
                attendee.setSpeaker(is_speaker);
                attendee.setExhibitor(is_exhibitor);
                attendee.setFavorite(0);
                attendee.setNote("");
                attendee.setSoundCloud(soundclound);
                attendee.setOrder(order);
                attendee.setScore(score);
                attendee.setIsOrganizer(is_organizer);
                // The sub-role ids are stored as the list's text without spaces: [3, 7] becomes
                // [3,7], and an empty array becomes [].
                attendee.setSubroles(subrolesList.toString().replace(" ",""));
                attendee.setSponsor_category(sponsor_category);
                attendee.setPerms_leads(perms_leads);
                attendee.setNum_att(0);
                attendee.setOrden(orden);
                attendee.setNetworking(networking);
                attendee.setUser_exhibitor(user_exhibitor);
                attendee.setStand(stand);
                attendee.setPhone(phone);
                attendee.setRegister_validated(register_validated);
                attendee.setStatus(status);

                // is_favorite and note overwrite the 0 and empty defaults set above; a missing key
                // throws here, after all other fields are set but before the insert.
                int isFavorite = jsonObject.getInt("is_favorite");
                String note = jsonObject.getString("note");

                attendee.setFavorite(isFavorite);
                attendee.setNote(note);

                // dynamicInsert is also given the application context, unlike the plain insert
                // used for the other tables.
                attendeeDAOImplem.dynamicInsert(attendee, eventDatabase, this.getApplicationContext());

            }
        }
    }
    //endregion

    //region catSponsors
    private void getCatSponsors(){
        // POSTs the sponsor_get_categories action with the event id and token from preferences;
        // this step follows blank pages and leads to meeting slots.
        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The table is emptied before parsing, so a malformed response leaves it
                    // empty; the JSONException is printed and the chain still continues.
                    catSponsorDAOImplem.delete(eventDatabase);
                    parseJSONgetCatSponsors(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Meeting slots are requested whether or not parsing succeeded.
                getMeetingSlots();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tryAgaing();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("action","sponsor_get_categories");
                params.put("os", "android");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };

        // The request is queued on the shared Volley queue; its listener runs on the main thread,
        // so this parse and its inserts happen there too.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void parseJSONgetCatSponsors(String data) throws JSONException {

        //Create JSONObjects and get Key and data
        JSONObject reader = new JSONObject(data);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        // The loop counts to total, not to the array length; if total is larger, getJSONObject
        // throws and the rows already inserted stay.
        int total = reader.getInt("total");
        if(error == 0){
            JSONArray jsonArray = reader.getJSONArray("results");
            // order is the 1-based position in the response: the first category gets 1 and the
            // third gets 3, independent of the server's sort value.
            int order = 0;
            for(int i = 0; i < total; i++){
                CatSponsor catSponsor = new CatSponsor();

                JSONObject object = jsonArray.getJSONObject(i);

                int id = object.getInt("id");
                String title = object.getString("name");
                String color = object.getString("color");
                int sort = object.getInt("sort");
                order++;

                catSponsor.setId(id);
                catSponsor.setName(title);
                catSponsor.setColor(color);
                catSponsor.setSort(sort);
                catSponsor.setOrder(order);

                catSponsorDAOImplem.insert(catSponsor, eventDatabase);
            }

        }
    }

    //endregion
    public static String removeDiacriticalMarks(String string) {
        // NFD splits each accented letter into its base letter and combining marks, and the regex
        // drops the marks, so "José Núñez" becomes "Jose Nunez"; a null argument throws.
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    //region menu
    public void getMenu(){

        // POSTs menu_get_event with the event id, token and the device language.
        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The eight menu-driven permission flags are all reset to false, then
                    // parseJSONGetMenu sets back to true only those whose entry is present; a menu
                    // with messages and notes leaves just those two true.
                    PreferencesNorralix.setPermsMessages(false, getApplicationContext());
                    PreferencesNorralix.setPermsMeetings(false, getApplicationContext());
                    PreferencesNorralix.setPermsMeetingSlots(false, getApplicationContext());
                    PreferencesNorralix.setPermsSocialNetworks(false, getApplicationContext());
                    PreferencesNorralix.setPermsNotis(false, getApplicationContext());
                    PreferencesNorralix.setPermsBoards(false, getApplicationContext());
                    PreferencesNorralix.setPermsNotes(false, getApplicationContext());
                    PreferencesNorralix.setPermsFavs(false, getApplicationContext());
                    // Old menu rows are removed before the new ones are inserted here on the main
                    // thread.
                    menuDAOImplem.delete(eventDatabase);
                    Log.e("getmenusito", "onResponse: " + response );

                    parseJSONGetMenu(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The event record is requested even if the menu failed to parse, and its answer
                // comes back in notifySuccess as meetmap_get.
                meetmapAPI.getMeetmap();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A menu HTTP error opens the retry dialog.
                tryAgaing();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","menu_get_event");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void parseJSONGetMenu(String data) throws JSONException{
        //Create JSONObjects and get Key and data
        JSONObject reader = new JSONObject(data);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        if(error == 0){
            JSONArray jsonArray = reader.getJSONArray("results");
            // The home flag is reset to 0 and set to 1 when an entry with content home appears;
            // menuGetIcon reads it while the loop is still running, so the order of entries
            // matters.
            PreferencesNorralix.setHomeActivated(getApplicationContext(), 0);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);

                Menu menu = new Menu();

                int id = object.getInt("id");
                String title = object.getString("title");
                String onlyicon = object.getString("icon");
                int type= object.getInt("type");
                String typeIcon= object.getString("content");
                int id_page = object.getInt("page");
                int admin = object.getInt("admin");
                int social = object.getInt("social");
                int location = object.getInt("location");
                int atHome = object.getInt("at_home");
                int pro = object.getInt("pro");

                menu.setId(id);
                menu.setTitle(title);
                menu.setType(type);
                menu.setContent(typeIcon);
                menu.setId_page(id_page);
                menu.setAdmin(admin);
                menu.setSocial(social);
                menu.setLocation(location);
                menu.setAtHome(atHome);
                menu.setPro(pro);

                if(typeIcon.equals("home")){
                    PreferencesNorralix.setHomeActivated(this.getApplicationContext(), 1);
                }

                // Known content types map to a navigation id; any other type keeps the menu id as
                // its navigation id.
                int id_nav = menuGetIdNav(typeIcon, menu.getId());
                menu.setId_nav(id_nav);

                // A bubble icon seen before the home entry gets the explore icon, while one at or
                // after it gets the delegates icon, because the home flag is set only once that
                // entry is reached.
                int icon_res = menuGetIcon(onlyicon);
                menu.setIcon((icon_res));

                // Each of these content types turns its permission flag back on after the reset in
                // getMenu.
                if(typeIcon.equals("messages")){
                    PreferencesNorralix.setPermsMessages(true, this.getApplicationContext());
                }
                if(typeIcon.equals("meetings")){
                    PreferencesNorralix.setPermsMeetings(true, this.getApplicationContext());
                }
                if(typeIcon.equals("meetings_slots")){
                    PreferencesNorralix.setPermsMeetingSlots(true, this.getApplicationContext());
                }
                if(typeIcon.equals("network")){
                    PreferencesNorralix.setPermsSocialNetworks(true, this.getApplicationContext());
                }
                if(typeIcon.equals("channels")){
                    PreferencesNorralix.setPermsBoards(true, this.getApplicationContext());
                }
                if(typeIcon.equals("notifications")){
                    PreferencesNorralix.setPermsNotis(true, this.getApplicationContext());
                }
                if(typeIcon.equals("notes")){
                    PreferencesNorralix.setPermsNotes(true, this.getApplicationContext());
                }
                if(typeIcon.equals("favorites")){
                    PreferencesNorralix.setPermsFavs(true, this.getApplicationContext());
                }

                // game_qr and gamification entries replace the icon chosen from the icon name.
                if(typeIcon.equals("game_qr")){
                    menu.setIcon(R.drawable.ic_qrcode);
                }

                if(typeIcon.equals("gamification")) {
                    menu.setIcon(R.drawable.ic_gamification);
                    // The gamification and speakers titles are saved to preferences; with several
                    // such entries the last one in the list is kept.
                    PreferencesNorralix.setGamificationTitle(this.getApplicationContext(), title);
                }
                if(typeIcon.equals("speakers")) {
                    PreferencesNorralix.setSpeakerTitle(this.getApplicationContext(), title);
                }
                menuDAOImplem.insert(menu, eventDatabase);
            }

        }
    }

    /**
     * Maps the server's icon name to a drawable; unknown names fall to ic_menu_info, and the
     * starting ic_menu_delegates value is always replaced by some case.
     */
    public int menuGetIcon(String onlyicon){

        int icon_res = R.drawable.ic_menu_delegates;

        switch (onlyicon){
            case "bubble":
                icon_res = R.drawable.ic_menu_bottom_explore;
                // bubble depends on the stored home flag: the explore icon when no home entry is
                // active, the delegates icon when one is.
                if(PreferencesNorralix.getHomeActivated(this) == 1) {
                    icon_res = R.drawable.ic_menu_delegates;
                }
                break;
            case "account_circle":icon_res = R.drawable.ic_menu_scanner;
                break;
            case "info":icon_res = R.drawable.ic_menu_info;
                break;
            case "today":icon_res = R.drawable.ic_menu_agenda;
                break;
            case "voice":icon_res = R.drawable.ic_menu_speakers;
                break;
            case "flag":icon_res = R.drawable.ic_menu_sponsors;
                break;
            case "store":icon_res = R.drawable.ic_menu_exhibitors_list;
                break;
            case "map":icon_res = R.drawable.ic_menu_exhibitors_map;
                break;
            case "message":icon_res = R.drawable.ic_menu_bottom_messages;
                break;
            case "board":icon_res = R.drawable.ic_menu_boards;
                break;
            case "person":icon_res = R.drawable.ic_menu_bottom_profile;
                break;
            case "note":icon_res = R.drawable.ic_menu_bottom_notes;
                break;
            case "star":icon_res = R.drawable.ic_menu_bottom_favorites;
                break;
            case "image":icon_res = R.drawable.ic_menu_gallery;
                break;
            case "file":icon_res = R.drawable.ic_menu_documents;
                break;
            case "folder":icon_res = R.drawable.ic_folder;
                break;
            case "email":icon_res = R.drawable.ic_menu_contact;
                break;
            case "home":icon_res = R.drawable.ic_menu_house;
                break;
            case "notification":icon_res = R.drawable.ic_menu_notifications;
                break;
            case "group":icon_res = R.drawable.ic_menu_delegates;
                break;
            case "help":icon_res = R.drawable.ic_menu_help;
                break;
            case "poll":icon_res = R.drawable.ic_menu_polls;
                break;
            case "qa":icon_res = R.drawable.ic_menu_qa;
                break;
            case "meeting":icon_res = R.drawable.ic_menu_meetings;
                break;
            case "public":icon_res = R.drawable.ic_menu_networks;
                break;
            case "form":icon_res = R.drawable.ic_form;
                break;
            case "favorite":icon_res = R.drawable.ic_favorite;
                break;
            case "feedback":icon_res = R.drawable.ic_incidence;
                break;
            case "location":icon_res = R.drawable.ic_menu_location;
                break;
            case "business":icon_res = R.drawable.ic_menu_companies;
                break;
            case "badge":icon_res = R.drawable.ic_menu_my_badge;
                break;
            case "cart":icon_res = R.drawable.ic_cart;
                break;
            case "timeline":icon_res = R.drawable.ic_timeline;
                break;
            case "circle":icon_res = R.drawable.ic_circle;
                break;
            case "sched":icon_res = R.drawable.ic_menu_schedule;
                break;
            case "twitter":icon_res = R.drawable.ic_menu_twitter;
                break;
            case "facebook":icon_res = R.drawable.ic_menu_facebook;
                break;
            case "linkedin":icon_res = R.drawable.ic_menu_linkedin;
                break;
            case "instagram":icon_res = R.drawable.ic_menu_instagram;
                break;
            case "youtube":icon_res = R.drawable.ic_menu_youtube;
                break;
            case "googleplus":icon_res = R.drawable.ic_menu_google_plus;
                break;
            case "periscope":icon_res = R.drawable.ic_menu_periscope;
                break;
            case "news":icon_res = R.drawable.ic_news;
                break;
            case "imaps":icon_res = R.drawable.ic_map;
                break;
            case "gamification":icon_res = R.drawable.ic_gamification;
                break;
            case "tv":icon_res = R.drawable.ic_live_tv;
                break;
            case "apps":icon_res = R.drawable.ic_menu_home;
                break;
            case "play":icon_res = R.drawable.ic_menu_play;
                break;
            case "game_qr":icon_res = R.drawable.ic_game_qr;
                break;
            case "folder_user":icon_res = R.drawable.ic_folder_user;
                break;
            default:icon_res = R.drawable.ic_menu_info;
                break;
        }
        return icon_res;


    }

    /**
     * Returns a navigation id for known content types; for any other type the id_nav argument
     * comes back unchanged, which is why parseJSONGetMenu passes the menu id as the fallback.
     */
    public int menuGetIdNav(String typeIcon, int id_nav){

        switch (typeIcon){
            case "home":id_nav = R.id.nav_home;
                break;
            case "explore":id_nav = R.id.nav_explorar;
                break;
            case "imaps":id_nav = R.id.nav_imaps;
                break;
            case "news":id_nav = R.id.nav_news;
                break;
            case "info":id_nav = R.id.nav_info;
                break;
            case "meetings":id_nav = R.id.nav_meetings;
                break;
            case "meetings_slots":id_nav = R.id.nav_meetings_slots;
                break;
            case "agenda":id_nav = R.id.nav_agenda;
                break; case "tickets":id_nav = R.id.nav_tickets;
            break;
            case "companies":id_nav = R.id.nav_companies;
                break;
            case "speakers":id_nav = R.id.nav_speakers;
                break;
            case "network":id_nav = R.id.nav_network;
                break;
            case "sponsors":id_nav = R.id.nav_sponsors;
                break;
            case "exhibitors":id_nav = R.id.nav_exhibition_list;
                break;
            case "map_exhibitors":id_nav = R.id.nav_exhibition_map;
                break;
            case "messages":id_nav = R.id.nav_messages;
                break;
            case "channels":id_nav = R.id.nav_board;
                break;
            case "delegates":id_nav = R.id.nav_delegates;
                break;
            case "badge":id_nav = R.id.nav_my_badge;
                break;
            case "edit_profile":id_nav = R.id.nav_profile;
                break;
            case "notes":id_nav = R.id.nav_notes;
                break;
            case "favorites":id_nav = R.id.nav_favorites;
                break;
            case "gallery":id_nav = R.id.nav_gallery;
                break;
            case "documents":id_nav = R.id.nav_doc;
                break;
            case "my_documents":id_nav = R.id.nav_my_doc;
                break;
            case "contact":id_nav = R.id.nav_contact;
                break;
            case "notifications":id_nav = R.id.nav_notifications;
                break;
            case "game_qr":id_nav = R.id.nav_game_qr;
                break;
            case "gamification":id_nav = R.id.nav_gamification;
                break;
            case "polls":id_nav = R.id.nav_polls;
                break;
            // quiz and gam_vw_quiz both lead to the same quiz destination.
            case "quiz":id_nav = R.id.nav_game_quizz;
                break;
            case "gam_vw_quiz":id_nav = R.id.nav_game_quizz;
                break;
            case "esurveys":id_nav = R.id.nav_esurveys;
                break;
            case "qa":id_nav = R.id.nav_qa;
                break;
            case "surveys":id_nav = R.id.nav_surveys;
                break;
            case "access_control":id_nav = R.id.nav_access_control;
                break;
            case "meetings1to1":id_nav = R.id.nav_1to1;
                break;
            case "leads":id_nav = R.id.nav_leads;
                break;
        }

        return id_nav;
    }
    //endregion

    //region other parsers

    public void getDynamicJoin() {
        // First request of the chain and the one the retry button repeats; it fetches the join
        // form fields for the event in the device language.
        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("dynamicjoin", "onResponse: "+response );
                // The response is parsed and stored off the main thread; the task's onPostExecute
                // then requests the menu.
                dynamicJoin dJoin = new dynamicJoin();
                dJoin.execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tryAgaing();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("action","field_get_event");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    private void parseJSONGetDynamicJoin(String data) throws JSONException {
        JSONObject reader = new JSONObject(data);
        // Collects every parsed field so the whole list can be saved to preferences after the
        // loop; the attendee step later reads that list to find its search fields.
        ArrayList<Join> list = new ArrayList<>();

        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");

        // With a non-zero error nothing is inserted and preferences keep the previous field list,
        // while the join table has already been emptied by the task.
        if(error==0) {
            JSONArray jsonArray = reader.getJSONArray("results");

            for(int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                Join join = new Join();

                int id = object.getInt("id");
                String title = object.getString("title");
                int type = object.getInt("type");
                String ref = object.getString("ref");
                String placeholder = object.getString("placeholder");
                int required = object.getInt("required");
                int is_filter = object.getInt("is_filter");
                int is_main = object.getInt("is_main");
                String value = object.getString("value");
                int at_join = object.getInt("at_join");
                int at_edit_profile = object.getInt("at_edit_profile");
                int at_profile = object.getInt("at_profile");

                join.setId(id);
                join.setTitle(title);
                join.setType(type);
                join.setRef(ref);
                join.setPlaceholder(placeholder);
                join.setRequired(required);
                join.setIs_filter(is_filter);
                join.setIs_main(is_main);
                join.setValue(value);
                join.setAt_join(at_join);
                join.setAt_edit_profile(at_edit_profile);
                join.setAt_profile(at_profile);

                ArrayList<JoinOption> listOptions = new ArrayList<>();

                // Each field must carry an options array, which may be empty.
                JSONArray jsonArrayOpts = object.getJSONArray("options");
                for(int j = 0; j<jsonArrayOpts.length(); j++){
                    JSONObject objectOpts = jsonArrayOpts.getJSONObject(j);
                    JoinOption option = new JoinOption();
                    int idOpt = objectOpts.getInt("id");
                    String valueOpt = objectOpts.getString("value");
                    String colorOpt = objectOpts.getString("color");

                    option.setId(idOpt);
                    option.setValue(valueOpt);
                    option.setColor(colorOpt);
                    Log.e("colorsplash", "parseJSONGetDynamicJoin: "+colorOpt+" "+valueOpt );
                    listOptions.add(option);
                }

                // The networking field is handled apart: value 2 stores networking state 2 and any
                // other value, empty included, stores 1. An empty value then becomes 1, No (id 2)
                // and Yes (id 1) options are added after any server options, and the type is
                // forced to 2.
                if(ref.equals("networking")){
                    if(join.getValue().equals("2")){
                        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 2);
                    }else{
                        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 1);
                    }
                    if(join.getValue().equals("")) join.setValue("1");
                    JoinOption optNO = new JoinOption();
                    optNO.setId(2);
                    optNO.setValue(getResources().getString(R.string.no));
                    JoinOption optYES = new JoinOption();
                    optYES.setId(1);
                    optYES.setValue(getResources().getString(R.string.yes));
                    listOptions.add(optNO);
                    listOptions.add(optYES);
                    join.setType(2);
                }

                join.setJoinOptions(listOptions);
                list.add(join);
                // Each field is inserted as soon as it is built; if a later field throws, earlier
                // ones stay in the table but setDynamicFields below is not reached.
                joinDAOImplem.insert(join, eventDatabase);
            }
            PreferencesNorralix.setDynamicFields(list, this.getApplicationContext());

        }
    }

    /**
     * Requests the blank pages. On success the background task replaces them and then goes on to
     * the sponsor categories. An HTTP error opens the retry dialog.
     */
    private void getBlankPages(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("hasiodjaodna2", "parseJsonGetSettings: ");
                new blankPages().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tryAgaing();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Unlike the sponsor and meeting slot requests, this one also sends the device
                // language.
                params.put("action","meetmap_get_bp");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));

                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void parseJSONgetBlankPages(String data) throws JSONException {
        //Create JSONObjects and get Key and data
        JSONObject reader = new JSONObject(data);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        if(error == 0){
            JSONArray jsonArray = reader.getJSONArray("results");
            // total drives the loop rather than the array length; a total above the length throws
            // once the array runs out, keeping the pages already inserted.
            int total = reader.getInt("total");
            for(int i = 0; i < total; i++){

                BlankPage page = new BlankPage();
                JSONObject object = jsonArray.getJSONObject(i);
                String iconName = object.getString("icon");
                // Only public and place have their own icons; every other icon name keeps the info
                // icon.
                int icon = R.drawable.ic_menu_info;

                //region switch icon
                switch (iconName){
                    case "public": {
                        icon = R.drawable.ic_menu_networks;
                    }
                    break;
                    case "place": {
                        icon = R.drawable.ic_menu_location;
                    }
                    break;
                }
                //endregion

                page.setId(object.getInt("id"));
                page.setContent(object.getString("content"));
                page.setType(object.getInt("type"));
                page.setIcon(icon);
                page.setTitle(object.getString("title"));
                page.setTo(object.getInt("to"));

                blankPageDAOImplem.insert(page, eventDatabase);

            }

        }
    }

    public void parseJsonGetRoles(String response)throws JSONException{
        //Create JSONObjects and get Key and data
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        int total = reader.getInt("total");

        // Rows are inserted only when error is 0 and total is positive; the loop uses total rather
        // than the array length, so total must not exceed it.
        if(error == 0 && total > 0){
            JSONArray jsonArray = reader.getJSONArray("results");
            for(int i = 0;i < total;i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Roles roles = new Roles();
                int id = jsonObject.getInt("id");
                String name = jsonObject.getString("name");
                String color = jsonObject.getString("color");
                roles.setId(id);
                roles.setName(name);
                roles.setColor(color);

                rolesDAOImplem.insert(roles, eventDatabase);
            }
        }
    }

    //endregion

    //region subroles
    public void parseJsonGetSubRoles(String response)throws JSONException{
        //Create JSONObjects and get Key and data
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        int total = reader.getInt("total");

        if(error==0 && total>0){
            // The static list on SplashScreenActivity is replaced with a new one only when there
            // is data; with an error or a total of 0 the previous list is kept.
            SplashScreenActivity.subroleArrayList = new ArrayList<>();
            SplashScreenActivity.subroleArrayList.clear();
            //Get the instance of JSONArray that contains JSONObjects
            JSONArray jsonArray = reader.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Subrole subrole = new Subrole();

                ArrayList<Roles> listRoles = new ArrayList<>();
                //Obtenemos todos los datos del JSONObject
                int id = jsonObject.getInt("id");
                String name = jsonObject.getString("name");
                int num_items = jsonObject.getInt("num_items");
                JSONArray jsonArray2 = jsonObject.getJSONArray("items");
                // Each sub-role reads exactly num_items entries from items: a larger num_items
                // than the array throws, and a smaller one skips the remaining entries.
                for(int j = 0;j<num_items;j++){
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                    Roles roles = new Roles();
                    int idRole = jsonObject2.getInt("id");
                    String nameRole = jsonObject2.getString("name");
                    String color = jsonObject2.getString("color");
                    roles.setId(idRole);
                    roles.setName(nameRole);
                    roles.setColor(color);
                    listRoles.add(roles);
                }
                subrole.setId(id) ;
                subrole.setName(name);
                subrole.setNum_items(num_items);
                subrole.setItems(listRoles);

                // Sub-roles live only in this static list and are not written to the database.
                SplashScreenActivity.subroleArrayList.add(subrole);
            }
        }
    }
    //endregion

    //region meeting_slots
    private void getMeetingSlots(){
        // Last request of the chain; its success handler is the only path that opens the map
        // screen.
        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetMeetingSlots(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The map screen opens after this response even if parsing threw, and finish
                // removes the splash from the back stack.
                Intent intent = new Intent(SplashScreenMapActivity.this, MapNorralixActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tryAgaing();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","meeting_slots_get_all");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os","android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }


    private void parseJSONgetMeetingSlots(String data) throws JSONException {

        //Create JSONObjects and get Key and data
        JSONObject reader = new JSONObject(data);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        // requests_left is stored as the maximum number of slots without looking at error; if the
        // key is missing the JSONException leaves the stored value unchanged.
        int requests_left = reader.getInt("requests_left");
        PreferencesNorralix.setMaxSlots(requests_left, this);
    }
    //endregion

    //region AsyncTasks

    private class blankPages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Delete and parse both run off the main thread, in that order, so the table is
                // emptied even when the response fails to parse.
                blankPageDAOImplem.delete(eventDatabase);
                parseJSONgetBlankPages(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);

            // Runs on the main thread after doInBackground, whether or not parsing threw, and
            // moves the chain on to sponsor categories.
            getCatSponsors();

        }

    }

    private class dynamicJoin extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                // The join table is emptied before parsing, in the background, so a failed parse
                // leaves it empty while the chain still continues.
                joinDAOImplem.delete(eventDatabase);
                parseJSONGetDynamicJoin(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);

            // The menu is requested only after the join fields are stored, so the attendee step
            // further on can read them from preferences.
            getMenu();

        }
 
    }

    public class GetSettings extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJsonGetSettings(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.e("hasiodjaodna", "parseJsonGetSettings: "+ closed );

            // A closed event opens ClosedActivity with text_closed and neither finishes this
            // activity nor continues the chain; otherwise attendees are requested, and that answer
            // arrives in notifySuccess.
            if(closed == 1) {
                Intent intent = new Intent(SplashScreenMapActivity.this, ClosedActivity.class);
                intent.putExtra("text", text_closed);
                startActivity(intent);
            }else {
                attendeeAPI.getAttendees();
            }
        }
    }

    public class AddSpeakers extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The speaker table was already emptied on the main thread in notifySuccess before
                // this task was queued.
                parseJSONgetSpeakers(strings[0]);
                Log.e("spikeraddspeakers", "doInBackground: eeeea"+ strings[0] );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    //endregion

    private void registerGCM() {
        // Asks GcmIntentService to register by passing key=register; the outcome is not awaited
        // here.
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "register");
        startService(intent);
    }
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Returns true only when Play services report SUCCESS.
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            // A resolvable problem shows the Play services dialog and leaves the activity open;
            // otherwise a toast is shown and the activity finishes. Both paths return false, so
            // registerGCM is skipped.
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getApplicationContext(), "This device is not supported. Google Play Services not installed!",Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        { // register GCM registration complete receiver
            // The same empty receiver is registered for both actions; the single
            // unregisterReceiver call in onPause removes it for both filters.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
        }
        { // register new push message receiver
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));
        }
    }
    @Override
    protected void onPause() {
        // Pairs with the two registrations in onResume, so the receiver is registered only while
        // the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    //region try again method
    public void tryAgaing(){
        // No dialog is shown once the activity is finishing, for example after the map screen was
        // started or the user chose to exit.
        if(isFinishing()){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_general_retry, null);
        builder.setView(dialogView);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must choose close,
        // exit or retry.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        // The close icon and the exit button both dismiss the dialog and finish the activity.
        ImageButton close = (ImageButton) dialogView.findViewById(R.id.general_retry_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        Button buttonNo = dialogView.findViewById(R.id.general_retry_button_exit);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        buttonNo.setText(getResources().getString(R.string.try_again_no2));
        Button buttonYes = dialogView.findViewById(R.id.general_retry_button_retry);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry dismisses this dialog and runs the chain again. A second failure shows
                // a new dialog.
                alertDialog.dismiss();
                getDynamicJoin();
            }
        });
        // The retry button is tinted with the app color stored in preferences.
        buttonYes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()),PorterDuff.Mode.SRC_ATOP);
        alertDialog.show();
    }
    //endregion
}
