/*
 * Shows one attendee's exhibitor profile, read from the local event database by the id in the
 * fragment arguments, and wires each contact, social, note and favorite control. onCreate reads
 * the id. onCreateView loads the Attendee through the DAO, hides every view whose field is empty
 * and tints the rest with the configured color. Link and mail taps open their target and post an
 * interaction record through Volley. Note and favorite changes are posted to the server first, and
 * are written to the local database only when the response's "error" is 0. The fields interaction,
 * opcionFav and detailNote are set before a request is queued and are read later in getParams or
 * the response parser, so each must be assigned before its request is sent.
 */
package com.norralix.innova2019;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that must be created through newInstance so the attendee id is present in its
 * arguments.
 */
public class ProfileAttendeeExhibitorFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string.
     */
    private static final java.lang.String ARG_NEW_PARAM1 = "idAttendee";

    /**
     * Stays 0 when no arguments were set, and getInt also returns 0 when the key is missing. A
     * lookup for id 0 is treated elsewhere as "not found".
     */
    private int idAttendee;

    private ImageView back,favorite,phone,mail,linkedin,twitter,instagram,facebook,behance,web,logo,note;

    private TextView stand,desc, titleDesc;

    private View background;

    /**
     * Loaded once in onCreateView. parseChangeFav updates its favorite flag in place, so the
     * star's click handler always sees the last confirmed state.
     */
    private Attendee attendee;

    private AttendeeDAOImplem attendeeDAOImplem;

    private EventDatabase eventDatabase;

    private DAOFactory daoFactory;

    /**
     * Either "favorite_set" or "favorite_unset". It is sent as the request action and read again
     * in parseChangeFav to decide which state to store locally.
     */
    private String opcionFav;

    /**
     * Label assigned just before addInteraccion. Volley reads it through getParams when the
     * request is sent.
     */
    private String interaction ="";

    /**
     * EditText of the most recently opened note dialog. changenote and parseChangeNote both read
     * its text, so the dialog must have been opened before either runs.
     */
    private EditText detailNote;


    public ProfileAttendeeExhibitorFragment (){}

    /**
     * Packs the id into the arguments Bundle so it survives the fragment being recreated by the
     * system.
     */
    public static ProfileAttendeeExhibitorFragment newInstance(int idAttendee) {
        ProfileAttendeeExhibitorFragment frgExhibitor = new ProfileAttendeeExhibitorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NEW_PARAM1, idAttendee);
        frgExhibitor.setArguments(args);
        return frgExhibitor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idAttendee = getArguments().getInt(ARG_NEW_PARAM1, 0);
        }

        Log.e("HEEEEYdsada","onCreate: " + idAttendee );

        // Sets a 2 px stroke in the configured event color on the background_profile_box drawable
        // before any view is inflated.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        drawable.setStroke(2, PreferencesNorralix.getColor(getContext()));


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_profile_attendee_exhibitor, container, false);

        //Inicializar
        back = (ImageView) v.findViewById(R.id.item_exhibitor_back);
        stand = (TextView) v.findViewById(R.id.item_exhibitor_stand);
        favorite = (ImageView) v.findViewById(R.id.item_exhibitor_fav);
        note = (ImageView) v.findViewById(R.id.item_exhibitor_note);
        logo = (ImageView) v.findViewById(R.id.item_exhibitor_logo);
        phone = (ImageView) v.findViewById(R.id.item_exhibitor_phone);
        mail = (ImageView) v.findViewById(R.id.item_exhibitor_email);
        linkedin = (ImageView) v.findViewById(R.id.item_exhibitor_linkedin);
        twitter = (ImageView) v.findViewById(R.id.item_exhibitor_twitter);
        facebook = (ImageView) v.findViewById(R.id.item_exhibitor_facebook);
        behance = (ImageView) v.findViewById(R.id.item_exhibitor_behance);
        instagram = (ImageView) v.findViewById(R.id.item_exhibitor_instagram);
        web = (ImageView) v.findViewById(R.id.item_exhibitor_web);
        desc = (TextView) v.findViewById(R.id.item_exhibitor_desc);
        titleDesc = (TextView) v.findViewById(R.id.item_exhibitor_desc_title);
        background = (View) v.findViewById(R.id.item_exhibitor_background);

        //Cerrar fragment
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });


        //Inicializaciones
        eventDatabase = EventDatabase.getInstance(getContext());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // Read once here. The visibility and text decisions below all use this copy.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase,idAttendee);

        background.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        // The sheet and its view are built once and reused on every phone tap. Row visibility and
        // click listeners are reapplied each time it is shown.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        final View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
        mBottomSheetDialog.setContentView(sheetView);

        phone.setColorFilter(PreferencesNorralix.getColor(getContext()));
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.show();

                final LinearLayout bottom_phone = sheetView.findViewById(R.id.bottom_sheet_phone);
                final LinearLayout bottom_message = sheetView.findViewById(R.id.bottom_sheet_message);
                final LinearLayout bottom_mail = sheetView.findViewById(R.id.bottom_sheet_mail);

                // An empty phone hides the call row. Otherwise the row opens the dialer with a
                // "tel:" URI, which shows the number without placing the call.
                if (attendee.getPhone().equals("")) {
                    bottom_phone.setVisibility(View.GONE);
                } else {
                    bottom_phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + attendee.getPhone()));
                            startActivity(callIntent);
                        }
                    });
                }

                if (attendee.getContactmail(getContext()).equals("")) {
                    bottom_mail.setVisibility(View.GONE);
                } else {
                    bottom_mail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The address is passed both in the mailto URI and in EXTRA_EMAIL.
                                // A failure to start the chooser only shows a toast. The
                                // interaction is logged in either case because addInteraccion
                                // comes after the try block.
                                String[] BCC = { attendee.getContactmail(getActivity()) };
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto",attendee.getContactmail(getActivity()), null));
                                sendIntent.putExtra(Intent.EXTRA_EMAIL, BCC);
                                startActivity(Intent.createChooser(sendIntent, "Send email..."));
                            }catch (Exception e){
                                Toast.makeText(getActivity(),"Error",Toast.LENGTH_SHORT).show();
                            }

                            interaction = "mail";
                            addInteraccion();
                        }
                    });

                }

                // Looks up the attendee whose id equals this profile's user_exhibitor value. A
                // result with id 0 counts as no linked contact and hides the message row.
                final Attendee att_contact = attendeeDAOImplem.selectAttendee(eventDatabase, attendee.getUser_exhibitor());

                if (att_contact.getId() == 0) {
                    bottom_message.setVisibility(View.GONE);
                } else {

                    bottom_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(getContext(), MessageActivity.class);
                            Bundle bundle = new Bundle();

                            // MessageActivity receives the contact's id, name, image URL, the
                            // whole Attendee as a Serializable, and a fixed "detail" marker.
                            bundle.putInt("idUser",att_contact.getId());
                            bundle.putString("name",att_contact.getName(getContext()));
                            bundle.putString("urlImage",att_contact.getImg(getContext()));
                            bundle.putSerializable("attendee",att_contact);
                            bundle.putString("detail","detailActivity");

                            intent.putExtras(bundle);

                            startActivity(intent);
                        }
                    });
                }
            }
        });


        // An empty description hides both the text and its title. Otherwise only the title is
        // tinted.
        if(attendee.getDescription(getContext()).equals("")){
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        }else {
            desc.setText(attendee.getDescription(getContext()));
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
        }

        if(attendee.getStand().equals("")){
            stand.setVisibility(View.GONE);
        }else {
            stand.setVisibility(View.VISIBLE);
            stand.setText(attendee.getStand());

            // Reuses the stand view's own background, which must be a GradientDrawable or the cast
            // throws. It is filled white with a 2 px stroke in the event color.
            GradientDrawable drawable = (GradientDrawable) stand.getBackground();
            drawable.setColor(getActivity().getResources().getColor(R.color.white));
            drawable.setStroke(2, PreferencesNorralix.getColor(getContext()));

            stand.setBackground(drawable);
        }

        // The logo is loaded only for a non-empty image URL. Otherwise the layout's default image
        // stays.
        if(!attendee.getImg(getContext()).equals(""))
            Picasso.get().load(attendee.getImg(getContext())).into(logo);


        // Both branches set the same filled icon and differ only in tint: grey when there is no
        // note, the event color when one exists.
        if(attendee.getNote().equals("")){
            note.setImageResource(R.drawable.ic_note_filled);
            note.setColorFilter(getResources().getColor(R.color.gris_inputs_focus));
        }else{
            note.setImageResource(R.drawable.ic_note_filled);
            note.setColorFilter(PreferencesNorralix.getColor(getContext()));
        }

        note.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Re-reads the attendee on every tap so the dialog shows the note last saved by
                // parseChangeNote, not the copy loaded in onCreateView. An id of 0 means no row
                // was found, and the dialog then starts empty.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);

                Log.e("atteee","onClick: " + attendee.getId() + " " + attendee.getNote());

                String note = "";
                if(attendee.getId() != 0) note = attendee.getNote();

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(getResources().getString(R.string.lead_add_note_title));

                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);
                dialogBuilder.setView(dialogView);

                detailNote = (EditText) dialogView.findViewById(R.id.custom_dialog_note_et);
                detailNote.setText(note);
                // Moves the cursor to the end of any existing text so typing appends to it.
                int pos = detailNote.getText().length();
                detailNote.setSelection(pos);

                // A fresh drawable is built for each dialog: corner radius 3, a 2 px stroke in the
                // event color and a white fill.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(3);
                drawable.setStroke(2, PreferencesNorralix.getColor(getContext()));
                drawable.setColor(getResources().getColor(R.color.white));
                detailNote.setBackground(drawable);

                dialogBuilder.setPositiveButton(getResources().getString(R.string.save_note), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String a = detailNote.getText().toString();

                        // changenote takes the text from detailNote itself when the request is
                        // built, so nothing is passed to it here.
                        changenote();
                    }
                });

                dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                AlertDialog b = dialogBuilder.create();
                b.show();

            }
        });


        // A favorite value of 1 shows the filled star and any other value shows the empty one.
        // SRC_IN keeps the icon's shape and replaces its color.
        if(attendee.getFavorite() == 1){
            favorite.setImageResource(R.drawable.ic_star_new);
        }else{
            favorite.setImageResource(R.drawable.ic_star_new_empty);
        }
        favorite.setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_IN);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requests the opposite of the current state. The star and the attendee change
                // only after the server confirms, in parseChangeFav.
                if(attendee.getFavorite() == 1){
                    opcionFav = "favorite_unset";
                    changeFav();
                }else{
                    opcionFav = "favorite_set";
                    changeFav();
                }

                // Refreshes the favorites list when that fragment's static list exists. This runs
                // right after the request is queued, before any response arrives.
                if(MapFavoritesFragment.myFavorites != null) MapFavoritesFragment.attendeeAdapter.notifyDataSetChanged();

            }
        });

        // An empty web address hides the icon. Otherwise the tap opens the address directly and
        // records "web".
        if(attendee.getWeb(getContext()).equals("")){
            web.setVisibility(View.GONE);
        }else {

            web.setVisibility(View.VISIBLE);

            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesApp.openUrl(attendee.getWeb(getActivity()), getActivity());
                    interaction = "web";
                    addInteraccion();
                }
            });
        }


        if(attendee.getLinkedin(getContext()).equals("")){
            linkedin.setVisibility(View.GONE);
        }else {

            linkedin.setVisibility(View.VISIBLE);

            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(attendee.getLinkedin(getActivity()), "linkedin");
                }
            });
        }

        // The mail icon is always hidden; email is reached through the phone bottom sheet instead.
        mail.setVisibility(View.GONE);

        if(attendee.getTwitter(getContext()).equals("")){
            twitter.setVisibility(View.GONE);
        }else {

            twitter.setVisibility(View.VISIBLE);

            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored value is treated as a handle and appended to the site's base URL.
                    // The linkedin and facebook values are opened as full URLs.
                    String twitter = "https://twitter.com/" + attendee.getTwitter(getActivity());
                    openLink(twitter, "twitter");
                }
            });
        }

        if(attendee.getInstagram(getContext()).equals("")){
            instagram.setVisibility(View.GONE);
        }else {

            instagram.setVisibility(View.VISIBLE);

            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String instagram = "https://www.instagram.com/" + attendee.getInstagram(getActivity());
                    openLink(instagram, "instagram");
                }
            });
        }

        if(attendee.getFacebook(getContext()).equals("")){
            facebook.setVisibility(View.GONE);
        }else {

            facebook.setVisibility(View.VISIBLE);

            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(attendee.getFacebook(getActivity()), "facebook");
                }
            });
        }

        if(attendee.getBehance(getContext()).equals("")){
            behance.setVisibility(View.GONE);
        }else {

            behance.setVisibility(View.VISIBLE);

            behance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String behance = "https://www.behance.net/" + attendee.getBehance(getActivity());
                    openLink(behance, "behance");
                }
            });
        }

        // The permission flags hide the favorite and note icons after their listeners were already
        // attached.
        if(!PreferencesNorralix.getPermsFavs(getActivity())) favorite.setVisibility(View.GONE);
        if(!PreferencesNorralix.getPermsNotes(getActivity())) note.setVisibility(View.GONE);

        // The same lookup as in the phone sheet, used here only to decide whether the phone icon
        // appears.
        Attendee att_contact = attendeeDAOImplem.selectAttendee(eventDatabase, attendee.getUser_exhibitor());

        // The icon shows if at least one sheet row would show. For example, with an empty phone,
        // an empty contact mail and a contact id of 0, display stays false and the icon remains
        // hidden.
        phone.setVisibility(View.GONE);

        Boolean display = false;
        if (!attendee.getPhone().equals("")) display = true;
        if (!attendee.getContactmail(getContext()).equals("")) display = true;
        if (att_contact.getId() != 0) display = true;

        if (display){
            phone.setVisibility(View.VISIBLE);
        }

        return v;
    }




    /**
     * Opens the URL, then records code as the interaction text and posts it.
     */
    public void openLink(String url, String code){
        PreferencesApp.openUrl(url, getActivity());
        interaction = code;
        addInteraccion();
    }

    /**
     * Posts an add_interaction form with the event id, this attendee's id as "user", the token and
     * the current interaction label. The response and error callbacks are both empty, so the
     * result is never checked.
     */
    public void addInteraccion(){

        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("user",String.valueOf(attendee.getId()));
                params.put("device","android");
                params.put("token",PreferencesNorralix.getToken(getContext()));
                params.put("os","android");
                params.put("text",interaction);


                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Posts the dialog's untrimmed text as the attendee's note. A response goes to
     * parseChangeNote, and parse failures are only printed.
     */
    public void changenote() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseChangeNote(response);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response can arrive after the fragment is detached, when getResources would
                // throw, so the toast is shown only while it is attached.
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getContext(),getResources().getString(R.string.no_internet) + "",Toast.LENGTH_LONG).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","attendee_update_note");
                // Takes the context from the note view instead of the fragment.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(note.getContext())));
                params.put("id_user",String.valueOf(attendee.getId()));
                params.put("note",detailNote.getText().toString());
                params.put("token",PreferencesNorralix.getToken(note.getContext()));
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Expects a JSON object with an int "error" and a string "error_name"; a missing key throws
     * JSONException to the caller. Only when error is 0 are the icon tint and the local note
     * updated. The tint test uses the untrimmed text while the stored value is trimmed, so text of
     * only spaces tints the icon in the event color and is stored as an empty string.
     */
    public void parseChangeNote(String response) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String name = jsonObject.getString("error_name");

        if(error == 0){
            if(detailNote.getText().toString().equals("")){
                note.setColorFilter(note.getResources().getColor(R.color.gris_inputs_focus));
            }else{
                note.setColorFilter(PreferencesNorralix.getColor(note.getContext()));
            }

            attendeeDAOImplem.setNote(eventDatabase,attendee.getId(),detailNote.getText().toString().trim());
        }
    }

    /**
     * Posts opcionFav as the action, with the attendee id under "id". Network errors show the
     * no-internet toast only while the fragment is attached.
     */
    public void changeFav() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseChangeFav(response);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getContext(),getResources().getString(R.string.no_internet) + "",Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action",opcionFav);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(favorite.getContext())));
                params.put("id",String.valueOf(attendee.getId()));
                params.put("token",PreferencesNorralix.getToken(favorite.getContext()));
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * On error 0, updates the local database, the in-memory attendee and the star in the same
     * direction. Any other error shows the server's error_name as a toast if the fragment is still
     * attached.
     */
    public void parseChangeFav(String response) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String name = jsonObject.getString("error_name");

        if(error == 0){

            if(opcionFav.equals("favorite_unset")){
                attendeeDAOImplem.setFavorite(eventDatabase,attendee.getId(),0);
                attendee.setFavorite(0);
                favorite.setImageResource(R.drawable.ic_star_new_empty);
            }else{
                attendeeDAOImplem.setFavorite(eventDatabase,attendee.getId(),1);
                attendee.setFavorite(1);
                favorite.setImageResource(R.drawable.ic_star_new);
                // Only the set branch reapplies the tint; the unset branch keeps the filter
                // applied in onCreateView.
                favorite.setColorFilter(PreferencesNorralix.getColor(favorite.getContext()));

            }

        }else if (isAdded() && getActivity() != null){
            Toast.makeText(getContext(),name,Toast.LENGTH_SHORT).show();

        }

    }

}
