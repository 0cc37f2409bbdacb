/*
 * Shows the speakers marked as favorite, read from the local database through the speaker DAO. The
 * LoadFavorites task reads the favorites in the background. On the main thread it refills the list
 * the adapter holds and toggles the empty page. The task is started from onCreateView and again
 * from onStart, so a newly created view loads twice. Clicking a speaker opens
 * DetailSpeakerActivity with the whole list and that speaker's position in it.
 */
package com.norralix.innova2019.accessControl;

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
import com.norralix.innova2019.DetailSpeakerActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.adapter.SpeakerAdapter;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSpeakerFavorite extends Fragment {
    private DAOFactory daoFactory;
    private SpeakerAdapter adapterRecycler;
    /**
     * Shared with the adapter and refilled in place, so the adapter always shows this instance.
     */
    private ArrayList<Speaker> speakerArrayList=new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Position of the clicked speaker in speakerArrayList. If no id matches, it keeps its previous
     * value, starting at 0.
     */
    private int indexSpeaker;
    private LinearLayout emptyPage;
    private SpinKitView spinKit;
    private EventDatabase eventDatabase;
    private SpeakersDAPImplem speakerDAOImplem;

    public MapSpeakerFavorite() {
        // Required empty public constructor
    }

    @Override
    public void onAttach( Activity activity) {
        super .onAttach(activity);
        // Needed so onPrepareOptionsMenu is called, which clears the menu while this fragment is
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu) {
        super .onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * Stores both values in the fragment's arguments under "someInt" and "someTitle", which
     * Android keeps when it re-creates the fragment.
     */
    public static MapSpeakerFavorite newInstance(int someInt,  String someTitle) {
        MapSpeakerFavorite speakerFavorite = new MapSpeakerFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        speakerFavorite.setArguments(args);
        return speakerFavorite;
    }
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_speaker_favorite, container, false);
        // initialization of classes
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        speakerDAOImplem = daoFactory.createSpeakerDAOImplem();

        //Initialization of views
        recyclerView = v.findViewById(R.id.recyclerSpeakerFavorite);
        emptyPage = v.findViewById(R.id.no_speaker_favorite);
        spinKit = v.findViewById(R.id.spin_kit_speaker_favorite);
        // The spinner stays visible until a load finishes while the fragment is attached.
        spinKit.setVisibility(View.VISIBLE);

        adapterRecycler=new SpeakerAdapter(getContext(), speakerArrayList, new SpeakerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( Speaker item) {
                int idSpeaker=item.getId();

                // Finds the first list position whose id matches the clicked speaker. For example,
                // clicking the speaker with id 42 at position 2 sets indexSpeaker to 2.
                for (int i = 0; i < speakerArrayList.size(); i++){
                    if( speakerArrayList.get(i).getId() == idSpeaker){
                        indexSpeaker = i;
                        break;
                    }
                }
                Intent i = new Intent(getActivity(), DetailSpeakerActivity.class);
                Bundle b=new Bundle();

                // ArrayList is Serializable, so this uses the Serializable overload of putExtra,
                // and each Speaker must serialize when the intent is sent.
                i.putExtra("listaSpeakers",speakerArrayList);
                i.putExtra("indexSpeaker",indexSpeaker);
                i.putExtras(b);
                startActivity(i);
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Start loading the speakers
        new LoadFavorites().execute();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment starts, such as on return from DetailSpeakerActivity, so
        // favorites changed there show up.
        new LoadFavorites().execute();
    }

    private class LoadFavorites extends AsyncTask <String,String,String> {
        // Read off the main thread, then handed to the adapter's list on it.
        private ArrayList<Speaker> loaded;

        @Override
        protected String doInBackground(String... strings) {
            // The database read runs in the background thread. Its result is kept in the task
            // until onPostExecute.
            loaded = speakerDAOImplem.getSpeakerFavorites(eventDatabase);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The shared list is refilled even when the fragment is no longer attached. Only the
            // view updates below are skipped in that case.
            speakerArrayList.clear();
            speakerArrayList.addAll(loaded);

            if (!isAdded() || getActivity() == null){
                return;
            }

            adapterRecycler.notifyDataSetChanged();
            spinKit.setVisibility(View.GONE);

            // An empty result swaps the list for the empty-favorites layout; otherwise that layout
            // is hidden.
            if(speakerArrayList.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
            }
            else
                emptyPage.setVisibility(View.GONE);
        }
    }
}
