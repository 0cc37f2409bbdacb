/*
 * Shows the event's delegates in a vertical list, read from the local database and ordered by the
 * sort stored in preferences, and lets the user filter the list or reset it. The list lives in the
 * static attendesView, created in onActivityCreated. The first AsyncTask load, refresh_attendees,
 * the hide-filters button and onActivityResult all clear and refill that same object, then notify
 * attendeeAdapter. The filter screen is opened from the menu with request code 1. Its result
 * replaces the list, and the chosen fields appear in the horizontal recyclerSub strip inside
 * linearLayout.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.DynamicJoin.FieldsSelectedAdapter;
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
import com.norralix.innova2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class MapDelegates2Fragment extends Fragment {


    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Event settings loaded once in onActivityCreated; the hide-filters button reads its
     * dynamic-join flag to decide which filter screen's static selections it resets.
     */
    private Meetmap meetmap;
    private ImageButton imageButton;
    private RecyclerView listViewAttendees;
    private AttendeeAdapterHorizontal attendee2Adapter;
    private AttendeeAdapterRecycler attendeeAdapter;

    /**
     * Public statics assigned in onActivityCreated, holding the filter strip's views, its adapter
     * and the shared delegate list; they are null until that method has run.
     */
    public static RecyclerView.LayoutManager lManager;
    public static FieldsSelectedAdapter fieldsSelectedAdapter;
    public static RecyclerView recyclerSub;
    public static ArrayList<Attendee> attendesView;
    public static LinearLayout linearLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map_delegates2, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // change_to_list is hidden in every case here, and map_filtrar is the way into the filter
        // screen.
        menu.findItem(R.id.change_to_list).setVisible(false).setEnabled(false);
        menu.findItem(R.id.map_filtrar).setVisible(true).setEnabled(true);

        // Home mode value 1 also hides change_to_bubbles; hiding change_to_list again has no
        // further effect.
        if(PreferencesNorralix.getHomeActivated(getActivity()) == 1) {
            menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);
            menu.findItem(R.id.change_to_list).setVisible(false).setEnabled(false);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Request code 1 matches the first branch of onActivityResult, which reads the filtered
        // attendees and the chosen fields.
        if (id == R.id.map_filtrar) {
            Intent i = new Intent(getActivity(), FilterDelegatesDynamicActivity.class);
            startActivityForResult(i,1);
            return true;

        }else
            return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        eventDatabase = EventDatabase.getInstance(getActivity());


        // Loads the meetmap for the event id stored in preferences; the hide-filters listener
        // dereferences it on click.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        // These views are looked up in the host activity's content view, not in the fragment's own
        // inflated view, so these ids must exist there.
        linearLayout = getActivity().findViewById(R.id.layoutFilterListDelegate);

        imageButton = getActivity().findViewById(R.id.hideFiltersDelegate);

        listViewAttendees = getActivity().findViewById(R.id.listMapDelegate);

        // The filter strip starts hidden and is shown only when a filter result has at least one
        // selected field or role.
        linearLayout.setVisibility(View.GONE);

        recyclerSub = getActivity().findViewById(R.id.listFilterDelegate);

        // Horizontal layout for the strip of selected fields or roles.
        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerSub.setLayoutManager(lManager);

        // Created empty; the adapter built below receives this same object, and each later load
        // clears and refills it instead of replacing it.
        attendesView = new ArrayList<>();

        // Reset handler: reloads every delegate, sorts by the current preference, then clears the
        // filter state. The preference is read before it is set back to 0, so this reload still
        // uses the previous sort, and later loads use value 0 (SortOrder).
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dynamic-join value 1 resets FilterDelegatesDynamicActivity's static selections;
                // any other value resets FilterAttendeeActivity's, including its rolePosition.
                if(meetmap.getDynamic_join() == 1){

                    linearLayout.setVisibility(View.GONE);
                    attendesView.clear();
                    attendesView.addAll(attendeeDAO.getDelegates(eventDatabase));
                    // Preference 0 sorts with SortOrder, 1 with SortScore, 2 with SortName and 3
                    // with SortSurname; any other value keeps the order the DAO returned.
                    if(PreferencesNorralix.getFilterDelegates(getContext()) == 0){

                        Collections.sort(attendesView, new SortOrder());
                    }
                    else if(PreferencesNorralix.getFilterDelegates(getContext()) == 1){

                        Collections.sort(attendesView, new SortScore());
                    }
                    else if(PreferencesNorralix.getFilterDelegates(getContext()) == 2){

                        Collections.sort(attendesView, new SortName(getContext()));
                    }
                    else if(PreferencesNorralix.getFilterDelegates(getContext()) == 3){

                        Collections.sort(attendesView, new SortSurname(getContext()));
                    }

                    // attendeeAdapter is assigned after this listener is set, but the listener
                    // only runs on a click, by which time onActivityCreated has finished.
                    attendeeAdapter.notifyDataSetChanged();

                    // Zeroes every entry of the static sub-role selection array.
                    for (int i = 0; i<FilterDelegatesDynamicActivity.subrolesPosition.length; i++){

                        FilterDelegatesDynamicActivity.subrolesPosition[i] = 0;
                    }

                    PreferencesNorralix.setFilterDelegates(0, getContext());
                    FilterDelegatesDynamicActivity.suggestedSelectedFinal = false;

                }
                else{

                    linearLayout.setVisibility(View.GONE);
                    attendesView.clear();
                    attendesView.addAll(attendeeDAO.getDelegates(eventDatabase));
                    if(PreferencesNorralix.getFilterDelegates(getContext()) == 0){

                        Collections.sort(attendesView, new SortOrder());
                    }
                    else if(PreferencesNorralix.getFilterDelegates(getContext()) == 1){

                        Collections.sort(attendesView, new SortScore());
                    }
                    else if(PreferencesNorralix.getFilterDelegates(getContext()) == 2){

                        Collections.sort(attendesView, new SortName(getContext()));
                    }
                    else if(PreferencesNorralix.getFilterDelegates(getContext()) == 3){

                        Collections.sort(attendesView, new SortSurname(getContext()));
                    }

                    attendeeAdapter.notifyDataSetChanged();
                    FilterAttendeeActivity.rolePosition = 0;
                    for (int i = 0; i<FilterAttendeeActivity.subrolesPosition.length; i++){

                        FilterAttendeeActivity.subrolesPosition[i] = 0;
                    }

                    PreferencesNorralix.setFilterDelegates(0, getContext());
                    FilterAttendeeActivity.suggestedSelectedFinal = false;
                }
            }
        });

        Log.e("attendeesviw", "onActivityCreated: "+attendesView.size() );

        // Built after the button listener but before the load starts, so onPostExecute finds it
        // assigned.
        attendeeAdapter = new AttendeeAdapterRecycler(getContext(), attendesView, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView profile) {
                // Finds the clicked attendee's index by id. With no break, the last match wins if
                // ids repeat; if none match, pos stays 0.
                int id = attendee.getId();
                int pos = 0;
                for (int i=0; i < attendesView.size() ; i++)
                {
                    if(attendesView.get(i).getId() == id)
                    {
                        pos = i;
                    }
                }
                Intent i = new Intent(getActivity(),DetailAttendeeActivity.class);
                Bundle extras = new Bundle();
                i.putExtra("idAttendee", attendee.getId());
                i.putExtra("delegates",1);
                // The whole current list, in its shown order, goes with the index that points into
                // it; the ArrayList travels as a Serializable extra.
                i.putExtra("listaAttendees",attendesView);
                i.putExtra("indexAttendee",pos);
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),profile,"profile");
                i.putExtras(extras);
                startActivity(i);


            }

        });

        // This local vertical manager shadows the static lManager, which stays attached to
        // recyclerSub.
        LinearLayoutManager lManager = new LinearLayoutManager(getContext());
        listViewAttendees.setLayoutManager(lManager);
        listViewAttendees.setAdapter(attendeeAdapter);

        // Fetches delegates off the main thread; the list shows empty until onPostExecute runs.
        new load_attendees().execute();

    }

    /**
     * doInBackground reads the delegates on a worker thread. onPostExecute runs on the main
     * thread, where it refills the shared list, applies the preferred sort and notifies the
     * adapter.
     */
    private class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {

            return attendeeDAO.getDelegates(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            // The fragment may have been detached while loading; the sort needs its context.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            Log.e("attendeeviw", "onPostExecute: "+attendees.size() );
            attendesView.clear();
            attendesView.addAll(attendees);

            // Same preference-to-comparator mapping as the other load paths: 0 order, 1 score, 2
            // name, 3 surname.
            if(PreferencesNorralix.getFilterDelegates(getContext()) == 0){

                Collections.sort(attendesView, new SortOrder());
            }
            else if(PreferencesNorralix.getFilterDelegates(getContext()) == 1){

                Collections.sort(attendesView, new SortScore());
            }
            else if(PreferencesNorralix.getFilterDelegates(getContext()) == 2){

                Collections.sort(attendesView, new SortName(getContext()));
            }
            else if(PreferencesNorralix.getFilterDelegates(getContext()) == 3){

                Collections.sort(attendesView, new SortSurname(getContext()));
            }

            attendeeAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Synchronous reload on the calling thread with the same sort rules as load_attendees. It
     * needs onActivityCreated to have run, since attendesView, attendeeDAO and attendeeAdapter are
     * set there.
     */
    public void refresh_attendees(){
        attendesView.clear();
        attendesView.addAll(attendeeDAO.getDelegates(eventDatabase));
        if(PreferencesNorralix.getFilterDelegates(getContext()) == 0){

            Collections.sort(attendesView, new SortOrder());
        }
        else if(PreferencesNorralix.getFilterDelegates(getContext()) == 1){

            Collections.sort(attendesView, new SortScore());
        }
        else if(PreferencesNorralix.getFilterDelegates(getContext()) == 2){

            Collections.sort(attendesView, new SortName(getContext()));
        }
        else if(PreferencesNorralix.getFilterDelegates(getContext()) == 3){

            Collections.sort(attendesView, new SortSurname(getContext()));
        }

       attendeeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Filter results come back through the static MapNorralixActivity.att_filter, not through
        // the intent. Only the chosen fields or roles travel in the extras. These results are
        // shown unsorted.
        if (requestCode == 1) {
            // Any result other than RESULT_OK leaves the list and the strip as they were.
            if (resultCode == Activity.RESULT_OK) {

                Log.e("testres1", "onActivityResult: " );
                ArrayList<Attendee> result = MapNorralixActivity.att_filter;
                ArrayList fieldsResult = (ArrayList) data.getSerializableExtra("fields");
                attendesView.clear();
                attendesView.addAll(result);
                attendeeAdapter.notifyDataSetChanged();


                // An empty field list hides the strip; otherwise a new FieldsSelectedAdapter shows
                // the chosen fields in recyclerSub.
                if(fieldsResult.size() == 0) {

                    linearLayout.setVisibility(View.GONE);

                } else {

                    linearLayout.setVisibility(View.VISIBLE);

                    fieldsSelectedAdapter = new FieldsSelectedAdapter(fieldsResult, getActivity());

                    recyclerSub.setAdapter(fieldsSelectedAdapter);
                }
            }
        } else if(requestCode == 2) {


            Log.e("testres2", "onActivityResult: " );
            if (resultCode == Activity.RESULT_OK) {


                ArrayList<Attendee> result = MapNorralixActivity.att_filter;

                // Same flow as request code 1, but the extras carry allRoles and the strip uses a
                // RolesSelectedAdapter; this branch checks RESULT_OK as well.
                ArrayList subrolSelected = (ArrayList) data.getSerializableExtra("allRoles");

                attendesView.clear();
                attendesView.addAll(result);
                attendeeAdapter.notifyDataSetChanged();
                if(subrolSelected.size() == 0) {

                    linearLayout.setVisibility(View.GONE);

                } else {

                    linearLayout.setVisibility(View.VISIBLE);

                    RolesSelectedAdapter rolesSelectedAdapter = new RolesSelectedAdapter(subrolSelected, getActivity());

                    recyclerSub.setAdapter(rolesSelectedAdapter);
                }
            }

        }else {
            // Any other request code reloads and re-sorts the full delegate list. The null check
            // skips this if onActivityCreated has not built the adapter yet.
            if(attendeeAdapter!=null) {
                attendesView.clear();
                attendesView.addAll(attendeeDAO.getDelegates(eventDatabase));
                if(PreferencesNorralix.getFilterDelegates(getContext()) == 0){

                    Collections.sort(attendesView, new SortOrder());
                }
                else if(PreferencesNorralix.getFilterDelegates(getContext()) == 1){

                    Collections.sort(attendesView, new SortScore());
                }
                else if(PreferencesNorralix.getFilterDelegates(getContext()) == 2){

                    Collections.sort(attendesView, new SortName(getContext()));
                }
                else if(PreferencesNorralix.getFilterDelegates(getContext()) == 3){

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
     * Loads the fall-down layout animation, rebinds every row with notifyDataSetChanged and
     * schedules the animation for the next layout pass; the RecyclerView must already have an
     * adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);


        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

}
