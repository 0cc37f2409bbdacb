/*
 * Shows the editable profile form built from the dynamicJoin rows flagged for profile editing,
 * prefilled from the locally stored attendee, lets the user pick, rotate and replace photos, and
 * sends the changes to the server. onCreateView fills joinArrayList, the same list the adapter
 * displays, so edits to its Join objects followed by notifyDataSetChanged update the screen. A
 * photo tap records id_photo_selected, then permission check, source dialog, camera or gallery,
 * and onActivityResult scales the image and writes it as Base64 JPEG into the Join with that id.
 * Saving validates the fields, posts the id/value pairs with Volley, and on a success reply stores
 * the server's photo and the other values in SQLite. The progress dialog PD is shown before the
 * request and dismissed by the response and error handlers.
 */
package com.norralix.innova2019.DynamicJoin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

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

public class MapProfileDynamicFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<Join> joinArrayList;
    private JoinAdapter joinAdapter;
    private String mCurrentPhotoPath;
    /**
     * Request codes that tell the camera and gallery results apart in onActivityResult.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    /**
     * Last gallery or rotated image; reset to null on each photo tap so rotation starts from the
     * newly shown picture.
     */
    private Bitmap bitmap;
    private ProgressDialog PD;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    private Attendee attendee;

    /**
     * Id of the Join whose photo is being changed; onActivityResult and onItemRotate write only
     * into the Join with this id.
     */
    private int id_photo_selected;

    public MapProfileDynamicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so the options menu callbacks below reach this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears items added by the host activity so only the edit-profile menu is shown.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()){
            case R.id.menu_save_edit_profile:
                // Reads the adapter's static list, whereas the in-list button callback passes its
                // list as an argument.
                saveChanges(JoinAdapter.joinArrayList);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_profile_dynamic, container, false);

        // This same list object is handed to the adapter below, so filling it later and notifying
        // the adapter shows the rows.
        joinArrayList = new ArrayList<Join>();
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        // The attendee id is kept as a string in preferences; Integer.parseInt requires it to be
        // numeric.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())));
        joinDAOImplem = daoFactory.createJoinDAOImplem();


        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_dynamic_profile);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        joinAdapter = new JoinAdapter(0, getActivity(), joinArrayList, 2, new JoinAdapter.OnItemClickListener() {
            @Override
            public void onButtonClick(ArrayList<Join> joinArrayList) {
                saveChanges(joinArrayList);
            }

            @Override
            public void onItemClick(Join join, ImageView iv_delete) {
                // Remembers which field is being edited and drops any earlier bitmap before
                // starting the permission and picture flow.
                id_photo_selected = join.getId();

                bitmap = null;
                checkPermisionCamera();

                iv_delete.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLinkedinClick() {

            }

            @Override
            public void onItemRotate(CircleImageView circleImageView, Bitmap mBitmap, int type, Join join) {
                // For type 1 the rotated image is also saved into the matching Join; for other
                // types only the on-screen image turns.
                if(type == 1){
                    id_photo_selected = join.getId();

                    // Falls back to the bitmap the adapter supplies, e.g. after a camera photo,
                    // which is never kept in the bitmap field.
                    if(bitmap == null) {
                        bitmap = mBitmap;
                    }

                    if(bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        // The same-size scaled bitmap is a copy; createBitmap with the matrix
                        // turns it 90 degrees and swaps the sides, so 1200x900 becomes 900x1200.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                        circleImageView.setImageBitmap(bitmap);
                    }

                    // The stored value is the Base64 JPEG of the rotated image, so a later save
                    // sends the rotated picture.
                    for (Join join1 : joinArrayList) {
                        if (join1.getId() == id_photo_selected) {
                            join1.setBitmap(bitmap);
                            join1.setValue(bitMapToString(bitmap));
                        }
                    }

                    joinAdapter.notifyDataSetChanged();
                }
                else{
                    // No Join is updated on this path, so the value sent on save stays as it was.
                    if(bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                        circleImageView.setImageBitmap(bitmap);
                    }
                }
            }
        });

        recyclerView.setAdapter(joinAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Updating...");
        PD.setCancelable(false);

        // Add fields dynamic profile
        ArrayList<Join> listJoin = joinDAOImplem.selectAtEditProfile(eventDatabase);

        // Rows come from selectAtEditProfile, i.e. those with a non-zero at_edit_profile.
        joinArrayList.addAll(listJoin);

        // An extra type-20 row with an empty value is appended after the stored fields.
        Join join = new Join();
        join.setType(20);
        join.setValue("");
        joinArrayList.add(join);

        joinAdapter.notifyDataSetChanged();

        // Fill empty fields with the attendee's stored data
        for (Join join1: joinArrayList) {
            // Each field is filled only when its value is empty, so a value already stored in
            // dynamicJoin wins; e.g. a "name" row holding "" gets the attendee's name.
            if(join1.getRef().equals("name") && join1.getValue().equals(""))
                join1.setValue(attendee.getName(getActivity()));

            if(join1.getRef().equals("last_name") && join1.getValue().equals(""))
                join1.setValue(attendee.getLastName(getActivity()));

            if(join1.getRef().equals("position") && join1.getValue().equals(""))
                join1.setValue(attendee.getPosition(getActivity()));

            if(join1.getRef().equals("company") && join1.getValue().equals(""))
                join1.setValue(attendee.getCompany(getActivity()));

            if(join1.getRef().equals("img") && join1.getValue().equals(""))
                join1.setValue(attendee.getImg(getActivity()));

            if(join1.getRef().equals("description") && join1.getValue().equals(""))
                join1.setValue(attendee.getDescription(getActivity()));
        }

        joinAdapter.notifyDataSetChanged();

        return v;
    }

    public void saveChanges(ArrayList<Join> joinArrayList){
        JSONArray jsonArray = new JSONArray();
        try {
            for (Join join : joinArrayList) {
                // The first required field with an empty value aborts the whole save with an
                // alert; nothing is sent and the progress dialog is never shown.
                if (join.getRequired() == 1 && join.getValue().equals("")) {
                    alertCompleteAllFields(join.getType());
                    return;
                }

                // A type-4 field is sent only when a bitmap was picked or rotated in this screen;
                // any other field is skipped while empty, so clearing an optional field sends
                // nothing for it.
                if (join.getType() == 4) {
                    if (join.getBitmap() == null) {
                        continue;
                    }
                }
                else{
                    if (join.getValue().equals("")) {
                        continue;
                    }
                }

                // Empezamos con los "ref" especiales.
                if(join.getRef().equals("networking")){
                    // The value "2" stores 2 and any other non-empty value stores 1; the
                    // preference is set locally before the server has answered.
                    if(join.getValue().equals("2")){
                        PreferencesNorralix.setNetworkingActivated(getContext(),2);
                    }
                    else{
                        PreferencesNorralix.setNetworkingActivated(getContext(),1);
                    }
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",join.getId());
                jsonObject.put("value",join.getValue());

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown only after the list passed validation; closed in the handlers of updateUser and
        // parseJsonUpdateUser.
        PD.show();
        updateUser(jsonArray, joinArrayList);
    }

    private void checkPermisionCamera(){
        // The request code 999 must match the case in onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 999);
        }
        else{
            showPictureDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 999:
                // A denied or empty result does nothing, so the user can tap the photo again to be
                // asked once more.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    showPictureDialog();
                }
                break;
        }
    }

    private void showPictureDialog(){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
        pictureDialog.setItems(new String[]{getResources().getString(R.string.photo_camera), getResources().getString(R.string.photo_gallery)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the item array above: 0 is the camera, 1 the gallery.
                switch (which){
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


    //Select photo
    public void choosePhotoFromGallary()
    {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }

    //Make photo with camera
    private void takePhotoFromCamera(){
        // The camera app writes the full-size image to the file passed as EXTRA_OUTPUT, so the
        // result Intent is not used for the camera path.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, so no camera is started and nothing is
                // shown to the user.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A FileProvider content URI lets the camera app write into this app's storage;
                // the authority must match a provider declared in the app manifest.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "com.norralix.eventsbox.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile inserts random digits between prefix and suffix, so two photos taken in
        // the same second still get distinct files.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the camera result can be read back
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -1 is Activity.RESULT_OK; a cancelled pick or capture leaves every field unchanged.
        if (resultCode == -1)
        {
            if (requestCode == CAMERA)
            {
                // Reads back the file whose path createImageFile recorded before the camera was
                // launched.
                File imgFile = new File(mCurrentPhotoPath);
                Bitmap bitmap1 = null;
                try {
                    bitmap1 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(imgFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap1 != null) {
                    // Camera photos are scaled so their longer side becomes 1200; the result is
                    // not kept in the bitmap field.
                    Bitmap bitmapm = scaleDown(bitmap1, 1200, true);

                    for (Join join : joinArrayList) {
                        if (join.getId() == id_photo_selected) {
                            join.setBitmap(bitmapm);
                            join.setValue(bitMapToString(bitmapm));
                        }
                    }

                    joinAdapter.notifyDataSetChanged();
                }
            }

            else if (requestCode == GALLERY)
            {
                if (data != null)
                {
                    Uri contentURI = data.getData();
                    try
                    {
                        // Gallery images are scaled to 800 and kept in the bitmap field, so a
                        // following rotation starts from this image.
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                        bitmap = scaleDown(bitmap, 800,true);

                        for (Join join : joinArrayList) {
                            if (join.getId() == id_photo_selected) {
                                join.setBitmap(bitmap);
                                join.setValue(bitMapToString(bitmap));
                            }
                        }

                        joinAdapter.notifyDataSetChanged();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // On a read failure the field keeps its previous value and the user sees a
                        // short toast.
                        Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Picks the smaller factor so both sides fit the limit: 4000x3000 with 1200 gives min(0.3,
        // 0.4) = 0.3 and 1200x900; a smaller 600x400 image is enlarged, min(2, 3) = 2 giving
        // 1200x800.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

    public String bitMapToString(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG at quality 100; Base64.DEFAULT wraps the text with line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    private void updateUser(final JSONArray jsonArray,ArrayList<Join> listDynamic){

        // Form-encoded POST whose parameters come from getParams below; the response is handled by
        // parseJsonUpdateUser.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJsonUpdateUser(response, listDynamic);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is skipped when the fragment has been detached, but the dialog is
                // still dismissed.
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
                PD.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // "fields" carries the JSON array text of {"id","value"} pairs built in
                // saveChanges; "lang" is the device's language code.
                params.put("action","field_update");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("fields",String.valueOf(jsonArray));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Runs updateUserFields off the main thread; its result is always null and unused.
     */
    public class updateUserTask extends AsyncTask<ArrayList<Join>,String,String>{
        @Override
        protected String doInBackground(ArrayList<Join>... arrayList) {

            updateUserFields(arrayList[0]);

            return null;
        }
    }

    @SuppressLint("WrongConstant")
    public void parseJsonUpdateUser(String response, ArrayList<Join> listDynamic) throws JSONException {
        // Both "error" and "error_name" must be present, or the JSONException is handled by the
        // caller, which dismisses the dialog.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        if(error == 0){
            // getString throws when "photo" is absent; the caller then dismisses the progress
            // dialog.
            String photo = jsonObject.getString("photo");
            if(!photo.equals("")) {
                // The server's photo string goes into every type-4 row; updateUserFields skips
                // type 4, so the local Base64 value does not overwrite it.
                joinDAOImplem.updatePhoto(eventDatabase, photo);
            }

            updateUserTask updateUserTask = new updateUserTask();
            // The dialog closes and the snackbar appears without waiting for the background
            // database writes.
            updateUserTask.execute(listDynamic);

            PD.dismiss();

            if (isAdded() && getActivity() != null) {
                Snackbar.make((RelativeLayout) getActivity().findViewById(R.id.dynamic_profile_layout), R.string.edit_profile_saved, Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_SHORT).show();
            }

        }
        else{
            // A non-zero error only closes the dialog; no message is shown and nothing is stored
            // locally.
            PD.dismiss();
        }
    }

    public void updateUserFields(ArrayList<Join> listDynamic){
        // Does nothing when the fragment's DAO or database has not been set up.
        if(joinDAOImplem == null || eventDatabase == null){

        }
        else {
            for (Join join : listDynamic) {
                // Type-4 rows are left to updatePhoto, which stores the server's photo string.
                if (join.getType() != 4) {
                    joinDAOImplem.updateField(eventDatabase, join);
                }
            }
        }
    }

    public void alertCompleteAllFields(int type){
        String message = "";

        // Type 4 gets the photo-specific message; every other type gets the generic
        // required-fields message.
        if(type == 4){
            message = getResources().getString(R.string.required_photo);
        }
        else {
            message = getResources().getString(R.string.required_fields);
        }

        AlertDialog alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setNegativeButton("OK",null)
                .show();
    }
}
