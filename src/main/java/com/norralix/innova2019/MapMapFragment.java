/*
 * Draws event attendees as round photo bubbles on a Google map with no base tiles, over a fixed
 * background picture and around a centre logo bubble. Tapping a bubble opens that attendee's
 * details, and tapping the logo opens the event web page. When the map is ready, showAttendees
 * reads slot coordinates and bubble sizes from two JSON assets, and the attendees and event
 * Meetmap from the local database. addAllAttendees then clears the map and queues one AsyncTask
 * per bubble. Filter activities report back through onActivityResult, which redraws with the
 * filtered list, while two Handler loops poll the camera to keep its position and zoom in bounds.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.DynamicJoin.FieldsSelectedAdapter;
import com.norralix.innova2019.DynamicJoin.FilterAttendeeDynamicActivity;
import com.norralix.innova2019.adapter.RolesSelectedAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.RolesDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Position;
import com.norralix.innova2019.model.Range;
import com.norralix.innova2019.model.Roles;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MapMapFragment extends Fragment implements OnMapReadyCallback {

    private EventDatabase database;

    /**
     * Both handlers run self-reposting loops started by calcLimits and calcZoom; onPause removes
     * their pending callbacks.
     */
    private Handler handlerLimit;
    private Handler handlerZoom;
    private Runnable runnableLimit;
    private Runnable runnableZoom;

    private GoogleMap googleMapAttendee;
    private String REGISTER_URL = "https://events.example/api/index.php";
    /**
     * Attendee overlays currently on the map, each tagged with its attendee id; the tap listener
     * searches this list, and addAllAttendees empties it before each redraw.
     */
    private ArrayList<GroundOverlay> groundOverlayOptionses = new ArrayList<>();
    /**
     * Bumped on every redraw; AddAllAttendeesTask records the value when it is created and drops
     * its result if the value has moved on, so images from an earlier draw never land on the new
     * one.
     */
    private int drawGeneration = 0;
    /**
     * Delay in milliseconds between passes of the camera and zoom loops.
     */
    private int timeScroll = 5;
    /**
     * Edge length of an attendee bubble in hundredths of a map degree, chosen by
     * calculateBubblesSizeRanges2 from ranges.json.
     */
    private int personWidth = 0;
    private int personHeight = 0;
    private boolean mapVisited = false;

    /**
     * Corners of latLngBoundsBubble, the square holding the centre logo; its centre (3.2, 4.55) is
     * also the point calcLimits measures camera drift from.
     */
    private LatLng NEWARK = new LatLng(1.9500000000000002,  3.3);
    private LatLng NEWARK2 = new LatLng(4.45, 5.8);
    /**
     * Public and static, so they outlive this fragment instance; both are rebuilt here when the
     * map loads, a filter returns or the filters are reset.
     */
    public static ArrayList<Attendee> attendees;
    public static ArrayList<Attendee> allAttendees;
    private LatLngBounds latLngBoundsBubble = new LatLngBounds(NEWARK, NEWARK2);
    private SupportMapFragment mapFragment;

    private DAOFactory daoFactory;
    private  AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    private int EVENT_INT;
    private MeetmapDAOImplem meetmapDAOImplem;
    private Meetmap meetmap;
    private ImageButton imageButton;
    private FieldsSelectedAdapter fieldsSelectedAdapter;

    private RecyclerView recyclerSub;
    private ArrayList<Roles> rolesSelectedList;
    private RecyclerView.LayoutManager lManager;
    private LinearLayout linearLayout;

    /**
     * Last camera target that was within the allowed distance of the centre bubble; calcLimits
     * moves back here when the camera strays.
     */
    private LatLng currCamera = new LatLng(3.25, 4.5);
    /**
     * Last zoom seen inside [minZoom, maxZoom]; calcZoom returns to it when a gesture goes past
     * either limit.
     */
    private float currZoom = 7;
    private float maxZoom = 9, minZoom = 7;

    private double maxTop = 0;
    private double maxBot = 40;
    private double maxRight = 0;
    private double maxLeft = 40;

    private InputStream inputForPositions;
    private InputStream inputForRanges;
    /**
     * Centre logo overlay, built on a background thread by AddMiddleBubbleTask and read by the tap
     * listener to detect taps on the logo; null until a logo image has loaded.
     */
    private GroundOverlayOptions midleBubble;

    private List<Position> positions;
    private List<Range> ranges;
    /**
     * Initial camera target, applied together with minZoom when the map is first set up.
     */
    private static final LatLng BOUNDS = new LatLng(3.4, 4.6);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {


        // Hides and disables the change_to_bubbles action while this fragment is shown.
        menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.map_filtrar){
            // When the Meetmap's dynamic_join is 1, the dynamic field filter opens with request
            // code 1; otherwise the role filter opens with request code 2, and onActivityResult
            // branches on these codes.
            if (meetmap.getDynamic_join() == 1) {
                startActivityForResult(new Intent(getActivity(), FilterAttendeeDynamicActivity.class), 1);

            }else{
                startActivityForResult(new Intent(getActivity(), FilterAttendeeActivity.class), 2);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_stand, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rolesSelectedList  = new ArrayList<>();
        // Views are looked up in the host activity's layout, not in this fragment's inflated view,
        // so that activity must contain these ids. The filter bar starts hidden until a filter
        // returns a non-empty selection.
        linearLayout = getActivity().findViewById(R.id.layoutFilterBubbles);
        imageButton = getActivity().findViewById(R.id.hideFiltersBubbles);
        linearLayout.setVisibility(View.GONE);

        recyclerSub = getActivity().findViewById(R.id.listFilterBubbles);
        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManager);

        attendees = new ArrayList<>();
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Everything else is loaded in onMapReady, since showAttendees needs the GoogleMap.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops both polling loops; onResume starts fresh ones through calcLimits and calcZoom.
        handlerLimit.removeCallbacksAndMessages(null);
        handlerZoom.removeCallbacksAndMessages(null);


        mapVisited = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // These can run before the map is ready: calcZoom re-polls while the map is null and
        // calcLimits catches the failure, so both loops simply wait until onMapReady.
        calcLimits();
        calcZoom();
    }

    /**
     * Parses a JSON array of position objects; the reader is closed even when parsing throws, and
     * an IOException propagates to showAttendees.
     */
    private List<Position> readPositionsJson(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readPositionsArray(reader);
        } finally {
            reader.close();
        }
    }

    private List<Position> readPositionsArray(JsonReader reader) throws IOException {
        List<Position> positions = new ArrayList<Position>();

        reader.beginArray();
        while (reader.hasNext()) {
            positions.add(readPosition(reader));
        }
        reader.endArray();
        return positions;
    }

    /**
     * Keys may come in any order; unknown keys are skipped and missing ones stay 0. For example
     * {"id":3,"x":120,"y":340,"label":"A"} yields Position(3, 120, 340).
     */
    private Position readPosition(JsonReader reader) throws IOException {
        int id = 0;
        int x = 0;
        int y = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Position(id, x, y);
    }

    private List<Range> readRangesJson(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readRangesArray(reader);
        } finally {
            reader.close();
        }
    }

    private List<Range> readRangesArray(JsonReader reader) throws IOException {
        List<Range> ranges = new ArrayList<Range>();

        reader.beginArray();
        while (reader.hasNext()) {
            ranges.add(readRange(reader));
        }
        reader.endArray();
        return ranges;
    }

    /**
     * Same scheme as readPosition: {"id":2,"size":30,"max_attendees":60} yields Range(2, 30, 60),
     * with absent keys left at 0 and other keys skipped.
     */
    private Range readRange(JsonReader reader) throws IOException {
        int id = 0;
        int size = 0;
        int max_attendees= 0;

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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMapAttendee = googleMap;
        showAttendees();

    }

    public void showAttendees(){

        if(googleMapAttendee != null){
            // Registered once the map is ready; it reads groundOverlayOptionses and midleBubble at
            // tap time, so it sees whatever the latest draw has added so far.
            googleMapAttendee.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(final LatLng latLng) {
                    // Overlays are added in the order their async tasks finish, not the order
                    // attendees were queued, so each overlay carries its attendee id as a tag.
                    for (int i = 0; i < groundOverlayOptionses.size(); i++) {
                        // The first overlay in the list whose bounds contain the tap wins, and the
                        // loop stops after starting the detail screen.
                        if (groundOverlayOptionses.get(i).getBounds().contains(latLng)) {

                            try {
                                // Any exception from the lookup is swallowed so a tap does
                                // nothing rather than crash.
                                int attendeeId = (Integer) groundOverlayOptionses.get(i).getTag();


                                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                                Bundle extras = new Bundle();
                                intent.putExtra("idAttendee", attendeeId);
                                intent.putExtra("map", 1);
                                intent.putExtras(extras);
                                startActivity(intent);

                                break;
                            } catch (Exception e) {


                            }


                        }
                    }

                    // Checked independently of the attendee loop, so a tap over both an attendee
                    // bubble and the logo triggers both actions.
                    if (midleBubble != null && midleBubble.getBounds().contains(latLng)) {
                        PreferencesApp.openUrl(meetmap.getWeb(),getActivity());
                    }



                }
            });

            // MAP_TYPE_NONE draws no base map, so only the ground overlays are visible; rotation
            // and tilt are off so the layout stays axis-aligned, while pan and pinch zoom stay on
            // for the polling loops to limit.
            googleMapAttendee.moveCamera(CameraUpdateFactory.newLatLngZoom(BOUNDS, minZoom));
            googleMapAttendee.setMapType(GoogleMap.MAP_TYPE_NONE);

            googleMapAttendee.getUiSettings().setCompassEnabled(false);
            googleMapAttendee.getUiSettings().setRotateGesturesEnabled(false);
            googleMapAttendee.getUiSettings().setScrollGesturesEnabled(true);
            googleMapAttendee.getUiSettings().setTiltGesturesEnabled(false);
            googleMapAttendee.getUiSettings().setZoomControlsEnabled(false);
            googleMapAttendee.getUiSettings().setZoomGesturesEnabled(true);
        }
        // Lists are reset first so a failed asset read leaves an empty list rather than null; the
        // IOException is only printed.
        positions = new ArrayList<>();
        ranges = new ArrayList<>();
        allAttendees = new ArrayList<>();
        try {

            inputForPositions = getActivity().getAssets().open("positions.json");
            inputForRanges = getActivity().getAssets().open("ranges.json");

            positions = readPositionsJson(inputForPositions);
            ranges = readRangesJson(inputForRanges);

            inputForPositions.close();
            inputForRanges.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        database = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        // Loads all attendees and the Meetmap for the current event id; meetmap must be non-null
        // from here on, as the background, logo, tap listener and filter menu all read it.
        allAttendees.clear();
        allAttendees.addAll(attendeeDAOImplem.onlyAttendees(database));
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        meetmap = meetmapDAOImplem.selectMeetmapById(database,EVENT_INT);

        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 1);
        accesPageAPI.addInteraction();

        // Bubble size is chosen before drawing, since each AddAllAttendeesTask reads personWidth
        // when it runs.
        calculateBubblesSizeRanges2(allAttendees.size());

        calcLimits();
        calcZoom();

        clickButtonRoles();

        addAllAttendees(allAttendees);


    }

    public void addAllAttendees(ArrayList<Attendee> inside){
        // The list and map are cleared and the generation bumped before any new task is queued, so
        // only overlays from this call are drawn and tappable; background and logo tasks are
        // queued ahead of the attendees.
        groundOverlayOptionses.clear();
        drawGeneration++;
        googleMapAttendee.clear();
        addBackground();
        adddMiddleBubble();
        for(int i = 0; i < inside.size();i++){
            // At most 150 attendees are drawn, matching the cap in calculateBubblesSizeRanges2;
            // attendee i goes to the i-th entry of positions.json, so that file needs at least as
            // many entries as attendees drawn.
            if(i < 150) {
                Position position = positions.get(i);
                Attendee attendee = inside.get(i);


                try {
                    // Task params are the image URL, then y, then x as strings; failures from
                    // getImg or starting the task are only logged.
                    new AddAllAttendeesTask(attendee.getId()).execute(attendee.getImg(getActivity()), String.valueOf(position.getY()), String.valueOf(position.getX()));
                } catch (Exception e) {

                    Log.d("Error load atendees : ", e.getMessage());
                }
            }
        }
    }

    public void adddMiddleBubble(){
        // No logo task is started when the Meetmap has no logo URL.
        if (!meetmap.getLogo_ball().equals("")) {
            new AddMiddleBubbleTask().execute(meetmap.getLogo_ball());
        }
    }

    private void addBackground() {
        new AddBackgroundBubbleTask().execute(meetmap.getBackground());
    }

    // Keeps the camera close to the center bubble, moving it back when it strays too far
    private void calcLimits(){
        // Every timeScroll ms, measures how far the camera target is from the centre bubble.
        // Example: with centre (3.2, 4.55), a camera at (6.5, 4.55) gives diffLat 3.3 > 3, so it
        // jumps back to currCamera; at (5.0, 7.0) both diffs are within 3 and 4, so that point
        // becomes the new currCamera.
        handlerLimit = new Handler();
        handlerLimit.postDelayed(runnableLimit = new Runnable() {
            @Override
            public void run() {
                try {

                    double diffLat = Math.abs(latLngBoundsBubble.getCenter().latitude - googleMapAttendee.getCameraPosition().target.latitude);
                    double diffLng = Math.abs(latLngBoundsBubble.getCenter().longitude - googleMapAttendee.getCameraPosition().target.longitude);

                    if (diffLat > 3 || diffLng > 4) {
                        googleMapAttendee.moveCamera(CameraUpdateFactory.newLatLng(currCamera));
                    } else {
                        currCamera = googleMapAttendee.getCameraPosition().target;
                    }
                }catch (Exception e){

                }
                // Reposts even after an exception, such as while the map is still null, and keeps
                // running until onPause clears the handler.
                handlerLimit.postDelayed(this, timeScroll);
            }
        }, timeScroll);
    }

    // Keeps the zoom between minZoom and maxZoom
    private void calcZoom(){
        // Example: with limits 7 and 9, a pinch to 9.5 snaps back to the last good zoom, while 8.2
        // is kept as the new currZoom.
        handlerZoom = new Handler();
        handlerZoom.postDelayed(runnableZoom = new Runnable() {
            @Override
            public void run() {
                if (googleMapAttendee == null) {
                    handlerZoom.postDelayed(this, timeScroll);
                    return;
                }
                if (googleMapAttendee.getCameraPosition().zoom > maxZoom || googleMapAttendee.getCameraPosition().zoom < minZoom) {
                    googleMapAttendee.moveCamera(CameraUpdateFactory.zoomTo(currZoom));
                } else {
                    currZoom = googleMapAttendee.getCameraPosition().zoom;
                }
                handlerZoom.postDelayed(this, timeScroll);
            }


        }, timeScroll);
    }

    /**
     * Walks ranges in file order, taking each one's size and stopping at the first whose
     * max_attendees exceeds the capped count; past the last range, its size stays. Example with
     * ranges (40, max 20), (30, max 60), (20, max 150) and 45 attendees: 40 is set, 45 < 20 fails,
     * 30 is set, 45 < 60 holds, so bubbles are 30. With no ranges the previous size stays.
     */
    private void calculateBubblesSizeRanges2(int count) {
        if(count>150){
            count = 150;
        }
        for (int i = 0; i < ranges.size(); i++) {
            personWidth = ranges.get(i).getSize();
            personHeight = ranges.get(i).getSize();
            if (count < ranges.get(i).getMaxAttendees()) {
                break;
            }
        }
    }

    private void clickButtonRoles(){
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets filters: both branches hide the selection bar, reload attendees from the
                // database, keep those that are neither sponsor nor exhibitor, and redraw; they
                // differ only in which filter activity's static selection state is cleared so it
                // reopens unselected.
                if (meetmap.getDynamic_join() == 1) {
                    linearLayout.setVisibility(View.GONE);
                    allAttendees = attendeeDAOImplem.onlyAttendees(database);
                    attendees = new ArrayList<>();
                    attendees.clear();
                    for (Attendee a: allAttendees) {
                        if (a.getSponsor() == 0 &&  a.getExhibitor() == 0)
                            attendees.add(a);
                    }

                    calculateBubblesSizeRanges2(attendees.size());
                    addAllAttendees(attendees);

                    FilterAttendeeDynamicActivity.suggestedSelectedFinal = false;
                    for (int i = 0; i < FilterAttendeeDynamicActivity.subrolesPosition.length; i++) {
                        FilterAttendeeDynamicActivity.subrolesPosition[i] =  0;
                    }
                }else{
                    linearLayout.setVisibility(View.GONE);
                    allAttendees = attendeeDAOImplem.onlyAttendees(database);
                    attendees = new ArrayList<>();
                    attendees.clear();
                    for (Attendee a: allAttendees) {
                        if (a.getSponsor() == 0 &&  a.getExhibitor() == 0)
                            attendees.add(a);
                    }

                    calculateBubblesSizeRanges2(attendees.size());
                    addAllAttendees(attendees);

                    FilterAttendeeActivity.rolePosition = 0;
                    FilterAttendeeActivity.suggestedSelectedFinal = false;
                    for (int i = 0; i < FilterAttendeeActivity.subrolesPosition.length; i++) {
                        FilterAttendeeActivity.subrolesPosition[i] =  0;
                    }
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request codes come from onOptionsItemSelected: 1 for the dynamic field filter, 2 for the
        // role filter; other codes and cancelled results change nothing.
        if(requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                // The filtered list is read from a static field on MapNorralixActivity, not from
                // the returned Intent.
                ArrayList<Attendee> attendees_intent = MapNorralixActivity.att_filter;
                // The "fields" extra must be present on RESULT_OK; an empty list hides the
                // selection bar, otherwise the bar shows the chosen fields.
                final ArrayList fieldsList = (ArrayList) data.getSerializableExtra("fields");

                attendees.clear();
                for (Attendee a: attendees_intent) {
                    if (a.getSponsor() == 0 &&  a.getExhibitor() == 0)
                        attendees.add(a);
                }

                // allAttendees is replaced by the filtered subset, which is what gets drawn below.
                allAttendees.clear();
                allAttendees.addAll(attendees);

                rolesSelectedList.clear();

                if(fieldsList.size() == 0){
                    linearLayout.setVisibility(View.GONE);
                } else {

                    linearLayout.setVisibility(View.VISIBLE);
                    fieldsSelectedAdapter = new FieldsSelectedAdapter(fieldsList, getActivity());
                    recyclerSub.setAdapter(fieldsSelectedAdapter);
                }
                calculateBubblesSizeRanges2(attendees.size());
                addAllAttendees(allAttendees);
            }

        } else if(requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {

                ArrayList<Attendee> attendees_intent = MapNorralixActivity.att_filter;
                ArrayList<Roles> rolesSel =  (ArrayList<Roles>) data.getSerializableExtra("allRoles");

                attendees.clear();
                for (Attendee a: attendees_intent) {
                    if (a.getSponsor() == 0 &&  a.getExhibitor() == 0)
                        attendees.add(a);
                }

                allAttendees.clear();
                allAttendees.addAll(attendees);

                rolesSelectedList.clear();
                // The roles back the adapter shown in the selection bar.
                rolesSelectedList.addAll(rolesSel);

                if(rolesSel.size() == 0){
                    linearLayout.setVisibility(View.GONE);
                }else{
                    linearLayout.setVisibility(View.VISIBLE);

                    RolesSelectedAdapter rolesSelectedAdapter = new RolesSelectedAdapter(rolesSelectedList, getActivity());
                    recyclerSub.setAdapter(rolesSelectedAdapter);
                }

                calculateBubblesSizeRanges2(attendees.size());
                addAllAttendees(allAttendees);

            }

        }
    }

    /**
     * Builds one attendee bubble off the main thread and adds it to the map on the main thread,
     * keeping the attendee id for the tap tag.
     */
    private class AddAllAttendeesTask extends AsyncTask<String, String, GroundOverlayOptions> {

        private final int attendeeId;
        private final int taskGeneration;

        AddAllAttendeesTask(int attendeeId) {
            this.attendeeId = attendeeId;
            // Captures the current draw so onPostExecute can tell whether a newer draw has started
            // since this task was queued.
            this.taskGeneration = drawGeneration;
        }

        @Override
        protected GroundOverlayOptions doInBackground(String... params) {

            // Positions are in hundredths of a degree and the bubble is a square of personWidth
            // hundredths centred on them: y=340, x=120, personWidth=30 give a half-size of 0.15
            // and bounds from (3.25, 1.05) to (3.55, 1.35).
            LatLng newarkMarkerTop = new LatLng(Float.parseFloat(params[1])/100 - (personWidth /200.0f), Float.parseFloat(params[2])/100 - (personWidth /200.0f));
            LatLng newarkMarkerBot = new LatLng(Float.parseFloat(params[1])/100 + (personWidth /200.0f), Float.parseFloat(params[2])/100 + (personWidth /200.0f));
            LatLngBounds l = new LatLngBounds(newarkMarkerTop,newarkMarkerBot);

            // Updates the running maxTop, maxBot, maxRight and maxLeft from this bubble's corners;
            // these fields are written from the task's background thread.
            if(newarkMarkerTop.latitude > maxTop){
                maxTop = newarkMarkerTop.latitude;
            }
            if(newarkMarkerBot.latitude < maxBot){
                maxBot = newarkMarkerBot.latitude;
            }
            if(newarkMarkerTop.longitude > maxRight){
                maxRight = newarkMarkerTop.longitude;
            }
            if(newarkMarkerBot.longitude < maxLeft){
                maxLeft = newarkMarkerBot.longitude;
            }
            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
            try{
                // An empty URL uses the bundled flat avatar; otherwise Picasso downloads and
                // rounds the photo synchronously, which Picasso's get() allows only off the main
                // thread. A failed download returns null and no bubble is drawn.
                groundOverlayOptions.image(!params[0].equals("") ? BitmapDescriptorFactory.fromBitmap(Picasso.get().load(params[0]).transform(new RoundedBitmap.BitmapTransform()).get()) : BitmapDescriptorFactory.fromResource(R.mipmap.ic_flat_avatar));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            groundOverlayOptions.positionFromBounds(l);


            return groundOverlayOptions;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            // A null result, from a failed image load, or one from an earlier draw is skipped;
            // exceptions while adding to the map are ignored.
            if(groundOverlayOptions != null && taskGeneration == drawGeneration){
                try{
                    GroundOverlay groundOverlay = googleMapAttendee.addGroundOverlay(groundOverlayOptions);
                    if(groundOverlay != null){
                        groundOverlay.setTag(attendeeId);
                        groundOverlayOptionses.add(groundOverlay);
                    }
                }catch(Exception e){

                }

            }
        }
    }

    private class AddBackgroundBubbleTask extends AsyncTask<String, String, GroundOverlayOptions> {

        @Override
        protected GroundOverlayOptions doInBackground(String... params) {

            // Fixed bounds from (-5.9, -4.5) to (12.6, 14) enclose the centre bubble square; the
            // image is the bundled bg_meetmap resource.
            LatLng newarkMarkerTop = new LatLng(- 5.9f, - 4.5);
            LatLng newarkMarkerBot = new LatLng(12.6f, 14);
            LatLngBounds l = new LatLngBounds(newarkMarkerTop,newarkMarkerBot);

            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();

            groundOverlayOptions.image(BitmapDescriptorFactory.fromResource(R.mipmap.bg_meetmap));
            groundOverlayOptions.positionFromBounds(l);


            return groundOverlayOptions;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            if(groundOverlayOptions != null){
                googleMapAttendee.addGroundOverlay(groundOverlayOptions);
            }
        }
    }

    private class AddMiddleBubbleTask extends AsyncTask<String, String, GroundOverlayOptions> {

        @Override
        protected GroundOverlayOptions doInBackground(String... params) {

            Bitmap bitmap = null;
            if (!params[0].equals("")) {
                try {
                    // On a failed download no centre bubble is produced.
                    bitmap = Picasso.get().load(params[0]).transform(new RoundedBitmap.BitmapTransform()).get();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                midleBubble = new GroundOverlayOptions();

                midleBubble.image(BitmapDescriptorFactory.fromBitmap(bitmap));

                // The logo fills latLngBoundsBubble, the same square calcLimits centres on and the
                // tap listener checks.
                midleBubble.positionFromBounds(latLngBoundsBubble);

            } else {
                return null;
            }
            return midleBubble;


        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            // A null result, from an empty URL or a failed download, adds nothing.
            if(groundOverlayOptions != null){
                googleMapAttendee.addGroundOverlay(groundOverlayOptions);
            }
        }
    }
}
