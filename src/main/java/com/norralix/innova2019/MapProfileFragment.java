/*
 * Shows an editable profile form for the signed-in attendee and saves it both to a server and to
 * the local event database. On setup, the attendee is read from SQLite through the DAO factory,
 * and its fields and a role spinner fill the form. Saving posts the form to the endpoint and
 * writes the same values locally without waiting for the reply. Picking a photo starts a gallery
 * intent, then an AsyncTask decodes the image into the shared bitmapUser field, which the upload
 * request sends as base64 JPEG. The progress dialog PD spans that whole photo path and is
 * dismissed on each of its ending branches.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.RolesDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Roles;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapProfileFragment extends Fragment implements View.OnClickListener{

    /**
     * Both the profile update and the image upload post to this one endpoint, and the "action"
     * parameter tells them apart.
     */
    private static final String REGISTER_URL = "https://events-platform.example/api/index.php";
    private EditText editName, editSurname, editPosition, editCompany, editDescripcion, editWeb,
            editLinkedin, editTwitter, editFacebook,editBehance,editYoutube,editContactMail,editSoundCloud,editInstagram;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee currAttendee;
    private Button buttonSave, buttonCancel;
    private EventDatabase eventDatabase;
    private String tokenShared,idShared;
    private TextView rotateView, noImage;
    private Bitmap bitmapUser;
    private ImageView image;
    /**
     * Event id read from preferences and sent as the "event" parameter of both requests.
     */
    private int EVENT_INT;
    private ArrayList<Roles> rolesArrayList;
    private Spinner spinnerRol;
    /**
     * indexRol is the spinner position whose role id equals the attendee's role; if no role
     * matches, it keeps its previous value, which starts at 0. idRoleSelected is set on save and
     * read later by the update request's getParams.
     */
    private int indexRol,idRoleSelected;
    private RolesDAOImplem rolesDAOImplem;
    /**
     * Non-cancelable dialog that blocks input from the moment a picked photo returns until
     * decoding or upload finishes.
     */
    private ProgressDialog PD;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this, the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops items added by the activity or other fragments, so only the
        // edit-profile menu is shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId()==R.id.menu_save_edit_profile){
            // The menu item reuses the save button's click handling, so both paths run the same
            // save branch of onClick.
            buttonSave.performClick();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_map_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views below are already attached and can be looked up
        // through the activity's hierarchy.
        eventDatabase=EventDatabase.getInstance(getActivity());
        daoFactory=new DAOFactory();
        attendeeDAOImplem=daoFactory.createAttendeeDAO();
        rolesDAOImplem=daoFactory.createRolesDAO();

        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Updating image");
        PD.setCancelable(false);


        // idShared is parsed as an int in setInformation, so it must hold a numeric string.
        tokenShared= PreferencesNorralix.getToken(getActivity());
        idShared=PreferencesNorralix.getId(getActivity());
        EVENT_INT=PreferencesNorralix.getIdEvent(getActivity());
        editName = getActivity().findViewById(R.id.nombre_usuario);
        editSurname = getActivity().findViewById(R.id.apellido_usuario);
        editPosition = getActivity().findViewById(R.id.puesto_usuario);
        editCompany = getActivity().findViewById(R.id.empresa_usuario);
        image = getActivity().findViewById(R.id.foto_perfil);
        rotateView = getActivity().findViewById(R.id.girar_foto_perfil);
        noImage = getActivity().findViewById(R.id.foto_perfil_noimage);
        editDescripcion = getActivity().findViewById(R.id.descripcion_textarea);
        editWeb = getActivity().findViewById(R.id.web_usuario);
        editLinkedin = getActivity().findViewById(R.id.linkedin_usuario);
        editTwitter = getActivity().findViewById(R.id.twitter_usuario);
        editFacebook = getActivity().findViewById(R.id.facebook_usuario);
        editBehance=getActivity().findViewById(R.id.behance_usuario);
        editYoutube=getActivity().findViewById(R.id.youtube_usuario);
        editContactMail=getActivity().findViewById(R.id.mail_usuario);
        editSoundCloud=getActivity().findViewById(R.id.userSoundCloud);
        editInstagram=getActivity().findViewById(R.id.instagram_usuario);
        buttonSave = getActivity().findViewById(R.id.guardar_perfil);
        buttonCancel = getActivity().findViewById(R.id.cancelar_perfil);

        spinnerRol=getActivity().findViewById(R.id.rol_usuario);

        // Must run after every view field above is assigned, because it writes into all of them.
        setInformation();

        buttonSave.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        rotateView.setOnClickListener(this);
        image.setOnClickListener(this);
    }

    /**
     * Reloads the attendee from the local database on every call, so the cancel button also uses
     * it to throw away unsaved edits.
     */
    public void setInformation() {
        currAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(idShared));

        // A missing attendee or id 0 hides save and cancel. A missing attendee also leaves the
        // form unfilled.
        if (currAttendee == null) {
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
            return;
        }else{
            if (currAttendee.getId()==0){
                buttonSave.setVisibility(View.GONE);
                buttonCancel.setVisibility(View.GONE);
            }
        }

        if (currAttendee.getId()==0){
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        }


        // Roles que puede elegir el asistente
        try {
            // Any exception here, including a null list, is swallowed; the spinner is then left as
            // it was and rolesArrayList may stay null, which onClick checks for.
            rolesArrayList=rolesDAOImplem.select(eventDatabase);
            String[] rolstring = new String[rolesArrayList.size()];
            for (int i=0;i<rolesArrayList.size();i++){
                rolstring[i]=rolesArrayList.get(i).getName();
                // Example: role ids 3, 5 and 7 with the attendee's role 5 give indexRol 1, so the
                // spinner opens on the second name.
                if (rolesArrayList.get(i).getId()==currAttendee.getRole()){
                    indexRol=i;
                }
            }

            ArrayAdapter spinnerpais =new ArrayAdapter(getActivity(),R.layout.item_spinner_filter_profile, rolstring);
            spinnerpais.setDropDownViewResource(R.layout.item_spinner_filter_content);
            spinnerRol.setAdapter(spinnerpais);
            spinnerRol.setSelection(indexRol);

        }catch (Exception e){}

       // Si hay información ya introducida se pone

        editName.setText(currAttendee.getName(getActivity()));
        editSurname.setText(currAttendee.getLastName(getActivity()));
        editPosition.setText(currAttendee.getPosition(getActivity()));
        editCompany.setText(currAttendee.getCompany(getActivity()));
        editDescripcion.setText(currAttendee.getDescription(getActivity()));
        editWeb.setText(currAttendee.getWeb(getActivity()));
        editLinkedin.setText(currAttendee.getLinkedin(getActivity()));
        editTwitter.setText(currAttendee.getTwitter(getActivity()));
        editFacebook.setText(currAttendee.getFacebook(getActivity()));
        editBehance.setText(currAttendee.getBehance(getActivity()));
        editYoutube.setText(currAttendee.getYoutube(getActivity()));
        editContactMail.setText(currAttendee.getContactmail(getActivity()));
        editSoundCloud.setText(currAttendee.getSoundCloud(getActivity()));
        editInstagram.setText(currAttendee.getInstagram(getActivity()));
        editSoundCloud.setText(currAttendee.getSoundCloud(getActivity()));
        // Para la imagen
        if (currAttendee.getImg(getActivity()) != null) {
            Log.e("hlaowe",  "setInformation: " +currAttendee.getImg(getContext()));
            if (!currAttendee.getImg(getActivity()).equals("")) {
                Picasso.get()
                        .load(currAttendee.getImg(getActivity()))
                        .transform(new RoundedBitmap.BitmapTransform())
                        .into(image);
                noImage.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            } else {
                Log.e("hlaowe2", "setInformation: " +currAttendee.getImg(getContext()) );

                setNoImage();
            }
        } else {
            Log.e("hlaowe3", "setInformation: " +currAttendee.getImg(getContext()) );
            setNoImage();
        }
    }

    /**
     * Shows the first letter of the first name and of the last name, for example "Ana" and "Ruiz"
     * give "AR". An empty name or surname contributes no letter.
     */
    private void setNoImage() {
        image.setVisibility(View.GONE);
        noImage.setVisibility(View.VISIBLE);

        String name = firstLetter(currAttendee.getName(getContext()));
        String lastname = firstLetter(currAttendee.getLastName(getContext()));
        noImage.setText(name + lastname);
        noImage.setAlpha((float) 0.7);

        // The cast requires noImage's background to be a GradientDrawable; it is recolored with
        // the color stored in preferences.
        GradientDrawable bgShape = (GradientDrawable) noImage.getBackground();
        bgShape.setColor(PreferencesNorralix.getColor(getContext()));
        noImage.setBackground(bgShape);
    }

    /**
     * Expects non-null text and returns its first char as a one-character string.
     */
    private static String firstLetter(String text) {
        return text.isEmpty() ? "" : String.valueOf(text.charAt(0));
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.guardar_perfil){
            // Save branch: works out the role id, sends the server request, then copies the form
            // into the attendee and updates the local row.
            int posicionRol=spinnerRol.getSelectedItemPosition();
            // If the role list failed to load or is empty the position is invalid, and the
            // attendee keeps the role it has.
            if (rolesArrayList != null && posicionRol >= 0 && posicionRol < rolesArrayList.size()) {
                idRoleSelected=rolesArrayList.get(posicionRol).getId();
            } else {
                idRoleSelected=currAttendee.getRole();
            }

            // The request reads the form fields and idRoleSelected inside getParams when Volley
            // builds the body, so idRoleSelected must be set before this call.
            updateAttendee();

            currAttendee.setName(editName.getText().toString());
            currAttendee.setLastname(editSurname.getText().toString());
            currAttendee.setRole(idRoleSelected);
            currAttendee.setCompany(editCompany.getText().toString());
            currAttendee.setPosition(editPosition.getText().toString());
            currAttendee.setDescription(editDescripcion.getText().toString());
            currAttendee.setWeb(editWeb.getText().toString());
            currAttendee.setLinkedin(editLinkedin.getText().toString());
            currAttendee.setTwitter(editTwitter.getText().toString());
            currAttendee.setFacebook(editFacebook.getText().toString());
            currAttendee.setBehance(editBehance.getText().toString());
            currAttendee.setYoutube(editYoutube.getText().toString());
            currAttendee.setContactmail(editContactMail.getText().toString());
            currAttendee.setInstagram(editInstagram.getText().toString());
            currAttendee.setSoundCloud(editSoundCloud.getText().toString());
            // The local row is written right away, whatever the server later answers.
            attendeeDAOImplem.updateAttendee(currAttendee, eventDatabase);


        } else if (v.getId() == R.id.foto_perfil) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 2 is the only code onActivityResult handles.
            startActivityForResult(intent, 2);


        } else if (v.getId() == R.id.cancelar_perfil) {
            // Cancel scrolls back to the top and lets the scroll view take focus before its
            // children, so no field keeps focus; setInformation then restores the stored values.
            ScrollView scroll = (ScrollView) getActivity().findViewById(R.id.scrollViewProfile);
            scroll.setFocusableInTouchMode(true);
            scroll.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
            scroll.scrollTo(0, 0);
            setInformation();
        }

    }


    /**
     * Uploads bitmapUser, so it must only be called after AddPhoto has set that field to a decoded
     * bitmap.
     */
    public void updateImage() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            parseUpdateUpdateImage(response);

                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures end the photo flow here with a toast and by dismissing
                        // the dialog.
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG
                        ).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_update_image");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(EVENT_INT));
                // The bitmap is compressed and encoded when Volley asks for the body, not when the
                // request is queued.
                params.put("picture64", BitMapToString(bitmapUser));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * An "error" value of 0 means success; the returned "picture" URL is then stored for the
     * attendee in the local database. Missing keys throw JSONException, which onResponse catches
     * before dismissing the dialog.
     */
    public void parseUpdateUpdateImage(String response) throws JSONException, IOException {
        //Creating a json object from the response string
        JSONObject obj = new JSONObject(response);


        //Getting values
        int error = obj.getInt("error");
        String message = obj.getString("error_name");

        if (error == 0) {

            String urlImage = obj.getString("picture");
            attendeeDAOImplem.setImage(eventDatabase, currAttendee.getId(), urlImage);

            // Shows the locally decoded bitmap instead of reloading the returned URL.
            image.setImageBitmap(bitmapUser);

            PD.dismiss();
        } else {
            PD.dismiss();
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any non-null data intent with request code 2 starts
        // decoding.
        if (data != null) {
            switch (requestCode) {
                case 2:
                    PD.show();
                    AddPhoto mAddPhoto = new AddPhoto();
                    mAddPhoto.execute(data);
                    break;
            }
        }
    }

    /**
     * Decodes the picked image off the main thread into bitmapUser; onPostExecute runs on the main
     * thread and either starts the upload or closes the dialog when decoding gave null.
     */
    public class AddPhoto extends AsyncTask<Intent, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(Intent... params) {
            Intent data = params[0];
            Uri selectedImage = data.getData();
            try {
                // 800 is the smallest size each side may keep while decodeUri halves the image.
                bitmapUser = decodeUri(getActivity(), selectedImage, 800);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                PD.dismiss();
            }

            return bitmapUser;
        }

        @Override
        protected void onPostExecute(Bitmap imagenBitmap) {
            super.onPostExecute(imagenBitmap);
            if (imagenBitmap != null) {
               updateImage();
            } else {
               PD.dismiss();
            }
        }

    }
    /**
     * Decodes in two passes, each opening a new stream: the first reads only the dimensions, the
     * second decodes with a power-of-two sample size. Example: 3264x2448 with REQUIRED_SIZE 800
     * halves once to 1632x1224 (scale 2); the next halves, 816x612, have 612 below 800, so the
     * loop stops and scale stays 2.
     */
    public static Bitmap decodeUri(Context context, Uri selectedImage, int REQUIRED_SIZE) throws FileNotFoundException {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, o);

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // inSampleSize of 2 decodes every second pixel in each direction, giving a quarter of the
        // pixels.
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, o2);
    }

    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most JPEG detail at the cost of a larger payload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, and these are sent as part of the
        // parameter.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Posts every form field plus role, event, token and device language; the response is only
     * reported to the user and does not change local data.
     */
    public void updateAttendee() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            parseUpdateAttendee(response);

                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may be detached by the time the error arrives, so the toast
                        // needs a live activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_update");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(EVENT_INT));
                params.put("name", editName.getText().toString());
                params.put("last_name", editSurname.getText().toString());
                params.put("id_role", String.valueOf(idRoleSelected));

                params.put("company", editCompany.getText().toString());
                params.put("position", editPosition.getText().toString());
                params.put("description", editDescripcion.getText().toString());
                params.put("web", editWeb.getText().toString());
                params.put("linkedin", editLinkedin.getText().toString());
                params.put("twitter", editTwitter.getText().toString());
                params.put("facebook", editFacebook.getText().toString());
                params.put("behance", editBehance.getText().toString());
                params.put("youtube", editYoutube.getText().toString());
                params.put("contactmail", editContactMail.getText().toString());
                params.put("soundcloud", editSoundCloud.getText().toString());
                params.put("instagram", editInstagram.getText().toString());


                // Two-letter language code of the device locale, for example "es", sent so the
                // server can pick its reply language.
                String language = Locale.getDefault().getLanguage();
                params.put("lang", language);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Shows a snackbar on the fragment's own view when "error" is 0, and otherwise a toast with
     * the server's "error_name" text.
     */
    public void parseUpdateAttendee(String response) throws JSONException, IOException {
        //Creating a json object from the response string
        JSONObject obj = new JSONObject(response);


        //Getting values
        int error = obj.getInt("error");
        String message = obj.getString("error_name");

        if (error == 0) {


            // getView() is null if the fragment has been detached before the response arrives, and
            // the snackbar (or the toast below) is then skipped.
            View root = getView();
            if (root != null) {
                Snackbar.make(root, R.string.edit_profile_saved, Snackbar.LENGTH_LONG)
                        .setDuration(Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else if (getActivity() != null) {

            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

}
