/*
 * Lists the attendees marked as favourites, read from the local event database. The LoadFavorites
 * AsyncTask runs once from onCreateView and again on every onResume, and each load replaces the
 * contents of attendeeArrayList, the same list object the AttendeeAdapterRecycler displays. A
 * spinner stays visible until a load finishes, then either the list or the empty page is shown.
 * Tapping an attendee opens DetailAttendeeActivity with the whole list and the tapped position.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.adapter.AttendeeAdapterRecycler;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MapAttendeeFavorite extends Fragment {

    private DAOFactory daoFactory;
    private RecyclerView recyclerView;
    private LinearLayout emptyPage;
    private EventDatabase eventDatabase;

    private ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
    private AttendeeDAOImplem attendeeDAOImplem;
    private AttendeeAdapterRecycler adapterRecycler;
    private SpinKitView spinKit;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears every item of the host's options menu each time it is prepared, so no menu
        // actions show with this fragment.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so favourites changed while away appear; on first display this
        // runs in addition to the load started in onCreateView.
        new LoadFavorites().execute();
    }

    /**
     * Stores both values in the arguments bundle under "someInt" and "someTitle".
     */
    public static MapAttendeeFavorite newInstance(final int someInt, final String someTitle) {
        MapAttendeeFavorite myFragment = new MapAttendeeFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_map_attendee_favorite, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        recyclerView = layout.findViewById(R.id.recyclerAttendeeFavorite);
        emptyPage = layout.findViewById(R.id.no_attendee_favorite);
        spinKit = layout.findViewById(R.id.spin_kit_attendee_favorite);

        spinKit.setVisibility(View.VISIBLE);

        adapterRecycler = new AttendeeAdapterRecycler(getContext(), attendeeArrayList, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(final Attendee attendee, CircleImageView imageName) {
                // Finds the tapped attendee's position by id; the last match wins, and 0 is used
                // when none matches.
                int indexAttendee = 0;
                for (int i = 0; i<attendeeArrayList.size(); i++){
                    if(attendeeArrayList.get(i).getId() == attendee.getId()){
                        indexAttendee = i;
                    }
                }


                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle_attendee = new Bundle();

                i.putExtra("idAttendee",attendee.getId());
                // The list travels as a Serializable ArrayList, so every Attendee in it must
                // serialize.
                i.putExtra("listaAttendees", attendeeArrayList);
                i.putExtra("indexAttendee", indexAttendee);

                ActivityOptionsCompat optionsCompat =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageName, "profile");

                i.putExtras(bundle_attendee);
                startActivity(i);
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        new LoadFavorites().execute();

        return layout;
    }

    private class LoadFavorites extends AsyncTask<String, String, String> {
        // Read off the main thread, then handed to the adapter's list on it.
        private ArrayList<Attendee> loaded;
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; the list the adapter is bound to is refilled and notified
            // together in onPostExecute.
            loaded = attendeeDAOImplem.getAttendeeFavorites(eventDatabase);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The list is refilled even when detached, but views are touched only while attached,
            // since they may no longer exist.
            attendeeArrayList.clear();
            attendeeArrayList.addAll(loaded);

            if (isAdded() && getActivity() != null) {
                adapterRecycler.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);
                if (attendeeArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }
}
