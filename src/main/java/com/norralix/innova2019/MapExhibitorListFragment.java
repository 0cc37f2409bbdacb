/*
 * Lists the event's exhibitors, read from the local database in the background, and filters them
 * from a search box in the toolbar. Two lists are kept: exhibitor, which the adapter displays, and
 * auxExhibitor, an unfiltered copy that each search rebuilds from. Tapping a row opens the
 * attendee detail screen with the currently shown list and the tapped position. An empty-state
 * view is shown when the load returns no exhibitors.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.adapter.ExhibitorsAdapter;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorListFragment extends Fragment{

    private RecyclerView listViewExhibitor;

    /**
     * exhibitor is the list the adapter displays and is rewritten in place by filtering;
     * auxExhibitor keeps every loaded exhibitor and is the filter's source.
     */
    private ArrayList<Attendee> exhibitor;
    private ArrayList<Attendee> auxExhibitor;

    private ExhibitorsAdapter exhibitorAdapter;

    /**
     * Position of the tapped row within the displayed, possibly filtered, list.
     */
    private int indexAttendee;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;
    private EventDatabase eventDatabase;

    private LinearLayout noExhibitor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final SearchView searchView;
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and the search menu inflated again on each prepare, and a new query
        // listener is attached to the fresh SearchView.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.menu_search,menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus; the filtering happens as the text changes.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change rebuilds the displayed list from the full copy, so removing
                // characters widens the results again.
                exhibitor.clear();
                String newTextNormalized = SearchActivity.removeDiacriticalMarks(newText);
                // Text that is empty after removeDiacriticalMarks restores the full list.
                if (newTextNormalized.equals("")){
                    exhibitor.addAll(auxExhibitor);
                }else {
                    for (Attendee attendee :auxExhibitor){
                        // A row matches when the lowercased query is a substring of its full name,
                        // company or position, each passed through removeDiacriticalMarks and
                        // lowercased. For example, the query ANA becomes ana and matches the
                        // company Banana Ltd. Before the load finishes, auxExhibitor is empty and
                        // every query shows nothing.
                        String name = attendee.getName_search() + " " + attendee.getLast_name_search();
                        name = SearchActivity.removeDiacriticalMarks(name).toLowerCase();
                        String company = SearchActivity.removeDiacriticalMarks(attendee.getCompany_search()).toLowerCase();
                        String position = SearchActivity.removeDiacriticalMarks(attendee.getPosition_search()).toLowerCase();
                        if (name.contains(newTextNormalized.toLowerCase()) || company.contains(newTextNormalized.toLowerCase()) || position.contains(newTextNormalized.toLowerCase())){
                            exhibitor.add(attendee);
                        }
                    }
                }
                // Filtering does not touch noExhibitor, so an empty search result shows an empty
                // list rather than the empty-state view.
                exhibitorAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_exhibitor_list,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();

        noExhibitor = (LinearLayout) getActivity().findViewById(R.id.no_exhibitor);
        // Hidden until the load reports that there are no exhibitors.
        noExhibitor.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        listViewExhibitor = getActivity().findViewById(R.id.listMapExhibitor);

        exhibitor = new ArrayList<>();
        auxExhibitor = new ArrayList<>();

        exhibitorAdapter = new ExhibitorsAdapter(getContext(), exhibitor,
                new ExhibitorsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Attendee item) {
                        int id = item.getId();
                        // No break, so the last row with a matching id sets the index.
                        for (int a = 0; a < exhibitor.size();a++){
                            if (exhibitor.get(a).getId() == id ){
                                indexAttendee = a;
                            }
                        }
                        Intent intent = new Intent(getActivity(),DetailAttendeeActivity.class);
                        Bundle bundle = new Bundle();
                        // The filtered list is sent, so the index matches what the user tapped.
                        intent.putExtra("listaAttendees",exhibitor);
                        intent.putExtra("indexAttendee",indexAttendee);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        listViewExhibitor.setLayoutManager(layoutManager);
        listViewExhibitor.setAdapter(exhibitorAdapter);

        new load_exhibitors().execute();
    }

    private void runLayoutAnimation(RecyclerView recyclerView){
        Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    private class load_exhibitors extends AsyncTask<String,String,ArrayList<Attendee>>{

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            // The exhibitor query runs on the background thread; the rows go to onPostExecute on
            // the main thread.
            return attendeeDAO.exhibitors(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            // Both lists get the same loaded rows, so no filter applies after a load even if the
            // search box holds text.
            exhibitor.clear();
            exhibitor.addAll(attendees);
            auxExhibitor.clear();
            auxExhibitor.addAll(attendees);
            exhibitorAdapter.notifyDataSetChanged();
            // The empty-state view follows the loaded count, not a later filtered count.
            if (exhibitor.size()==0){
                noExhibitor.setVisibility(View.VISIBLE);
            }else {
                noExhibitor.setVisibility(View.GONE);
            }
        }
    }
}
