package com.norralix.innova2019;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.material.navigation.NavigationView;
import com.norralix.innova2019.DynamicJoin.MapProfileDynamicFragment;
import com.norralix.innova2019.GameQR.MapGameQRFragment;
import com.norralix.innova2019.GameQR.MapGameWallFragment;
import com.norralix.innova2019.Leads.MapLeadsFragment;
import com.norralix.innova2019.SpeedMeetings.MapSpeedMeetingsFragment;
import com.norralix.innova2019.accessControl.MapAccessControlFragment;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.boards.MapBoardFragment;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.emotionometer.MapEmotionometerFragment;
import com.norralix.innova2019.exhibitor.MapExhibitorFragment;
import com.norralix.innova2019.interfaces.MenuHomeClicked;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.DynamicMenu;
import com.norralix.innova2019.model.Menu;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.polls.MapNativePollsFragment;
import com.norralix.innova2019.qas.MapNativeQAFragment;
import com.norralix.innova2019.quiz.MapGameQuizFragment;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.norralix.innova2019.surveys.MapSurveysNativeFragment;

import java.util.ArrayList;

/**
 * The app's main screen. It builds its drawer and its bottom navigation from the event's menu that
 * the splash screens stored in the menu table, and shows each section as a fragment in content_map.
 * The statics are read and updated by the sections (badges, drawer icon, attendee filter).
 */
public class MapNorralixActivity extends AppCompatActivity implements MenuHomeClicked,
        NavigationView.OnNavigationItemSelectedListener, MeetmapFragment.OnBubbleClickedListener {

    public static ActionBarDrawerToggle toggle;
    public static AHBottomNavigation bottomNavigation;
    /**
     * Positions of the bottom items that carry notices; -1 when the item is not in the bottom bar.
     */
    public static int explorePosition = -1;
    public static int messagesPosition = -1;
    public static int notificationPosition = -1;
    public static int boardPosition = -1;
    public static TextView textViewNotis;
    public static TextView textViewMessages;
    public static TextView textViewBoard;
    /**
     * The attendees that the filter screens chose, read back by the lists.
     */
    public static ArrayList<Attendee> att_filter = new ArrayList<>();
    /**
     * true shows the attendees as a list (MapExploreFragment), false on the bubble map
     * (MeetmapFragment).
     */
    public static boolean listMeetmap;
    public static EventDatabase eventDatabase;
    /**
     * 1 when the section's unread count shows on its bottom item, so the drawer icon does not
     * count it; 0 when it is only in the drawer.
     */
    public static int MIGA_MESSAGE = 0;
    public static int MIGA_BOARDS = 0;
    public static int MESSAGE_SENDING = 0;

    private DrawerLayout drawerLayout;
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private ArrayList<Menu> bottomMenus = new ArrayList<>();
    private int currentSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_norralix);

        eventDatabase = EventDatabase.getInstance(this);
        DAOFactory daoFactory = new DAOFactory();
        Meetmap meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(eventDatabase,
                PreferencesNorralix.getIdEvent(this));
        listMeetmap = meetmap.getExplore_map_hide() == 1;
        setTitle(meetmap.getTitle());

        drawerLayout = findViewById(R.id.drawer_layout_map);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(PreferencesNorralix.getTotalNoRead(this) == 0
                ? R.mipmap.ic_menu_drawer : R.mipmap.ic_menu_drawer_noti);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textViewNotis = new TextView(this);
        textViewMessages = new TextView(this);
        textViewBoard = new TextView(this);
        explorePosition = messagesPosition = notificationPosition = boardPosition = -1;

        NavigationView navigationView = findViewById(R.id.nav_view_map);
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigation = findViewById(R.id.bottom_navigation_map);
        menuArrayList = daoFactory.createMenuDAOImplem().select(eventDatabase);
        for (int i = 0; i < menuArrayList.size(); i++) {
            Menu menu = menuArrayList.get(i);
            // The rows the home grid leaves out: navigation id 0, and with the networks permission
            // the social rows (the Social networks section lists them), without it the network entry.
            if (menu.getId_nav() == 0 || (PreferencesNorralix.getPermsSocialNetworks(this)
                    ? menu.getSocial() == 1 : menu.getId_nav() == R.id.nav_network)) {
                continue;
            }
            MenuItem item = navigationView.getMenu().add(android.view.Menu.NONE, menu.getId_nav(), i, menu.getTitle());
            item.setIcon(menu.getIcon());
            item.setCheckable(true);
            if (menu.getId_nav() == R.id.nav_notifications) {
                item.setActionView(textViewNotis);
            } else if (menu.getId_nav() == R.id.nav_messages) {
                item.setActionView(textViewMessages);
            } else if (menu.getId_nav() == R.id.nav_board) {
                item.setActionView(textViewBoard);
            }

            // location 1 puts the item in the bottom bar too, which holds five at most.
            if (menu.getLocation() == 1 && bottomMenus.size() < 5) {
                int position = bottomMenus.size();
                bottomMenus.add(menu);
                bottomNavigation.addItem(new AHBottomNavigationItem(menu.getTitle(), menu.getIcon()));
                if (menu.getId_nav() == R.id.nav_explorar) {
                    explorePosition = position;
                } else if (menu.getId_nav() == R.id.nav_messages) {
                    messagesPosition = position;
                    MIGA_MESSAGE = 1;
                } else if (menu.getId_nav() == R.id.nav_notifications) {
                    notificationPosition = position;
                } else if (menu.getId_nav() == R.id.nav_board) {
                    boardPosition = position;
                    MIGA_BOARDS = 1;
                }
            }
        }
        if (bottomMenus.isEmpty()) {
            bottomNavigation.setVisibility(View.GONE);
        }
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                if (!wasSelected || bottomMenus.get(position).getId_nav() != currentSection) {
                    openSection(bottomMenus.get(position).getId_nav());
                }
                return true;
            }
        });

        if (savedInstanceState == null) {
            openSection(startSection(getIntent().getStringExtra("type")));
        }
    }

    /**
     * A notification opens its own section; otherwise the screen the sections fall back to.
     */
    private int startSection(String type) {
        if ("message".equals(type)) {
            return R.id.nav_messages;
        } else if ("board".equals(type)) {
            return R.id.nav_board;
        } else if ("noti".equals(type)) {
            return R.id.nav_notifications;
        } else if ("1to1".equals(type)) {
            return R.id.nav_1to1;
        }
        return PreferencesNorralix.getHomeActivated(this) == 1 ? R.id.nav_home : R.id.nav_explorar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMessagesBadge();
    }

    /**
     * Shows the unread messages count on the messages item of the drawer and of the bottom bar.
     */
    void showMessagesBadge() {
        int unread = PreferencesNorralix.getMessagesNoRead(this);
        textViewMessages.setText(unread > 0 ? String.valueOf(unread) : "");
        if (messagesPosition != -1) {
            bottomNavigation.setNotification(unread > 0 ? String.valueOf(unread) : "", messagesPosition);
        }
    }

    @Override
    public void clickMenuItem(DynamicMenu menuItem) {
        openSection(menuItem.getId_nav());
    }

    /**
     * A bubble of the attendees' map opens that attendee's profile, swiping through the others.
     */
    @Override
    public void onBubbleClicked(int i, ArrayList<Attendee> attendees) {
        Intent intent = new Intent(this, DetailAttendeeActivity.class);
        intent.putExtra("listaAttendees", attendees);
        intent.putExtra("indexAttendee", i);
        startActivity(intent);
    }

    /**
     * The middle bubble opens the event's web.
     */
    @Override
    public void onMidBubbleClicked(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        openSection(item.getItemId());
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The attendees' screens show or hide these items for themselves in onPrepareOptionsMenu;
     * the other sections clear the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_norralix, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        } else if (item.getItemId() == R.id.change_to_list || item.getItemId() == R.id.change_to_bubbles) {
            listMeetmap = item.getItemId() == R.id.change_to_list;
            openSection(R.id.nav_explorar);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Menu menuOf(int idNav) {
        for (Menu menu : menuArrayList) {
            if (menu.getId_nav() == idNav) {
                return menu;
            }
        }
        return new Menu();
    }

    /**
     * Shows the section of a menu item. Where two screens serve one content, the menu's type picks
     * the other one when it is 1.
     */
    void openSection(int idNav) {
        Menu menu = menuOf(idNav);
        boolean other = menu.getType() == 1;
        Fragment fragment = sectionFragment(idNav, menu, other);
        if (fragment == null) {
            return;
        }
        if (menu.getTitle() != null) {
            setTitle(menu.getTitle());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_map, fragment).commit();
        currentSection = idNav;
        for (int i = 0; i < bottomMenus.size(); i++) {
            if (bottomMenus.get(i).getId_nav() == idNav) {
                bottomNavigation.setCurrentItem(i, false);
                break;
            }
        }
    }

    private Fragment sectionFragment(int idNav, Menu menu, boolean other) {
        switch (idNav) {
            case R.id.nav_home: return new MapHomeFragment();
            case R.id.nav_explorar: return listMeetmap ? new MapExploreFragment() : new MeetmapFragment();
            case R.id.nav_imaps: return new MapPageriMapFragment();
            case R.id.nav_news: return new MapNewsFragment();
            case R.id.nav_info: return other ? new MapEventInfoFragment() : new MapEventInfoFragment2();
            case R.id.nav_agenda: return other ? new MapAgendaFragment() : new MapAgendaAnualFragment();
            case R.id.nav_companies: return new MapCompaniesFragment();
            case R.id.nav_speakers: return other ? new MapSpeakersFragment() : new MapSpeakers2Fragment();
            case R.id.nav_network: return new MapSocialNetworksFragment();
            case R.id.nav_sponsors: return other ? new MapSponsorsFragment() : new MapSponsors2Fragment();
            case R.id.nav_exhibition_list: return other ? new MapExhibitorListFragment() : new MapExhibitorFragment();
            case R.id.nav_exhibition_map: return new MapExhibitionMapFragment();
            case R.id.nav_messages: return new MapMessagesFragment();
            case R.id.nav_board: return new MapBoardFragment();
            case R.id.nav_delegates: return other ? new MapDelegatesFragment() : new MapDelegates2Fragment();
            case R.id.nav_my_badge: return new MapMyBadgeFragment();
            case R.id.nav_profile: return other ? new MapProfileFragment() : new MapProfileDynamicFragment();
            case R.id.nav_notes: return new MapNotesFragment();
            case R.id.nav_favorites: return new MapTabsFavoritesFragment();
            case R.id.nav_gallery: return new MapGalleryFragment();
            case R.id.nav_doc: return new MapDocumentsFragment();
            case R.id.nav_my_doc: return new MapMyDocumentsFragment();
            case R.id.nav_contact: return new MapContactFragment();
            case R.id.nav_notifications: return new MapNotificationsFragment();
            case R.id.nav_game_qr: return new MapGameQRFragment();
            case R.id.nav_gamification: return new MapTabsGamificationFragment();
            case R.id.nav_polls: return other ? new MapPollsFragment() : new MapNativePollsFragment();
            case R.id.nav_game_quizz: return new MapGameQuizFragment();
            case R.id.nav_esurveys: return new MapESurveysFragment();
            case R.id.nav_qa: return other ? new MapQAFragment() : new MapNativeQAFragment();
            case R.id.nav_surveys: return other ? new MapSurveysFragment() : new MapSurveysNativeFragment();
            case R.id.nav_access_control: return new MapAccessControlFragment();
            case R.id.nav_1to1: return new MapSpeedMeetingsFragment();
            case R.id.nav_leads: return new MapLeadsFragment();
        }
        // Contents without a navigation id of their own keep the menu's id.
        if ("section".equals(menu.getContent())) {
            return MapSectionFragment.newInstance(menu.getId_page());
        } else if ("emotionometer".equals(menu.getContent())) {
            return new MapEmotionometerFragment(0);
        } else if ("game_wall".equals(menu.getContent())) {
            return new MapGameWallFragment();
        }
        return null;
    }
}
