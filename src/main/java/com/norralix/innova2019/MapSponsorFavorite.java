/*
 * Shows the sponsors marked as favourites, read from the local event database. onCreateView sets
 * up the recycler, spinner and DAO and starts LoadFavorites. onStart starts it again, so the list
 * is re-read each time the fragment becomes visible. LoadFavorites reads the favourites in the
 * background, then on the main thread replaces the adapter's list, hides the spinner and toggles
 * the empty page. A tap logs an interaction and, unless the current event id is 5143, opens the
 * sponsor detail with the whole list and the tapped index.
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
import com.norralix.innova2019.adapter.Sponsor2Adapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SponsorDAOImplem;
import com.norralix.innova2019.model.Sponsor;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSponsorFavorite extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Created at declaration because the adapter is built over it; loads replace its contents in
     * place.
     */
    private ArrayList<Sponsor> sponsorArrayList=new ArrayList<>();
    private Sponsor2Adapter adapterRecycler;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SponsorDAOImplem sponsorDAOImplem;
    private SpinKitView spinKit;
    private LinearLayout emptyPage;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Needed for onPrepareOptionsMenu to run, which clears the menu for this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param page  page number stored as "someInt".
     * @param title page title stored as "someTitle".
     * @return A new instance of fragment MapSponsorFavorite.
     */
    public static MapSponsorFavorite newInstance(int page, String title) {
        MapSponsorFavorite fragment = new MapSponsorFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_sponsor_favorite, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerSponsorFavorite);
        emptyPage = (LinearLayout) v.findViewById(R.id.no_sponsor_favorite);

        // Shown until the first load finishes, when onPostExecute hides it.
        spinKit       = (SpinKitView) v.findViewById(R.id.spin_kit_sponsor_favorite);
        spinKit.setVisibility(View.VISIBLE);

        adapterRecycler = new Sponsor2Adapter(getContext(), sponsorArrayList, new Sponsor2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Sponsor item) {

                // Logs the tap with the sponsor id before any navigation, including for event
                // 5143.
                new AccesPageAPI(getContext(), 53).addInteractionContent(item.getId());

                // For event id 5143 a tap only logs the interaction and opens nothing.
                if(PreferencesNorralix.getIdEvent(getContext()) != 5143){
                    int idSponsor = item.getId();
                    int index=0;
                    // The loop has no break, so with duplicate ids the last match wins; index
                    // stays 0 when nothing matches.
                    for(int i=0; i < sponsorArrayList.size(); i++){
                        if(sponsorArrayList.get(i).getId() == idSponsor){
                            index = i;
                        }
                    }

                    Intent i = new Intent(getContext(), DetailSponsorActivity.class);
                    Bundle extras = new Bundle();
                    i.putExtra("listaSponsors", sponsorArrayList);
                    i.putExtra("indexSponsor", index);
                    // The "category" extra carries the tapped sponsor's own name.
                    i.putExtra("category", item.getName());
                    i.putExtras(extras);

                    MapSponsorFavorite.this.getActivity().startActivity(i);
                }

            }
        });
        // Turns off nested scrolling, so the list does not scroll on its own inside a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // onStart also starts a load, so a first display runs two. Each clears before adding, so
        // the list ends up the same and not doubled.
        new LoadFavorites().execute();

        return v;
    }



    private class LoadFavorites extends AsyncTask<String, String, String> {
        // Read off the main thread, then handed to the adapter's list on it.
        private ArrayList<Sponsor> loaded;

        @Override
        protected String doInBackground( String... params ) {
            // Runs on a worker thread; the adapter's list is only touched later in onPostExecute.
            loaded = sponsorDAOImplem.getSponsorFavorites(eventDatabase);
            return null;
        }

        @Override
        protected void onPostExecute( String result ) {
            super.onPostExecute( result );
            // The list is refilled even when the fragment is detached; only the view updates below
            // are skipped then.
            sponsorArrayList.clear();
            sponsorArrayList.addAll(loaded);


            // Views are touched only while attached, because the task can finish after the
            // fragment is removed.
            if(isAdded() && getActivity() != null) {

                adapterRecycler.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);
                // Shows the empty page when the database has no favourites.
                if(sponsorArrayList.size()==0){
                    emptyPage.setVisibility(View.VISIBLE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so favourites changed on another screen show up on return.
        new LoadFavorites().execute();
    }
}
