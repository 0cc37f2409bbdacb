/*
 * Lists the agenda entries marked as favourites in the local event database. A spinner shows while
 * loading, and an empty-page view shows when there are none. A background task reads the
 * favourites, started once from onCreateView and again on every onStart, and copies the results
 * into agendaArrayList on the main thread. Tapping an entry opens its detail screen with the entry
 * as a serializable extra and records an interaction for its id.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.adapter.AgendaListAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.dao.AgendaDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapAgendaFavorite extends Fragment {

    private SpinKitView spinKit;
    private RecyclerView recyclerView;
    private AgendaListAdapter adapter;
    private ArrayList<Agenda> agendaArrayList = new ArrayList<>();
    private LinearLayout emptyPage;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AgendaDAOImplem agendaDAOImplem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this call onPrepareOptionsMenu is not invoked. That method clears the menu, so
        // no menu items show while this fragment is displayed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu m) {
        super.onPrepareOptionsMenu(m);
        m.clear();
    }

    public static MapAgendaFavorite newInstance(int someInt, String someTitle) {
        MapAgendaFavorite myFragment = new MapAgendaFavorite();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_agenda_favorite, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        recyclerView = view.findViewById(R.id.recyclerAgendaFavorite);
        emptyPage = view.findViewById(R.id.no_agenda_favorite);
        spinKit = view.findViewById(R.id.spin_kit_agenda_favorite);
        spinKit.setVisibility(View.VISIBLE);

        adapter = new AgendaListAdapter(agendaArrayList, getContext(), new AgendaListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                Intent intent = new Intent(getActivity(),AgendaDetailActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agenda",agenda);
                intent.putExtras(bundle);
                startActivity(intent);
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(),5);
                accesPageAPI.addInteractionContent(agenda.getId());
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // onStart follows right after this on first display, so two loads start. Each load
        // replaces the list contents rather than appending to them.
        new LoadFavorites().execute();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        new LoadFavorites().execute();
    }

    /**
     * Results travel through the loaded field. doInBackground returns null, and onPostExecute
     * ignores its argument.
     */
    private class LoadFavorites extends AsyncTask<String, String, ArrayList<Agenda>> {
        // Read off the main thread, then handed to the adapter's list on it.
        private ArrayList<Agenda> loaded;

        @Override
        protected ArrayList<Agenda> doInBackground(String... params) {

            loaded = agendaDAOImplem.selectFavorites(eventDatabase);

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> jsonObject) {
            super.onPostExecute(jsonObject);
            // Clearing before adding means the two loads on first display end with one copy of the
            // favourites, not two.
            agendaArrayList.clear();
            agendaArrayList.addAll(loaded);
            // The list is refilled even after the fragment is detached, but views are touched only
            // while it is attached to an activity.
            if (isAdded() && getActivity() != null) {

                adapter.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);

                // An empty result shows the empty page; a later non-empty load hides it again.
                if(agendaArrayList.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                }else {
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }
}
