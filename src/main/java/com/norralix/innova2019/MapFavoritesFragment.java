/*
 * Shows the attendees marked as favorites in a list and opens the detail screen for a tapped one.
 * A background task reads every attendee from the local database and keeps only those whose
 * favorite flag is 1. It refills the shared myFavorites list in place, so the adapter built over
 * that same list sees the change. The task runs once the host activity is created and again on
 * every resume, so flags changed on other screens show up when the user comes back. An empty-state
 * layout is shown whenever the filtered list ends up empty.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norralix.innova2019.adapter.AttendeeAdapter;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapFavoritesFragment extends Fragment {

    /**
     * Static and public, so other classes reach the same list. The adapter is bound to this
     * instance, which is why the loader clears and refills it instead of replacing it.
     */
    public static ArrayList<Attendee> myFavorites;
    private ListView listViewFavorites;
    private LinearLayout noFavorites;

    /**
     * Position of the tapped attendee within myFavorites, kept across clicks. If no entry matches
     * the clicked id, it keeps its previous value, which is 0 at first.
     */
    private int indexAttendee;

    DAOFactory daoFactory;
    AttendeeDAOImplem attendeeDAO;
    private EventDatabase eventDatabase;
    private ArrayList<Attendee> attendees;
    public static AttendeeAdapter attendeeAdapter;

    /**
     * The database read runs on a worker thread; filtering and view updates run in onPostExecute
     * on the main thread, where changing the adapter's list is allowed.
     */
    private class load_favorites extends AsyncTask<String, String, ArrayList<Attendee>> {

        protected ArrayList<Attendee> doInBackground(String... args) {
            return attendeeDAO.select(eventDatabase);
        }

        protected void onPostExecute(ArrayList<Attendee> result) {
            super.onPostExecute(result);

            // Clearing first keeps the list from gaining duplicates, since the task runs both on
            // activity creation and on every resume.
            myFavorites.clear();

            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).getFavorite() == 1) {
                    myFavorites.add(result.get(i));
                }
            }

            attendeeAdapter.notifyDataSetChanged();

            if (myFavorites.size() == 0) {
                noFavorites.setVisibility(View.VISIBLE);
            } else {
                noFavorites.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Removes every item, including any the host activity added, so the options menu is empty
        // while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_favorites, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();

        noFavorites = (LinearLayout) getActivity().findViewById(R.id.no_favorites);
        noFavorites.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewFavorites = (ListView) getActivity().findViewById(R.id.listMapFavorites);
        myFavorites = new ArrayList<>();

        // The adapter wraps myFavorites itself, so later notifyDataSetChanged calls reflect the
        // loader's in-place edits.
        attendeeAdapter = new AttendeeAdapter(getActivity(), myFavorites, R.layout
                .item_listview_attendee, getActivity());
        listViewFavorites.setAdapter(attendeeAdapter);

        listViewFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Attendee attendee = (Attendee) adapterView.getItemAtPosition(position);
                int idAttendee = attendee.getId();
                // Looks up the attendee by id rather than using the list position; if ids repeat,
                // the last match wins.
                for (int i=0;i<myFavorites.size();i++) {
                    if (myFavorites.get(i).getId() == idAttendee) {
                        indexAttendee = i;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle val = new Bundle();

                // The whole favorites list and the index go to the detail screen, so it can start
                // at the tapped attendee within the same list.
                intent.putExtra("listaAttendees", myFavorites);
                intent.putExtra("indexAttendee", indexAttendee);
                intent.putExtras(val);
                startActivity(intent);
            }
        });

        new load_favorites().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        new load_favorites().execute();
    }

    private void runLayoutAnimation(final ListView listview) {
        final Context context = listview.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        listview.setLayoutAnimation(controller);
        listview.scheduleLayoutAnimation();
    }
}
