/*
 * Lists the event's attendees in a vertical RecyclerView and can show a horizontal strip of newly
 * arrived attendees read from stored JSON. The static list attendesView backs the main adapter,
 * and every refresh path works the same way: clear it, refill it from the DAO or from
 * MapNorralixActivity.att_filter, sort it by a stored preference code, then notify the adapter.
 * The meetmap's dynamic join flag picks which filter activity opens. That activity's result fills
 * the chip strip recyclerSub with the selected tags or roles, and the hide button undoes the
 * filtering. onActivityCreated builds the DAOs, the meetmap, the views and the adapter, so every
 * later callback and task depends on it having run.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.DynamicJoin.FieldsSelectedAdapter;
import com.norralix.innova2019.DynamicJoin.FilterAttendeeDynamicActivity;
import com.norralix.innova2019.adapter.AttendeeAdapterHorizontal;
import com.norralix.innova2019.adapter.AttendeeAdapterRecycler;
import com.norralix.innova2019.adapter.RolesSelectedAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Sort.SortName;
import com.norralix.innova2019.model.Sort.SortOrder;
import com.norralix.innova2019.model.Sort.SortScore;
import com.norralix.innova2019.model.Sort.SortSurname;
import com.norralix.innova2019.singleton.GsonSingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment for the explore tab; its views come from the host activity's layout, found through
 * getActivity() rather than through the inflated root.
 */
public class MapExploreFragment extends Fragment {

    private ImageButton imageButton;
    private LinearLayout exploreNewsLinear;
    private Button exploreNewsText;
    private RecyclerView listViewNews;
    private RecyclerView listViewAttendees;
    private Meetmap meetmap;
    private AttendeeAdapterRecycler attendeeAdapter;
    private AttendeeAdapterHorizontal attendee2Adapter;
    /**
     * Public static fields, reachable from other classes without a reference to the fragment; each
     * is reassigned whenever onActivityCreated runs.
     */
    public static RecyclerView.LayoutManager lManager;
    private DAOFactory daoFactory;
    /**
     * Backing list of attendeeAdapter; refreshes clear and refill it in place so the adapter keeps
     * the same list instance.
     */
    public static ArrayList<Attendee> attendesView;
    /**
     * Attendees parsed from stored JSON by loadNewAttendees; loadNewAttendees replaces the
     * instance, so an adapter built on an earlier instance would not see it.
     */
    private ArrayList<Attendee> newAttendeesArray;
    public static FieldsSelectedAdapter fieldsSelectedAdapter;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAO;
    private MeetmapDAOImplem meetmapDAOImplem;
    public static LinearLayout linearLayout;
    public static RecyclerView recyclerSub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passes false so the fragment manager, not the inflater, attaches the view to the
        // container.
        return inflater.inflate(R.layout.fragment_map_explore, container, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Asks for onPrepareOptionsMenu and onOptionsItemSelected calls on this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The list toggle is always hidden here and the filter action always shown; when the home
        // preference equals 1, the bubbles toggle is hidden too.
        menu.findItem(R.id.change_to_list).setVisible(false).setEnabled(false);
        menu.findItem(R.id.map_filtrar).setVisible(true).setEnabled(true);
        if (PreferencesNorralix.getHomeActivated(getActivity()) == 1) {
            menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);
            menu.findItem(R.id.change_to_list).setVisible(false).setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Request codes must match onActivityResult: 1 opens the tag filter used when dynamic join
        // is 1, and 2 opens the role filter for any other value.
        if(item.getItemId() == R.id.map_filtrar){
            if(meetmap.getDynamic_join()==1){
                Intent intent = new Intent(getActivity(), FilterAttendeeTags.class);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(getActivity(), FilterAttendeeActivity.class);
                startActivityForResult(intent, 2);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        daoFactory = new DAOFactory();

        attendeeDAO = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        eventDatabase = EventDatabase.getInstance(getActivity());

        // Loads the meetmap for the event id stored in preferences; the filter menu and the hide
        // button both read its dynamic join flag.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        linearLayout = (LinearLayout) getActivity().findViewById(R.id.layoutFilterList);
        imageButton = (ImageButton) getActivity().findViewById(R.id.hideFilters);
        exploreNewsLinear = (LinearLayout) getActivity().findViewById(R.id.linearExploreNews);
        exploreNewsText = (Button) getActivity().findViewById(R.id.explore_news_text);
        listViewAttendees = (RecyclerView) getActivity().findViewById(R.id.listMapExplore);
        listViewNews = (RecyclerView) getActivity().findViewById(R.id.listExploreNews);

        // The chip strip starts hidden and is shown only when a filter result carries at least one
        // selection.
        linearLayout.setVisibility(View.GONE);
        recyclerSub = (RecyclerView) getActivity().findViewById(R.id.listFilterExplore);

        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManager);

        attendesView = new ArrayList<>();
        newAttendeesArray = new ArrayList<>();

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches reload the full list, sort it with the current code and then reset
                // that code to 0. The next refresh therefore uses SortOrder. Only the state reset
                // differs between them: the dynamic filter's suggested flag, or the role filter's
                // role, subroles and suggested flag.
                if(meetmap.getDynamic_join()==1){

                    linearLayout.setVisibility(View.GONE);
                    attendesView.clear();
                    attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));

                    // Sort codes are 0 SortOrder, 1 SortScore, 2 SortName and 3 SortSurname. Any
                    // other value leaves the list in DAO order; the same chain appears in every
                    // refresh path.
                    if(PreferencesNorralix.getFilterAttendees(getContext())==0){
                        Collections.sort(attendesView, new SortOrder());
                    } else if(PreferencesNorralix.getFilterAttendees(getContext())==1) {
                        Collections.sort(attendesView, new SortScore());
                    } else if(PreferencesNorralix.getFilterAttendees(getContext())==2) {
                        Collections.sort(attendesView, new SortName(getContext()));
                    } else if(PreferencesNorralix.getFilterAttendees(getContext())==3) {
                        Collections.sort(attendesView, new SortSurname(getContext()));
                    }

                    attendeeAdapter.notifyDataSetChanged();

                    PreferencesNorralix.setFilterAttendees(0, getContext());

                    FilterAttendeeDynamicActivity.suggestedSelectedFinal = false;

                } else {

                    linearLayout.setVisibility(View.GONE);
                    attendesView.clear();
                    attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));

                    if(PreferencesNorralix.getFilterAttendees(getContext())==0){
                        Collections.sort(attendesView, new SortOrder());
                    } else if(PreferencesNorralix.getFilterAttendees(getContext())==1) {
                        Collections.sort(attendesView, new SortScore());
                    } else if(PreferencesNorralix.getFilterAttendees(getContext())==2) {
                        Collections.sort(attendesView, new SortName(getContext()));
                    } else if(PreferencesNorralix.getFilterAttendees(getContext())==3) {
                        Collections.sort(attendesView, new SortSurname(getContext()));
                    }

                    attendeeAdapter.notifyDataSetChanged();

                    FilterAttendeeActivity.rolePosition = 0;
                    // Zeroes every entry of the role filter's static subroles array in place, so
                    // its length is kept.
                    for(int i=0; i<FilterAttendeeActivity.subrolesPosition.length; i++){
                        FilterAttendeeActivity.subrolesPosition[i] = 0;
                    }

                    PreferencesNorralix.setFilterAttendees(0, getContext());

                    FilterAttendeeActivity.suggestedSelectedFinal = false;

                }


            }
        });

        // onPostExecute runs on the main thread only after this method returns. By then
        // attendeeAdapter, created at the end of this method, is set.
        final load_attendees load_attendees = new load_attendees();
        load_attendees.execute();

        // Keep refreshing while the shown list differs from the stored attendees
        final Handler handler = new Handler();
        // First check runs after 1000 ms, then every 4000 ms while the counts differ, and it stops
        // for good once they match. Example: 0 shown against 50 stored refreshes and reschedules;
        // 4 s later it is 50 against 50, so it stops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs the DAO query on the main thread on every tick, only to compare sizes.
                if(attendesView.size()!=attendeeDAO.onlyAttendees(eventDatabase).size()) {

                    refresh_attendees();
                    handler.postDelayed(this, 4000);

                }

            }
        }, 1000);

        Log.e("testatt", "onActivityCreated: " + PreferencesNorralix.getNewAtteCount(getContext()));

        // The new-attendees banner is set up only when the stored count is positive; otherwise the
        // strip is just hidden.
        if(PreferencesNorralix.getNewAtteCount(getContext())>0){

            Log.e("testatt11111", "onActivityCreated: " + PreferencesNorralix.getNewAtteCount(getContext()));

            GradientDrawable shape = (GradientDrawable) exploreNewsText.getBackground();
            // Square corners plus the stored theme color; this casts the background to
            // GradientDrawable, so the button's background drawable must be a shape.
            shape.setCornerRadius(0);
            shape.setColor(PreferencesNorralix.getColor(getContext()));
            exploreNewsText.setBackground(shape);

            exploreNewsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exploreNewsLinear.setVisibility(View.GONE);
                }
            });

            // For example, a stored count of 3 gives the label "3 nuevos".
            exploreNewsText.setText(PreferencesNorralix.getNewAtteCount(getContext()) + " nuevos");

            newAttendeesArray.clear();

            // A value of -1 means the explore tab has no bottom navigation position, so there is
            // no badge to clear. Otherwise an empty AHNotification replaces the badge.
            if(MapNorralixActivity.explorePosition!=-1){
                MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.explorePosition);
            }

            // Zeroes both counters now, so reopening the fragment will not show the banner again
            // until a new count is stored.
            PreferencesNorralix.setNewAtteCount(0, getContext());
            PreferencesNorralix.setNewAtteCountMiga(0, getContext());

            // The drawer icon loses its notification variant only when the total unread count is
            // exactly 0.
            if(PreferencesNorralix.getTotalNoRead(getContext())==0){

                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);

            }else{

                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);

            }

            // With the feature off, the counters are still cleared above but the stored JSON is
            // kept, because only loadNewAttendees empties it.
            if(SplashScreenActivity.NEW_ATTENDEES_ACTIVATED==1){

                exploreNewsLinear.setVisibility(View.VISIBLE);
                loadNewAttendees loadNewAttendees = new loadNewAttendees();
                loadNewAttendees.execute();

            }else{

                exploreNewsLinear.setVisibility(View.GONE);

            }

        }else{

            exploreNewsLinear.setVisibility(View.GONE);

        }

        Log.e("attendeesviw", "onActivityCreated: " + attendesView.size());

        // Item clicks open the detail screen with the attendee id and explore set to 1.
        attendeeAdapter = new AttendeeAdapterRecycler(getContext(), attendesView, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView view) {

                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle b = new Bundle();
                intent.putExtra("idAttendee", attendee.getId());
                intent.putExtra("explore", 1);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "profile");
                intent.putExtras(b);
                startActivity(intent);

            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        listViewAttendees.setLayoutManager(manager);

        listViewAttendees.setAdapter(attendeeAdapter);
    }

    /**
     * Same reload, sort and notify steps as the other paths. It needs attendeeAdapter to exist,
     * which the polling handler meets by first firing 1000 ms after onActivityCreated.
     */
    public void refresh_attendees(){

        attendesView.clear();
        attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));

        if(PreferencesNorralix.getFilterAttendees(getContext())==0){
            Collections.sort(attendesView, new SortOrder());
        } else if(PreferencesNorralix.getFilterAttendees(getContext())==1) {
            Collections.sort(attendesView, new SortScore());
        } else if(PreferencesNorralix.getFilterAttendees(getContext())==2) {
            Collections.sort(attendesView, new SortName(getContext()));
        } else if(PreferencesNorralix.getFilterAttendees(getContext())==3) {
            Collections.sort(attendesView, new SortSurname(getContext()));
        }

        attendeeAdapter.notifyDataSetChanged();

    }

    /**
     * Reads the attendees off the main thread. The copy into attendesView, the sort and the
     * adapter notify happen in onPostExecute on the main thread.
     */
    private class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {

            return attendeeDAO.onlyAttendees(eventDatabase);

        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);

            Log.e("attendeeviw", "onPostExecute: " + attendees.size());

            attendesView.clear();
            attendesView.addAll(attendees);

            if(PreferencesNorralix.getFilterAttendees(getContext())==0){
                Collections.sort(attendesView, new SortOrder());
            } else if(PreferencesNorralix.getFilterAttendees(getContext())==1) {
                Collections.sort(attendesView, new SortScore());
            } else if(PreferencesNorralix.getFilterAttendees(getContext())==2) {
                Collections.sort(attendesView, new SortName(getContext()));
            } else if(PreferencesNorralix.getFilterAttendees(getContext())==3) {
                Collections.sort(attendesView, new SortSurname(getContext()));
            }

            attendeeAdapter.notifyDataSetChanged();

        }

    }

    /**
     * For each attendee, calls dynamicInsert and then prepends it, so the list order is reversed
     * at the top. For example, [A, B] becomes [B, A, …]. The adapter is notified only once all
     * inserts finish.
     */
    private class insertAttendees extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            for(Attendee attendee : newAttendeesArray){
                attendeeDAO.dynamicInsert(attendee, eventDatabase, getContext());
                attendesView.add(0, attendee);
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            attendeeAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from the tag filter (dynamic join), 2 from the role filter; both read
        // the filtered list from the static MapNorralixActivity.att_filter rather than from the
        // result Intent.
        if(requestCode==1){
            if(resultCode == Activity.RESULT_OK) {

                Log.e("testres1", "onActivityResult: " );

                // The filtered list is copied into attendesView, so later changes to att_filter do
                // not reach the adapter until the next result.
                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;
                ArrayList selectedTags = (ArrayList) data.getSerializableExtra("fields");

                attendesView.clear();
                attendesView.addAll(att_filter);
                attendeeAdapter.notifyDataSetChanged();

                // No selected tags means the chip strip is hidden; otherwise the strip shows the
                // tags in a new FieldsSelectedAdapter, also kept in the static field.
                if (selectedTags.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);

                    fieldsSelectedAdapter = new FieldsSelectedAdapter(selectedTags, getActivity());
                    recyclerSub.setAdapter(fieldsSelectedAdapter);
                }

            }
        } else if(requestCode==2){

            Log.e("testres2", "onActivityResult: " );

            // Request 2 uses the same copy-and-notify steps; the chips come from the allRoles
            // extra and are shown through RolesSelectedAdapter.
            if(resultCode == Activity.RESULT_OK) {

                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;
                ArrayList stringsMyData = (ArrayList) data.getSerializableExtra("allRoles");

                attendesView.clear();
                attendesView.addAll(att_filter);
                attendeeAdapter.notifyDataSetChanged();

                if (stringsMyData.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);

                    RolesSelectedAdapter adapter = new RolesSelectedAdapter(stringsMyData, getActivity());

                    recyclerSub.setAdapter(adapter);
                }

            }

        }else{
            // Any other request code reloads and re-sorts the full list, regardless of the result
            // code.
            Log.e("testres3", "onActivityResult: " );


            // Skips the reload when the adapter has not been created yet, since
            // notifyDataSetChanged would need it.
            if(attendeeAdapter!=null){

                attendesView.clear();
                attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));

                if(PreferencesNorralix.getFilterAttendees(getContext())==0){
                    Collections.sort(attendesView, new SortOrder());
                } else if(PreferencesNorralix.getFilterAttendees(getContext())==1) {
                    Collections.sort(attendesView, new SortScore());
                } else if(PreferencesNorralix.getFilterAttendees(getContext())==2) {
                    Collections.sort(attendesView, new SortName(getContext()));
                } else if(PreferencesNorralix.getFilterAttendees(getContext())==3) {
                    Collections.sort(attendesView, new SortSurname(getContext()));
                }

                attendeeAdapter.notifyDataSetChanged();

            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Loads the fall-down layout animation, attaches it and notifies the adapter so the rows
     * rebind. The animation plays on the next layout pass, so the RecyclerView must already have
     * an adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {

        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }

    /**
     * Parses the stored JSON into an ArrayList of Attendee off the main thread. onPostExecute then
     * clears the stored JSON and both counters and builds the horizontal list.
     */
    private class loadNewAttendees extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // Uses a TypeToken so Gson keeps the generic element type and builds Attendee objects
            // rather than maps.
            newAttendeesArray = GsonSingleton.getInstance().fromJson(PreferencesNorralix.getAttendeesNew(getContext()), new TypeToken<ArrayList<Attendee>>(){}.getType());

            Log.e("geternewatt", "doInBackground: " + newAttendeesArray.size() );

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Clearing the stored JSON after parsing means each batch of new attendees is shown
            // only once.
            PreferencesNorralix.setAttendeesNew(getContext(), "");
            PreferencesNorralix.setNewAtteCount(0, getContext());
            PreferencesNorralix.setNewAtteCountMiga(0, getContext());

            LinearLayoutManager manager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            listViewNews.setLayoutManager(manager2);
            // Adds a divider decoration each time this runs; decorations stack on the same
            // RecyclerView.
            listViewNews.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

            // The adapter gets the list instance just assigned in doInBackground, and clicks open
            // the same detail screen as the main list.
            attendee2Adapter = new AttendeeAdapterHorizontal(getContext(), newAttendeesArray, new AttendeeAdapterHorizontal.OnItemClickListener() {
                @Override
                public void onItemClick(Attendee attendee) {
                    Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle b = new Bundle();
                    intent.putExtra("idAttendee", attendee.getId());
                    intent.putExtra("explore", 1);
                    intent.putExtras(b);
                    startActivity(intent);

                }
            });

            listViewNews.setAdapter(attendee2Adapter);
            attendee2Adapter.notifyDataSetChanged();

            // Made visible again here because the strip may have been hidden by the banner click
            // or by an earlier run.
            exploreNewsLinear.setVisibility(View.VISIBLE);



        }

    }

}
