/*
 * Lists speakers from the local event database and filters them from a search box in the toolbar.
 * onCreateView sets up the ListView and adapter over speakers and starts load_speakers. That task
 * reads the speakers off the main thread and copies them into both speakers, the shown list, and
 * auxSpeakers, the full set. Each change to the search text rebuilds speakers from auxSpeakers by
 * case-insensitive substring match on name, company or position. A tap sends the currently shown
 * list and the tapped index to the detail activity.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.norralix.innova2019.adapter.AttendeeAdapter;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSpeakersFragment extends Fragment {

    private ListView listViewSpeakers;
    /**
     * The adapter's list, possibly a filtered subset; it is changed in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<Attendee> speakers;
    /**
     * The unfiltered result; every filter pass reads from here, so clearing speakers loses
     * nothing.
     */
    private ArrayList<Attendee> auxSpeakers;
    private AttendeeAdapter attendeeAdapter;
    private EventDatabase eventDatabase;
    private LinearLayout noSpeakers;
    AttendeeDAOImplem attendeeDAO;
    DAOFactory daoFactory;
    /**
     * Keeps its previous value when no id in speakers matches the tapped item.
     */
    private int indexAttendee;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        // The menu is cleared and the search menu inflated on every prepare, so the query listener
        // is attached again each time.
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);

        // Recuperamos el Buscador
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        // Al cambiar el texto de busqueda filtramos los ponentes por nombre,
        // empresa o cargo
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting only hides the keyboard, since filtering already happens on
                        // every text change.
                        searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {

                        // Rebuilt from auxSpeakers on each change rather than narrowed, so
                        // deleting characters widens the results again.
                        speakers.clear();

                        // The query and each field go through the same removeDiacriticalMarks call
                        // and lowercasing, so both are compared in the same form.
                        String newText = SearchActivity.removeDiacriticalMarks(s);

                        if (newText.equals("")) {
                            speakers.addAll(auxSpeakers);
                        } else {
                            for (Attendee a : auxSpeakers) {
                                // First and last name are joined with a space, so a query such as
                                // "ana lopez" can match across both parts.
                                String name = SearchActivity.removeDiacriticalMarks(a.getName_search() + " " + a.getLast_name_search());
                                if (name.toLowerCase().contains(newText.toLowerCase())
                                        || SearchActivity.removeDiacriticalMarks(a.getCompany_search()).toLowerCase().contains(newText.toLowerCase())
                                        || SearchActivity.removeDiacriticalMarks(a.getPosition_search()).toLowerCase().contains(newText.toLowerCase())) {
                                    speakers.add(a);
                                }
                            }
                        }
                        attendeeAdapter.notifyDataSetChanged();


                        return true;
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_speakers, container, false);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();

        noSpeakers = (LinearLayout)v.findViewById(R.id.no_speakers);
        noSpeakers.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        listViewSpeakers = (ListView) v.findViewById(R.id.listMapSpeakers);

        speakers =  new ArrayList<>();
        auxSpeakers =  new ArrayList<>();
        // The adapter holds this exact list, which is why the loader and filter mutate it instead
        // of replacing it.
        attendeeAdapter = new AttendeeAdapter(getActivity(), speakers, R.layout.item_listview_attendee, getActivity());

        listViewSpeakers.setAdapter(attendeeAdapter);
        listViewSpeakers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee attendeeObject = (Attendee) parent.getItemAtPosition(position);

                int idAttendee = attendeeObject.getId();

                // Finds the first speaker in the shown list with the tapped id. With unique ids
                // this equals position.
                for(int i=0; i < speakers.size(); i++){
                    if(speakers.get(i).getId() == idAttendee){
                        indexAttendee = i;
                        break;
                    }
                }

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle extras = new Bundle();

                // The list travels as a Serializable ArrayList extra, so every Attendee in it must
                // be serializable.
                i.putExtra("listaAttendees", speakers);
                i.putExtra("indexAttendee", indexAttendee);

                i.putExtras(extras);
                startActivity(i);
            }
        });

        // Started on every view creation, so returning to this fragment reads the database again.
        new load_speakers().execute();

        return v;
    }

    private class load_speakers extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground( String... params ) {
            // Runs on a worker thread; only onPostExecute touches the lists and views.
            return attendeeDAO.speakers(eventDatabase);
        }

        @Override
        protected void onPostExecute( ArrayList<Attendee> list ) {
            super.onPostExecute( list );
            // Both lists are replaced with the full result, so the shown list is unfiltered after
            // each load.
            auxSpeakers.clear();
            auxSpeakers.addAll(list);
            speakers.clear();
            speakers.addAll(list);
            // The empty view shows only when the database returned no speakers.
            if(speakers.size() == 0){
                noSpeakers.setVisibility(View.VISIBLE);
            }else{
                noSpeakers.setVisibility(View.GONE);
            }
            attendeeAdapter.notifyDataSetChanged();
        }
    }
}
