package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.adapter.AgendaDocumentsAdapter;
import com.norralix.innova2019.adapter.AgendaSlotAdapter;
import com.norralix.innova2019.adapter.DetailBoardSpeakersAdapter;
import com.norralix.innova2019.adapter.TagsAgendaAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AgendaDAOImplem;
import com.norralix.innova2019.dao.AgendaSlotDAOImplem;
import com.norralix.innova2019.dao.CatAgendaDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.DocumentsDAOImplem;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.model.AgendaSlot;
import com.norralix.innova2019.model.CatAgenda;
import com.norralix.innova2019.model.Document;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.notifications.NotificationUtils;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A session's detail: day and time, place, description, categories, speakers and moderators,
 * documents, the stream link, the rating and the user's booking. Extras: "agenda" (the session
 * shown by the lists) or, from the reminder, only "id" with a null "agenda", in which case the
 * session is read from the local table; "positionList" is the list row it was opened from.
 * The booking depends on the session: sessions with slots book a slot, limited ones take a
 * place (or a queue place when full), and the others are bookmarked.
 */
public class AgendaDetailActivity2 extends AppCompatActivity {

    private Agenda agenda;
    private int positionList;

    private EventDatabase eventDatabase;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private SpeakersDAPImplem speakersDAPImplem;
    private DocumentsDAOImplem documentsDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;

    private TextView name, date, hour, location, desc, places;
    private ImageView bookmark;
    private Button bookButton, urlButton;
    private RatingBar ratingBar;
    private TextView ratingText;
    private LinearLayout layoutSpeakers, layoutModerators, layoutDocuments, layoutSlots, layoutRating, layoutCategories;

    private ArrayList<AgendaSlot> slotArrayList = new ArrayList<>();
    private AgendaSlotAdapter slotAdapter;

    /** Guards against a second request while one is on its way. */
    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_detail_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        eventDatabase = EventDatabase.getInstance(this);
        DAOFactory daoFactory = new DAOFactory();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        speakersDAPImplem = daoFactory.createSpeakerDAOImplem();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            agenda = (Agenda) extras.getSerializable("agenda");
            positionList = extras.getInt("positionList", -1);
            if (agenda == null) {
                agenda = agendaDAOImplem.selectAgenda(eventDatabase, extras.getInt("id", 0));
            }
        }
        if (agenda == null) {
            agenda = new Agenda();
        }

        name = findViewById(R.id.agenda_detail_name);
        date = findViewById(R.id.agenda_detail_date);
        hour = findViewById(R.id.agenda_detail_hour);
        location = findViewById(R.id.agenda_detail_location);
        desc = findViewById(R.id.agenda_detail_desc);
        places = findViewById(R.id.agenda_detail_places);
        bookmark = findViewById(R.id.agenda_detail_bookmark);
        bookButton = findViewById(R.id.agenda_detail_book);
        urlButton = findViewById(R.id.agenda_detail_url);
        ratingBar = findViewById(R.id.agenda_detail_rating);
        ratingText = findViewById(R.id.agenda_detail_rating_text);
        layoutSpeakers = findViewById(R.id.agenda_detail_layout_speakers);
        layoutModerators = findViewById(R.id.agenda_detail_layout_moderators);
        layoutDocuments = findViewById(R.id.agenda_detail_layout_documents);
        layoutSlots = findViewById(R.id.agenda_detail_layout_slots);
        layoutRating = findViewById(R.id.agenda_detail_layout_rating);
        layoutCategories = findViewById(R.id.agenda_detail_layout_categories);

        setTitle(agenda.getName());
        showInfo();
        showCategories();
        showSpeakers();
        showDocuments();
        showRating();
        showBooking();
    }

    private void showInfo() {
        name.setText(agenda.getName());
        date.setText(formatDate(agenda.getDate()));
        hour.setText(shortHour(agenda.getTime_start()) + " - " + shortHour(agenda.getTime_end()));

        if (agenda.getLocation() != null && !agenda.getLocation().equals("")) {
            location.setVisibility(View.VISIBLE);
            location.setText(agenda.getLocation());
        } else {
            location.setVisibility(View.GONE);
        }

        if (agenda.getDesc() != null && !agenda.getDesc().equals("")) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(Html.fromHtml(agenda.getDesc()));
            desc.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            desc.setVisibility(View.GONE);
        }

        if (agenda.getUrl() != null && !agenda.getUrl().equals("")) {
            urlButton.setVisibility(View.VISIBLE);
            urlButton.getBackground().setTint(PreferencesNorralix.getColor(this));
            urlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesApp.openUrl(agenda.getUrl(), AgendaDetailActivity2.this);
                }
            });
        } else {
            urlButton.setVisibility(View.GONE);
        }
    }

    /**
     * Categories are stored as "[3, 7]"; those found in the category table are shown as tags.
     */
    private void showCategories() {
        ArrayList<CatAgenda> selected = new ArrayList<>();
        ArrayList<Integer> ids = parseIds(agenda.getCategories());
        for (CatAgenda catAgenda : catAgendaDAOImplem.select(eventDatabase)) {
            if (ids.contains(catAgenda.getId())) {
                selected.add(catAgenda);
            }
        }
        if (selected.isEmpty()) {
            layoutCategories.setVisibility(View.GONE);
            return;
        }
        layoutCategories.setVisibility(View.VISIBLE);
        RecyclerView recyclerCategories = findViewById(R.id.agenda_detail_categories);
        recyclerCategories.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerCategories.setAdapter(new TagsAgendaAdapter(selected, this));
    }

    private void showSpeakers() {
        fillSpeakers(parseIds(agenda.getList_speakers()), layoutSpeakers, (RecyclerView) findViewById(R.id.agenda_detail_speakers));
        fillSpeakers(parseIds(agenda.getList_moderators()), layoutModerators, (RecyclerView) findViewById(R.id.agenda_detail_moderators));
    }

    private void fillSpeakers(ArrayList<Integer> ids, LinearLayout layout, RecyclerView recyclerView) {
        final ArrayList<Speaker> speakers = new ArrayList<>();
        for (int id : ids) {
            Speaker speaker = speakersDAPImplem.selectSpeaker(eventDatabase, id);
            if (speaker != null && speaker.getId() != 0) {
                speakers.add(speaker);
            }
        }
        if (speakers.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DetailBoardSpeakersAdapter(this, speakers, new DetailBoardSpeakersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Speaker speaker) {
                Intent intent = new Intent(AgendaDetailActivity2.this, DetailSpeakerActivity.class);
                intent.putExtra("listaSpeakers", speakers);
                intent.putExtra("indexSpeaker", speakers.indexOf(speaker));
                startActivity(intent);
            }
        }));
    }

    private void showDocuments() {
        ArrayList<Document> documents = documentsDAOImplem.selectAgendaDocuments(eventDatabase, agenda.getId());
        if (documents.isEmpty()) {
            layoutDocuments.setVisibility(View.GONE);
            return;
        }
        layoutDocuments.setVisibility(View.VISIBLE);
        RecyclerView recyclerDocuments = findViewById(R.id.agenda_detail_documents);
        recyclerDocuments.setNestedScrollingEnabled(false);
        recyclerDocuments.setLayoutManager(new LinearLayoutManager(this));
        recyclerDocuments.setAdapter(new AgendaDocumentsAdapter(this, documents, new AgendaDocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document document) {
                new AccesPageAPI(AgendaDetailActivity2.this, document.getId()).addClickDoc();
                PreferencesApp.openUrl(document.getFile(), AgendaDetailActivity2.this);
            }
        }));
    }

    /**
     * Rating is offered when the event allows it (perms_agenda_rating); the bar starts at my own
     * rate and the text shows the average and how many rated.
     */
    private void showRating() {
        Meetmap meetmap = new DAOFactory().createMeetmapDAO().selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));
        if (meetmap == null || meetmap.getPermsAgendaRating() != 1) {
            layoutRating.setVisibility(View.GONE);
            return;
        }
        layoutRating.setVisibility(View.VISIBLE);
        ratingBar.setRating(agenda.getMy_rate());
        updateRatingText();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (fromUser && rating >= 1) {
                    rateSession((int) Math.ceil(rating));
                }
            }
        });
    }

    private void updateRatingText() {
        ratingText.setText(String.format("%.1f (%d)", agenda.getRated(), agenda.getTimes_rated()));
    }

    private void showBooking() {
        bookmark.setVisibility(View.GONE);
        bookButton.setVisibility(View.GONE);
        places.setVisibility(View.GONE);
        layoutSlots.setVisibility(View.GONE);

        if (agenda.getHidden() == 1 || agenda.getId() == 0) {
            return;
        }

        if (agenda.getSlot() == 1) {
            showSlots();
        } else if (agenda.getLimited() == 1) {
            int left = agenda.getCapacity() - agenda.getAssistants();
            places.setVisibility(View.VISIBLE);
            places.setText(Math.max(left, 0) + " " + getString(left == 1 ? R.string.left_singular : R.string.left));
            bookButton.setVisibility(View.VISIBLE);
            bookButton.getBackground().setTint(PreferencesNorralix.getColor(this));
            bookButton.setEnabled(true);
            if (agenda.getMy() == 1) {
                bookButton.setText(getString(R.string.agenda_unregister_screens));
            } else if (agenda.getIn_queue() == 1) {
                bookButton.setText(getString(R.string.agenda_leave_queue_screens));
            } else if (left > 0) {
                bookButton.setText(getString(R.string.agenda_register_screens));
            } else if (agenda.getQueue() == 1) {
                bookButton.setText(getString(R.string.agenda_join_queue_screens));
            } else {
                bookButton.setText(getString(R.string.agenda_full_screens));
                bookButton.setEnabled(false);
            }
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean set = agenda.getMy() == 0 && agenda.getIn_queue() == 0;
                    changeSession(set ? "session_set" : "session_unset");
                }
            });
        } else {
            bookmark.setVisibility(View.VISIBLE);
            bookmark.setImageResource(agenda.getMy() == 1 ? R.drawable.ic_star_new : R.drawable.ic_star_new_empty);
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSession(agenda.getMy() == 0 ? "session_set" : "session_unset");
                }
            });
        }
    }

    private void showSlots() {
        layoutSlots.setVisibility(View.VISIBLE);
        slotArrayList.clear();
        slotArrayList.addAll(agendaSlotDAOImplem.selectByAgenda(eventDatabase, agenda.getId()));
        RecyclerView recyclerSlots = findViewById(R.id.agenda_detail_slots);
        if (slotAdapter == null) {
            slotAdapter = new AgendaSlotAdapter(slotArrayList, agenda, this, new AgendaSlotAdapter.OnItemClickListener() {
                @Override
                public void setAgendaSlot(AgendaSlot agendaSlot) {
                    changeSlot("session_slot_set", agendaSlot);
                }

                @Override
                public void unsetAgendaSlot(AgendaSlot agendaSlot) {
                    changeSlot("session_slot_unset", agendaSlot);
                }
            });
            recyclerSlots.setNestedScrollingEnabled(false);
            recyclerSlots.setLayoutManager(new LinearLayoutManager(this));
            recyclerSlots.setAdapter(slotAdapter);
        } else {
            slotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * session_set / session_unset for the session, as the agenda pages send them.
     */
    private void changeSession(final String action) {
        if (sending) {
            return;
        }
        sending = true;
        post(new HashMap<String, String>() {{
            put("action", action);
            put("id", String.valueOf(agenda.getId()));
        }}, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sending = false;
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("error") == 0) {
                        applySessionChange(action.equals("session_set"));
                    } else {
                        Toast.makeText(AgendaDetailActivity2.this, obj.getString("error_name"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A set takes a place while there is one and a queue place otherwise; an unset gives back
     * whichever the user held. The change is stored and copied to the agenda lists in memory.
     */
    private void applySessionChange(boolean set) {
        if (agenda.getLimited() == 1) {
            if (set) {
                if (agenda.getCapacity() - agenda.getAssistants() > 0) {
                    agenda.setMy(1);
                    agenda.setAssistants(agenda.getAssistants() + 1);
                } else {
                    agenda.setIn_queue(1);
                }
            } else {
                if (agenda.getMy() == 1) {
                    agenda.setMy(0);
                    agenda.setAssistants(Math.max(agenda.getAssistants() - 1, 0));
                } else {
                    agenda.setIn_queue(0);
                }
            }
        } else {
            agenda.setMy(set ? 1 : 0);
        }
        agendaDAOImplem.updateAgenda(agenda, eventDatabase);
        copyToLists();
        showBooking();
    }

    /**
     * session_slot_set / session_slot_unset with the slot id; on success the slot, the session's
     * "my" flag and the five-minute reminder follow.
     */
    private void changeSlot(final String action, final AgendaSlot agendaSlot) {
        if (sending) {
            return;
        }
        sending = true;
        post(new HashMap<String, String>() {{
            put("action", action);
            put("id", String.valueOf(agendaSlot.getId()));
            put("session", String.valueOf(agenda.getId()));
        }}, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sending = false;
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("error") == 0) {
                        applySlotChange(action.equals("session_slot_set"), agendaSlot);
                    } else {
                        Toast.makeText(AgendaDetailActivity2.this, obj.getString("error_name"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void applySlotChange(boolean set, AgendaSlot agendaSlot) {
        NotificationUtils notificationUtils = new NotificationUtils(this);
        // A session has one booked slot at most: booking one gives back any other.
        for (AgendaSlot slot : slotArrayList) {
            if (slot.getMy() == 1 && (slot.getId() != agendaSlot.getId() || !set)) {
                slot.setMy(0);
                slot.setAssistance(Math.max(slot.getAssistance() - 1, 0));
                agendaSlotDAOImplem.insert(slot, eventDatabase);
            }
        }
        if (set) {
            for (AgendaSlot slot : slotArrayList) {
                if (slot.getId() == agendaSlot.getId()) {
                    slot.setMy(1);
                    slot.setAssistance(slot.getAssistance() + 1);
                    agendaSlotDAOImplem.insert(slot, eventDatabase);
                    try {
                        Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(slot.getAgenda_date() + " " + slot.getTime_start());
                        if (d.after(new Date())) {
                            notificationUtils.setAlarmSlotAgenda(d.getTime() - 5 * 60 * 1000, agenda, slot.getTime_start());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            agenda.setMy(1);
        } else {
            agenda.setMy(0);
            notificationUtils.removeAlarmSlotAgenda(agenda);
        }
        agendaDAOImplem.updateAgenda(agenda, eventDatabase);
        copyToLists();
        slotAdapter.notifyDataSetChanged();
    }

    /**
     * session_rate with the stars given (1-5). The answer may carry the new average in
     * result {rated, times_rated}; otherwise it is worked out here.
     */
    private void rateSession(final int rate) {
        post(new HashMap<String, String>() {{
            put("action", "session_rate");
            put("id", String.valueOf(agenda.getId()));
            put("rate", String.valueOf(rate));
        }}, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("error") == 0) {
                        JSONObject result = obj.optJSONObject("result");
                        if (result != null && result.has("rated")) {
                            agenda.setRated(result.getDouble("rated"));
                            agenda.setTimes_rated(result.getInt("times_rated"));
                        } else {
                            double total = agenda.getRated() * agenda.getTimes_rated();
                            int times = agenda.getTimes_rated();
                            if (agenda.getMy_rate() == 0) {
                                times++;
                            } else {
                                total -= agenda.getMy_rate();
                            }
                            agenda.setTimes_rated(times);
                            agenda.setRated(times > 0 ? (total + rate) / times : 0);
                        }
                        agenda.setMy_rate(rate);
                        agendaDAOImplem.updateRate(eventDatabase, agenda);
                        copyToLists();
                        updateRatingText();
                    } else {
                        ratingBar.setRating(agenda.getMy_rate());
                        Toast.makeText(AgendaDetailActivity2.this, obj.getString("error_name"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void post(final Map<String, String> extra, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sending = false;
                Toast.makeText(AgendaDetailActivity2.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>(extra);
                params.put("token", PreferencesNorralix.getToken(AgendaDetailActivity2.this));
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(AgendaDetailActivity2.this)));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The agenda screens keep their sessions in static lists; the same session there gets the
     * new booking and rating so the lists show it on return.
     */
    private void copyToLists() {
        ArrayList<ArrayList<Agenda>> lists = new ArrayList<>();
        lists.add(MapAgendaFragment.agendas);
        lists.add(MapAgendaAnualFragment.agendas);
        lists.add(MapAgendaAnualFragment.showAgenda);
        lists.add(MapAgendaItemFragment.showAgenda);
        for (ArrayList<Agenda> list : lists) {
            if (list == null) {
                continue;
            }
            for (Agenda item : list) {
                if (item != agenda && item.getId() == agenda.getId()) {
                    item.setMy(agenda.getMy());
                    item.setAssistants(agenda.getAssistants());
                    item.setIn_queue(agenda.getIn_queue());
                    item.setRated(agenda.getRated());
                    item.setTimes_rated(agenda.getTimes_rated());
                    item.setMy_rate(agenda.getMy_rate());
                }
            }
        }
    }

    /**
     * "[3, 7]", "4,9" and "4,9," all give [3, 7] / [4, 9]; empty parts are skipped.
     */
    private ArrayList<Integer> parseIds(String text) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (text == null) {
            return ids;
        }
        for (String part : text.replace("[", "").replace("]", "").split(",")) {
            part = part.trim();
            if (!part.equals("")) {
                try {
                    ids.add(Integer.parseInt(part));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return ids;
    }

    private String shortHour(String time) {
        if (time == null) {
            return "";
        }
        String[] parts = time.split(":");
        return parts.length >= 2 ? parts[0] + ":" + parts[1] : time;
    }

    private String formatDate(String day) {
        if (day == null) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(day);
            String text = new SimpleDateFormat("EEEE d MMMM").format(d);
            return text.substring(0, 1).toUpperCase() + text.substring(1);
        } catch (ParseException e) {
            return day;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
