/*
 * Builds an event registration form from field definitions the server returns. The user fills it
 * in, can attach or rotate a photo, and can import their name and picture from LinkedIn; the form
 * is then submitted and the user is routed by the resulting attendance status. onCreate wires a
 * JoinAdapter over the shared joinArrayList and calls getDynamicJoin, whose parser fills that list
 * and then starts getLastProfile to prefill earlier values. Every network reply, photo result and
 * profile import writes into those same Join entries and then notifies the adapter. Submission
 * chains joinUser into isJoined, which stores the derived state in the local sessions table;
 * buttonClickable and the progress dialog keep a second tap from starting another chain meanwhile.
 */
package com.norralix.innova2019.DynamicJoin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.JoinLinkedin;
import com.norralix.innova2019.PendingActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenMapActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.SessionsDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Session;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class JoinDynamicActivity extends AppCompatActivity {


    /**
     * Shared list of form entries. The adapter renders this same instance, so every writer mutates
     * entries in place and calls notifyDataSetChanged rather than replacing the list. The retry
     * dialog clears it before refetching, so the entries are not appended twice.
     */
    private ArrayList<Join> joinArrayList;

    /**
     * Working image for rotation and gallery picks. It is reset to null when a photo entry is
     * tapped, so the next rotation starts from that entry's own image rather than a previous one.
     */
    private Bitmap bitmap;
    /**
     * Id of the Join entry that the next camera, gallery or rotation result is written into. It is
     * matched with getId over the whole list, so every entry sharing that id receives the image.
     */
    private int id_photo_selected;
    /**
     * Shown in place of the form when loading the field definitions fails, alongside the retry
     * dialog.
     */
    private EmptyPage emptyPage;



    //UI
    private RecyclerView recyclerView;
    private JoinAdapter joinAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Blocking progress dialog, built non-cancelable in onCreate. It is shown when a submit starts
     * and is dismissed on each way the submit chain can end.
     */
    private ProgressDialog PD;

    /**
     * Absolute path of the file the camera app writes into. It is set by createImageFile before
     * the capture intent starts and is read back in onActivityResult.
     */
    private String mCurrentPhotoPath;

    /**
     * Loading indicator for the form request; hidden once the definitions are parsed or the load
     * fails.
     */
    private ProgressBar progressBar;

    /**
     * Local database access. The meetmap row supplies the autocomplete value handed to the
     * adapter, and the sessions DAO stores the join state that parseJsonIsJoined computes.
     */
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private SessionsDAOImplem sessionsDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;


    /**
     * Request codes that onActivityResult switches on, next to 222 for the profile import; 999 is
     * used separately for the camera permission. They have to stay distinct or one result would be
     * handled as another.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    /**
     * Profile filled by parseJsonGetLastProfile. joinUser sends its event as the ef parameter, so
     * a submit made before that response arrives sends whatever a new Attendee carries.
     */
    private Attendee auxAttendee = new Attendee();
    /**
     * Submit guard. It is cleared when a submit starts and set back on a validation failure, a
     * network error, a server error and at the end of the status check, so one tap yields at most
     * one request chain at a time.
     */
    private boolean buttonClickable = true;



    /**
     * Builds the screen, opens the local database and DAOs, attaches the adapter and its
     * callbacks, prepares the progress dialog, and only then starts the form request, so the
     * parser always finds the adapter and dialog ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_dynamic);

        // The action bar is hidden when present; themes without one return null here.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        joinArrayList = new ArrayList<>();
        progressBar = findViewById(R.id.progress_bar_join);
        progressBar.animate();

        eventDatabase = EventDatabase.getInstance(JoinDynamicActivity.this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Looks up the meetmap row for the event id stored in preferences; only its autocomplete
        // value is used, passed to the adapter.
        Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));

        //UI
        recyclerView = findViewById(R.id.recycler_view_dynamic_join);
        emptyPage = findViewById(R.id.empty_page_join);
        linearLayoutManager = new LinearLayoutManager(JoinDynamicActivity.this);

        // The adapter gets the shared list and a listener whose four callbacks hand photo taps,
        // submit, rotation and the profile import back to this activity.
        joinAdapter = new JoinAdapter(meetmap.getAutocomplete_linkedin(), JoinDynamicActivity.this, joinArrayList, 1, new JoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Join item, ImageView image) {

                // A photo tap records which entry will receive the result and drops the working
                // bitmap. It then goes through the camera permission check before the
                // camera-or-gallery picker appears.
                id_photo_selected = item.getId();
                bitmap = null;
                checkPermisionCamera();
                image.setVisibility(View.VISIBLE);

            }

            @Override
            public void onButtonClick(ArrayList<Join> joins) {


                // Ignores taps while a submit is already running; the flag is cleared before
                // validation so even a failing tap blocks further taps until the alert resets it.
                if (buttonClickable) {

                    buttonClickable = false;

                    // Collects one {id, value} object per entry to send, in list order. A
                    // JSONException from put is only logged, and the request still goes out with
                    // whatever was collected.
                    JSONArray fields = new JSONArray();
                    try {

                        for (Join join : joins) {

                            // A required entry with an empty value aborts the whole submit.
                            // alertCompleteAllFields re-enables the button, and the return skips
                            // both PD and joinUser, so nothing is sent.
                            if (join.getRequired() == 1 && join.getValue().equals("")) {
                                alertCompleteAllFields(join.getType());
                                return;
                            } else if (join.getType() == 4) {
                                if (join.getBitmap() == null) {
                                    JSONObject field = new JSONObject();
                                    field.put("id", join.getId());
                                    field.put("value", "attendee_image");
                                    fields.put(field);
                                    Log.e("phototag3", "onButtonClick: " + join.getValue());
                                    continue;
                                }
                            } else if (join.getValue().equals("")) {
                                continue;
                            }
                            JSONObject field = new JSONObject();
                            field.put("id", join.getId());
                            field.put("value", join.getValue());
                            fields.put(field);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog stays up until parseJsonJoinUser or parseJsonIsJoined, or a
                    // network error, dismisses it.
                    PD.show();
                    joinUser(fields);
                }
            }

            @Override
            public void onItemRotate(CircleImageView image, Bitmap oldBitmap, int singleorall_select, Join item) {


                // In mode 1 the rotation accumulates on the activity bitmap for the current entry.
                // A different entry resets it, the first call seeds it from the image shown, and
                // each call turns it 90 degrees clockwise, so four calls return to the start.
                if (singleorall_select == 1) {
                    if (id_photo_selected != item.getId()) {
                        bitmap = null;
                    }
                    id_photo_selected = item.getId();
                    if (bitmap == null) {
                        bitmap = oldBitmap;
                    }

                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        // Scaling to the bitmap's own width and height keeps its size. The matrix
                        // then swaps the dimensions; a 400x300 image becomes 300x400.
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        image.setImageBitmap(bitmap);
                    }

                    // The rotated image replaces both the bitmap and the Base64 value of the
                    // selected entry, so the submitted photo matches what is displayed.
                    for (Join join : joinArrayList) {

                        if (join.getId() == id_photo_selected) {
                            join.setBitmap(bitmap);
                            join.setValue(bitMapToString(bitmap));
                        }
                    }
                    joinAdapter.notifyDataSetChanged();
                } else {

                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        image.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onLinkedinClick() {
                // Opens the import screen with code 222. Its access token comes back through
                // onActivityResult, which starts the name and picture requests.
                Intent intent = new Intent(getApplicationContext(), JoinLinkedin.class);
                startActivityForResult(intent, 222);
            }
        });

        recyclerView.setAdapter(joinAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        PD = new ProgressDialog(JoinDynamicActivity.this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Joining...");
        PD.setCancelable(false);

        // Starts the form request last, once the adapter, progress bar and dialog all exist.
        getDynamicJoin();
    }

    /**
     * GETs the member's basic profile with the access token as a Bearer header. On success the
     * names are copied into the form; on a network error or a parse exception only a log line
     * results and the form is untouched.
     */
    private void requestName(final String acces_token){



        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.linkedin.com/v2/me",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("reqemailin111", "requestEmail: " + response);

                        try {
                            parseJSONgetName(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("helplinkeding", "requestAccessToken: " + error);
            }
        }){
            // Volley asks for headers while building the request, so the token captured from the
            // result intent is sent as Authorization: Bearer followed by the token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + acces_token);

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * Reads localizedFirstName and localizedLastName; a missing key throws before any entry
     * changes. The loop stops at the first last_name entry, so a name entry placed after it in the
     * list is not filled.
     */
    private void parseJSONgetName(String json) throws JSONException {

        JSONObject jsonobj = new JSONObject(json);

        final String firstName = jsonobj.getString("localizedFirstName");
        final String lastName = jsonobj.getString("localizedLastName");

        for(Join join : joinArrayList){

            if (join.getRef().equals("name")) {
                join.setValue(firstName);
            }

            if (join.getRef().equals("last_name")) {
                join.setValue(lastName);
                break;
            }

        }
        joinAdapter.notifyDataSetChanged();

    }

    /**
     * Same request pattern as requestName, but the projection asks for the id and the display
     * image streams of the profile picture. The reply goes to parseJSONgetImage.
     */
    private void requestImage(final String acces_token){



        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.linkedin.com/v2/me?projection=(id,profilePicture(displayImage~:playableStreams))",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("reqemailin222", "requestEmail: " + response);

                        try {
                            parseJSONgetImage(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("helplinkeding", "requestAccessToken: " + error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + acces_token);

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * Walks profilePicture, then displayImage~, then elements, and takes the last element's last
     * identifier as the image URL. An empty elements or identifiers array, or an empty identifier,
     * leaves the form unchanged; a missing object key throws.
     */
    private void parseJSONgetImage(String json) throws JSONException {

        // A one-slot array keeps the URL in a final local that the anonymous Target below can
        // reference.
        final String[] url = new String[1];

        JSONObject jsonobj = new JSONObject(json);
        JSONObject photofirst = jsonobj.getJSONObject("profilePicture");
        JSONObject displayImage = photofirst.getJSONObject("displayImage~");
        JSONArray elements = displayImage.getJSONArray("elements");

        if (elements.length() > 0) {
            JSONArray identifiers = elements.getJSONObject(elements.length() - 1).getJSONArray("identifiers");

            if (identifiers.length() > 0) {

                url[0] = identifiers.getJSONObject(identifiers.length() - 1).getString("identifier");

                Log.e("oauthresois2", "parseJSONgetResult: " + url[0]);

                if (!url[0].equals("")) {

                    for (final Join joinImage : joinArrayList) {

                        if (joinImage.getRef().equals("img")) {

                            // Picasso downloads and decodes off the main thread and calls
                            // onBitmapLoaded on the main thread. There the image is stored in the
                            // entry as both bitmap and Base64 value before the adapter refreshes;
                            // a failed load changes nothing.
                            Picasso.get().load(url[0]).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Log.e("bitmaimg", "onBitmapLoaded: " + bitmap);

                                    joinImage.setBitmap(bitmap);
                                    joinImage.setValue(bitMapToString(bitmap));
                                    joinAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                            // Only the first entry whose ref is img receives the picture.
                            break;
                        }

                    }
                }
            }
        }
    }

    /**
     * When the camera permission is missing it is requested with code 999, and the picker opens
     * later from onRequestPermissionsResult; otherwise the picker opens at once.
     */
    private void checkPermisionCamera(){
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 999);
        } else {
            showPictureDialog();
        }
    }

    /**
     * Opens the picker only when the 999 request comes back granted. A denial, or an empty result
     * array from an interrupted request, leaves the screen as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 999:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPictureDialog();
                }
                return;
        }

    }

    /**
     * The item order defines the which index: 0 is the camera and 1 is the gallery, matching the
     * switch below.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        String[] pictureDialogItems = {
                getResources().getString(R.string.photo_camera),
                getResources().getString(R.string.photo_gallery)};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takePhotoFromCamera();
                                break;
                            case 1:
                                choosePhotoFromGallary();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    /**
     * Lets the user pick any image from shared storage; the chosen URI comes back under the
     * GALLERY code.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * Starts the camera only if some app resolves the capture intent and the target file could be
     * created; otherwise the tap does nothing. The FileProvider URI lets the camera app write into
     * this app's private pictures directory. Its authority string must match a provider declared
     * in the manifest, or getUriForFile throws.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.norralix.eventsbox.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * The name is JPEG_ plus a yyyyMMdd_HHmmss stamp. createTempFile appends its own unique part,
     * so two photos taken in the same second still get separate files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path to read the photo back in onActivityResult
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, gallery pick or import leaves the
     * form unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // The full-size photo is read back from mCurrentPhotoPath; a read failure is
                // logged and the entry keeps its previous image.
                case CAMERA:

                    // reduz o tamanho da imagem tirada, para enviar a o api já reduzida.
                    File f = new File(mCurrentPhotoPath);
                    Bitmap contentURI = null;
                    try {
                        contentURI = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(f));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (contentURI != null) {

                        // Caps the longer side at 1200. A 4000x3000 photo gives a ratio of
                        // min(0.3, 0.4) = 0.3 and becomes 1200x900 before Base64 encoding.
                        Bitmap decoded = scaleDown(contentURI, 1200, true);

                        for (Join join : joinArrayList) {

                            if (join.getId() == id_photo_selected) {
                                join.setBitmap(decoded);
                                join.setValue(bitMapToString(decoded));
                            }
                        }

                        joinAdapter.notifyDataSetChanged();

                    }

                    break;

                // Gallery picks go through the shared bitmap field and are capped at 800 rather
                // than 1200, so a later rotation of the same entry starts from this image. A read
                // failure shows the Failed toast.
                case GALLERY:
                    if (data != null) {
                        Uri contentURI2 = data.getData();

                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI2);
                            bitmap = scaleDown(bitmap, 800, true);

                            for (Join join : joinArrayList) {

                                if (join.getId() == id_photo_selected) {
                                    join.setBitmap(bitmap);
                                    join.setValue(bitMapToString(bitmap));
                                }
                            }
                            joinAdapter.notifyDataSetChanged();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(JoinDynamicActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // The token drives two independent requests whose replies may arrive in either
                // order. One writes the name entries and the other the img entry, so the order
                // does not matter.
                case 222:
                    if (requestCode == 222 && resultCode == RESULT_OK) {

                        // RETURN ACCESS_TOKEN AND REQUEST AUTH PROFILE API TO RETRIEVE USER INFO
                        final String accessToken = data.getStringExtra("access_token");

                        // REQUEST AUTH PROFILE API TO RETRIEVE NAME
                        requestName(accessToken);

                        // REQUEST AUTH PROFILE API TO RETRIEVE IMAGE
                        requestImage(accessToken);
                    }
                    break;
            }
        }
    }

    // reduz a bitmap ao tamanho máximo indicado, mantendo a proporção.

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {

        // Uses the smaller of the two ratios, so the image fits inside a maxImageSize square with
        // its aspect kept. For 1200, a 4000x3000 image gives 1200x900. A smaller image is
        // enlarged: 600x400 gives min(2, 3) = 2 and becomes 1200x800.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * Encodes as JPEG at quality 100, then as Base64 with DEFAULT flags, which wraps lines every
     * 76 characters. This string becomes a photo entry's value and is sent inside the fields JSON.
     */
    public String bitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    // Request dynamic join

    public void getDynamicJoin() {


        // POSTs field_get_event with the event id, token, device language and os. A parse failure
        // or a network error both end with the spinner hidden, the empty page shown and the retry
        // dialog; the network path skips this when the activity is already finishing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("lksnndadholi", "onResponse: " + Locale.getDefault().getLanguage());
                        try {
                            parseJSONGetDynamicJoin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();

                            progressBar.clearAnimation();
                            progressBar.setVisibility(View.GONE);
                            emptyPage.setVisibility(View.VISIBLE);
                            errorInternetAlert();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    progressBar.clearAnimation();
                    progressBar.setVisibility(View.GONE);
                    emptyPage.setVisibility(View.VISIBLE);
                    errorInternetAlert();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action", "field_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(JoinDynamicActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Expects error and error_name and, when error is 0, a results array whose entries carry every
     * key read below. Any missing key throws, and getDynamicJoin shows the retry dialog, possibly
     * after some entries were already added.
     */
    private void parseJSONGetDynamicJoin(String json) throws JSONException {

        JSONObject jsonobj = new JSONObject(json);
        int error = jsonobj.getInt("error");
        String error_name = jsonobj.getString("error_name");

        if (error == 0) {

            JSONArray resutls = jsonobj.getJSONArray("results");

            for (int j = 0; j < resutls.length(); j++) {

                JSONObject result = resutls.getJSONObject(j);
                Join join = new Join();

                int id = result.getInt("id");
                String title = result.getString("title");
                int type = result.getInt("type");
                String ref = result.getString("ref");
                String placeholder = result.getString("placeholder");
                int required = result.getInt("required");
                int filter = result.getInt("is_filter");
                int main = result.getInt("is_main");
                String value = result.getString("value");
                int at_join = result.getInt("at_join");
                int at_edit_profile = result.getInt("at_edit_profile");
                int at_profile = result.getInt("at_profile");

                join.setId(id);
                join.setTitle(title);
                join.setType(type);
                join.setRef(ref);
                join.setPlaceholder(placeholder);
                join.setRequired(required);
                join.setIs_filter(filter);
                join.setIs_main(main);
                join.setValue(value);
                join.setAt_join(at_join);
                join.setAt_edit_profile(at_edit_profile);
                join.setAt_profile(at_profile);

                // Only fields with a nonzero at_join are kept, and each of those must carry an
                // options array, even if it is empty.
                if (at_join != 0) {

                    ArrayList<JoinOption> joinOptions = new ArrayList<>();

                    JSONArray options = result.getJSONArray("options");

                    for (int h = 0; h < options.length(); h++) {

                        JSONObject option = options.getJSONObject(h);
                        JoinOption joinOption = new JoinOption();

                        int id_option = option.getInt("id");
                        String value_option = option.getString("value");

                        joinOption.setId(id_option);
                        joinOption.setValue(value_option);

                        joinOptions.add(joinOption);

                    }

                    // For the networking field, the preference becomes 2 when the value is the
                    // string 2 and 1 otherwise. Two options are appended after the server's own:
                    // id 2 labelled no, then id 1 labelled yes. The field's type is forced to 2.
                    if (ref.equals("networking")) {

                        if (join.getValue().equals("2")) {

                            PreferencesNorralix.setNetworkingActivated(getApplicationContext(),2);
                        } else {

                            PreferencesNorralix.setNetworkingActivated(getApplicationContext(),1);
                        }

                        JoinOption joinOptionN = new JoinOption();
                        joinOptionN.setId(2);
                        joinOptionN.setValue(getResources().getString(R.string.no));


                        JoinOption joinOptionYN = new JoinOption();
                        joinOptionYN.setId(1);
                        joinOptionYN.setValue(getResources().getString(R.string.yes));

                        joinOptions.add(joinOptionN);
                        joinOptions.add(joinOptionYN);

                        join.setType(2);

                    }

                    join.setJoinOptions(joinOptions);

                    joinArrayList.add(join);

                }
            }

            // A final entry of type 20 with an empty value is added after all server fields. No
            // id, ref or options are set on it.
            Join joinCredits = new Join();
            joinCredits.setType(20);
            joinCredits.setValue("");

            joinArrayList.add(joinCredits);

            // The spinner stops and getLastProfile starts only after the list is complete, so the
            // prefill always targets the full set of entries.
            joinAdapter.notifyDataSetChanged();
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
            getLastProfile();
            PD.dismiss();

        } else {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
            emptyPage.setVisibility(View.VISIBLE);
            errorInternetAlert();
        }
    }

    /**
     * Parses the last-profile reply in doInBackground and refreshes the adapter in onPostExecute
     * on the main thread. The entry values therefore change before the list is redrawn.
     */
    private class parseLastProfile extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJsonGetLastProfile(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            joinAdapter.notifyDataSetChanged();

        }
    }

    /**
     * POSTs attendee_get_last_profile with the token and event id. A network error is ignored, and
     * the form keeps the values the server sent with the field definitions.
     */
    private void getLastProfile() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("phototag4", "onResponse: " + response);

                        new parseLastProfile().execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_last_profile");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * result is read before error is checked, so a reply without a result object throws even when
     * error is nonzero. When error is 0 it rebuilds auxAttendee and overwrites matching entries by
     * ref (name through phone). Only non-empty strings overwrite, so blank profile data never
     * erases a server default.
     */
    public void parseJsonGetLastProfile(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        JSONObject result = jsonObject.getJSONObject("result");

        if (error == 0) {

            auxAttendee = new Attendee();

            int id = result.getInt("id");
            int event = result.getInt("event");
            String name = result.getString("name");
            String last_name = result.getString("last_name");
            String position = result.getString("position");
            String company = result.getString("company");
            String img = result.getString("img");
            String city = result.getString("city");
            String country = result.getString("country");
            String dni = result.getString("dni");
            String phone = result.getString("phone");

            auxAttendee.setId(id);
            auxAttendee.setEvent(event);
            auxAttendee.setName(name);
            auxAttendee.setLastname(last_name);
            auxAttendee.setPosition(position);
            auxAttendee.setCompany(company);
            auxAttendee.setImg(img);
            auxAttendee.setDni(dni);
            auxAttendee.setDni(dni);
            auxAttendee.setPhone(phone);

            for (Join join : joinArrayList) {
                if (join.getRef().equals("name")) {

                    if (!name.equals("")) {
                        join.setValue(name);
                    }

                }

                if (join.getRef().equals("last_name")) {

                    if (!last_name.equals("")) {
                        join.setValue(last_name);
                    }

                }

                if (join.getRef().equals("position")) {

                    if (!position.equals("")) {
                        join.setValue(position);
                    }

                }

                if (join.getRef().equals("company")) {

                    if (!company.equals("")) {
                        join.setValue(company);
                    }

                }

                // Only the value is set here, not the bitmap. If this entry is type 4, the submit
                // loop still sends attendee_image for it.
                if (join.getRef().equals("img")) {
                    Log.e("phototag5", "parseJsonGetLastProfile: " + img);
                    if (!img.equals("")) {
                        join.setValue(img);
                    }

                }

                if (join.getRef().equals("city")) {

                    if (!city.equals("")) {
                        join.setValue(city);
                    }

                }

                if (join.getRef().equals("country")) {

                    if (!country.equals("")) {
                        join.setValue(country);
                    }

                }

                if (join.getRef().equals("dni")) {

                    if (!dni.equals("")) {
                        join.setValue(dni);
                    }

                }

                if (join.getRef().equals("phone")) {

                    if (!phone.equals("")) {
                        join.setValue(phone);
                    }

                }
            }
        }
    }

    /**
     * POSTs user_get. On success it parses and then chains getAttendee, and on a network error it
     * still runs getAttendee, so attendee values land after user values either way. A parse
     * exception skips getAttendee but still stops the spinner.
     */
    private void getUser_2() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonGetUser(response);
                            getAttendee();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        joinAdapter.notifyDataSetChanged();
                        progressBar.clearAnimation();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getAttendee();
                joinAdapter.notifyDataSetChanged();
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_get");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Here result arrives as a string holding JSON and is parsed a second time. Its name,
     * last_name, position, company and img overwrite matching entries when non-empty.
     */
    public void parseJsonGetUser(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        String result = jsonObject.getString("result");

        if (error == 0) {
            JSONObject jsonObject1 = new JSONObject(result);

            String name = jsonObject1.getString("name");
            String last_name = jsonObject1.getString("last_name");
            String position = jsonObject1.getString("position");
            String company = jsonObject1.getString("company");
            String img = jsonObject1.getString("img");

            for (Join join : joinArrayList) {

                if(join.getRef().equals("name")){

                    if(!name.equals("")) {
                        join.setValue(name);
                    }

                }

                if(join.getRef().equals("last_name")){

                    if(!last_name.equals("")) {
                        join.setValue(last_name);
                    }

                }

                if(join.getRef().equals("position")){

                    if(!position.equals("")) {
                        join.setValue(position);
                    }

                }

                if(join.getRef().equals("company")){

                    if(!company.equals("")) {
                        join.setValue(company);
                    }

                }

                if(join.getRef().equals("img")){

                    if(!img.equals("")) {
                        join.setValue(img);
                    }

                }
            }

            joinAdapter.notifyDataSetChanged();

        }
    }

    /**
     * POSTs attendee_get with the token, event, user id and os; the reply goes to
     * parseJsonGetAttendee, and network errors are ignored.
     */
    private void getAttendee() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("-----------------", response);

                        try {
                            parseJsonGetAttendee(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user", String.valueOf(PreferencesNorralix.getId(getApplicationContext())));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Same overwrite rule as parseJsonGetUser. Because it runs after it, a non-empty attendee
     * value replaces the user value in the same entry.
     */
    public void parseJsonGetAttendee(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        String result = jsonObject.getString("result");

        if (error == 0) {
            JSONObject jsonObject1 = new JSONObject(result);

            String name = jsonObject1.getString("name");
            String last_name = jsonObject1.getString("last_name");
            String position = jsonObject1.getString("position");
            String company = jsonObject1.getString("company");
            String img = jsonObject1.getString("img");

            for (Join join : joinArrayList) {

                if (join.getRef().equals("name")) {

                    if (!name.equals("")) {
                        join.setValue(name);
                    }

                }

                if (join.getRef().equals("last_name")) {

                    if (!last_name.equals("")) {
                        join.setValue(last_name);
                    }

                }

                if (join.getRef().equals("position")) {

                    if (!position.equals("")) {
                        join.setValue(position);
                    }

                }

                if (join.getRef().equals("company")) {

                    if (!company.equals("")) {
                        join.setValue(company);
                    }

                }

                if (join.getRef().equals("img")) {

                    if (!img.equals("")) {
                        join.setValue(img);
                    }

                }
            }

            joinAdapter.notifyDataSetChanged();

        }
    }


    /**
     * POSTs field_update_join. A network error shows the no-connection toast, closes the dialog
     * and re-enables submit, while a reply goes to parseJsonJoinUser.
     */
    private void joinUser(final JSONArray fields) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("phototag6", "onResponse: " + fields.toString());

                        try {
                            parseJsonJoinUser(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(JoinDynamicActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                PD.dismiss();
                buttonClickable = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "field_update_join");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // String.valueOf on a JSONArray yields its JSON text, e.g.
                // [{"id":3,"value":"Ana"}].
                params.put("fields", String.valueOf(fields));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                // The event taken from the profile prefill, sent as ef next to the event id from
                // preferences.
                params.put("ef", String.valueOf(auxAttendee.getEvent()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * An error of 0 moves on to isJoined with the dialog still showing. Any other value closes the
     * dialog and re-enables submit without a message.
     */
    public void parseJsonJoinUser(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            isJoined();
        }else{
            PD.dismiss();
            buttonClickable = true;
        }

    }

    /**
     * Re-reads the attendee record with attendee_get right after the join, to learn the status the
     * server assigned; its network error path matches joinUser's.
     */
    private void isJoined() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(JoinDynamicActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                PD.dismiss();
                buttonClickable = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * A total of 0 shows a non-cancelable dialog whose only button finishes the screen. Otherwise,
     * when error is 0, it maps the result's status and register_validated to a local session
     * state, stores it and routes the user by it.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        int total = jsonObject.getInt("total");
        String error_name = jsonObject.getString("error_name");


        if (total == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(JoinDynamicActivity.this);
            builder.setCancelable(false);

            builder.setTitle(this.getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.join_rejected_text))
                    .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).show();

        } else {
            if (error == 0) {
                JSONObject result = jsonObject.getJSONObject("result");

                int status = result.getInt("status");
                int register_valided = result.getInt("register_validated");

                // Mapping: status 0 gives 0; status 1 with register_validated 0, 1 or 2 gives 2, 3
                // or 4; status 2 gives 2; status 3 gives 1. Anything else, including status 1 with
                // another register_validated, stays 0. For example, status 1 with
                // register_validated 1 gives 3 and opens SplashScreenMapActivity.
                int statusSession = 0;

                if (status == 0) {

                    statusSession = 0;

                } else if (status == 1) {

                    if (register_valided == 0) {

                        statusSession = 2;

                    } else if (register_valided == 1) {

                        statusSession = 3;

                    } else if (register_valided == 2) {

                        statusSession = 4;
                    }

                } else if (status == 2) {

                    statusSession = 2;
                } else if (status == 3) {
                    statusSession = 1;
                }

                EventDatabase eventDatabase = new EventDatabase(getApplicationContext(), 0);

                ArrayList<Session> sessionArrayList = new ArrayList<>();
                boolean hasSession = false;

                // A session counts as present if any stored row carries this event id. Then
                // updateState is called with the new state; otherwise a new Session for the event
                // is inserted.
                sessionArrayList.addAll(sessionsDAOImplem.select(new EventDatabase(getApplicationContext(), 0)));

                for (Session session : sessionArrayList) {
                    if (session.getEvent() == PreferencesNorralix.getIdEvent(getApplicationContext())) {
                        hasSession = true;
                    }
                }

                if (hasSession) {
                    sessionsDAOImplem.updateState(eventDatabase, JoinDynamicActivity.this.getApplication(), statusSession);
                } else {
                    Session session = new Session(PreferencesNorralix.getIdEvent(getApplicationContext()), statusSession);
                    sessionsDAOImplem.insert(session, eventDatabase);
                }


                // State 0 only shows a toast and keeps the form open. States 1 and 3 open
                // SplashScreenMapActivity, and 2 opens PendingActivity; each of these finishes
                // this activity. State 4 shows the same closing dialog as a total of 0.
                if (statusSession == 0) {
                    //Not joined


                    Toast.makeText(this, "Not joined", Toast.LENGTH_SHORT).show();
                    PD.dismiss();
                } else if (statusSession == 1) {
                    startActivity(new Intent(JoinDynamicActivity.this, SplashScreenMapActivity.class));
                    finish();
                    PD.dismiss();
                } else if (statusSession == 2) {
                    startActivity(new Intent(JoinDynamicActivity.this, PendingActivity.class));
                    PD.dismiss();
                    finish();
                } else if (statusSession == 3) {
                    startActivity(new Intent(JoinDynamicActivity.this, SplashScreenMapActivity.class));
                    finish();
                    PD.dismiss();
                } else if (statusSession == 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(JoinDynamicActivity.this);
                    builder.setCancelable(false);

                    builder.setTitle(this.getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.join_rejected_text))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }).show();

                }

            }
        }

        // Reached after every branch, so the dialog closes and submit is re-enabled even when the
        // screen is finishing or an alert is still open.
        PD.dismiss();
        buttonClickable = true;

    }

    /**
     * Non-cancelable retry dialog. The close icon and the exit button both finish the activity,
     * and retry reloads the form.
     */
    public void errorInternetAlert() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(JoinDynamicActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_general_retry, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        TextView title = (TextView) dialogView.findViewById(R.id.general_retry_text);

        title.setText(JoinDynamicActivity.this.getResources().getString(R.string.try_again_message));

        final AlertDialog alertDialog = dialogBuilder.create();

        ImageButton close = (ImageButton) dialogView.findViewById(R.id.general_retry_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button exit = (Button) dialogView.findViewById(R.id.general_retry_button_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        exit.setText("OK");

        Button retry = (Button) dialogView.findViewById(R.id.general_retry_button_retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing first keeps the refetch from appending a second copy of the entries
                // already parsed.
                joinArrayList.clear();
                getDynamicJoin();
                alertDialog.dismiss();
            }
        });

        // The retry background is tinted and the exit button gets a 2-pixel outline with 5-pixel
        // corners, both in the colour read from preferences.
        retry.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(5);
        exit.setBackground(gd);
        exit.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        alertDialog.show();



    }

    /**
     * Type 4 selects the photo message and any other type the generic one. Submit is re-enabled
     * here because onButtonClick returns before showing PD or sending anything, so the user can
     * complete the field and tap again.
     */
    public void alertCompleteAllFields(int type) {

        String message;

        if (type == 4) {
            message = getResources().getString(R.string.required_photo);
        } else {
            message = getResources().getString(R.string.required_fields);
        }

        buttonClickable = true;

        new AlertDialog.Builder(JoinDynamicActivity.this).setCancelable(false)
                .setTitle(this.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setNegativeButton("OK", null)
                .show();
    }

}
