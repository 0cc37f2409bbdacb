/*
 * Shows the exhibitors marked as favourites, read from the local event database, in a two-column
 * grid. A background task reads the favourites, then replaces the contents of the list the adapter
 * holds and updates the spinner and empty page. The load runs once when the view is created and
 * again on every onStart. Tapping an item opens the exhibitor detail screen with the whole list
 * and the tapped position.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.exhibitor.DetailExhibitorActivity;
import com.norralix.innova2019.exhibitor.Exhibitor;
import com.norralix.innova2019.exhibitor.ExhibitorAdapter;
import com.norralix.innova2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorFavorite extends Fragment {
    /**
     * Position of the tapped exhibitor in exhibitorArrayList; it is a field, so it keeps its last
     * value between taps.
     */
    private int indexExhibitor;


    private LinearLayout emptyPage;

    private SpinKitView spinKit;

    private RecyclerView recyclerView;

    /**
     * One list object shared with the adapter; LoadFavorites replaces its contents in place, so
     * the adapter sees the new data.
     */
    private ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<>();

    private ExhibitorAdapter adapterRecycler;

    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * Puts the page number and title into the arguments bundle under the keys someInt and
     * someTitle.
     */
    public static MapExhibitorFavorite newInstance(int page, String title) {
        MapExhibitorFavorite fragmentFirst = new MapExhibitorFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_exhibitor_favorite,container,false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();

        recyclerView = view.findViewById(R.id.recyclerExhibitorFavorite);
        emptyPage = view.findViewById(R.id.no_exhibitor_favorite);
        spinKit = view.findViewById(R.id.spin_kit_exhibitor_favorite);
        // Shown until a load completes while the fragment is attached.
        spinKit.setVisibility(View.VISIBLE);
        adapterRecycler = new ExhibitorAdapter(getContext(), exhibitorArrayList,
                new ExhibitorAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Exhibitor item) {
                        int id = item.getId();
                        // Finds the tapped item by id and stops at the first match. If none
                        // matches, the previous index is sent (0 on the first tap).
                        for (int x = 0; x < exhibitorArrayList.size();x++){
                            if (exhibitorArrayList.get(x).getId() == id ){
                                indexExhibitor = x;
                                break;
                            }
                        }
                        Intent intent = new Intent(getActivity(),DetailExhibitorActivity.class);
                        Bundle bundle = new Bundle();
                        // The full list goes with the position so the detail screen can step
                        // through favourites; request code 5 is the one checked in
                        // onActivityResult.
                        intent.putExtra("listaExhibitors",exhibitorArrayList);
                        intent.putExtra("indexExhibitor",indexExhibitor);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,5);
                    }
                });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        // First load; onStart starts another one, so a freshly shown fragment reads the favourites
        // twice.
        new LoadFavorites().execute();
        return  view;
    }

    private class LoadFavorites extends AsyncTask<String,String,String>{
        // Read off the main thread, then handed to the adapter's list on it.
        private ArrayList<Exhibitor> loaded;

        @Override
        protected String doInBackground(String... strings) {
            // The database read runs on the background thread; its result is kept in a field for
            // onPostExecute.
            loaded = exhibitorDAOImplem.getExhibitorFavorites(eventDatabase);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The shared list is replaced on the main thread, before the attach check, so it is
            // updated even when the views are not.
            exhibitorArrayList.clear();
            exhibitorArrayList.addAll(loaded);
            // Views are touched only while the fragment is still attached to an activity.
            if (isAdded() && getActivity() != null){
                adapterRecycler.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);
                if (exhibitorArrayList.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                }else {
                    emptyPage.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start means that returning from the detail screen shows the current
        // set of favourites.
        new LoadFavorites().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 5 with RESULT_OK this only logs; refreshing the list is left to onStart.
        if (resultCode == Activity.RESULT_OK && requestCode == 5){
            Log.e("eyeyabdks", "onActivityResult: " );
        }
    }
}
