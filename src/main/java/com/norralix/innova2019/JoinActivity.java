/*
 * Runs the screen where a signed-in user joins the current event. On start it loads roles and
 * subroles through RolesAPI and mResultCallback, which fill a role spinner and a list of
 * per-subrole spinners. It pre-fills the profile fields from a user_get request, or from a
 * LinkedIn profile, and lets the user pick a photo. Joining checks the selections, the photo and
 * the required fields, then chains POST requests: attendee_join_event, then attendee_get to build
 * an Attendee, then attendee_get again. That last response's status is mapped to a join state,
 * saved in the local sessions table and used to pick the next screen. bitmapUser, imageExist,
 * idRolSelected and subroleJoinArrayList are written by the UI steps and read when the join
 * request builds its parameters.
 */
package com.norralix.innova2019;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.norralix.innova2019.adapter.SubrolesJoinAdapter;
import com.norralix.innova2019.api.IResult;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.api.RolesAPI;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.RolesDAOImplem;
import com.norralix.innova2019.dao.SessionsDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Roles;
import com.norralix.innova2019.model.Session;
import com.norralix.innova2019.model.Subrole;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that taps on the avatar view reach onClick, which opens the
 * gallery picker.
 */
public class JoinActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * name, lastname, empresa and cargo must be non-empty before join proceeds, while twitter may
     * be left blank; they are filled by the server profile or by LinkedIn.
     */
    private EditText name,lastname,empresa,cargo,twitter;
    private Spinner spinnerRol;
    private ListView listViewSubroles;
    /**
     * One Subrole per server list, kept in the same order as the rows of listViewSubroles, because
     * getSubroles reads row i together with element i.
     */
    private ArrayList<Subrole> subroleArrayList = new ArrayList<>();
    /**
     * Roles as read back from the local database; spinner position p shows element p-1, because
     * position 0 holds the placeholder.
     */
    private ArrayList<Roles> rolesArrayList;
    private RolesDAOImplem rolesDAOImplem;
    private SubrolesJoinAdapter subrolesJoinAdapter;
    private CircleImageView image;
    /**
     * Photo sent on join: set by AddPhoto, or taken from a snapshot of the image view in join when
     * still null.
     */
    private Bitmap bitmapUser;
    /**
     * idRolSelected is set in join by matching the spinner text against role names, and is read
     * later inside joinUser's getParams.
     */
    private int EVENT_INT,idRolSelected;
    private String tokenShared;
    private ProgressDialog PD;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private RolesAPI rolesAPI;
    /**
     * Rebuilt by getSubroles; each map holds "list" (the subrole id) and "item" (the chosen role
     * id), e.g. {"list":3,"item":12}.
     */
    private ArrayList<Map<String, Integer>> subroleJoinArrayList = new ArrayList<>();
    private String REGISTER_URL = "https://events-platform.example/api/index.php";
    private AttendeeDAOImplem attendeeDAOImplem;
    private SessionsDAOImplem sessionsDAOImplem;

    private Attendee attendee;

    /**
     * join refuses to continue while this is false, even when bitmapUser holds a snapshot of the
     * placeholder. It is set by a gallery decode that returned a bitmap or by a LinkedIn picture
     * URL.
     */
    private boolean imageExist = false;

    /**
     * Requested together with permsRequestCode; grantResults come back in this same order.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * RolesAPI receives this reference in its constructor, so it has to be built before RolesAPI
     * is created.
     */
    private IResult mResultCallback = null;

    int permsRequestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        subroleArrayList = new ArrayList<>();
        rolesArrayList = new ArrayList<>();
        // Must run before the RolesAPI constructor on the next line, which would otherwise be
        // handed a null callback.
        initVolleyCallback();
        rolesAPI = new RolesAPI(mResultCallback,this);
        bitmapUser = null;
        tokenShared = PreferencesNorralix.getToken(this);
        EVENT_INT = PreferencesNorralix.getIdEvent(JoinActivity.this);
        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Joining...");
        // Cancelable while idle; join makes it non-cancelable before the request chain starts.
        PD.setCancelable(true);

        daoFactory = new DAOFactory();
        // Shared instance used for the roles table; parseJsonIsJoined opens its own EventDatabase
        // objects for sessions.
        eventDatabase = EventDatabase.getInstance(this);
        rolesDAOImplem = daoFactory.createRolesDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();

        name = findViewById(R.id.nameJoin);
        lastname = findViewById(R.id.lastnameJoin);
        empresa = findViewById(R.id.empresaJoin);
        twitter = findViewById(R.id.twitterJoin);
        cargo = findViewById(R.id.cargoJoin);
        listViewSubroles = findViewById(R.id.subrolesJoin);
        spinnerRol = findViewById(R.id.spinnerRol);

        image = findViewById(R.id.imageJoin);
        // Placeholder that join snapshots into bitmapUser when no photo was chosen.
        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_join));

        // Both calls are asynchronous, and their responses arrive in mResultCallback keyed by
        // request type. They may arrive in either order, since each fills a different view.
        rolesAPI.getRoles();
        rolesAPI.getSubRoles();

        image.setOnClickListener(this);

        // Pre-fills the name, last name, position and company fields from the server profile.
        getUser_2();

        //Request permissions camera and write external storage
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS_STORAGE, permsRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 200 is handled; indices 0, 1 and 2 follow the order of
        // PERMISSIONS_STORAGE.
        switch (requestCode) {
            case 200:
                boolean readStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writeStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean cameraStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                break;
        }
    }

    public void initVolleyCallback() {
        // Dispatches on the request-type strings that RolesAPI reports, so these case labels must
        // match them exactly.
        mResultCallback = new IResult() {

            @Override
            public void notifySuccess(final String requestType, String response) throws JSONException {
                switch (requestType) {

                    case "meetmap_get_roles":
                        // Clears the stored roles so the reinsert below does not duplicate them;
                        // if the response has an error or a zero total, the table stays empty.
                        rolesDAOImplem.delete(eventDatabase);
                        parseJsonGetRoles(response);
                        break;

                    case "meetmap_get_subroles":
                        parseJsonSubGetRoles(response);
                        break;

                    default:
                        // Any request type other than the two above only produces a toast.
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Every failed roles or subroles request shows the same no-internet toast,
                // whatever the cause.
                Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * The loop is bounded by the reported total rather than the array length, so a total larger
     * than the array makes getJSONObject throw a JSONException out of notifySuccess. Roles are
     * stored first and then read back, so the spinner follows database order.
     */
    public void parseJsonGetRoles(String response) throws JSONException {
        JSONObject obj=new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        int total = obj.getInt("total");
        // When error is non-zero or total is 0, the spinner keeps whatever adapter it already had.
        if (error==0&&total>0){
            JSONArray jsonArrayPublic = obj.getJSONArray("results");
            Roles rol;


            for (int i =0;i<total;i++){
                JSONObject jsonObject = jsonArrayPublic.getJSONObject(i);
                rol = new Roles();

                int id =jsonObject.getInt("id");
                String nombre =jsonObject.getString("name");
                String color =jsonObject.getString("color");

                rol.setId(id);
                rol.setName(nombre);
                rol.setColor(color);

                rolesDAOImplem.insert(rol,eventDatabase);
            }

            rolesArrayList = rolesDAOImplem.select(eventDatabase);

            // One extra slot for the placeholder; with 3 roles the array has length 4, with the
            // placeholder at 0 and the roles at 1 to 3.
            String[] list = new String[rolesArrayList.size()+1];

            list[0] = "Choose Role ...";

            for (int i=0;i<rolesArrayList.size();i++){
                list[i+1] = rolesArrayList.get(i).getName();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,list);
            spinnerRol.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one Subrole per result, each carrying its own list of selectable items parsed as
     * Roles. The old list is cleared only on a successful response, and the adapter and list
     * height are then rebuilt from it.
     */
    public void parseJsonSubGetRoles(String response) throws JSONException {
        JSONObject obj=new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        int total = obj.getInt("total");
        if (error==0&&total>0){
            subroleArrayList.clear();
            JSONArray jsonArrayPublic = obj.getJSONArray("results");
            Subrole subrole;
            Roles roles;

            for (int i =0;i<total;i++){
                JSONObject jsonObject = jsonArrayPublic.getJSONObject(i);

                subrole = new Subrole();
                // Local list that shadows the field; these items belong to one Subrole and do not
                // touch the role spinner.
                ArrayList<Roles> rolesArrayList = new ArrayList<>();

                int id =jsonObject.getInt("id");
                String nombre =jsonObject.getString("name");
                int num_items =jsonObject.getInt("num_items");

                JSONArray jsonArrayItems = jsonObject.getJSONArray("items");

                // Bounded by num_items, which must not exceed the length of items or getJSONObject
                // throws.
                for (int j =0;j<num_items;j++){
                    JSONObject jsonObjectItems = jsonArrayItems.getJSONObject(j);

                    roles = new Roles();
                    int idSub =jsonObjectItems.getInt("id");
                    String nombreSub =jsonObjectItems.getString("name");
                    String colorSub =jsonObjectItems.getString("color");

                    roles.setId(idSub);
                    roles.setName(nombreSub);
                    roles.setColor(colorSub);
                    rolesArrayList.add(roles);
                }

                subrole.setId(id);
                subrole.setName(nombre);
                subrole.setNum_items(num_items);
                subrole.setItems(rolesArrayList);

                subroleArrayList.add(subrole);
            }

            subrolesJoinAdapter = new SubrolesJoinAdapter(this,subroleArrayList,R.layout.item_listview_subroles_join);
            listViewSubroles.setAdapter(subrolesJoinAdapter);
            // Height is 58dp times the row count, so every row is laid out. getSubroles walks the
            // ListView's child views, which exist only for rows on screen. With 4 subroles at
            // density 2.0, the height is 116 px times 4 = 464 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,convertDpToPixels(58,this)*subroleArrayList.size());
            listViewSubroles.setLayoutParams(layoutParams);
            subrolesJoinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks run in order: a selected role, a role name lookup, a fallback photo snapshot,
     * subroles and role position, imageExist, then the required text fields. Only when all pass is
     * the dialog shown and joinUser called.
     */
    public void join(View view){

        if (spinnerRol.getSelectedItem() == null) {
            Toast.makeText(this,"Select all roles",Toast.LENGTH_SHORT).show();
            return;
        }
        String selectedRol = spinnerRol.getSelectedItem().toString();

        // Matches by display name, so with duplicate names the last match wins. The placeholder
        // matches nothing, leaving idRolSelected at its previous value (0 at first).
        for (Roles roles:rolesArrayList){
            if (roles.getName().equals(selectedRol)){
                idRolSelected = roles.getId();
            }
        }

        // Measuring with UNSPECIFIED gives the view a size for the drawing cache. createBitmap
        // copies the cache because disabling the cache releases it.
        if(bitmapUser==null){
            image.setDrawingCacheEnabled(true);
            image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            image.buildDrawingCache(true);
            bitmapUser = Bitmap.createBitmap(image.getDrawingCache());
            image.setDrawingCacheEnabled(false);
        }

        // getSubroles runs first and rebuilds subroleJoinArrayList as a side effect; when it
        // returns false, the role position is not checked.
        if (getSubroles()&&spinnerRol.getSelectedItemPosition()!=0){
            if (!imageExist){
                Toast.makeText(this,"Select an image",Toast.LENGTH_SHORT).show();
            }else {

                // twitter is deliberately absent from this check, so it may be sent empty.
                if (name.getText().toString().equals("")||lastname.getText().toString().equals("")||empresa.getText().toString().equals("")||cargo.getText().toString().equals("")){

                    Toast.makeText(this,"Complete all fields",Toast.LENGTH_SHORT).show();

                }else {
                    PD.show();
                    // Non-cancelable so the dialog stays up while the chained requests run.
                    PD.setCancelable(false);
                    joinUser();
                }
            }

        }else {
            Toast.makeText(this,"Select all roles",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false at the first row whose spinner is still at position 0, leaving the list partly
     * filled. Otherwise it adds one map per row by looking up the chosen item name in
     * subroleArrayList at the same index. A name that matches no item still adds an empty map.
     */
    public boolean getSubroles(){

        subroleJoinArrayList.clear();

        for (int i=0;i<listViewSubroles.getChildCount();i++){

            Map<String,Integer> postData = new HashMap<>();

            View view = listViewSubroles.getChildAt(i);
            Spinner spinner = view.findViewById(R.id.filterRolItem);
            String rolSubRol = (String) spinner.getSelectedItem();

            // Position 0 counts as nothing chosen.
            if (spinner.getSelectedItemPosition()==0){
                return false;
            }else {

                // If two items share a name, the later one overwrites the map's values.
                for (Roles roles:subroleArrayList.get(i).getItems()){
                    if (roles.getName().equals(rolSubRol)){
                        postData.put("list",subroleArrayList.get(i).getId());
                        postData.put("item",roles.getId());
                    }
                }

                subroleJoinArrayList.add(postData);
            }
        }

        return true;

    }

    /**
     * Posts user_get with the stored token. Network errors are ignored and parse errors are only
     * printed, so the fields simply stay as they were.
     */
    private void getUser_2(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonGetUser(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_get");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));


                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonGetUser(String response) throws JSONException {
        JSONObject obj=new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        String result = obj.getString("result");
        // On a non-zero error the fields are left untouched; result is itself a JSON string and is
        // parsed a second time.
        if (error==0){

            JSONObject jsonObject = new JSONObject(result);

            String nameUser =jsonObject.getString("name");
            String lastNameUser =jsonObject.getString("last_name");
            String positionUser =jsonObject.getString("position");
            String companyUser =jsonObject.getString("company");
            String img =jsonObject.getString("img");

            name.setText(nameUser);
            lastname.setText(lastNameUser);
            cargo.setText(positionUser);
            empresa.setText(companyUser);
        }
    }

    /**
     * Text fields are copied into finals now, so edits made after tapping join do not change the
     * request. idRolSelected, subroleJoinArrayList and bitmapUser are still read later, inside
     * getParams.
     */
    private void joinUser(){

        final String nameApi = name.getText().toString();
        final String lastnameApi = lastname.getText().toString();
        final String cargoApi = cargo.getText().toString();
        final String empresaApi = empresa.getText().toString();
        final String twitterApi = twitter.getText().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonJoinUser(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when the join response reports an error or fails to parse, so the
                // attendee lookup decides what happens next.
                getAttendee();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(JoinActivity.this,""+getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_join_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("name", nameApi);
                params.put("last_name",lastnameApi);
                params.put("role", String.valueOf(idRolSelected));
                // new JSONArray turns each map into a JSON object, giving text such as
                // [{"list":3,"item":12}].
                params.put("subroles", String.valueOf(new JSONArray(subroleJoinArrayList)));
                params.put("company", empresaApi);
                params.put("position", cargoApi);
                // bitmapUser is non-null here, because join snapshots the view before calling
                // joinUser; it is sent as a full-quality JPEG in Base64, and DEFAULT adds line
                // breaks.
                params.put("picture64", BitMapToString(bitmapUser));
                params.put("twitter", twitterApi);
                // Two-letter language of the device locale, e.g. "en".
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Dismisses the dialog only on a reported error; on success it stays up for getAttendee.
     */
    public void parseJsonJoinUser(String response) throws JSONException {
        JSONObject obj=new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        if(error!=0){
            PD.dismiss();
        }

    }

    /**
     * Posts attendee_get for the stored event and user id; network errors dismiss the dialog with
     * a toast.
     */
    private void getAttendee(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetAttendee(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(JoinActivity.this,""+getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user", String.valueOf(PreferencesNorralix.getId(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Copies the result object into a new Attendee, setting an empty last name and note and a
     * favorite of 0. It continues to isJoined only when error is 0 and dismisses the dialog
     * otherwise.
     */
    private void parseJSONgetAttendee(String response) throws JSONException {
        JSONObject obj=new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if(error==0){
            String result =obj.getString("result");
            JSONObject jsonObject = new JSONObject(result);

            attendee = new Attendee();

            int id =jsonObject.getInt("id");
            String name =jsonObject.getString("name");
            String position =jsonObject.getString("position");
            String company =jsonObject.getString("company");
            String img =jsonObject.getString("img");
            int role =jsonObject.getInt("role");
            String description =jsonObject.getString("description");
            String web =jsonObject.getString("web");
            String linkedin = jsonObject.getString("linkedin");
            String twitter = jsonObject.getString("twitter");
            String facebook =jsonObject.getString("facebook");
            String behance =jsonObject.getString("behance");
            String youtube =jsonObject.getString("youtube");
            String soundcloud =jsonObject.getString("soundcloud");
            String contactmail =jsonObject.getString("contactmail");
            String instagram =jsonObject.getString("instagram");
            int vip = jsonObject.getInt("is_vip");
            int sponsor = jsonObject.getInt("is_sponsor");
            int speaker =jsonObject.getInt("is_speaker");
            int score =jsonObject.getInt("score");
            int order = jsonObject.getInt("order");

            /*INT LIST*/
            JSONArray jsonObjectList = jsonObject.getJSONArray("subroles");

            ArrayList<Integer> integerArrayList = new ArrayList<>();
            for (int i=0;i<jsonObjectList.length();i++){
                integerArrayList.add(jsonObjectList.getInt(i));

            }

            attendee.setId(id);
            attendee.setName(name);
            attendee.setLastname("");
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
            attendee.setVip(vip);
            attendee.setSponsor(sponsor);
            attendee.setSpeaker(speaker);
            attendee.setFavorite(0);
            attendee.setNote("");
            attendee.setSoundCloud(soundcloud);
            attendee.setOrder(order);
            attendee.setScore(score);
            // The subrole ids are flattened through List.toString without spaces, so [3, 7]
            // becomes "[3,7]".
            attendee.setSubroles(integerArrayList.toString().replace(" ",""));

            isJoined();
        }else {
            PD.dismiss();
        }

    }

    /**
     * Posts attendee_get again and passes the response to parseJsonIsJoined, which decides the
     * outcome of the join.
     */
    private void isJoined(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonIsJoined(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(JoinActivity.this,""+getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));


                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Maps the result to a state. Status 0 gives 0 and status 3 gives 1. Status 1 gives 2, 3 or 4
     * when register_validated is 0, 1 or 2, and status 2 gives 2. Any other status keeps 0. The
     * state is stored for the current event and then picks the screen. When total is 0 nothing
     * here runs; e.g. status 1 with register_validated 2 leads to the rejection dialog.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject obj=new JSONObject(response);
        int error = obj.getInt("error");
        int total = obj.getInt("total");
        String error_name = obj.getString("error_name");
        int state=0;

        if (total!=0){
            if (error==0){
                JSONObject jsonObject = obj.getJSONObject("result");
                int status = jsonObject.getInt("status");
                int registerValidated = jsonObject.getInt("register_validated");

                if (status==0){
                    state = 0; //No Unido
                }else if (status==1){

                    if (registerValidated==0){
                        state = 2; //Pendiente
                    }else if (registerValidated==1){
                        state = 3;
                    }else if (registerValidated==2){
                        state = 4; //Rechazado
                    }

                }else if (status==2){
                    state = 2; //Pendiente
                }else if (status==3){
                    state = 1; //Aprovado
                }


                EventDatabase database = new EventDatabase(JoinActivity.this,0);
                ArrayList<Session> arrayList = new ArrayList<>();
                arrayList.addAll(sessionsDAOImplem.select(new EventDatabase(JoinActivity.this,0)));

                boolean exist =false;
                // exist becomes true if any stored session belongs to the current event, so the
                // stored state is updated instead of inserting another session for the same event.
                for (Session session:arrayList){
                    if (session.getEvent()==PreferencesNorralix.getIdEvent(this)){
                        exist = true;
                    }
                }

                if (exist){
                    sessionsDAOImplem.updateState(database,this,state);
                }else {
                    Session session = new Session(PreferencesNorralix.getIdEvent(this),state);
                    sessionsDAOImplem.insert(session,database);
                }

                if (state==0){
                    Toast.makeText(this,"Not joined",Toast.LENGTH_SHORT).show();
                    PD.dismiss();
                }else if (state==1){
                    // finish follows so that Back does not return to the join form.
                    startActivity(new Intent(this, SplashScreenMapActivity.class));
                    finish();
                    PD.dismiss();
                }else if (state==2){
                    Intent intent = new Intent(this, PendingActivity.class);
                    startActivity(intent);
                    PD.dismiss();
                    finish();
                }else if (state==4){
                    // A non-cancelable dialog whose only button closes this screen.
                    AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                    alerta.setCancelable(false);
                    alerta.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.join_rejected_text))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }).show();

                }
            }else {
                PD.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the avatar view is handled; request code 2 is what onActivityResult matches for the
        // picked image.
        switch (v.getId()){
            case R.id.imageJoin:
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 2);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the picker returns nothing, and then no decode is started.
        if (data != null) {
            switch (requestCode) {
                case 2:
                    new AddPhoto().execute(data);
                    break;

                default:
                    break;
            }
        }
        // Every result, including code 2, is forwarded to the LinkedIn session manager so its
        // login flow can finish.
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Decodes the picked image on a background thread, bounded by 800 pixels per side, then shows
     * it on the UI thread. On FileNotFoundException bitmapUser keeps its old value and returns it;
     * if that value is non-null, onPostExecute still shows it and sets imageExist.
     */
    public class AddPhoto extends AsyncTask<Intent, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(Intent... params) {
            Intent extras = params[0];
            Uri contentURI = extras.getData();
            try {
                bitmapUser = JoinActivity.decodeUri(getApplicationContext(), contentURI, 800);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return bitmapUser;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (!(bitmap == null)) {
                image.setImageBitmap(bitmap);
                imageExist = true;
            }
        }
    }

    /**
     * Compresses at JPEG quality 100 into memory and returns the bytes as Base64 text.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;

    }

    /**
     * The cast truncates, so 58dp at a density of 2.625 gives 152.25 and then 152 px.
     */
    public static int convertDpToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * Reads only the image bounds first, then picks a power-of-two sample size that keeps both
     * sides at or above requiredSize. Example with 3000x2000 and 800: 1500x1000 still fits, so
     * scale becomes 2; the next halving gives 750, below 800, so the loop stops with scale 2.
     * Images under twice the size in either dimension decode at scale 1.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o);

        int width_tmp = o.outWidth
                , height_tmp = o.outHeight;
        int scale = 1;

        // Double the sample size while both halved dimensions stay at or above the required size
        while (true) {
            if (width_tmp / 2 < requiredSize
                    || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // Opens a fresh stream, because the bounds pass consumed the first one.
        return BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o2);
    }

        //Linkedin Api

    /*LINKEDIN */
    private static final String host = "api.linkedin.com";
    /**
     * The field selector must list every key that completeInfoLinkedin reads, such as emailAddress
     * and positions.
     */
    private static final String topCardUrl = "https://" + host + "" + "/v1/people/~:(email-address,first-name,last-name,picture-url,formatted-name,positions,public-profile-url,picture-urls::(original))";

    /**
     * Takes a View so it can be bound as a click handler; it only starts the LinkedIn login.
     */
    public void completeLinkedin(View view) {
        login_linkedin_api();
    }

    /**
     * Login results come back through onActivityResult, which forwards them to LISessionManager.
     * After a successful login, the profile is fetched from topCardUrl and passed to
     * completeInfoLinkedin.
     */
    public void login_linkedin_api() {
        LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                apiHelper.getRequest(getApplicationContext(), topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse result) {
                        try {
                            Log.e("result", String.valueOf(result.getResponseDataAsJson()));
                            completeInfoLinkedin(result.getResponseDataAsJson());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiError(LIApiError error) {}
                });
            }

            @Override
            public void onAuthError(LIAuthError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    private static Scope buildScope() {
        // The email scope is needed for the emailAddress field requested in topCardUrl.
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * Reads five top-level keys with get, which throws when a key is missing and aborts before any
     * field is set. Company and title come from the first positions entry, and the title is read
     * only when a company object exists. A non-empty picture URL sets imageExist while bitmapUser
     * stays null, so join later snapshots whatever the view then shows.
     */
    public void completeInfoLinkedin(JSONObject response) throws JSONException {
        Log.d("uuuuuuuuuuuuuuuuuuu", response + "");
        String email = "", nombre = "", apellido = "", urlPerfil = "", img = "", rol = "", empresaLinkedin = "";

        email = response.get("emailAddress").toString();
        urlPerfil = response.get("publicProfileUrl").toString();
        nombre = response.get("firstName").toString();
        apellido = response.get("lastName").toString();
        img = response.get("pictureUrl").toString();

        if (response.has("positions")) {
            String employees = response.getString("positions");
            JSONObject jsonObjectemploys = new JSONObject(employees);


            int employ = jsonObjectemploys.getInt("_total");

            // A _total of 0 means no positions, so company and title stay empty.
            if (employ == 0) {
                empresaLinkedin = "";
                rol = "";
            } else {

                JSONArray employsArrayotro = new JSONArray(jsonObjectemploys.getString("values"));
                String employss = employsArrayotro.get(0).toString();

                JSONObject jsonObjectemploy = new JSONObject(employss);

                if (jsonObjectemploy.has("company")) {
                    String employ2 = jsonObjectemploy.getString("company");
                    JSONObject jsonObjectemploy2 = new JSONObject(employ2);

                    if (jsonObjectemploy2.has("name")) {
                        empresaLinkedin = jsonObjectemploy2.getString("name");
                    }
                    if (jsonObjectemploy.has("title")) {
                        rol = jsonObjectemploy.getString("title");
                    }

                }
            }
        }

        empresa.setText(empresaLinkedin);
        cargo.setText(rol);
        name.setText(nombre);
        lastname.setText(apellido);

        if (!img.equals("")) {
            imageExist = true;
            Picasso.get().load(img).into(image);
        }

    }
}
