/*
 * Shows one speaker's profile, read from the local event database by the id passed through
 * newInstance, and fills the name, position, location, description, photo or initials, and contact
 * buttons in onCreateView. Empty fields hide their views. Two background tasks then load the
 * sessions the speaker presents and the sessions they moderate into two lists, and each list backs
 * its own RecyclerView adapter. Each contact-button click stores a label in the interaction field
 * and then calls addInteraccion, which posts that label with the event id, speaker id and token.
 * Tapping a session opens its detail screen and reports the session id.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.norralix.innova2019.adapter.SpeakerAgendaAdapter;
import com.norralix.innova2019.adapter.SpeakerAgendaModeratorAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AgendaDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All views, DAOs, lists and the speaker are rebuilt in onCreateView, so each new view gets fresh
 * state; only idSpeaker comes from onCreate.
 */
public class ProfileSpeakerFragment extends Fragment {

    private TextView name,position,city,description,titleDesc,web,noImage, titleSesion, titleModerator;
    private FloatingActionButton linkedin,facebook,twitter,email,instagram;
    private ImageView backBtn;

    private CircleImageView picUser;
    private RecyclerView recyclerView, recyclerModerator;
    private int idSpeaker;
    public static boolean interacted;
    /**
     * Holds the label of the last contact action ("mail", "facebook", "linkedin", "twitter" or
     * "instagram"). It must be set before addInteraccion runs, because the request sends it as the
     * "text" parameter.
     */
    private String interaction = "";
    private boolean isResumed = false;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;

    private SpeakersDAPImplem speakersDAPImplem;
    private Speaker speaker;

    private SpeakerAgendaAdapter adapter;
    private SpeakerAgendaModeratorAdapter adapterModerator;

    /**
     * Both lists are created once per view and handed to the adapters. The background tasks refill
     * them in place, so the adapters keep seeing the same list objects.
     */
    private ArrayList<Agenda> agendaArrayList, agendaModeratorArray;

    public ProfileSpeakerFragment() {
        // Required empty public constructor
    }
    /**
     * Only the speaker id goes into the arguments Bundle, under the key "idSpeaker" that onCreate
     * reads back.
     */
    public static ProfileSpeakerFragment newInstance(int idSpeaker) {
        ProfileSpeakerFragment fragment = new ProfileSpeakerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("idSpeaker", idSpeaker);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: " );
        // With no arguments, idSpeaker keeps its default of 0. A Bundle without the key also gives
        // 0.
        if (getArguments() != null) {
            idSpeaker = getArguments().getInt("idSpeaker",0);

        }
        // Gives the profile box background drawable a 2-pixel stroke in the event colour before
        // any layout that uses it is inflated.
        GradientDrawable gDBack = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        gDBack.setStroke(2, PreferencesNorralix.getColor(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_speaker, container, false);
        Log.e("kekitooo", "onCreateView: " );
        picUser = view.findViewById(R.id.speaker_profile_image);
        noImage = view.findViewById(R.id.speaker_profile_noimage);
        name = view.findViewById(R.id.speaker_profile_name);
        position = view.findViewById(R.id.speaker_profile_position_company);
        city = view.findViewById(R.id.speaker_profile_city_country);
        description = view.findViewById(R.id.speaker_profile_description);
        titleDesc = view.findViewById(R.id.speaker_profile_title_description);
        web = view.findViewById(R.id.speaker_profile_web);
        linkedin = view.findViewById(R.id.speaker_profile_linkedin);
        facebook = view.findViewById(R.id.speaker_profile_facebook);
        twitter = view.findViewById(R.id.speaker_profile_twitter);
        email = view.findViewById(R.id.speaker_profile_mail);
        instagram = view.findViewById(R.id.speaker_profile_instagram);
        backBtn = view.findViewById(R.id.speaker_profile_back);
        recyclerView = view.findViewById(R.id.speaker_profile_recycler_agenda);
        titleSesion = view.findViewById(R.id.speaker_profile_title_recycler);
        titleModerator = view.findViewById(R.id.speaker_profile_title_recycler_moderator);
        recyclerModerator = view.findViewById(R.id.speaker_profile_recycler_agenda_moderator);
        // The database instance and the DAOs created here are used both by the synchronous speaker
        // lookup below and by the two AsyncTasks.
        eventDatabase = EventDatabase.getInstance(getContext());
        daoFactory = new DAOFactory();
        speakersDAPImplem = daoFactory.createSpeakerDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        agendaArrayList = new ArrayList<>();
        agendaModeratorArray = new ArrayList<>();

        Log.e("ideatt", "onCreateView: "+idSpeaker );

        // The back button is hidden. If made visible again, its click finishes the whole host
        // activity, not just this fragment.
        backBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // The speaker is read on the main thread before any field is filled. Every later step,
        // including both tasks and the interaction request, reads this object.
        speaker = speakersDAPImplem.selectSpeaker(eventDatabase,idSpeaker);

        // Leading and trailing spaces are trimmed from each part, so the single space between them
        // is the only separator.
        name.setText(speaker.getName().trim()+" "+speaker.getLastname().trim());
        // The four branches cover every mix of empty and non-empty position and company. For
        // example, position "Lead" and company "Studio" show "Lead · Studio". With an empty
        // company only "Lead" shows, and with both empty the view is hidden.
        if(speaker.getPosition().equals("") && speaker.getCompany().equals(""))
        {
            position.setVisibility(View.GONE);
        } else if (!speaker.getPosition().equals("") && !speaker.getCompany().equals("")) {
            position.setText(speaker.getPosition() +" \u00b7 "+ speaker.getCompany() );
        }
        else if (speaker.getPosition().equals("")) {
            position.setText(speaker.getCompany());
        }
        else if (speaker.getCompany().equals("")) {
            position.setText(speaker.getPosition() );
        }
        // The same four-way split is used for location. City "Quito" with country "Ecuador" gives
        // "Quito, Ecuador", one empty part shows the other alone, and both empty hides the view.
        if(speaker.getCity().equals("") && speaker.getCountry().equals(""))
        {
            city.setVisibility(View.GONE);
        } else if (!speaker.getCountry().equals("") && !speaker.getCity().equals("")) {
            city.setText(speaker.getCity() +", "+ speaker.getCountry() );
        }
        else if (speaker.getCity().equals("")) {
            city.setText(speaker.getCountry());
        }
        else if (speaker.getCountry().equals("")) {
            city.setText(speaker.getCity() );
        }
        // The description and its title are shown or hidden together. The title takes the event
        // colour only when it is shown.
        if(speaker.getDescription().equals(""))
        {
            description.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        }
        else{
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
            description.setVisibility(View.VISIBLE);
            titleDesc.setVisibility(View.VISIBLE);
            description.setText(speaker.getDescription());
        }
        // When the image is null, neither branch runs, so the photo and the initials view keep
        // whatever visibility the layout gives them.
        if(speaker.getImage()!=null) {
            if (!speaker.getImage().equals("")) {
                // Picasso fetches the image asynchronously and sets it into the circular view when
                // it arrives. The initials view is hidden right away.
                Picasso.get().load(speaker.getImage()).into(picUser);
                noImage.setVisibility(View.GONE);
                picUser.setVisibility(View.VISIBLE);
            } else {
                // No picture: show the speaker's initials instead
                picUser.setVisibility(View.GONE);
                noImage.setVisibility(View.VISIBLE);
                // An empty name or lastname contributes no initial.
                String letter = speaker.getName().isEmpty() ? "" : String.valueOf(speaker.getName().charAt(0));
                String lastname = speaker.getLastname().isEmpty() ? "" : String.valueOf(speaker.getLastname().charAt(0));
                // For example, name "Maria" and lastname "Ruiz" give "MR". An empty lastname gives
                // just "M".
                noImage.setText(letter+lastname);
                noImage.setAlpha(0.7f);
                // Fills the initials view's own GradientDrawable background with the event colour.
                GradientDrawable gd = (GradientDrawable)noImage.getBackground();
                gd.setColor(PreferencesNorralix.getColor(getContext()));
                noImage.setBackground(gd);
            }
        }

        // Each contact button follows the same rule: an empty value hides it, and any other value
        // shows it and adds a click listener that reads the value from the speaker at click time.
        if(speaker.getEmail().equals(""))
            email.setVisibility(View.GONE);
        else {
            email.setVisibility(View.VISIBLE);
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final String[] addressStr = {speaker.getEmail()};
                        // A mailto URI with the address is wrapped in a chooser so the user picks
                        // the mail app. Any exception raised while starting it is shown as an
                        // "Error" toast.
                        Intent mailit = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", speaker.getEmail(), null));
                        mailit.putExtra(Intent.EXTRA_EMAIL, addressStr);
                        startActivity(Intent.createChooser(mailit, "Send email..."));
                    }
                    catch (Exception e) {
                        Toast.makeText(getContext(), "Error",
                                Toast.LENGTH_SHORT).show();
                    }
                    // These two lines sit after the try/catch, so the "mail" interaction is posted
                    // even when opening the mail app failed.
                    interaction="mail";
                    addInteraccion();
                }
            });
        }
        if(speaker.getFacebook().equals(""))
            facebook.setVisibility(View.GONE);
        else {
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // openLink both opens the URL and records "facebook" as the interaction. The
                    // LinkedIn, Twitter and Instagram listeners below do the same with their own
                    // labels.
                    openLink(speaker.getFacebook(),"facebook");
                }
            });
        }
        if(speaker.getLinkedin().equals(""))
            linkedin.setVisibility(View.GONE);
        else {
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(speaker.getLinkedin(),"linkedin");
                }
            });
        }
        if(speaker.getTwitter().equals(""))
            twitter.setVisibility(View.GONE);
        else {
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(speaker.getTwitter(),"twitter");
                }
            });
        }
        if(speaker.getInstagram().equals(""))
            instagram.setVisibility(View.GONE);
        else {
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(speaker.getInstagram(),"instagram");
                }
            });
        }
        // The website is only shown as text. No click listener is attached to it here.
        if(speaker.getWeb().equals(""))
            web.setVisibility(View.GONE);
        else {
            web.setText(speaker.getWeb());
            web.setVisibility(View.VISIBLE);

        }


        // A tapped presented session opens AgendaDetailActivity2 with the whole Agenda as a
        // Serializable extra under "agenda". The access call that follows runs after startActivity
        // returns, once the launch has been requested.
        adapter = new SpeakerAgendaAdapter(getContext(), agendaArrayList, new SpeakerAgendaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda item) {
                Intent intent = new Intent(getActivity(), AgendaDetailActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agenda", item);
                intent.putExtras(bundle);
                startActivity(intent);
                // The second constructor argument, 5, is passed through as given. Its meaning lies
                // inside AccesPageAPI.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(),5);
                accesPageAPI.addInteractionContent(item.getId());
            }

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The moderator list uses an identical click flow, so both kinds of session open the same
        // detail screen and send the same report.
        adapterModerator = new SpeakerAgendaModeratorAdapter(getContext(), agendaModeratorArray, new SpeakerAgendaModeratorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda item) {
                Intent intent = new Intent(getActivity(), AgendaDetailActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agenda", item);
                intent.putExtras(bundle);
                startActivity(intent);
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(),5);
                accesPageAPI.addInteractionContent(item.getId());
            }

        });

        recyclerModerator.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerModerator.setAdapter(adapterModerator);

        // The two tasks run independently and can finish in either order. Each one updates only
        // its own list, title and RecyclerView.
        new LoadAgendas().execute();

        new LoadModerators().execute();

        return view;
    }

    /**
     * Loads the sessions this speaker moderates. The query runs off the main thread, and the views
     * are updated in onPostExecute on the UI thread.
     */
    private class LoadModerators extends AsyncTask<String,String,ArrayList<Agenda>> {

        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            // The query uses the loaded speaker's id, converted to a String, rather than the
            // idSpeaker field.
            return agendaDAOImplem.selectSpeakerAgendaModerator(eventDatabase,String.valueOf(speaker.getId()));
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> agendas) {
            super.onPostExecute(agendas);
            Log.e("yantedeta", "onPostExecute: "+agendas.size() );
            // The list is cleared and refilled rather than replaced, because adapterModerator
            // keeps a reference to this exact list.
            agendaModeratorArray.clear();
            agendaModeratorArray.addAll(agendas);
            // The title and list appear only when there is at least one session. An empty result
            // hides both, and the title takes the event colour only when shown.
            if (agendaModeratorArray.size() != 0) {
                titleModerator.setTextColor(PreferencesNorralix.getColor(getContext()));
                titleModerator.setVisibility(View.VISIBLE);
                recyclerModerator.setVisibility(View.VISIBLE);
            }
            else
            {
                titleModerator.setVisibility(View.GONE);
                recyclerModerator.setVisibility(View.GONE);

            }
            adapterModerator.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors LoadModerators for the sessions the speaker presents, filling agendaArrayList for
     * the main adapter.
     */
    private class LoadAgendas extends AsyncTask<String,String,ArrayList<Agenda>>  {

        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {

            return agendaDAOImplem.selectSpeakerAgenda(eventDatabase,String.valueOf(speaker.getId()));
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> agendas) {
            super.onPostExecute(agendas);
            Log.e("yantedeta", "onPostExecute: "+agendas.size() );
            agendaArrayList.clear();
            agendaArrayList.addAll(agendas);
            if (agendaArrayList.size() != 0) {
                titleSesion.setTextColor(PreferencesNorralix.getColor(getContext()));
                titleSesion.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                titleSesion.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a form-encoded POST through the shared Volley queue. Both the success and error
     * listeners are empty, so the result is never shown to the user.
     */
    public void addInteraccion() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","add_interaction");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                // The "user" parameter carries the speaker's id, so the report identifies which
                // profile was contacted.
                params.put("user",String.valueOf(speaker.getId()));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("text", interaction);
                params.put("os","android");

                return params;
            }
        };

        // The request only joins the singleton queue here, and the network call then runs on
        // Volley's own threads.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Hides the soft keyboard using the window token of the activity's currently focused view, so
     * a view must have focus when this is called.
     */
    public static void hideSoftKeyboard (Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }
    /**
     * Opens the link first, then stores the type and posts it, so the type label reaches the
     * request that addInteraccion builds.
     */
    public void openLink(String link, String type){
        PreferencesApp.openUrl(link,getContext());
        this.interaction=type;
        this.addInteraccion();
    }

}
