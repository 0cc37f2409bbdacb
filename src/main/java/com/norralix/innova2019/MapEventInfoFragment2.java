/*
 * Shows one event's detail screen: its dates, an expandable description, web and social links, a
 * list of blank pages, and a map of its locations with a picker. The event is loaded once in
 * onActivityCreated into meetmap, and later callbacks (options menu, location picker, map) read
 * that same object. The list of locations is built as InfoCell rows, and infoCellAux holds the one
 * currently chosen; setAddress seeds it with the first point. onMapReady draws the markers into
 * markerList, and moveGoogleMaps moves the camera and redraws those markers with the chosen point
 * in red. The Wi-Fi menu item adds and joins the event network, and a receiver registered at that
 * point reports the radio state.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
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
import com.norralix.innova2019.dao.EventsDAOImplem;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.model.BlankPage;
import com.norralix.innova2019.model.InfoCell;
import com.norralix.innova2019.model.MapPoint;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MapEventInfoFragment2 extends Fragment implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set asynchronously in onMapReady, so it is null until the map is ready; the picker's Select
     * button checks for this before moving the camera.
     */
    private GoogleMap map;
    private WorkaroundMapFragment mapFragment;
    private TextView day, date, title_location, street_location;
    private ImageView arrowLocation;
    TextView desc;
    private LinearLayout pointsLayout, mapLayout;
    private ImageView image_zoom, web, youtube, twitter, facebook, instagram, linkedin;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private EventInfoAdapter eventInfoAdapter;
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private ArrayList<BlankPage> blankPageArrayList;
    private BlankPageDAOImplem blankPageDAOImplem;
    private RecyclerView recyclerViewBlankPage;
    private BlankPageAdapter blankPageAdapter;
    private LinearLayoutManager layoutManagerBlankPage;
    private EventsDAOImplem eventsDAOImplem;

    private ArrayList<InfoCell> infoCellArrayList;
    private InfoCell infoCellAux;
    ImageView arrowDown;
    private View separatorLocation, separatorSocial, separatorDesc;

    /**
     * Markers currently on the map, filled by onMapReady and replaced in full by moveGoogleMaps
     * each time it redraws them, so the list always matches what is drawn.
     */
    private List<Marker> markerList = new ArrayList<Marker>();

    private final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is added at most once per
     * fragment and removed only if it was added.
     */
    private boolean receiverRegistered = false;

    /**
     * Declaring an options menu here makes the host call onPrepareOptionsMenu and
     * onOptionsItemSelected on this fragment.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);

    }

    /**
     * Clears whatever the activity put in the menu and inflates this screen's own menu each time
     * the menu is prepared.
     */
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_event_info, menu);

        // meetmap is null until onActivityCreated loads it, so the Wi-Fi item stays hidden in that
        // window and also when the event has an empty network name.
        if (meetmap != null && !meetmap.getWifi_name().equals(""))
            menu.findItem(R.id.item_info_wifi).setVisible(true);
        else
            menu.findItem(R.id.item_info_wifi).setVisible(false);
    }

    /**
     * Wraps a Date in a Calendar in the device's default time zone, so the calendar extras below
     * get epoch milliseconds for those wall-clock times.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Builds an insert-event intent for the device calendar from the loaded event's title,
        // description, times and first location.
        if (id == R.id.item_info_add_calendar) {
            eventsDAOImplem.selectEventById(eventDatabase, Integer.valueOf(PreferencesNorralix.getId(getContext())));

            Calendar beginTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();

            // The stored start and end are expected as year-month-day hour:minute:second text;
            // both are parsed with this one pattern.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateBeginFormat = meetmap.getDateStart();
            String dateEndFormat = meetmap.getDataEnd();

            // If either string fails to parse, the exception is only printed and both Calendars
            // keep the current time from getInstance, so the calendar opens with a zero-length
            // event at now.
            try {
                Date dateBegin = formatter.parse(dateBeginFormat);
                Date dateEnd= formatter.parse(dateEndFormat);
                beginTime = toCalendar(dateBegin);
                endTime = toCalendar(dateEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.Events.TITLE, meetmap.getTitle());
            // Html.fromHtml turns the stored HTML description into plain text, since the calendar
            // field takes no markup.
            intent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(meetmap.getDescription()).toString());
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
            intent.putExtra(CalendarContract.Events.ALL_DAY, false);
            // Only the first map point's address becomes the event location; with no points the
            // location extra is left out.
            if (meetmap.mapPointArrayList().size() != 0)
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, meetmap.mapPointArrayList().get(0).getAddress());

            // Launched with ACTION_EDIT and the event item type, so the calendar app shows a
            // prefilled form that the user still has to save.
            startActivity(intent);
        } else if (id == R.id.item_info_wifi) {
            connectToWifi();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only acts when the device is not already on a Wi-Fi network; otherwise it does nothing and
     * shows no message.
     */
    public void connectToWifi() {
        if (!isConnectedViaWifi()) {
            String networkSSID = meetmap.getWifi_name();
            String networkPass = meetmap.getWifi_pass();

            // Uses the application context, since WifiManager obtained from an activity context
            // can keep that activity alive.
            WifiManager wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

            WifiConfiguration conf = new WifiConfiguration();
            // WifiConfiguration takes SSID and WPA key as quoted strings for plain text values,
            // hence the surrounding double quotes.
            conf.SSID = String.format("\"%s\"", networkSSID);
            conf.preSharedKey = String.format("\"%s\"", networkPass);

            // addNetwork stores the configuration and returns its network id, which the next calls
            // use to select it.
            int netId = wifiManager.addNetwork(conf);
            // Disconnect, enable with disableOthers true, then reconnect, so the device leaves its
            // current network and tries only this one.
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();

            // Registration happens here rather than in onCreate, so the receiver exists only after
            // the user has asked to join the network.
            if (!receiverRegistered) {
                IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                getActivity().registerReceiver(mReceiver, intentFilter);
                receiverRegistered = true;
            }
        }
    }

    /**
     * Checks the legacy per-type network info for Wi-Fi and reports whether that link is
     * connected.
     */
    private boolean isConnectedViaWifi() {
        ConnectivityManager connManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Listens for Wi-Fi radio state broadcasts and shows a short toast for the two states it
     * handles; other states are only logged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only one action is in the filter, so this switch has a single case; unknown actions
            // fall through without effect.
            switch(action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                    Log.e("checkwifistatus", "connectToWifi: " + state );
                    // Wi-Fi state 3 is WIFI_STATE_ENABLED and 1 is WIFI_STATE_DISABLED. This
                    // reports whether the radio is on, not whether the network was joined. The
                    // receiver is registered once and unregistered when the fragment is destroyed.
                    if (state == 3)
                        Toast.makeText(context, context.getResources().getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
                    else if (state == 1)
                        Toast.makeText(context, context.getResources().getString(R.string.conntected_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public MapEventInfoFragment2() {
    }

    /**
     * Unregisters before calling super, while getActivity still returns the activity the receiver
     * was registered on.
     */
    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(mReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Only inflates the layout; all view lookups wait until onActivityCreated, when the activity's
     * view tree includes this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map_event_info2, container, false);
    }

    /**
     * Views are found through the activity rather than this fragment's root, so the IDs must be
     * unique within the whole activity layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views
        day = (TextView) getActivity().findViewById(R.id.info_day);
        date = (TextView) getActivity().findViewById(R.id.info_date);
        title_location = (TextView) getActivity().findViewById(R.id.event_info_title_location);
        street_location = (TextView) getActivity().findViewById(R.id.event_info_desc_location);
        arrowLocation = (ImageView)getActivity().findViewById(R.id.info_arrow_location);
        desc = (TextView) getActivity().findViewById(R.id.info_desc);
        pointsLayout = (LinearLayout) getActivity().findViewById(R.id.event_info_points_layout);
        image_zoom = (ImageView) getActivity().findViewById(R.id.info_image_zoom);
        web = (ImageView)getActivity().findViewById(R.id.event_info_web);
        youtube = (ImageView)getActivity().findViewById(R.id.event_info_youtube);
        twitter = (ImageView)getActivity().findViewById(R.id.event_info_twitter);
        facebook = (ImageView)getActivity().findViewById(R.id.event_info_facebook);
        instagram = (ImageView)getActivity().findViewById(R.id.event_info_instagram);
        linkedin = (ImageView)getActivity().findViewById(R.id.event_info_linkedin);
        arrowDown = (ImageView) getActivity().findViewById(R.id.info_down_arrow);
        separatorSocial = getActivity().findViewById(R.id.separator_socialmedia);
        separatorDesc = getActivity().findViewById(R.id.separator_desc);
        separatorLocation = getActivity().findViewById(R.id.separator_location);
        mapLayout = (LinearLayout)getActivity().findViewById(R.id.layout_info_map);

        // Database and DAOFactory to retrieve implementations from DAO
        eventDatabase = EventDatabase.getInstance(getActivity());
        // Each DAO comes from the factory and is used with the shared EventDatabase instance.
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        // Retrieve actual event
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        // Toolbar title
        getActivity().setTitle(meetmap.getTitle());

        // Day and date
        String[] arr = meetmap.getDateStart().split(" ");
        String[] arr2 = meetmap.getDataEnd().split(" ");
        // Both timestamps are split on the space, so element 0 is the day part; when start and end
        // share it, only one day is shown, otherwise a "start - end" day range.
        if(arr[0].equals(arr2[0])) {
            day.setText(ParseLocalTime.getStyleDateYear(meetmap.getDateStart()));
            Log.e("holiwiis111", "onActivityCreated: " + arr[0] + " - " + arr2[0]);
        } else
            day.setText(ParseLocalTime.getStyleDateYear(meetmap.getDateStart()) + " - " + ParseLocalTime.getStyleDateYear(meetmap.getDataEnd()));

        // The time line always shows start and end hours, even when the event spans several days.
        date.setText(ParseLocalTime.parseHour(meetmap.getDateStart()) + " - " + ParseLocalTime.parseHour(meetmap.getDataEnd()));

        // The transparent image sits over the map inside the NestedScrollView, and its touch
        // handling decides which of the two gets the gesture.
        final NestedScrollView scroll = (NestedScrollView) getActivity().findViewById(R.id.layoutDetailInfomap);
        ImageView transparentImageView = (ImageView) getActivity().findViewById(R.id.imagetrans);
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                // On down and move the scroll view is told not to steal the gesture and false is
                // returned so the touch passes to the map below; up releases that hold and
                // consumes the event.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Other actions such as cancel are consumed here and do not reach the map.
                    default:
                        return true;
                }
            }
        });

        // The web icon is hidden for an empty URL; its click listener below is still attached but
        // cannot be reached while hidden.
        if (meetmap.getWeb().equals("")) {
            web.setVisibility(View.GONE);
        }

        // Read more of desc
        if(meetmap.getDescription().equals("")) {
            desc.setVisibility(View.GONE);
            separatorDesc.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
        } else {
            // The HTML description is rendered as styled text, then the pre-draw listener decides
            // whether the "read more" arrow is needed.
            desc.setText(Html.fromHtml(meetmap.getDescription()));
            final MapEventInfoFragment2 fragment = this;
            ViewTreeObserver observer = desc.getViewTreeObserver();

            // The line count is known only after layout, so it is read just before drawing instead
            // of right after setText.
            observer.addOnPreDrawListener(
                    () -> {
                        Layout layout = fragment.desc.getLayout();
                        // Lines counted here come from the current layout, which may be capped by
                        // the view's max lines as set in the layout file.
                        int lines = layout.getLineCount();
                        Log.e("descline", "onCreate: " + lines);
                        // With more than 5 lines and the arrow still visible, taps on the text or
                        // on the arrow both expand it to unlimited lines and hide the arrow.
                        if ( lines > 5) {
                            if (fragment.arrowDown.getVisibility() == View.VISIBLE) {
                                fragment.desc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fragment.desc.setMaxLines(Integer.MAX_VALUE);
                                        fragment.arrowDown.setVisibility(View.GONE);
                                    }
                                });

                                fragment.arrowDown.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fragment.desc.setMaxLines(Integer.MAX_VALUE);
                                        fragment.arrowDown.setVisibility(View.GONE);
                                    }
                                });
                            }

                        } else {
                            // With 5 lines or fewer there is nothing to expand, so the arrow is
                            // hidden and no click handlers are attached.
                            fragment.arrowDown.setVisibility(View.GONE);
                        }

                        // Returning true lets the pending draw go ahead.
                        return true;
                    });
        }

        // WEB
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesApp.openUrl(meetmap.getWeb(), getActivity());
            }
        });

        // SOCIALMEDIA
        if (meetmap.getUrlFacebook().equals(""))
            facebook.setVisibility(View.GONE);
        else {
            // Each social icon follows the same rule: hidden for an empty URL, otherwise shown and
            // opening that URL through openLink.
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(meetmap.getUrlFacebook(), "facebook");
                }
            });
        }

        if (meetmap.getUrlLinkedin().equals(""))
            linkedin.setVisibility(View.GONE);
        else {
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(meetmap.getUrlLinkedin(), "linkedin");
                }
            });
        }

        if (meetmap.getUrlTwitter().equals(""))
            twitter.setVisibility(View.GONE);
        else {
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(meetmap.getUrlTwitter(), "twitter");
                }
            });
        }

        if (meetmap.getUrlInstagram().equals(""))
            instagram.setVisibility(View.GONE);
        else {
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(meetmap.getUrlInstagram(), "instagram");
                }
            });
        }

        if (meetmap.getUrlYoutube().equals(""))
            youtube.setVisibility(View.GONE);
        else {
            youtube.setVisibility(View.VISIBLE);
            youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(meetmap.getUrlYoutube(), "youtube");
                }
            });
        }

        // MAP
        mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.info_map);
        // The map is prepared asynchronously, and onMapReady receives it once the map fragment is
        // ready.
        mapFragment.getMapAsync(this);

        ((WorkaroundMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.info_map))
                .setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                    }
                });

        // Array to show points of the location
        infoCellArrayList = new ArrayList<>();
        // Each map point becomes an InfoCell with a 1-based id, so with three points the ids are
        // 1, 2 and 3; the picker matches selection by this id.
        for (int i = 0; i < meetmap.mapPointArrayList().size(); i++) {
            MapPoint mapPoint = meetmap.mapPointArrayList().get(i);
            InfoCell infoCell = new InfoCell();
            infoCell.setId(i+1);
            infoCell.setTitle(mapPoint.getName());
            infoCell.setValue(mapPoint.getAddress());
            infoCell.setLat(mapPoint.getLat());
            infoCell.setLng(mapPoint.getLng());

            infoCellArrayList.add(infoCell);
        }


        // With no locations, the location row, its separator and the map are all hidden, and the
        // picker and zoom handlers below are never attached.
        if (infoCellArrayList.size() == 0) {
            pointsLayout.setVisibility(View.GONE);
            separatorLocation.setVisibility(View.GONE);
            mapLayout.setVisibility(View.GONE);
        } else {

            // The arrow hints at a choice of locations, so it shows only with two or more.
            if (infoCellArrayList.size() == 1)
                arrowLocation.setVisibility(View.GONE);
            else
                arrowLocation.setVisibility(View.VISIBLE);

            pointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With one location, a tap just writes the first point back into the two text
                    // views; with several, it opens the picker dialog.
                    if (infoCellArrayList.size() == 1) {
                        MapPoint point = meetmap.mapPointArrayList().get(0);
                        title_location.setText(point.getName());
                        street_location.setText(point.getAddress());
                    } else {
                        selectPoint();
                    }
                }
            });

            // Tints the zoom icon with the color from PreferencesNorralix and makes it 80% opaque.
            image_zoom.setColorFilter(PreferencesNorralix.getColor(getContext()));
            image_zoom.setAlpha(0.80f);
            image_zoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flag 1 zooms in on the chosen point at zoom 15; infoCellAux is set by
                    // setAddress at the end of this method, before any tap can arrive.
                    moveGoogleMaps(infoCellAux.getValue(), infoCellAux.getLat(), infoCellAux.getLng(), map, true, 1);
                }
            });
        }


        // Blank pages
        blankPageArrayList = new ArrayList<>();
        // The blank pages are loaded once and copied into this list, which the adapter shows.
        blankPageArrayList.addAll(blankPageDAOImplem.selectBlankPages(eventDatabase, 1));
        recyclerViewBlankPage = (RecyclerView) getActivity().findViewById(R.id.recycler_event_blank_pages);
        layoutManagerBlankPage = new LinearLayoutManager(getActivity());
        // Tapping a page opens BlankPageEmbedActivity and passes the page object as the "page"
        // extra.
        blankPageAdapter = new BlankPageAdapter(getActivity(), blankPageArrayList, new BlankPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BlankPage blankPage) {
                Intent intent = new Intent(getActivity(), BlankPageEmbedActivity.class);
                intent.putExtra("page", blankPage);
                startActivity(intent);
            }
        });
        recyclerViewBlankPage.setAdapter(blankPageAdapter);
        recyclerViewBlankPage.setLayoutManager(layoutManagerBlankPage);
        recyclerViewBlankPage.addItemDecoration(new SimpleDividerItemDecoration(this.getActivity()));
        // Nested scrolling is off so the list scrolls with the outer NestedScrollView instead of
        // on its own.
        recyclerViewBlankPage.setNestedScrollingEnabled(false);
        blankPageAdapter.notifyDataSetChanged();
        // The separator above the blank pages is hidden when the list is empty.
        if (blankPageArrayList.size() == 0)
            separatorSocial.setVisibility(View.GONE);

        // Must run after infoCellArrayList is built, since it checks that list before filling the
        // location texts and infoCellAux.
        setAddress();

    }


    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Opens the given URL through PreferencesApp with the fragment's context.
     */
    public void openLink(String url, String name) {
        PreferencesApp.openUrl(url, getContext());
    }

    /**
     * With at least one location, shows the first point's name and address and makes a fresh id-1
     * InfoCell for it the current selection; with none, infoCellAux stays null.
     */
    public void setAddress() {

        if (infoCellArrayList.size() > 0) {
            MapPoint pointSelected = meetmap.mapPointArrayList().get(0);
            title_location.setText(pointSelected.getName());
            street_location.setText(pointSelected.getAddress());

            // This is a new InfoCell, not the row object from infoCellArrayList, so the picker's
            // selected flags are not changed by it.
            InfoCell infoCell = new InfoCell();
            infoCell.setId(1);
            infoCell.setTitle(pointSelected.getName());
            infoCell.setValue(pointSelected.getAddress());
            infoCell.setLat(pointSelected.getLat());
            infoCell.setLng(pointSelected.getLng());

            infoCellAux = infoCell;
        }

    }

    /**
     * Shows a dialog listing all locations; tapping a row only marks it and stores it in
     * infoCellAux, and the Select button applies that choice to the map and the texts.
     */
    public void selectPoint() {
        final AlertDialog.Builder linkDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.dialog_meeting_choose_date_slots, null);
        linkDialog.setView(addView);
        // Not cancelable, so the dialog closes only through the Cancel or Select button.
        linkDialog.setCancelable(false);
        final AlertDialog ad = linkDialog.create();

        // The dialog layout is shared with a meeting-slot chooser, so the slot-specific time text,
        // progress bar and empty message are hidden and the title is replaced.
        final RecyclerView recyclerSlots = (RecyclerView) addView.findViewById(R.id.dialog_meeting_recycler_slots);
        recyclerSlots.setVisibility(View.VISIBLE);

        TextView title_choose_date = (TextView) addView.findViewById(R.id.title_choose_slots);
        TextView dialog_meeting_time = (TextView) addView.findViewById(R.id.dialog_meeting_time);
        // Buttons
        TextView buttonSelect = (TextView) addView.findViewById(R.id.dialog_meeting_select_button);
        TextView buttonCancel = (TextView) addView.findViewById(R.id.dialog_meeting_cancel_button);

        TextView no_slots = (TextView) addView.findViewById(R.id.no_slots);
        ProgressBar progressBar_meetings = (ProgressBar) addView.findViewById(R.id.progress_bar_meetings);
        progressBar_meetings.setVisibility(View.GONE);

        no_slots.setVisibility(View.GONE);

        dialog_meeting_time.setVisibility(View.GONE);
        title_choose_date.setText(getString(R.string.locations));

        // Cancel button click
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

        // Select button click
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ids start at 1, so any chosen row passes the id check; map is null until
                // onMapReady, and in that case the tap only closes the dialog.
                if (infoCellAux.getId() !=0 && map != null) {
                    moveGoogleMaps(infoCellAux.getValue(), infoCellAux.getLat(), infoCellAux.getLng(), map, true, 0);
                    title_location.setText(infoCellAux.getTitle());
                    street_location.setText(infoCellAux.getValue());
                }

                ad.dismiss();
            }
        });

        // The adapter shows infoCellArrayList directly, so selection flags set here stay on those
        // objects and show again the next time the picker opens.
        eventInfoAdapter = new EventInfoAdapter(infoCellArrayList, getActivity(), new EventInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InfoCell infoCell) {

                // Exactly one row is marked selected: the one whose id matches the tapped cell,
                // for example tapping id 2 of three gives flags 0, 1, 0.
                infoCellAux = infoCell;

                for (InfoCell infoCell2: infoCellArrayList) {
                    if (infoCell2.getId() == infoCellAux.getId())
                        infoCell2.setSelected(1);
                    else
                        infoCell2.setSelected(0);

                }

                // Rebinding every row refreshes the selection marks in the list.
                eventInfoAdapter.notifyDataSetChanged();
            }
        });

        // Nested scrolling is off so the list scrolls within the dialog's own layout.
        recyclerSlots.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerSlots.setAdapter(eventInfoAdapter);
        recyclerSlots.setNestedScrollingEnabled(false);

        ad.show();

    }

    /**
     * Stores the map, adds one marker per map point and moves the camera to show them.
     */
    @Override
    public void onMapReady(GoogleMap gMap) {

        map = gMap;

        // Markers are only drawn when a Geocoder backend is present, even though coordinates come
        // straight from the map points. If it is absent, markerList stays empty and a later
        // moveGoogleMaps with flag 0 leaves the camera where it is.
        if(Geocoder.isPresent() && meetmap.mapPointArrayList().size() > 0) {

            LatLng meetmapLatlng;
            Marker marker;
            MarkerOptions marker2;

            // Add markers
            for (int i = 0; i < meetmap.mapPointArrayList().size(); i++) {
                MapPoint mapPoint = meetmap.mapPointArrayList().get(i);
                marker2 = new MarkerOptions();
                meetmapLatlng = new LatLng(mapPoint.getLat(), mapPoint.getLng());
                // The first point, which setAddress also picks by default, gets a red marker and
                // the rest get azure ones; every marker shares the event's own address title and
                // location snippet.
                if (i == 0) {
                    marker = map.addMarker(marker2.position(meetmapLatlng)
                            .snippet(meetmap.getLocation())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                            .title(meetmap.getAddress()));
                    // Google Maps shows one info window at a time, so after the loop the last
                    // marker added keeps its window open.
                    marker.showInfoWindow();
                } else {
                    marker = map.addMarker(marker2.position(meetmapLatlng)
                            .snippet(meetmap.getLocation())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                            .title(meetmap.getAddress()));
                    marker.showInfoWindow();
                }
                markerList.add(marker);
            }

            // Animate locations
            if (meetmap.mapPointArrayList().size() > 1) {
                // With two or more points, the camera fits a box around all markers.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker markerAux : markerList) {
                    builder.include(markerAux.getPosition());
                }
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // Passing an explicit size of screen width by 250 pixels lets newLatLngBounds work
                // even before the map view has been laid out.
                int mapHeight = 250;
                int padding = 0;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, mapHeight, padding);
                map.animateCamera(cu);
            }
            else if (meetmap.mapPointArrayList().size() == 1) {
                // A single point has no bounding box to fit, so the camera zooms straight to it at
                // zoom 15.
                MapPoint mapPoint = meetmap.mapPointArrayList().get(0);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapPoint.getLat(), mapPoint.getLng()), 15));
            }
        }
    }

    /**
     * With flag 1, centers on lat and lng at zoom 15, animated or not; with any other flag,
     * animates to fit every marker in screen width by 200 pixels. In both cases the markers are
     * then redrawn with the one at lat and lng in red.
     */
    public void moveGoogleMaps(String description, double lat, double lng, GoogleMap map, boolean animated, int flag) {

        LatLng latLng = new LatLng(lat,lng);

        if(flag == 1) {
            if (animated)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,15));
            else
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,15));
        } else if (!markerList.isEmpty()) {
            // An empty markerList would give no bounds to build, so this branch is skipped and the
            // camera does not move.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker2 : markerList) {
                builder.include(marker2.getPosition());
            }
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int mapHeight = 200;
            int padding = 0;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, mapHeight, padding);
            map.animateCamera(cu);
        }

        LatLng centerMapPoint = new LatLng(infoCellAux.getLat(), infoCellAux.getLng());

        // Redraw the markers: the chosen point in red, the rest in blue
        List<Marker> markers = new ArrayList<>();
        // Markers are removed and added again with new icons, since the color of an existing
        // marker is not changed here; the new list then replaces markerList.
        for (Marker m: markerList) {
            // Matching uses exact double equality; it holds because both positions come from the
            // same stored map point coordinates.
            if (m.getPosition().latitude == latLng.latitude && m.getPosition().longitude == latLng.longitude) {
                m.remove();
                Marker marker2 = map.addMarker(new MarkerOptions().position(latLng)
                        .snippet(meetmap.getLocation())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .title(meetmap.getAddress()));
                marker2.showInfoWindow();
                markers.add(marker2);
            }
            else {
                m.remove();
                // The position is read from m after m.remove(), which still returns the last
                // position the marker had.
                Marker marker3 = map.addMarker(new MarkerOptions().position(m.getPosition())
                        .snippet(meetmap.getLocation())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                        .title(meetmap.getAddress()));
                marker3.showInfoWindow();
                markers.add(marker3);
            }
        }
        // Swapping in the new markers keeps markerList pointing at the markers now on the map for
        // the next call.
        markerList.clear();
        markerList.addAll(markers);
    }
}
