/*
 * Shows one attendee's profile. onCreateView loads the attendee from the local event database
 * using the id passed through newInstance. It fills in the name, position, description and either
 * the photo or the initials, and picks which action buttons appear from the attendee's flags and
 * the user's permission preferences. Favorite and note changes are POSTed with Volley; only when
 * the JSON reply has an error value of 0 are they written to the local database and shown in the
 * icons. Two AsyncTasks build the profile-field list (LoadData) and the list of attendees sharing
 * a main value (GetJoins). The request builders read the fields attendee, interaction, opcionFav
 * and detailNote when Volley asks for the parameters, so these must hold the intended values until
 * then.
 */
package com.norralix.innova2019;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.DynamicJoin.Join;
import com.norralix.innova2019.DynamicJoin.JoinDAOImplem;
import com.norralix.innova2019.DynamicJoin.JoinMain;
import com.norralix.innova2019.MeetingSlots.SendMeetingSlotsActivity;
import com.norralix.innova2019.Meetings.SendMeetingActivity;
import com.norralix.innova2019.adapter.JoinProfileAdapter;
import com.norralix.innova2019.adapter.SuggestedAttendeesAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.JoinProfile;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAttendeeNewFragment extends Fragment{
    /**
     * Id of the attendee shown, read from the "idAttendee" argument in onCreate; it stays 0 when
     * no arguments are set. The note dialog uses it again to reread the attendee from the
     * database.
     */
    private int idAttendee;
    private EventDatabase eventDatabase;  // Base de datos local
    private RecyclerView recyclerSuggested;
    private RecyclerView recyclerJoins;
    private SuggestedAttendeesAdapter SuggestedAttAdapter;
    private ImageView picUser;
    private ImageView favoriteBtn;
    private ImageView chatBtn;
    private ImageView noteBtn;

    private TextView noImage;
    private TextView name;
    private TextView position;
    private TextView description;
    private TextView titleDesc;
    private TextView titleRecy;
    private TextView titleSugg;
    private Button meetingBtn;
    private ImageView topBackground;
    private ImageView backBtn;
    private ImageView colorRole;

    /**
     * Profile fields of the attendee. Cleared in onCreateView, refilled by LoadData in the
     * background, and returned to LoadData.onPostExecute, which uses its emptiness to decide
     * whether the field list is shown.
     */
    private ArrayList<Join> joinArrayList = new ArrayList<>();

    private int user_id = 0;
    /**
     * Sent as "text" by addInteraccion. It is set to "attendee" on the first resume, or to a link
     * tag such as "twitter" just before each call.
     */
    private String interaction = "";
    private Attendee attendee;
    private Animator currentAnimator;
    private int shortAnimationDuration;
    private EditText detailNote;
    private boolean isResumed = false;
    /**
     * Set by the favorite click just before changeFav and read twice afterwards: by getParams as
     * the request action and by parseChangeFav to pick which state to store. It must keep the same
     * value until the reply has been parsed.
     */
    private String opcionFav; //favorite_set - favorite_unset
    /**
     * Static, so it is shared by every instance of this fragment in the process. Once onResume has
     * sent the "attendee" interaction it stays true, and no code in this class sets it back to
     * false.
     */
    public static boolean interacted = false;
    private DAOFactory daoFactory;
    private JoinDAOImplem joinDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Rows for JoinProfileAdapter, built by LoadData with one entry per profile field, in the same
     * order as joinArrayList.
     */
    private ArrayList<JoinProfile> joinProfileArrayList = new ArrayList<>();
    private ArrayList<Join> joinArrayListAll = new ArrayList<>();
    private ArrayList<Join> joinArrayListUser = new ArrayList<>();
    private JoinProfileAdapter joinProfileAdapter;

    private ArrayList<Attendee> allAttendees = new ArrayList<>();
    /**
     * Filled by GetJoins with attendees whose main value shares at least one comma-separated piece
     * with this attendee's; an attendee is added at most once.
     */
    private ArrayList<Attendee> suggestedAttendees = new ArrayList<>();
    private ArrayList<Join> iconsArrayList;

    private LinearLayout layoutJoins;

    public ProfileAttendeeNewFragment() {

    }

    /**
     * Stores the id under "idAttendee" in the fragment arguments, which onCreate reads back.
     * Arguments are kept by the framework when it recreates the fragment, so the id survives
     * recreation.
     */
    public static ProfileAttendeeNewFragment newInstance(int id) {
        ProfileAttendeeNewFragment fragment = new ProfileAttendeeNewFragment();
        Bundle args = new Bundle();
        args.putInt("idAttendee", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: " );
        if (getArguments() != null) {
            idAttendee = getArguments().getInt("idAttendee", 0);
        }
        // Recolors the stroke of the background_profile_box drawable in place to the event color,
        // width 2, before any view uses it.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        drawable.setStroke(2, PreferencesNorralix.getColor(getContext()));
    }

    /**
     * Hides the photo and shows a circle with the attendee's initials instead, for example "AR"
     * for name "Ana" and last name "Ruiz". Used when there is no image URL, and also for sponsors
     * and exhibitors. The circle gets a white stroke of width 2 and the event color as fill.
     */
    private void setNoImage (){
        picUser.setVisibility(View.INVISIBLE);
        noImage.setVisibility(View.VISIBLE);
        // Takes the first character of name and last name. An empty name or last name adds no
        // initial.
        String inicialName = attendee.getName(getContext()).isEmpty() ? "" : String.valueOf(attendee.getName(getContext()).charAt(0));
        String inicialLastName = attendee.getLastName(getContext()).isEmpty() ? "" : String.valueOf(attendee.getLastName(getContext()).charAt(0));
        noImage.setText(inicialName+inicialLastName);
        GradientDrawable gd = (GradientDrawable)noImage.getBackground();
        gd.setStroke(2,Color.WHITE);
        gd.setColor(PreferencesNorralix.getColor(getContext()));
        noImage.setBackground(gd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.layout_new_profile, container, false);

        Log.e("kekitooo", "onCreateView: " );
        recyclerSuggested = v.findViewById(R.id.recycler_suggested);
        picUser = v.findViewById(R.id.ic_img_profile);
        noImage = v.findViewById(R.id.ic_noimg_profile);
        favoriteBtn = v.findViewById(R.id.ic_fav_profile);
        chatBtn = v.findViewById(R.id.ic_chat_profile);
        noteBtn = v.findViewById(R.id.ic_note_profile);
        name = v.findViewById(R.id.name_profile);
        position = v.findViewById(R.id.position_profile);
        description = v.findViewById(R.id.description_profile);
        titleDesc = v.findViewById(R.id.title_description_profile);
        titleRecy = v.findViewById(R.id.title_recycler_profile);
        titleSugg = v.findViewById(R.id.title_recycler_suggested);
        meetingBtn = v.findViewById(R.id.reunion_btn_profile);
        topBackground = v.findViewById(R.id.top_blue_background_profile);
        backBtn = v.findViewById(R.id.ic_back_profile);
        colorRole = v.findViewById(R.id.color_role_profile);
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        int actual_api = Build.VERSION.SDK_INT;

        recyclerJoins = v.findViewById(R.id.layout_joins_profile);

        // Nested scrolling is turned off on both lists so they do not handle nested scroll
        // gestures themselves and scroll together with the rest of the page.
        recyclerSuggested.setNestedScrollingEnabled(false);
        recyclerJoins.setNestedScrollingEnabled(false);

        // Preparar base de datos
        eventDatabase = EventDatabase.getInstance(getContext());

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        Log.e("ideatt", "onCreateView: " + idAttendee );
        // Loaded synchronously from the local database. Every later step of this method, and all
        // the listeners, call methods on this object.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);
        joinDAOImplem = daoFactory.createJoinDAOImplem();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity rather than removing only this fragment.
                getActivity().finish();
            }
        });

        // Exhibitors and sponsors get a white box with a stroke of 3 in the event color. Everyone
        // else gets a circle tinted with the event color; SRC_ATOP keeps the shape's alpha and
        // replaces its color.
        if (attendee.getExhibitor() == 1 || attendee.getSponsor() == 1) {

            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setColor(getResources().getColor(R.color.white));
            borderDrawable.setStroke(3, PreferencesNorralix.getColor(getContext()));

            picUser.setBackground(borderDrawable);
        } else {
            Drawable iconBackground = getResources().getDrawable(R.drawable.circle_rounded_background);
            iconBackground.setColorFilter(new PorterDuffColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP));
            picUser.setBackground(iconBackground);
        }

        // Aca se ejecutan los joins del usuario
        joinArrayList.clear();

        // The main field decides the role chip, the position text and whether suggestions can
        // appear. When it is null, suggestions are hidden and the chip keeps its layout state.
        JoinMain  joinMain =  attendee.getMain(getActivity());
        if (joinMain != null){
            // Colorcito de cargo de usuario
            if (!joinMain.getColor().equals("")){
                // Color.parseColor throws on a string it cannot read, for example one without the
                // leading "#". The exception is swallowed, and the chip then keeps its layout
                // background.
                try {
                    GradientDrawable jobBg = new GradientDrawable();
                    jobBg.setColor(Color.parseColor(joinMain.getColor()));
                    jobBg.setCornerRadius(7);
                    colorRole.setBackgroundDrawable(jobBg);
                } catch (Exception ignored) {

                }
            } else{
                try {
                    GradientDrawable jobBg = new GradientDrawable();
                    jobBg.setColor(PreferencesNorralix.getColor(getContext()));
                    jobBg.setCornerRadius(7);
                    colorRole.setBackgroundDrawable(jobBg);
                } catch (Exception ignored){

                }
            }
            // An empty main value hides the position, the chip and the suggestions. Otherwise the
            // value is shown, and GetJoins runs only when SplashScreenActivity.SUGGESTED_ACTIVATED
            // is 1; in any other case the suggested list keeps its layout visibility.
            if (joinMain.getValue().isEmpty()){
                position.setVisibility(View.GONE);
                colorRole.setVisibility(View.GONE);
                recyclerSuggested.setVisibility(View.GONE);
                titleSugg.setVisibility(View.GONE);
            }else {
                position.setVisibility(View.VISIBLE);
                colorRole.setVisibility(View.VISIBLE);
                position.setText(joinMain.getValue());
                if (SplashScreenActivity.SUGGESTED_ACTIVATED == 1){
                    new GetJoins().execute();
                }

            }
        }else {
            recyclerSuggested.setVisibility(View.GONE);
            titleSugg.setVisibility(View.GONE);
        }

        // Background color
        topBackground.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        // Set name
        name.setText(attendee.getName(getContext()).trim() + " " + attendee.getLastName(getContext()).trim());

        // Set description
        if (attendee.getDescription(getContext()).equals("")) {
            // An empty description hides both the text and its title.
            description.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        } else {
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
            description.setVisibility(View.VISIBLE);
            titleDesc.setVisibility(View.VISIBLE);
            description.setText(attendee.getDescription(getContext()));
        }

        // Set image

        if (attendee.getImg(getContext()) != null) {
            if (!attendee.getImg(getContext()).equals("")) {

                if (attendee.getSponsor() == 0 && attendee.getExhibitor() == 0){
                    Picasso.get().load(attendee.getImg(getContext())).transform(new RoundedBitmap.BitmapTransform()).into(picUser);
                    picUser.setVisibility(View.VISIBLE);
                    noImage.setVisibility(View.GONE);
                }else {
                    setNoImage();
                }
            } else {
                setNoImage();
            }
        } else {
            setNoImage();
        }



        // setNoImage makes picUser invisible, and invisible views receive no clicks, so this
        // listener only fires when the photo itself is shown.
        picUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!attendee.getImg(getContext()).equals("")){
                    Intent zoomIntent = new Intent(getActivity(), DetailPhotoZoomActivity.class);
                    zoomIntent.putExtra("index", 0);
                    zoomIntent.putExtra("url_photo", attendee.getImg(getContext()));
                    zoomIntent.putExtra("profile", 1);
                    startActivity(zoomIntent);
                }
            }
        });
        // Favorite button
        user_id = attendee.getId();

        // On the signed-in user's own profile, all four action buttons are hidden and the whole
        // else block (listeners, tints, permission checks) is skipped.
        if (attendee.getId() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
            favoriteBtn.setVisibility(View.GONE);
            chatBtn.setVisibility(View.GONE);
            noteBtn.setVisibility(View.GONE);
            meetingBtn.setVisibility(View.GONE);
        } else {
            chatBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
            // Both branches apply the same event-color tint; only the icon differs: a filled star
            // when favorite is 1, an empty star otherwise.
            if (attendee.getFavorite() == 1) {
                favoriteBtn.setImageResource(R.drawable.ic_star_new);
                favoriteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));

            } else {
                favoriteBtn.setImageResource(R.drawable.ic_star_new_empty);
                favoriteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
            }

            // Both branches use the same icon. The tint is grey when there is no note and the
            // event color when a note exists; parseChangeNote applies the same rule after a save.
            if (attendee.getNote().equals("")) {
                noteBtn.setImageResource(R.drawable.ic_note_filled);
                noteBtn.setColorFilter(getResources().getColor(R.color.gris_inputs_focus));
            } else {
                noteBtn.setImageResource(R.drawable.ic_note_filled);
                noteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
            }

            // VIP attendees lose the chat button here. The meeting button is hidden for them
            // further down, after the permission checks that could show it.
            if (attendee.getVip() == 1) {
                chatBtn.setVisibility(View.GONE);
            }

            meetingBtn.setAlpha(0.8f);
            meetingBtn.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

            // With neither meeting permission the button stays hidden. When both permissions are
            // set, the slot listener is attached last and replaces the meeting listener, so a
            // click opens SendMeetingSlotsActivity.
            if (!PreferencesNorralix.getPermsMeetings(getContext()) && !PreferencesNorralix.getPermsMeetingSlots(getContext())) {
                meetingBtn.setVisibility(View.GONE);
            }

            if (PreferencesNorralix.getPermsMeetings(getContext()) && !String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getContext()))) {
                meetingBtn.setVisibility(View.VISIBLE);
                meetingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records an interaction through AccesPageAPI, then opens the meeting
                        // request screen with the attendee id under "user".
                        new AccesPageAPI(getContext(),37).addInteraction();
                        Intent informationIntent = new Intent(getContext(), SendMeetingActivity.class);
                        informationIntent.putExtra("user", attendee.getId());
                        startActivity(informationIntent);

                    }
                });
            }

            if (PreferencesNorralix.getPermsMeetingSlots(getContext()) && !String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getContext()))) {
                meetingBtn.setVisibility(View.VISIBLE);
                meetingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AccesPageAPI(getContext(),37).addInteraction();
                        Intent informationIntent = new Intent(getContext(), SendMeetingSlotsActivity.class);
                        informationIntent.putExtra("user", attendee.getId());
                        startActivity(informationIntent);

                    }
                });
            }

            // Runs after both permission blocks, so the VIP flag wins over any permission that
            // showed the button.
            if (attendee.getVip() == 1) {
                meetingBtn.setVisibility(View.GONE);
            }

            // Passes the id, display name and image URL separately, plus the whole Attendee
            // through putSerializable, and marks the origin with "detail".
            chatBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent messageIntent = new Intent(getContext(), MessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("idUser", attendee.getId());
                    bundle.putString("name", attendee.getName(getContext()));
                    bundle.putString("urlImage", attendee.getImg(getContext()));
                    bundle.putSerializable("attendee", attendee);
                    bundle.putString("detail", "detailActivity");
                    messageIntent.putExtras(bundle);
                    startActivity(messageIntent);
                }
            });



            noteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The attendee is reread from the database instead of using the field.
                    // parseChangeNote stores a saved note only in the database, so this shows a
                    // note saved earlier in this session. An id of 0 is treated as no record and
                    // gives an empty note.
                    Attendee attendee1 = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);
                    Log.e("atteee", "onClick: " + attendee1.getId() + " " + attendee1.getNote() );
                    String note = attendee1.getId() != 0 ? attendee1.getNote() : "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.lead_add_note_title));
                    LayoutInflater inflater = getLayoutInflater();

                    View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);

                    builder.setView(dialogView);
                    // detailNote always points to the EditText of the latest dialog; changenote
                    // and parseChangeNote read the text from it later.
                    detailNote = dialogView.findViewById(R.id.custom_dialog_note_et);
                    detailNote.setText(note);
                    // Puts the cursor at the end of the existing note so typing appends to it.
                    int pos = detailNote.getText().length();
                    detailNote.setSelection(pos);
                    GradientDrawable gdEdit = new GradientDrawable();
                    gdEdit.setCornerRadius(3);
                    gdEdit.setStroke(2, PreferencesNorralix.getColor(getContext()));
                    gdEdit.setColor(getResources().getColor(R.color.white));
                    detailNote.setBackground(gdEdit);

                    builder.setPositiveButton(getResources().getString(R.string.save_note), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String text = detailNote.getText().toString();
                            // changenote takes the note text from detailNote when the request body
                            // is built, not from the local copy above.
                            changenote();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
            favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is chosen from the attendee's current favorite value. That value
                    // changes only after a successful reply in parseChangeFav, so clicks made
                    // before the reply send the same action again.
                    if (attendee.getFavorite() == 1) {
                        opcionFav = "favorite_unset";
                        changeFav();
                    } else {
                        opcionFav = "favorite_set";
                        changeFav();
                    }
                    // Refreshes the favorites list of MapFavoritesFragment when it exists. This
                    // happens right at the click, before the server has replied.
                    if (MapFavoritesFragment.myFavorites != null){
                        MapFavoritesFragment.attendeeAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        // These checks run after the block above, so missing permissions or a networking value of
        // 2, on either the attendee or the event, hide buttons that the earlier code showed.
        if (PreferencesNorralix.getPermsMessages(getActivity()) == false) {
            chatBtn.setVisibility(View.GONE);
        }

        if (attendee.getNetworking() == 2 || PreferencesNorralix.getNetworkingActivated(getContext()) == 2) {
            chatBtn.setVisibility(View.GONE);
            meetingBtn.setVisibility(View.GONE);
        }

        if (PreferencesNorralix.getPermsNotes(getActivity()) == false) {
            noteBtn.setVisibility(View.GONE);
        }

        if (PreferencesNorralix.getPermsFavs(getActivity()) == false) {
            favoriteBtn.setVisibility(View.GONE);
        }

        // Cargar los joins del perfil
        new LoadData().execute();

        return v;
    }

    /*
    Resumes data in view click, and ads interacction
     */

    @Override
    public void onResume() {
        super.onResume();
        Log.e("kekitooo", "onResume: " );
        // getUserVisibleHint is true unless a pager has set it false. Because interacted is
        // static, the "attendee" interaction is sent once per process, not once per profile
        // opened, and only on that first send is the activity title set to the attendee's first
        // name.
        if (getUserVisibleHint() && !interacted) {
            interaction = "attendee";
            getActivity().setTitle(attendee.getName(getActivity()));
            addInteraccion();
            interacted = true;
        }
    }

    /*
      Used to add/remove favorite
    */
    public void changeFav() {
        // Send data
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Acción de cambio de favorito
                            parseChangeFav(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            // Volley calls this when it builds the request body, after changeFav has returned, so
            // opcionFav and attendee are read at that moment. Contexts come from the button view.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", opcionFav);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(favoriteBtn.getContext())));
                params.put("id", String.valueOf(attendee.getId()));
                params.put("token", PreferencesNorralix.getToken(favoriteBtn.getContext()));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The reply must carry an integer "error" and a string "error_name"; getInt and getString
     * throw JSONException if either is missing, even on success. On error 0 the new state is
     * written to the database and to the attendee object and the star is swapped. The unset branch
     * keeps the tint set earlier. Any other code shows error_name while attached.
     */
    public void parseChangeFav(String response) throws JSONException, IOException {
        JSONObject root = new JSONObject(response);
        int error = root.getInt("error");
        String error_name = root.getString("error_name");
        if (error == 0) {
            // Borrado de favorito
            if (opcionFav.equals("favorite_unset")) {
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 0);
                attendee.setFavorite(0);
                favoriteBtn.setImageResource(R.drawable.ic_star_new_empty);
            } else {
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 1);
                attendee.setFavorite(1);
                favoriteBtn.setImageResource(R.drawable.ic_star_new);
                favoriteBtn.setColorFilter(PreferencesNorralix.getColor(favoriteBtn.getContext()));
            }

        } else if (isAdded() && getActivity() != null) {
            Toast.makeText(getContext(), error_name, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * POSTs the current, untrimmed text of detailNote as "note" with the attendee id as "id_user".
     * The reply goes to parseChangeNote. Failures follow the same pattern as changeFav: parse
     * errors are only printed, and network errors toast while the fragment is attached.
     */
    public void changenote() {
        // Send data
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                parseChangeNote(response);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isAdded() && getActivity() != null) {
                                Toast.makeText(getContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "attendee_update_note");
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(noteBtn.getContext())));
                    params.put("id_user", String.valueOf(attendee.getId()));
                    params.put("note", detailNote.getText().toString());
                    params.put("token", PreferencesNorralix.getToken(noteBtn.getContext()));
                    params.put("os", "android");

                    return params;
                }
            };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0 the note icon is tinted grey for empty text and the event color otherwise, and
     * the trimmed text is stored in the database. Any other error code changes nothing and shows
     * no message.
     */
    public void parseChangeNote(String response) throws JSONException, IOException {
        JSONObject root = new JSONObject(response);
        int error = root.getInt("error");
        String error_name = root.getString("error_name");

        if (error == 0) {
            // Actualizar nota
            if (detailNote.getText().toString().equals("")) {
                noteBtn.setColorFilter(noteBtn.getResources().getColor(R.color.gris_inputs_focus));
            } else{
                noteBtn.setColorFilter(PreferencesNorralix.getColor(noteBtn.getContext()));
            }
            attendeeDAOImplem.setNote(eventDatabase, attendee.getId(), detailNote.getText().toString().trim());
        }
    }


    /** Send interaction.
     *
     */
    public void addInteraccion() {
        // Send data
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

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
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("user", String.valueOf(attendee.getId()));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                params.put("text", interaction);
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Static helper. The activity must have a focused view, because the window token is read from
     * getCurrentFocus directly.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Opens the URL through PreferencesApp.openUrl, then records tag as the interaction text and
     * sends it.
     */
    public void openLink(String url, String tag) {
        PreferencesApp.openUrl(url, getActivity());
        interaction = tag;
        addInteraccion();
    }

    /**
     * Loads random attendees from the database in the background, binds them to the suggested list
     * with a click handler that does nothing, then hides the list and its title.
     */
    private class SuggestedProfiles extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {

            ArrayList<Attendee> attendeeArrayList = attendeeDAOImplem.getRandomAttendees(eventDatabase);

            return attendeeArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendeeArrayList) {
            super.onPostExecute(attendeeArrayList);
            SuggestedAttAdapter = new SuggestedAttendeesAdapter(getContext(), attendeeArrayList,
                    new SuggestedAttendeesAdapter.OnItemClickListener() {
                        @Override public void onItemClick(Attendee attendee) {
                        }
                    });


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerSuggested.setLayoutManager(linearLayoutManager);
            recyclerSuggested.setAdapter(SuggestedAttAdapter);

            recyclerSuggested.setVisibility(View.GONE);
            titleSugg.setVisibility(View.GONE);
        }

    }

    /*
    Muestra los usuarios que comparten algún valor del join principal.
     */

    private class GetJoins extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            Log.e("kekitoooloaddata", "doInBackground: " );
            joinArrayListUser.clear();
            joinArrayListAll.clear();
            allAttendees.clear();
            if (attendee != null) {

                JoinMain myMain = attendee.getMain(getContext());

                if (myMain != null) {
                    // allAttendees is cleared above and refilled on every run, so repeated runs do
                    // not duplicate it.
                    allAttendees.addAll(attendeeDAOImplem.onlyAttendees(eventDatabase));

                    String trim = myMain.getValue().trim();

                    String[] myValues = trim.split(",");

                    Log.e("joinisitos1", "doInBackground: " + myMain.getValue() );

                    // Iterate over main_joins
                    for (int i = 0; i < myValues.length; i++) {
                        String currentValue = myValues[i];
                        // Iterate over the attendees

                        for (Attendee attendee : allAttendees) {
                            // Get the main of the attendee and compare
                            // with the current value.
                            if (attendee.getId() != ProfileAttendeeNewFragment.this.attendee.getId()){
                                JoinMain main = attendee.getMain(getContext());
                                if (main != null){
                                    String trim1 = main.getValue().trim();
                                    String[] comparedValues = trim1.split(",");

                                    Log.e("joinisitos1", "doInBackground: " + main.getValue() );

                                    // Iterate over the compared valuess
                                    for (int j = 0; j < comparedValues.length; j++) {
                                        if (currentValue.equals(comparedValues[j])){
                                            if (!suggestedAttendees.contains(attendee)){
                                                suggestedAttendees.add(attendee);
                                            }
                                        }
                                    }
                                }
                            }
                            // Checked after each attendee. The scan for the current piece stops
                            // once six or more are collected, and the scan for each later piece
                            // stops after its first attendee.
                            if (suggestedAttendees.size() > 5) {
                                Log.e("testgetjoins5", "doInBackground: " + suggestedAttendees.size() );
                                break;
                            }
                            Log.e("testgetjoins4", "doInBackground: " + suggestedAttendees.size() );
                        }


                    }
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("holiwisiiswdj", "onPostExecute: " + suggestedAttendees.size() );

            // When there are suggestions, the list and its title are shown, and a click opens
            // DetailAttendeeActivity with the chosen attendee's id under "idAttendee". The empty
            // bundle adds no extras.
            if (suggestedAttendees.size() != 0){
                titleSugg.setVisibility(View.VISIBLE);
                recyclerSuggested.setVisibility(View.VISIBLE);
                SuggestedAttAdapter = new SuggestedAttendeesAdapter(getContext(), suggestedAttendees,
                        new SuggestedAttendeesAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Attendee attendee) {
                                Intent informationIntent = new Intent(getActivity(), DetailAttendeeActivity.class);
                                Bundle bundleDetail = new Bundle();
                                informationIntent.putExtra("idAttendee", attendee.getId());
                                informationIntent.putExtras(bundleDetail);
                                startActivity(informationIntent);
                            }
                        });


                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerSuggested.setLayoutManager(linearLayoutManager);
                recyclerSuggested.setAdapter(SuggestedAttAdapter);
            }else {
                titleSugg.setVisibility(View.GONE);
                recyclerSuggested.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns each at-profile field into a JoinProfile row. The ref picks which of the attendee's
     * links becomes the row link, and any other ref gets "". Row ids are 1-based positions, so the
     * third field gets id 3.
     */
    private class LoadData extends AsyncTask<String, String, ArrayList<Join>> {

        @Override
        protected ArrayList<Join> doInBackground(String... strings) {
            Log.e("kekitoooloaddata", "doInBackground: " );
            joinArrayList.clear();

            joinProfileArrayList.clear();

            if (attendee != null) {
                joinArrayList.addAll(attendee.getAtProfile(getContext()));
                // Iterate over the at_profile joins and check its value
                for (int i = 0; i < joinArrayList.size(); i++) {

                    Join join = joinArrayList.get(i);
                    JoinProfile joinProfile = new JoinProfile();

                    switch (join.getRef()) {

                        case "web":
                            joinProfile.setLink(attendee.getWeb(getActivity()));
                            break;

                        case "linkedin":
                            joinProfile.setLink(attendee.getLinkedin(getActivity()));
                            break;

                        case "contactmail":
                            joinProfile.setLink(attendee.getContactmail(getActivity()));
                            break;

                        case "twitter":
                            joinProfile.setLink(attendee.getTwitter(getActivity()));
                            break;

                        case "instagram":
                            joinProfile.setLink(attendee.getInstagram(getActivity()));
                            break;

                        case "facebook":
                            joinProfile.setLink(attendee.getFacebook(getActivity()));
                            break;

                        case "youtube":
                            joinProfile.setLink(attendee.getYoutube(getActivity()));
                            break;

                        case "behance":
                            joinProfile.setLink(attendee.getBehance(getActivity()));
                            break;

                        case "soundcloud":
                            joinProfile.setLink(attendee.getSoundCloud(getActivity()));
                            break;

                        default:
                            joinProfile.setLink("");
                            break;


                    }

                    // For type 6, the value holds option ids. For example, "3,7" looks up options
                    // 3 and 7, and their non-empty texts are joined as "Design, Marketing". Every
                    // non-empty piece must parse as an integer, or Integer.valueOf throws and the
                    // task stops.
                    if (join.getType() == 6) {
                        /* Multichoice: los valores vienen separados por coma,
                           se busca cada respuesta y se unen separadas por coma.
                         */
                        String values = join.getValue();
                        String[] valuesList = values.trim().split(",");
                        ArrayList<String> answerList = new ArrayList<>();

                        for (int j = 0; j < valuesList.length; j++) {
                            String answerValue = valuesList[j];

                            // Each answer is an option id. The empty piece that an unanswered
                            // question's empty value splits into is skipped.
                            if (answerValue.trim().isEmpty()) {
                                continue;
                            }
                            JoinMain join_value = attendee.getMultichoice(getActivity(), join.getId(), Integer.valueOf(answerValue.trim()));
                            if (!join_value.getValue().isEmpty()){
                                answerList.add(join_value.getValue());
                            }
                        }
                       joinProfile.setText(TextUtils.join(", ", answerList));
                    } else {

                        // For other types, the text comes from getNotMain and is set only when it
                        // is non-null and non-empty; otherwise the row keeps JoinProfile's default
                        // text.
                        JoinMain notMain = attendee.getNotMain(getActivity(), join.getId());

                        if (notMain != null){
                            if (!notMain.getValue().isEmpty()){
                                joinProfile.setText(notMain.getValue());
                            }
                        }

                    }
                    int k = i +1;
                    joinProfile.setId(k);
                    joinProfile.setTitle(join.getTitle());
                    joinProfile.setRef(join.getRef());

                    joinProfileArrayList.add(joinProfile);
                }
            }
            return joinArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Join> joins) {
            super.onPostExecute(joins);
            // With at least one field, the title is shown in the event color and the rows are
            // bound; otherwise the title and the list are hidden.
            if (!joins.isEmpty()){
                titleRecy.setVisibility(View.VISIBLE);
                titleRecy.setTextColor(PreferencesNorralix.getColor(getContext()));
                joinProfileAdapter = new JoinProfileAdapter(getContext(), joinProfileArrayList,
                        new JoinProfileAdapter.OnItemClickListener() {
                            @Override public void onItemClick(JoinProfile joinProfile) {

                                // Routes a click by ref. The web case does the same as openLink
                                // with tag "web". Unknown refs do nothing.
                                switch (joinProfile.getRef()) {

                                    case "web":
                                        Log.e("jtag", "onClick: web");
                                        PreferencesApp.openUrl(attendee.getWeb(getContext()), getActivity());
                                        interaction = "web";
                                        addInteraccion();
                                        break;

                                    case "linkedin":
                                        openLink(attendee.getLinkedin(getActivity()), "linkedin");
                                        break;

                                    case "contactmail":
                                        // Opens a chooser for a mailto intent addressed to the
                                        // contact mail. Any exception shows an "Error" toast, and
                                        // the "mail" interaction is sent either way.
                                        try {
                                            String[] TO = {attendee.getContactmail(getActivity())};
                                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",attendee.getContactmail(getActivity()), null));
                                            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

                                            startActivity(Intent.createChooser(emailIntent, "Send email..."));
                                        } catch (Exception e) {
                                            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                                        }
                                        interaction = "mail";
                                        addInteraccion();
                                        break;

                                    case "twitter":
                                        openLink(attendee.getTwitter(getActivity()), "twitter");
                                        break;

                                    case "instagram":
                                        openLink(attendee.getInstagram(getActivity()), "instagram");
                                        break;

                                    case "facebook":
                                        openLink(attendee.getFacebook(getActivity()), "facebook");
                                        break;

                                    case "youtube":
                                        openLink(attendee.getYoutube(getActivity()), "youtube");
                                        break;

                                    case "behance":
                                        openLink(attendee.getBehance(getActivity()), "behance");
                                        break;

                                    case "soundcloud":
                                        openLink(attendee.getSoundCloud(getActivity()), "soundcloud");
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerJoins.setLayoutManager(linearLayoutManager);
                recyclerJoins.setAdapter(joinProfileAdapter);
            } else{
                titleRecy.setVisibility(View.GONE);
                recyclerJoins.setVisibility(View.GONE);
            }
        }
    }
}
