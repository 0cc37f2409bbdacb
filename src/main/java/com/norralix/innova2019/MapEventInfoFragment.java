/*
 * Displays the current event, read from the local database by the stored event id: title, a single
 * date or a date range, location, web link and HTML description, with each block hidden when its
 * text is empty. An embedded map is centred on the event's first map point once the asynchronous
 * map callback arrives, and a list of the same points moves the map to a tapped point. A second
 * list shows stored blank pages and opens each one in its own screen. All views are looked up on
 * the host activity in onActivityCreated, after the layout inflated in onCreateView is attached.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.CustomView.WorkaroundMapFragment;
import com.norralix.innova2019.adapter.BlankPageAdapter;
import com.norralix.innova2019.adapter.EventInfoAdapter;
import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.BlankPageDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.model.BlankPage;
import com.norralix.innova2019.model.InfoCell;
import com.norralix.innova2019.model.MapPoint;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MapEventInfoFragment extends Fragment implements OnMapReadyCallback {

    private TextView day, date, city, street, web, desc, title, subtitle;
    private RecyclerView recyclerView, recyclerViewBlankPage;
    private LinearLayout layoutLocation, layoutWeb, layoutDesc;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayoutManager  layoutManagerBlankPage;
    private ArrayList<InfoCell> infoCellArrayList;
    private ArrayList<BlankPage>   blankPageArrayList;
    private EventInfoAdapter eventInfoAdapter;
    private BlankPageAdapter  blankPageAdapter;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Assigned in onActivityCreated before getMapAsync is called, which onMapReady and the marker
     * code rely on.
     */
    private Meetmap meetmap;

    private BlankPageDAOImplem blankPageDAOImplem;

    /**
     * Null until onMapReady runs; taps on the point list do nothing until then.
     */
    private GoogleMap map;
    private WorkaroundMapFragment mapFragment;

    public MapEventInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opting into the options menu makes onPrepareOptionsMenu run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every item is removed, so no menu entries show while this fragment is displayed.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_event_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups go through the activity, so they need the fragment's view to be attached
        // already, which holds by onActivityCreated.
        day = getActivity().findViewById(R.id.info_day);
        date = getActivity().findViewById(R.id.info_date);
        city = getActivity().findViewById(R.id.info_city);
        street = getActivity().findViewById(R.id.info_street);
        web = getActivity().findViewById(R.id.info_web);
        desc =  getActivity().findViewById(R.id.info_desc);
        title = getActivity().findViewById(R.id.info_title);
        subtitle = getActivity().findViewById(R.id.info_subtitle);
        layoutLocation = getActivity().findViewById(R.id.location_info_show);
        layoutWeb = getActivity().findViewById(R.id.web_info_show);
        layoutDesc = getActivity().findViewById(R.id.desc_info_show);

        eventDatabase =   EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        blankPageDAOImplem =  daoFactory.createBlankPageDAOImplem();
        // Reads the event row for the stored event id; the code below needs that row to exist and
        // its date and text fields to be non-null.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(getActivity()));


        getActivity().setTitle(meetmap.getTitle());

        // The start is expected as yyyy-MM-dd HH:mm:ss: the part before the space splits into
        // year, month and day, so index 1 is the month and index 2 the day of month, e.g. month 05
        // prints the fifth month's name followed by the day and year.
        String currentD = meetmap.getDateStart();
        String currentDate[] = currentD.split(" ");
        String currentDatePrint[] = currentDate[0].split("-");

        day.setText(getDate(currentDate[0]));
        // getMonth is given the month number and prints the month name; getDate prints the month
        // name. Both return "" when parsing fails.
        date.setText(getMonth(currentDatePrint[1]) + " " + currentDatePrint[2] + ", " + currentDatePrint[0]);

        ////comprobamos si es un evento de varios dias para mostrar rango de d√≠as
        String dayStart = meetmap.getDateStart().split(" ")[0].split("-")[2];
        // Only the day-of-month strings, index 2 of each date part, are compared here.
        String dayEnd  = meetmap.getDataEnd().split(" ")[0].split("-")[2];

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // A range is shown only when the start is strictly earlier and the day of month
            // differs; an event running from 09:00 to 18:00 on one day passes the first test but
            // fails the second, so it keeps the single date. A ParseException skips the range and
            // leaves the single-date text.
            if(sdf.parse(meetmap.getDateStart()).before(sdf.parse(meetmap.getDataEnd())) && !dayStart.equals(dayEnd))
            {
                //date1 is before date2

                String currentDE[] = meetmap.getDataEnd().split(" ");
                String currentDatePrintE[] = currentDE[0].split("-");

                // The day line gets the end's month name appended after a dash; the date line is
                // rebuilt from both full timestamps.
                day.setText(day.getText().toString() + " - " + getDate(currentDE[0]));
                date.setText(ParseLocalTime.getStyleDateYear(meetmap.getDateStart())  + " - " + ParseLocalTime.getStyleDateYear(meetmap.getDataEnd()));

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An empty city hides only the city line; the whole location block and its divider are
        // hidden only when the address is empty too.
        if (meetmap.getCity().equals("")) {
            city.setVisibility(View.GONE);
        } else {
            city.setText(meetmap.getCity());
        }

        if (meetmap.getCity().equals("") && meetmap.getAddress().equals("")) {
            layoutLocation.setVisibility(View.GONE);
            (getActivity().findViewById(R.id.info_divider_location)).setVisibility(View.GONE);
        }

        if (meetmap.getAddress().equals("")) {
            street.setVisibility(View.GONE);
        } else {
            street.setText(meetmap.getAddress());
        }

        // An empty web address hides the row and its divider, so the click listener set below has
        // no visible target.
        if (meetmap.getWeb().equals("")) {
            layoutWeb.setVisibility(View.GONE);
            (getActivity().findViewById(R.id.info_divider_web)).setVisibility(View.GONE);
        } else {
            web.setText(meetmap.getWeb());
        }

        if (meetmap.getDescription().equals("")) {
            layoutDesc.setVisibility(View.GONE);
            (getActivity().findViewById(R.id.info_divider_desc)).setVisibility(View.GONE);
        } else {
            // The description is stored as HTML and shown as styled text.
            desc.setText(Html.fromHtml(meetmap.getDescription()));
        }

        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesApp.openUrl(meetmap.getWeb(), getActivity());
            }
        });

        mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.info_map);

        // Final so the touch listener below can reach it.
        final  NestedScrollView scrollView = getActivity().findViewById(R.id.scroll_event_info);

        // onMapReady is called later, so map stays null until then.
        mapFragment.getMapAsync(this);

        ((WorkaroundMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.info_map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // When the map reports a touch, the scroll view is told not to intercept the
                // gesture, so drags pan the map instead of scrolling the page.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });


        layoutManager = new LinearLayoutManager(getActivity());
        infoCellArrayList = new ArrayList<>();
        recyclerView = getActivity().findViewById(R.id.recycler_event_info);
        eventInfoAdapter = new EventInfoAdapter(infoCellArrayList, getActivity(),
                new EventInfoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(InfoCell item) {

                       // Tapping a point animates the map to it; before the map is ready the tap
                       // is ignored.
                       if(map!=null){
                            moveGoogleMaps(item.getValue(), item.getLat(), item.getLng(), map, true);
                        }
                    }
                });

        recyclerView.setAdapter(eventInfoAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the list moves with the outer NestedScrollView rather than
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        eventInfoAdapter.notifyDataSetChanged();


        //we add map points to infoCell
        for (MapPoint item: meetmap.mapPointArrayList()) {
            // Each map point becomes one row with its name, address and coordinates, in the same
            // order as the list onMapReady takes its first entry from.
            InfoCell infoCell = new InfoCell();
            infoCell.setTitle(item.getName());
            infoCell.setValue(item.getAddress());
            infoCell.setLat(item.getLat());
            infoCell.setLng(item.getLng());
            infoCellArrayList.add(infoCell);
        }

        eventInfoAdapter.notifyDataSetChanged();

        /** Blank Pages  */

        blankPageArrayList =  new ArrayList<>();
        // Pages are read on the main thread before the adapter is built; a tapped page is passed
        // whole to BlankPageEmbedActivity as the page extra.
        blankPageArrayList.addAll(blankPageDAOImplem.selectBlankPages(eventDatabase,1));

        recyclerViewBlankPage = (RecyclerView) getActivity().findViewById(R.id.recycler_event_blank_pages);
        layoutManagerBlankPage = new LinearLayoutManager(getActivity());

        blankPageAdapter = new BlankPageAdapter(getActivity(),blankPageArrayList,
                new BlankPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BlankPage item) {
                Intent intent = new Intent(getActivity(),BlankPageEmbedActivity.class);
                intent.putExtra("page",item);
                startActivity(intent);
            }
        });

        recyclerViewBlankPage.setAdapter(blankPageAdapter);
        recyclerViewBlankPage.setLayoutManager(layoutManagerBlankPage);
        recyclerViewBlankPage.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerViewBlankPage.setNestedScrollingEnabled(false);

        blankPageAdapter.notifyDataSetChanged();

    }

    /**
     * Parses a two-digit month number with pattern MM and formats it with MMMM, the full month
     * name in the default locale; e.g. 05 gives the name of the fifth month.
     */
    public String getMonth(String month) {

        String mDay = "";
        Date dateday = null;
        try {
            dateday = new SimpleDateFormat("MM").parse(month);
            mDay = new SimpleDateFormat("MMMM").format(dateday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDay;
    }

    /**
     * Takes a yyyy-MM-dd string but returns only the full name of its month, the same output
     * getMonth gives for that month's number.
     */
    private String getDate(String date) {
        String mDay = "";
        Date dateday = null;
        try {
            dateday = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            mDay = new SimpleDateFormat("MMMM").format(dateday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDay;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is kept for later taps, then the camera jumps to the first map point; with no
        // points, or when Geocoder reports no backend, the camera stays where it starts but taps
        // still work.
        map = googleMap;
        if(Geocoder.isPresent() && meetmap.mapPointArrayList().size()>0) {
            //tomamos la primera ubicaciond de la lista
            MapPoint mapPoint = meetmap.mapPointArrayList().get(0);
            moveGoogleMaps(mapPoint.getAddress(),mapPoint.getLat(),mapPoint.getLng(), googleMap,false);

        }
    }

    /**
     * Centres on the coordinates at zoom 17, animating for taps and jumping for the initial
     * placement, then adds a marker and opens its info window. The marker's title and snippet come
     * from the event's address and location, not from the point, and earlier markers stay on the
     * map because none are removed.
     */
    public void moveGoogleMaps(String cityAux, double lat, double lng, GoogleMap googleMap, boolean animate) {
        LatLng actual = new LatLng(lat, lng);

        if(animate){
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(actual, 17));
        }else{
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(actual, 17));
        }

        googleMap.addMarker(new MarkerOptions()
                .position(actual)
                .snippet(meetmap.getLocation())
                .title(meetmap.getAddress())).showInfoWindow();

    }

    /**
     * Loads the fall-down layout animation, applies it and redraws the adapter's data so the rows
     * animate in on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
                final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();


    }

}
