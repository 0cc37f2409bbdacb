/*
 * Lists delegates from the local database in a divided vertical list and opens the detail screen
 * for a tapped delegate. The list is the static attendeeArrayList, created in onActivityCreated,
 * filled by the load_delegates AsyncTask and handed to DelegatesAdapter. The options menu is
 * emptied while this fragment is shown.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.adapter.DelegatesAdapter;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapDelegatesFragment extends Fragment {

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private DelegatesAdapter delegatesAdapter;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerView;
    public static ArrayList<Attendee> attendeeArrayList;
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Turns on the menu callbacks so that onPrepareOptionsMenu can clear every item the
        // activity added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map_delegates, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // This same object goes to the adapter and is refilled in place by onPostExecute.
        attendeeArrayList = new ArrayList<>();
        // Looked up in the host activity's content view, so recycler_delegates must exist there.
        recyclerView = getActivity().findViewById(R.id.recycler_delegates);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        delegatesAdapter = new DelegatesAdapter(getActivity(), attendeeArrayList, new DelegatesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee) {

                int id = attendee.getId();
                // If the id is not found, pos stays 0. The break keeps the first match. The index
                // is sent with the list it points into.
                int pos = 0;
                for (int i=0; i < attendeeArrayList.size() ; i++)
                {
                    if(attendeeArrayList.get(i).getId() == id)
                    {
                        pos = i;
                        break;
                    }
                }
                Intent i = new Intent(getActivity(),DetailAttendeeActivity.class);
                Bundle extras = new Bundle();
                // No idAttendee extra is sent here; the detail screen gets the attendee as
                // indexAttendee into listaAttendees, plus delegates=1.
                i.putExtra("indexAttendee",pos);
                i.putExtra("listaAttendees",attendeeArrayList);
                i.putExtra("delegates",1);
                i.putExtras(extras);
                startActivity(i);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(delegatesAdapter);

        // Loads with attendeeDAOImplem.delegates on a worker thread; the list shows empty until
        // onPostExecute runs.
        new load_delegates().execute();
    }

    private class load_delegates extends AsyncTask<String, String, ArrayList<Attendee>>{

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            return attendeeDAOImplem.delegates(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            // Runs on the main thread and replaces the list's contents rather than the list
            // object, then notifies the adapter.
            attendeeArrayList.clear();
            attendeeArrayList.addAll(attendees);

            delegatesAdapter.notifyDataSetChanged();
        }
    }
}
