/*
 * Builds an attendee bubble map: attendees come from the local event database, the first 150
 * non-sponsors are kept, and each gets a circular photo and two text labels placed by absolute
 * pixel margins read from the bundled positions.json, with one bubble size chosen from
 * ranges.json; the event logo sits in a fixed central bubble. calculateBubblesSizeRanges2 must run
 * before addAllAttendees, which reads the chosen size. When preferences report new attendees, the
 * stored counters are reset, the stored attendee JSON is parsed on a background task and a banner
 * linking to the explore screen appears. Clicks go to a detail activity or to the host activity.
 */
package com.norralix.innova2019;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.JsonReader;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.DynamicJoin.JoinMain;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.RolesDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Position;
import com.norralix.innova2019.model.Range;
import com.norralix.innova2019.singleton.GsonSingleton;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetmapFragment extends Fragment implements View.OnClickListener {


    /**
     * Asset streams for positions.json and ranges.json; each is closed when its JsonReader is
     * closed in the read methods.
     */
    private InputStream inputForPositions, inputForRanges;
    /**
     * Pixel offsets for bubbles, indexed by attendee order; addAllAttendees needs at least one
     * entry per attendee it draws.
     */
    private List<Position> positions;
    /**
     * Size tiers in file order, scanned front to back by calculateBubblesSizeRanges2.
     */
    private List<Range> ranges;
    /**
     * Filled by loadNewAttendees from the JSON held in preferences and iterated by
     * insertAttendees.
     */
    private ArrayList<Attendee> newAttendeesArray;

    private FrameLayout layoutAttendees;
    /**
     * Endpoint for the access-log POST in addInteraccion; tokenShared is the session token sent
     * with it.
     */
    private String REGISTER_URL = "https://events.example/api/index.php", tokenShared;
    /**
     * personWidth and personHeight are the pixel sides of every attendee bubble, set from the
     * chosen range; if ranges is empty they keep whatever value they already had.
     */
    private int EVENT_INT, personWidth =0, personHeight=0;

    private EventDatabase database;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;

    /**
     * Public and static, so they are shared across fragment instances and reachable from other
     * classes; attendees is the capped, sponsor-free list drawn on the map, allAttendees is
     * everything onlyAttendees returned. Both are replaced each time the view is created.
     */
    public static ArrayList<Attendee> attendees, allAttendees;

    /**
     * Host activity, set in onAttach; receives bubble and central logo clicks.
     */
    private OnBubbleClickedListener mCallback = null;

    private CircleImageView middleBubble;
    private int totalAttendees = 0;

    private Meetmap meetmap;
    private LinearLayout linearMapNews;
    private TextView textMapNews;


    /**
     * MID_BUBBLE_WIDTH and MID_BUBBLE_HEIGHT size the central logo bubble in raw pixels.
     */
    private final int MID_BUBBLE_WIDTH = 240, MID_BUBBLE_HEIGHT = 240, LAYOUT_WIDTH = 909, LAYOUT_HEIGHT = 643;

    /**
     * Implemented by the host activity; onBubbleClicked gets an index into the list it is handed,
     * onMidBubbleClicked gets the web address from the event's meetmap record.
     */
    public interface OnBubbleClickedListener {
        void onBubbleClicked(int i, ArrayList<Attendee> attendees);
        void onMidBubbleClicked (String url);
    }


    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement
        // OnBubbleClickedListener, so attaching to such an activity fails at once.
        mCallback = (OnBubbleClickedListener) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_meetmap, container, false);
        tokenShared = PreferencesNorralix.getToken(getActivity());
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());
        database = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        layoutAttendees = view.findViewById(R.id.meetmapLayout);
        linearMapNews = view.findViewById(R.id.linearMapNews);
        textMapNews = view.findViewById(R.id.map_news_text);

        textMapNews.bringToFront();

        /////////////////obtener datos de Attendees y ponerlos en uno array
        allAttendees = attendeeDAOImplem.onlyAttendees(database);
        attendees = new ArrayList<>();
        newAttendeesArray = new ArrayList<>();
        totalAttendees = 0;

        // Sponsors (getSponsor non-zero) are skipped without being counted; once 150 non-sponsors
        // are taken the loop stops, so 200 attendees of whom 20 are sponsors yield the first 150
        // of the 180 others, in database order.
        for (Attendee attendee : allAttendees){
            if (attendee.getSponsor()!=0) {
                continue;
            }
            if (totalAttendees>=150){
                break;

            }else{
                attendees.add(attendee);
                totalAttendees ++;
            }
        }
        ///////// obtener la informacion del evento para mostrar en el bubble central (Tipicamente es el logo)
        meetmap = meetmapDAOImplem.selectMeetmapById(database, EVENT_INT);

        //////////////////////// Calcular las posiciones de las bubbles y el tamano.
        try {

            // If either asset fails to open, the exception is only printed and the matching stream
            // field keeps its earlier value.
            inputForPositions = getActivity().getAssets().open("positions.json");
            inputForRanges = getActivity().getAssets().open("ranges.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {

            positions = readPositionsJson(inputForPositions);
            ranges = readRangesJson(inputForRanges);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Must run before addAllAttendees, which sizes every bubble and label from personWidth and
        // personHeight.
        calculateBubblesSizeRanges2(attendees.size());


        addAllAttendees(attendees);
        Log.e("testatt", "onActivityCreated: "+PreferencesNorralix.getNewAtteCount(getContext()));
        // The stored count of new attendees decides the path: above zero shows the banner flow,
        // otherwise the banner is hidden.
        if (PreferencesNorralix.getNewAtteCount(getContext())>0){
            Log.e("testatt11111", "onActivityCreated: "+PreferencesNorralix.getNewAtteCount(getContext()));
            textMapNews.setText(PreferencesNorralix.getNewAtteCount(getContext())+getString(R.string.new_attt));
            newAttendeesArray.clear();

            // An explorePosition of -1 means there is no explore tab to update; otherwise that
            // tab's badge is replaced by an empty AHNotification.
            if (MapNorralixActivity.explorePosition != -1) {
                MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.explorePosition);

            }
            // Both new-attendee counters are cleared before the background task starts, so the
            // drawer icon chosen next reflects only the remaining unread total.
            PreferencesNorralix.setNewAtteCount(0,getContext());
            PreferencesNorralix.setNewAtteCountMiga(0,getContext());
            if (PreferencesNorralix.getTotalNoRead(getContext())==0){
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }else{
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);

            }
            // Parses the stored new attendees off the main thread; the banner becomes visible only
            // in its onPostExecute.
            new loadNewAttendees().execute();

            // Tapping the banner replaces content_map with the explore screen and adds the
            // transaction to the back stack, so Back returns to this map.
            textMapNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapExploreFragment explorefragment = new MapExploreFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_map, explorefragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

        }else{
            linearMapNews.setVisibility(View.GONE);

        }
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without this the host does not call this fragment's onPrepareOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides and disables the bubble-view switch and the filter item while this map shows; both
        // items must exist in the inflated menu, since findItem returns null for an unknown id.
        menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);
        menu.findItem(R.id.map_filtrar).setVisible(false).setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.map_filtrar) {
            Intent i = new Intent(getActivity(), FilterAttendeeTags.class);
            // Request code 1; onActivityResult below does nothing with any result.
            startActivityForResult(i, 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    public void addInteraccion(){
        // Response and error bodies are both ignored. Volley calls getParams when it builds the
        // request body, so the values sent are EVENT_INT and tokenShared as set in onCreateView.
        final StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "add_access");
                params.put("page", "map");
                params.put("device", "android");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The parameter shadows the static allAttendees; onCreateView passes the capped attendees
     * list, so click indexes refer to that list. Attendee i takes position i, so positions must
     * hold at least as many entries as the list or get throws IndexOutOfBoundsException.
     */
    public void addAllAttendees (ArrayList<Attendee> allAttendees){

        for (int i = 0; i<allAttendees.size(); i++){
            Position position = positions.get(i);
            final Attendee attendee = allAttendees.get(i);
            CircleImageView newBubble = new CircleImageView(getActivity());
            newBubble.setBorderWidth(2);
            final JoinMain join = attendee.getMain(getActivity());
            // Border colour comes from the attendee's main join when its colour string is
            // non-empty, else from the preference colour; with no join no border colour is set
            // here.
            if (join != null) {
                if (!join.getColor().equals("")){
                    newBubble.setBorderColor(Color.parseColor(join.getColor()));
                }else{
                    newBubble.setBorderColor(PreferencesNorralix.getColor(getActivity()));
                }
            }
            // An empty image URL falls back to the bundled avatar; otherwise Picasso loads the
            // image asynchronously and applies the rounding transform.
            if (!attendee.getImg(getActivity()).equals("")) {
                Picasso.get().load(attendee.getImg(getActivity())).transform(new RoundedBitmap.BitmapTransform()).into(newBubble);
            } else {
                newBubble.setImageResource(R.mipmap.ic_flat_avatar);
            }
            newBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the tapped attendee's index by id; if several share the id the last
                    // one wins, and 0 is used if none matches. The detail activity receives the
                    // whole list plus that index.
                    int ii = 0;
                    for (int i = 0; i<allAttendees.size(); i++){
                        if (allAttendees.get(i).getId() == attendee.getId()) {
                            ii = i;
                        }
                    }
                    Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle b = new Bundle();
                    intent.putExtra("listaAttendees", allAttendees);
                    intent.putExtra("indexAttendee", ii);
                    //add the bundle
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            // The bubble is square, both sides from the chosen range, and placed by raw pixel
            // margins from positions.json.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(personWidth), (Math.round(personHeight)));
            layoutParams.leftMargin = position.getX() ;
            layoutParams.topMargin = position.getY() ;


            layoutAttendees.addView(newBubble, layoutParams);

            FrameLayout.LayoutParams layoutParamsName = new FrameLayout.LayoutParams(Math.round(personWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsName.leftMargin = position.getX() ;
            // The bubble is personWidth tall, so the name label starts 1 px below it; a position
            // of (100, 40) with size 80 puts the label's top at 121.
            layoutParamsName.topMargin = position.getY() + personWidth + 1 ;

            TextView tvName = new TextView(getActivity());
            tvName.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            tvName.setText(attendee.getName_search());
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bubble_attendee_font));
            tvName.setMaxLines(1);
            tvName.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            tvName.setTypeface(tvName.getTypeface(), Typeface.BOLD);
            tvName.setTextColor(getResources().getColor(R.color.titulos_contactos));
            layoutAttendees.addView(tvName, layoutParamsName);
            FrameLayout.LayoutParams layoutParamsLastName = new FrameLayout.LayoutParams(Math.round(personWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsLastName.leftMargin = position.getX() ;
            // This second line starts right below the first line, at the first line's measured height.
            tvName.measure(View.MeasureSpec.makeMeasureSpec(Math.round(personWidth), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layoutParamsLastName.topMargin = layoutParamsName.topMargin + tvName.getMeasuredHeight() ;

            TextView tvLastName = new TextView(getActivity());
            tvLastName.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            tvLastName.setText(attendee.getCompany_search());
            tvLastName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bubble_attendee_font));
            tvLastName.setMaxLines(1);
            tvLastName.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            tvLastName.setTextColor(getResources().getColor(R.color.titulos_contactos));
            layoutAttendees.addView(tvLastName, layoutParamsLastName);
        }

        // The central logo is added after all attendee views, so it is drawn over any of them it
        // overlaps; an empty logo URL leaves it blank.
        middleBubble = new CircleImageView(getActivity());

        if (! meetmap.getLogo_ball().equals("")) {
            Picasso.get().load (meetmap.getLogo_ball()).into (middleBubble);
        }

        middleBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Skipped while mCallback is null, which is only before onAttach has run.
                    mCallback.onMidBubbleClicked(meetmap.getWeb());
                }
            }
        });



        FrameLayout.LayoutParams layoutParamsMiddle = new FrameLayout.LayoutParams(MID_BUBBLE_WIDTH, MID_BUBBLE_HEIGHT);
        // Fixed pixel offsets, not scaled by screen density, like the coordinates used for
        // attendee bubbles.
        layoutParamsMiddle.topMargin = 355;
        layoutParamsMiddle.leftMargin = 220;
        layoutAttendees.addView(middleBubble, layoutParamsMiddle);
    }

    /**
     * Multiplies by the display density and truncates toward zero: 10 at density 2.0 gives 20, 3
     * at density 1.5 gives 4.
     */
    public int convertToDp(int px) {
        int dp;
        final float SCALE = getActivity().getResources().getDisplayMetrics().density;
        dp = (int) ((px) * SCALE);
        return dp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {

        // Matches the view id against attendee ids in the full static list, sponsors included; the
        // last match wins and 0 is the fallback, so an id matching nobody reports the first
        // attendee.
        int id = v.getId();
        int newAtt = 0;
        for (int i = 0; i<allAttendees.size(); i++){
            if (allAttendees.get(i).getId() == id) {
                newAtt = i;
            }
        }
        if (mCallback != null) {
            mCallback.onBubbleClicked(newAtt, allAttendees);
        }
    }

    /**
     * Parses the Json and returns a List of Position Objects
     */
    private List<Position> readPositionsJson(InputStream in) throws IOException {
        // Closing the reader in finally also closes the asset stream, even when parsing throws.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readPositionsArray(reader);
        } finally {
            reader.close();
        }
    }

    private List<Position> readPositionsArray(JsonReader reader) throws IOException {
        List<Position> messages = new ArrayList<>();

        // Expects a top-level JSON array of objects; any other shape makes beginArray or
        // beginObject throw IllegalStateException.
        reader.beginArray();
        while (reader.hasNext()) {
            messages.add(readPosition(reader));
        }
        reader.endArray();
        return messages;
    }

    private Position readPosition(JsonReader reader) throws IOException {
        int id = 0;
        int x = 0;
        int y = 0;

        // Keys may come in any order; absent ones stay 0 and unknown keys are skipped, so an
        // object with only x set to 5 yields id 0, x 5, y 0.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // The constructor receives y before x.
        return new Position(id, y, x);
    }
    /**
     * Parses the Json and returns a List of Ranges Objects
     */
    private List<Range> readRangesJson(InputStream in) throws IOException {
        // Same framing as readPositionsJson: UTF-8 decoding, with reader and stream closed in
        // finally.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readRangesArray(reader);
        } finally {
            reader.close();
        }
    }

    private List<Range> readRangesArray(JsonReader reader) throws IOException {
        List<Range> messages = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            messages.add(readRange(reader));
        }
        reader.endArray();
        return messages;
    }

    private Range readRange(JsonReader reader) throws IOException {
        int id = 0;
        int size = 0;
        int max_attendees = 0;

        // Missing keys stay 0, so a range without max_attendees never ends the scan in
        // calculateBubblesSizeRanges2, because no attendee count is below 0.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "size":
                    size = reader.nextInt();
                    break;
                case "max_attendees":
                    max_attendees = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Range(id, size, max_attendees);

    }
    /**
     * Calculates the size of the bubbles based on the total number of attendees and the ranges stated in ranges.json. It selects the first Range where the total number is below the max_attendees
     */
    private void calculateBubblesSizeRanges2(int totalAttendees) {
        // Each pass overwrites the size before testing, so the result is the first range whose
        // max_attendees exceeds the count, or the last range when none does. With ranges (size 80,
        // max 50) and (size 60, max 100), 70 attendees stop on the second range and get 60; 120
        // attendees run through and also end on 60.
        for (int i = 0; i < ranges.size(); i++ ) {
            personWidth = ranges.get(i).getSize();
            personHeight = ranges.get(i).getSize();
            if (totalAttendees < ranges.get(i).getMaxAttendees()) {
                break;
            }
        }
    }

    /**
     * Runs the Gson parse on a worker thread, then on the main thread clears the stored JSON and
     * counters and reveals the banner.
     */
    private class loadNewAttendees extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {

            Type listType = new TypeToken<ArrayList<Attendee>>(){}.getType();

            // Deserialises the JSON list kept in preferences through the shared Gson instance; the
            // TypeToken carries the generic element type so elements become Attendee objects.
            newAttendeesArray = GsonSingleton.getInstance().fromJson(PreferencesNorralix.getAttendeesNew(getContext()), listType);
            Log.e("geternewatt", "doInBackground: "+newAttendeesArray.size());

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Clearing the stored JSON means the same new attendees are not announced again the
            // next time the view is created.
            PreferencesNorralix.setAttendeesNew(getContext(), "");
            PreferencesNorralix.setNewAtteCount(0, getContext());
            PreferencesNorralix.setNewAtteCountMiga(0, getContext());
            linearMapNews.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 10000);

        }
    }

    /**
     * Writes each parsed new attendee into the local database through the DAO on a worker thread,
     * so it relies on loadNewAttendees having filled newAttendeesArray first.
     */
    private class insertAttendees extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {

            for (Attendee attendee : newAttendeesArray){
                attendeeDAOImplem.dynamicInsert(attendee, database, getContext());
            }



            return null;
        }

    }

}
