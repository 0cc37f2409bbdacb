/*
 * Shows one attendee's profile as a page inside the pager of DetailAttendeeActivity. onCreateView
 * reads the attendee, its role, the event's meetmap and any sponsor category from the local event
 * database, fills the views and hides what is empty or not allowed. buttonsDetail and
 * buttonsContact then attach click handlers that open links, mail, messages or meeting screens, or
 * post changes to the server with Volley. The favourite and note replies are parsed as JSON with
 * "error" and "error_name", and the local database and icons change only when error is 0. The
 * field interaction holds the label that addInteraccion sends, so each caller sets it just before
 * calling.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.DynamicJoin.JoinMain;
import com.norralix.innova2019.MeetingSlots.SendMeetingSlotsActivity;
import com.norralix.innova2019.Meetings.SendMeetingActivity;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.RolesDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.CatSponsor;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Roles;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pager page per attendee. Only the attendee id comes from the arguments; every view reference
 * and all loaded data are set up in onCreateView.
 */
public class DetailAttendeeFragment extends Fragment {

    private ImageView fotoDetail;
    private TextView nombreDetail;
    private TextView cargoEmpresaDetail;
    private TextView descriptionDetail;
    private TextView roleDetail;
    private TextView webDetail;
    private android.widget.TextView contactDetail;
    private EditText detailNote;
    /**
     * Static, so every instance's onCreateView overwrites these two with its own buttons; they
     * refer to the buttons of the page whose view was created last.
     */
    public static ImageButton nextAttendee;
    public static ImageButton previousAttendee;
    private Button buttonSaveNoteId;
    private LinearLayout meetingButton;
    private LinearLayout meetingSlotsButton;
    private LinearLayout layoutNote;
    private ImageButton buttonMail;
    private ImageButton buttonLinkedin;
    private ImageButton buttonTwitter;
    private ImageButton buttonFacebook;
    private ImageButton buttonYoutube;
    private ImageButton buttonInstagram;
    private ImageButton buttonBehance;
    private ImageButton buttonSoundcloud;
    private ImageButton messages;
    private ImageButton notes;
    private ImageButton favorite;
    private View linea;
    /**
     * Local database id of the attendee, read from the arguments in onCreate; it is 0 when the
     * "idAttendee" key is absent.
     */
    private int idAttendee;

    private Attendee attendee;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private Roles roles;
    private RolesDAOImplem rolesDAOImplem;
    /**
     * Label sent as "text" by addInteraccion, such as "attendee", "web", "mail" or a network name
     * passed to openLink.
     */
    private String interaction="";
    /**
     * Shared by all pages and instances. onResume sends the "attendee" view interaction only while
     * this is false and then sets it to true. Nothing in this class sets it back to false.
     */
    public static boolean interacted;
    private SpinKitView spinFavorites;

    private SharedPreferences preferences;
    private String tokenShared;
    /**
     * Numeric user id from "HMPrefs". It is compared with the attendee id so the favourite,
     * messages and notes buttons are hidden on the user's own profile.
     */
    private int idShared;
    private String REGISTER_URL = "https://events.example/api/index.php";
    /**
     * Event id captured once in onCreateView and sent by addInteraccion. The favourite and note
     * requests read the event id again when they are sent.
     */
    private int EVENT_INT;
    private EventDatabase eventDatabase;

    /**
     * Action of the pending favourite request, either "favorite_set" or "favorite_unset". It is
     * set before changeFav and read twice: by getParams for the request body and by parseChangeFav
     * to choose the local state to store.
     */
    private String opcionFav;

    /**
     * The id goes into the argument bundle rather than a constructor because the framework
     * recreates fragments with the no-argument constructor and restores only the arguments.
     */
    public static DetailAttendeeFragment newInstance(int idAttendee) {
        DetailAttendeeFragment fragment = new DetailAttendeeFragment();
        Bundle args = new Bundle();
        args.putInt("idAttendee", idAttendee);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle set by newInstance. If the fragment is built without it,
        // getArguments() returns null and this call throws.
        idAttendee= getArguments().getInt("idAttendee", 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the pager attaches the page itself.
        View root = inflater.inflate(R.layout.fragment_detail_contact, container, false);

        preferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        // Token stored under "token1", or "" when it is missing. Only addInteraccion sends it.
        tokenShared = preferences.getString("token1", "");
        // The stored "id" ("0" when no user is stored) is compared against the attendee id below
        // to hide self-actions.
        idShared = Integer.parseInt(preferences.getString("id", "0"));
        // Read once here so later interaction posts use the event that was current when the page
        // was built.
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        layoutNote = root.findViewById(R.id.layoutNote);
        spinFavorites = root.findViewById(R.id.spin_kit_favorites);
        // The note editor starts hidden; the notes button toggles it.
        layoutNote.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        // Meetmap of the current event. Its dynamic_join flag decides below whether the badge
        // comes from the attendee's JoinMain or from the roles table.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        nombreDetail = root.findViewById(R.id.nombreDetail);
        roleDetail = root.findViewById(R.id.roleDetail);
        cargoEmpresaDetail = root.findViewById(R.id.cargo_empresaDetail);
        webDetail = root.findViewById(R.id.webDetail);
        descriptionDetail = root.findViewById(R.id.descripcionDetail);
        detailNote = root.findViewById(R.id.detail_note);
        contactDetail = root.findViewById(R.id.contactDetail);
        linea = root.findViewById(R.id.separacionDesc);
        buttonMail = root.findViewById(R.id.detailMail);
        buttonLinkedin = root.findViewById(R.id.detailLinkedin);
        buttonTwitter = root.findViewById(R.id.detailTwitter);
        buttonFacebook = root.findViewById(R.id.detailFacebook);
        buttonYoutube = root.findViewById(R.id.detailYoutube);
        buttonInstagram = root.findViewById(R.id.detailInstagram);
        buttonBehance = root.findViewById(R.id.detailBehance);
        buttonSoundcloud = root.findViewById(R.id.detailSoundcloud);
        buttonSaveNoteId = root.findViewById(R.id.button_save_note_id);
        meetingButton = root.findViewById(R.id.meeting_button);
        meetingSlotsButton = root.findViewById(R.id.meeting_slots_button);
        messages = root.findViewById(R.id.detailMessages);
        notes = root.findViewById(R.id.detailNote);
        favorite = root.findViewById(R.id.detailFavorite);
        fotoDetail = root.findViewById(R.id.fotoDetail);
        nextAttendee = root.findViewById(R.id.nextAttendee);
        previousAttendee = root.findViewById(R.id.previousAttendee);

        // arrayListLead is the list the pager shows. With a single entry there is nowhere to move,
        // so both arrows are hidden.
        if (DetailAttendeeActivity.arrayListLead.size() == 1) {
            nextAttendee.setVisibility(View.GONE);
            previousAttendee.setVisibility(View.GONE);
        }

        // The attendee row is loaded first because the role lookup needs its role id.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);
        roles = rolesDAOImplem.selectRole(eventDatabase, attendee.getRole());

        // Full name is the trimmed first name and the trimmed last name, joined by one space.
        nombreDetail.setText(attendee.getName(getActivity()).trim()+" "+attendee.getLastName(getActivity()).trim());
        // Four cases. When both are empty the line is hidden. When both are present it shows
        // position, the "at" string and company, such as "Designer at Studio". When only one is
        // present it is shown alone.
        if (attendee.getPosition(getActivity()).equals("") && attendee.getCompany(getActivity()).equals("")){
            cargoEmpresaDetail.setVisibility(View.GONE);
        } else if (!attendee.getPosition(getActivity()).equals("") && !attendee.getCompany(getActivity()).equals("")){
            cargoEmpresaDetail.setText(attendee.getPosition(getActivity())+" "+getString(R.string.profile_at)+" "+attendee.getCompany(getActivity()));
        } else if (attendee.getPosition(getActivity()).equals("")){
            cargoEmpresaDetail.setText(attendee.getCompany(getActivity()));
        } else if (attendee.getCompany(getActivity()).equals("")){
            cargoEmpresaDetail.setText(attendee.getPosition(getActivity()));
        }

        // Only exhibitors touch the contact line. A linked user (user_exhibitor not 0) makes it
        // visible and clickable, and 0 hides it. For non-exhibitors it keeps its layout state.
        if (attendee.getExhibitor()==1){
            if (attendee.getUser_exhibitor() != 0) {
                contactDetail.setVisibility(View.VISIBLE);
                contactDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The linked user is looked up through MapNorralixActivity.eventDatabase.
                        // A result with id 0 counts as not found, and then the click does nothing.
                        Attendee att = new DAOFactory().createAttendeeDAO().selectAttendee(MapNorralixActivity.eventDatabase,attendee.getUser_exhibitor());
                        if (att.getId() != 0){
                            ArrayList<Attendee> arrayAtt=new ArrayList<>();
                            arrayAtt.clear();
                            arrayAtt.add(att);

                            // Opens a new DetailAttendeeActivity on a one-item list at index 0
                            // with "single" set to 1. The empty bundle adds no extras.
                            Intent i = new Intent(getContext(), DetailAttendeeActivity.class);
                            Bundle bundle = new Bundle();
                            i.putExtra("indexAttendee",0);
                            i.putExtra("listaAttendees",arrayAtt);
                            i.putExtra("single",1);
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    }
                });
            } else {
                contactDetail.setVisibility(View.GONE);
            }
        }
        descriptionDetail.setText(attendee.getDescription(getActivity()));
        webDetail.setText(attendee.getWeb(getActivity()));
        // The note is shown trimmed. The icon check further down tests the stored value as it is.
        detailNote.setText(attendee.getNote().trim());


        // With dynamic join on, the badge text and colour come from the attendee's JoinMain, and a
        // null JoinMain leaves the badge as laid out. An empty colour falls back to the app colour
        // from PreferencesNorralix, and an empty value hides the badge.
        if (meetmap.getDynamic_join() == 1) {
            JoinMain joinMain;
            joinMain = attendee.getMain(getActivity());
            if (joinMain != null) {
                if (!joinMain.getColor().equals("")) {
                    // Color.parseColor throws IllegalArgumentException on a malformed string. Such
                    // failures are swallowed, so the badge keeps its previous background.
                    try {
                        GradientDrawable drawable = new GradientDrawable();
                        int colorRole = Color.parseColor(joinMain.getColor());
                        drawable.setColor(colorRole);
                        drawable.setCornerRadius(7);
                        roleDetail.setBackgroundDrawable(drawable);
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        GradientDrawable drawable = new GradientDrawable();
                        int colorRole = PreferencesNorralix.getColor(getActivity());
                        drawable.setColor(colorRole);
                        drawable.setCornerRadius(7);
                        roleDetail.setBackgroundDrawable(drawable);
                    } catch (Exception e) {

                    }
                }
                if (!joinMain.getValue().equals("")) {
                    roleDetail.setText(joinMain.getValue());
                    roleDetail.setVisibility(View.VISIBLE);
                } else {
                    roleDetail.setVisibility(View.GONE);
                }
            }
        } else {
            // Without dynamic join the badge first takes the role's name and colour. Sponsors then
            // overwrite both below.
            roleDetail.setText(roles.getName());
            try {
                GradientDrawable drawable = new GradientDrawable();
                int colorRole = Color.parseColor(roles.getColor());
                drawable.setColor(colorRole);
                drawable.setCornerRadius(7);
                roleDetail.setBackgroundDrawable(drawable);
            } catch (Exception e) {

            }

            // For a sponsor with a category, the badge shows the category name in upper case. Its
            // colour is used only when the string is longer than five characters, so "#FF8800"
            // (seven characters) is parsed while "" or "#FFF" falls back to "#333333". A sponsor
            // without a category shows "SPONSOR" on "#333333".
            if (attendee.getSponsor() == 1) {
                if (attendee.getSponsor_category() != 0) {
                    CatSponsor catSponsor = daoFactory.createCatSponsorsDAOImplem().selectCategory(eventDatabase, attendee.getSponsor_category());
                    roleDetail.setText(catSponsor.getName().toUpperCase());
                    GradientDrawable drawable = new GradientDrawable();
                    int colorRole;
                    if (catSponsor.getColor().length() > 5) {
                        colorRole = Color.parseColor(catSponsor.getColor());
                    } else {
                        colorRole = Color.parseColor("#333333");
                    }
                    drawable.setColor(colorRole);
                    drawable.setCornerRadius(7);
                    roleDetail.setBackgroundDrawable(drawable);
                } else {
                    roleDetail.setText("SPONSOR");
                    GradientDrawable drawable = new GradientDrawable();
                    int colorRole = Color.parseColor("#333333");
                    drawable.setColor(colorRole);
                    drawable.setCornerRadius(7);
                    roleDetail.setBackgroundDrawable(drawable);
                }
            } else {
                roleDetail.setText(roles.getName());
            }
        }
        // Resets the label to the default page view before any click changes it.
        interaction = "attendee";

        // A null or empty image URL shows the flat avatar. Attendees who are neither sponsor nor
        // exhibitor get the RoundedBitmap transform; sponsors and exhibitors load untransformed.
        if (attendee.getImg(getActivity()) != null) {
            if (!attendee.getImg(getActivity()).equals("")) {
                if (attendee.getSponsor() == 0 && attendee.getExhibitor() == 0) {
                    Picasso.get().load(attendee.getImg(getActivity())).transform(new RoundedBitmap.BitmapTransform()).into(fotoDetail);
                } else {
                    Picasso.get().load(attendee.getImg(getActivity())).into(fotoDetail);
                }
            } else {
                Drawable myDrawable = getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar);
                fotoDetail.setImageDrawable(myDrawable);
            }
        } else {
            Drawable myDrawable = getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar);
            fotoDetail.setImageDrawable(myDrawable);
        }

        // On the user's own profile the three personal actions are hidden. Otherwise the icons
        // reflect the stored favourite and note state, VIPs lose the messages button and sponsors
        // lose the notes button.
        if (attendee.getId() == idShared){
            favorite.setVisibility(View.GONE);
            messages.setVisibility(View.GONE);
            notes.setVisibility(View.GONE);
        } else {
            if (attendee.getFavorite() == 1) {
                favorite.setImageResource(R.mipmap.ic_favorites_yes);
            } else {
                favorite.setImageResource(R.mipmap.ic_favorites_no);
            }
            if (attendee.getNote().equals("")) {
                notes.setImageResource(R.mipmap.ic_notes_no);
            } else {
                notes.setImageResource(R.mipmap.ic_notes_yes);
            }

            if (attendee.getVip()==1){
                messages.setVisibility(View.GONE);
            }

            if (attendee.getSponsor()==1){
                notes.setVisibility(View.GONE);
            }

        }

        // This check comes after the profile branch, so a missing messages permission hides the
        // button whatever that branch decided.
        if (!PreferencesNorralix.getPermsMessages(getActivity())) {
            messages.setVisibility(View.GONE);
        }

        // Each optional field or network button is hidden when its value is empty. Visible ones
        // get their listeners from buttonsContact.
        if (attendee.getWeb(getActivity()).equals("")) {
            webDetail.setVisibility(View.GONE);
        }

        // The separator line goes with the description so no stray divider remains.
        if (attendee.getDescription(getActivity()).equals("")) {
            linea.setVisibility(View.GONE);
            descriptionDetail.setVisibility(View.GONE);
        }

        if (attendee.getLinkedin(getActivity()).equals("")) {
            buttonLinkedin.setVisibility(View.GONE);
        }

        if (attendee.getTwitter(getActivity()).equals("")) {
            buttonTwitter.setVisibility(View.GONE);
        }

        if (attendee.getFacebook(getActivity()).equals("")) {
            buttonFacebook.setVisibility(View.GONE);
        }

        if (attendee.getContactmail(getActivity()).equals("")) {
            buttonMail.setVisibility(View.GONE);
        }

        if (attendee.getInstagram(getActivity()).equals("")) {
            buttonInstagram.setVisibility(View.GONE);
        }

        if (attendee.getYoutube(getActivity()).equals("")) {
            buttonYoutube.setVisibility(View.GONE);
        }

        if (attendee.getBehance(getActivity()).equals("")) {
            buttonBehance.setVisibility(View.GONE);
        }

        if (attendee.getSoundCloud(getActivity()).equals("")) {
            buttonSoundcloud.setVisibility(View.GONE);
        }

        // Opens the site through PreferencesApp.openUrl, then logs the visit with the label "web".
        webDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferencesApp.openUrl(attendee.getWeb(getActivity()),getActivity());
                interaction = "web";
                addInteraccion();
            }
        });

        // Listeners are attached to every button, hidden ones included; a hidden button cannot be
        // tapped.
        buttonsDetail();
        buttonsContact();

        meetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both meeting buttons record an access with AccesPageAPI code 37 before opening
                // their request screen. The attendee id is passed under "user".
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 37);
                accesPageAPI.addInteraction();
                Intent i = new Intent(getActivity(), SendMeetingActivity.class);
                i.putExtra("user",attendee.getId());
                startActivity(i);
            }
        });

        meetingSlotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 37);
                accesPageAPI.addInteraction();
                Intent i = new Intent(getActivity(), SendMeetingSlotsActivity.class);
                i.putExtra("user",attendee.getId());
                startActivity(i);
            }
        });

        // The meeting button shows only when the meetings permission is on and the attendee is not
        // the logged-in user.
        if (!PreferencesNorralix.getPermsMeetings(getActivity())) {
            meetingButton.setVisibility(View.GONE);
        } else {
            String idUserLogin = PreferencesNorralix.getId(getActivity());
            // Here the own-profile check compares the attendee id as text with the id string from
            // PreferencesNorralix, unlike the numeric check against idShared above.
            if (String.valueOf(attendee.getId()).equals(idUserLogin)) {
                meetingButton.setVisibility(View.GONE);
            } else {
                meetingButton.setVisibility(View.VISIBLE);
            }
        }

        // Same rule as above for the slots button, under its own permission.
        if (!PreferencesNorralix.getPermsMeetingSlots(getActivity())) {
            meetingSlotsButton.setVisibility(View.GONE);
        } else {
            String idUserLogin = PreferencesNorralix.getId(getActivity());
            if (String.valueOf(attendee.getId()).equals(idUserLogin)) {
                meetingSlotsButton.setVisibility(View.GONE);
            } else {
                meetingSlotsButton.setVisibility(View.VISIBLE);
            }
        }

        // The VIP check runs last, so it overrides whatever the permission checks decided for both
        // meeting buttons.
        if (attendee.getVip()==1){
            meetingSlotsButton.setVisibility(View.GONE);
            meetingButton.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Needs the fields assigned in onCreateView, so it is called from there after the views are
     * found.
     */
    public void buttonsDetail() {

        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle resets the save button to its normal look, clearing an "OK" left by
                // an earlier save.
                buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note));
                buttonSaveNoteId.setText(getContext().getResources().getString(R.string.save_note));
                buttonSaveNoteId.setTextColor(getResources().getColor(R.color.colorNorralix));


                if (layoutNote.getVisibility() == View.GONE) {
                    layoutNote.setVisibility(View.VISIBLE);
                } else {
                    layoutNote.setVisibility(View.GONE);
                }
            }
        });

        buttonSaveNoteId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changenote();
            }
        });

        messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MessageActivity gets the id, first name, image URL, the Attendee as a
                // Serializable and a "detail" marker naming the caller.
                Intent i = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(getActivity()));
                bundle.putString("urlImage", attendee.getImg(getActivity()));
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spinner stands in for the star while the request runs. Both of changeFav's
                // listeners put the star back.
                spinFavorites.setVisibility(View.VISIBLE);
                favorite.setVisibility(View.INVISIBLE);
                // After a 500 ms delay the direction is chosen from the attendee's favourite value
                // at that moment: 1 leads to "favorite_unset", anything else to "favorite_set".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (attendee.getFavorite() == 1) {
                            opcionFav = "favorite_unset";
                            changeFav();

                        } else {
                            opcionFav = "favorite_set";
                            changeFav();

                        }
                        // The favourites list is refreshed right after the request is queued, not
                        // after the reply arrives.
                        if (MapFavoritesFragment.myFavorites != null) {
                            MapFavoritesFragment.attendeeAdapter.notifyDataSetChanged();
                        }

                    }
                }, 500);
            }

        });

        // The arrows move the shared pager of DetailAttendeeActivity and wrap around at both ends.
        nextAttendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAttendee();
            }
        });

        previousAttendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousAttendee();
            }
        });

    }

    /**
     * Each network button opens its URL through openLink, which then logs the network's name.
     */
    public void buttonsContact(){
        buttonMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds an ACTION_SENDTO mailto intent that also carries the address in
                    // EXTRA_EMAIL, and shows it in a chooser. Any exception, such as no app
                    // handling it, shows an "Error" toast. The "mail" interaction is logged either
                    // way.
                    String[] addresses = {attendee.getContactmail(getActivity())};
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", attendee.getContactmail(getActivity()), null));
                    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                    startActivity(Intent.createChooser(intent, "Send email..."));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
                interaction = "mail";
                addInteraccion();
            }
        });

        buttonLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getLinkedin(getActivity()), "linkedin");
            }
        });

        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getTwitter(getActivity()), "twitter");
            }
        });

        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getFacebook(getActivity()), "facebook");
            }
        });

        buttonYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            openLink(attendee.getYoutube(getActivity()), "youtube");
            }
        });

        buttonInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            openLink(attendee.getInstagram(getActivity()), "instagram");
            }
        });

        buttonBehance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            openLink(attendee.getBehance(getActivity()), "behance");
            }
        });

        buttonSoundcloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            openLink(attendee.getSoundCloud(getActivity()), "soundcloud");
            }
        });
    }

    /**
     * The label is set after the link opens and before the post. Volley calls getParams when it
     * builds the body, so the label sent is whatever interaction holds at that moment.
     */
    public void openLink(String link, String opcion){
        PreferencesApp.openUrl(link, getActivity());
        interaction = opcion;
        addInteraccion();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getUserVisibleHint is true only for the page the pager marks as visible. Neighbouring
        // pages that the pager creates ahead of time therefore neither set the title nor log a
        // view.
        if (getUserVisibleHint()) {

            if (!interacted) {
                interaction = "attendee";
                getActivity().setTitle(attendee.getName(getActivity()));
                addInteraccion();
                interacted = true;
            }
        }
    }

    /**
     * Wraps from the first page to the last. With 5 items, 0 goes to 4; otherwise the page moves
     * back one.
     */
    public void previousAttendee() {
        if (DetailAttendeeActivity.viewPagerDetail.getCurrentItem() == 0) {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.arrayListLead.size()-1);
        } else {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem() - 1);
        }

    }

    /**
     * Wraps from the last index, size - 1, to the first. With 5 items, 4 goes to 0; otherwise the
     * page moves forward one.
     */
    public void nextAttendee() {
        if (DetailAttendeeActivity.viewPagerDetail.getCurrentItem() == DetailAttendeeActivity.arrayListLead.size() - 1) {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(0);
        } else {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem() + 1);
        }

    }

    /**
     * Posts the action in opcionFav with the event, the attendee id, the token and the OS. The
     * reply goes to parseChangeFav.
     */
    public void changeFav() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // JSON or IO errors are only printed. The spinner is still cleared because the
                    // lines after the try run regardless.
                    parseChangeFav(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                spinFavorites.setVisibility(View.GONE);
                favorite.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                spinFavorites.setVisibility(View.GONE);
                favorite.setVisibility(View.VISIBLE);
                // The toast is shown only while the fragment is attached, since getResources needs
                // an attached fragment.
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", opcionFav);
                // Event and token are read through the star's context when the request is sent,
                // not through getActivity.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(favorite.getContext())));
                params.put("id", String.valueOf(attendee.getId()));
                params.put("token", PreferencesNorralix.getToken(favorite.getContext()));
                params.put("os", "android");


                return params;
            }
        };

        // Added to the shared queue, the request runs asynchronously and this method returns at
        // once.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Both "error" and "error_name" must be present, otherwise a JSONException is thrown before
     * anything changes. On error 0 the new state goes into the database and into the attendee
     * object, so the next click flips it back, and the icon is updated. Any other code shows
     * error_name.
     */
    public void parseChangeFav(String response) throws JSONException, IOException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        if (error == 0) {

            if (opcionFav.equals("favorite_unset")) {
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 0);
                attendee.setFavorite(0);
                favorite.setImageResource(R.mipmap.ic_favorites_no);
            } else {
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 1);
                attendee.setFavorite(1);
                favorite.setImageResource(R.mipmap.ic_favorites_yes);
            }
        } else if (isAdded() && getActivity() != null) {
            Toast.makeText(getActivity(), errorName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts "attendee_update_note" with the editor text. On a network error the save button turns
     * red with "ERROR" and stays disabled for 1000 ms, then returns to its normal look.
     */
    public void changenote() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseChangeNote(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // A duration of 1 is the value of Toast.LENGTH_LONG.
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), 1).show();
                buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note_error));
                buttonSaveNoteId.setText("ERROR");
                buttonSaveNoteId.setTextColor(getResources().getColor(R.color.blanco));

                // Disabled so the note cannot be resubmitted while the error state is shown.
                buttonSaveNoteId.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note));
                        buttonSaveNoteId.setText(getContext().getResources().getString(R.string.save_note));
                        buttonSaveNoteId.setTextColor(getResources().getColor(R.color.colorNorralix));
                        buttonSaveNoteId.setEnabled(true);

                    }
                }, 1000);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "attendee_update_note");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(buttonSaveNoteId.getContext())));
                // This request names the attendee "id_user", where the favourite request uses
                // "id". The note is sent untrimmed; only the local copy is stored trimmed.
                params.put("id_user", String.valueOf(attendee.getId()));
                params.put("note", detailNote.getText().toString());
                params.put("token", PreferencesNorralix.getToken(buttonSaveNoteId.getContext()));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * A missing "error" or "error_name" throws a JSONException. A non-zero error leaves the UI
     * unchanged and shows no message.
     */
    public void parseChangeNote(String response) throws JSONException, IOException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {

            if (detailNote.getText().toString().equals("")) {
                notes.setImageResource(R.mipmap.ic_notes_no);
            } else {
                notes.setImageResource(R.mipmap.ic_notes_yes);
            }

            // The local note is stored trimmed. The next onCreateView shows it from the database.
            attendeeDAOImplem.setNote(eventDatabase, attendee.getId(), detailNote.getText().toString().trim());

            // Resources come through the button, as the reply can arrive after the fragment is
            // detached.
            buttonSaveNoteId.setBackgroundDrawable(buttonSaveNoteId.getResources().getDrawable(R.drawable.button_save_note_done));
            buttonSaveNoteId.setText("OK");
            buttonSaveNoteId.setTextColor(buttonSaveNoteId.getResources().getColor(R.color.blanco));

            // The editor closes 500 ms after "OK". The button keeps "OK" until the notes button is
            // toggled again and resets it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutNote.setVisibility(View.GONE);
                }
            }, 500);
            // The keyboard is hidden only while the fragment still has an activity.
            if (getActivity() != null) {
                hideSoftKeyboard(getActivity());
            }

        }
    }

    /**
     * Logs one interaction and does not wait for the result: both listeners are empty, so a
     * failure is neither retried nor shown. The attendee goes under "user", with the event from
     * EVENT_INT.
     */
    public void addInteraccion() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "add_interaction");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("user", String.valueOf(attendee.getId()));
                params.put("device", "android");
                // Uses the token read from "HMPrefs" when the view was created, while the
                // favourite and note requests read it from PreferencesNorralix.
                params.put("token", tokenShared);
                params.put("text", interaction);
                params.put("os", "android");

                return params;
            }
        };

        // Queued on the shared Volley queue; it runs asynchronously.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Hides the soft keyboard for whichever view in the activity currently has focus; does nothing
     * when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        // hideSoftInputFromWindow works from a window token, so the token is taken from the
        // focused view. Flag 0 requests no special hide behaviour.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

}
