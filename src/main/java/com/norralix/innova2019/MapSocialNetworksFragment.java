/*
 * Shows the event's social network links as a three-column grid. onActivityCreated loads the
 * social menu entries from the local event database through a DAO from DAOFactory. Each entry's
 * menu icon is mapped to a network icon and label, and entries with an unrecognised icon are
 * dropped. Tapping a tile opens its URL through PreferencesApp.openUrl. Views are looked up on the
 * activity, and an empty-state view is shown when no entry matched.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.adapter.SocialNetowrkAdapter;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.MenuDAOImplem;
import com.norralix.innova2019.model.Menu;
import com.norralix.innova2019.model.SocialNetwork;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSocialNetworksFragment extends Fragment {

    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerNetwork;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SocialNetowrkAdapter socialNetowrkAdapter;
    private ArrayList<SocialNetwork> socialNetworkArrayList;
    private EmptyPage noSocialNetworks;
    /**
     * Built at declaration and cleared before each fill, so it only ever holds the last database
     * read.
     */
    private ArrayList<Menu> menuArrayList=new ArrayList<>();
    private MenuDAOImplem menuDAOImplem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map_social_networks, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Needed for onPrepareOptionsMenu to run; it clears the menu, so no toolbar items show
        // here.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up on the activity rather than the fragment's view; this works because
        // onActivityCreated runs after onCreateView has inflated the layout into it.
        noSocialNetworks = getActivity().findViewById(R.id.no_social_networks);

        this.socialNetworkArrayList=new ArrayList<>();
        this.eventDatabase = EventDatabase.getInstance(getActivity());
        this.daoFactory = new DAOFactory();
        this.meetmapDAOImplem=daoFactory.createMeetmapDAO();
        this.menuDAOImplem=daoFactory.createMenuDAOImplem();

        // The field list is cleared before entries are appended, so a second
        // onActivityCreated on the same instance does not add them again.
        menuArrayList.clear();
        // Read synchronously on the main thread, unlike the other fragments here that load through
        // an AsyncTask.
        menuArrayList.addAll(menuDAOImplem.selectSocial(eventDatabase));

        recyclerNetwork = getActivity().findViewById(R.id.listNetworks);

        // Three tiles per row; for example, seven networks give three rows with one tile in the
        // last.
        lManager = new GridLayoutManager(getActivity(), 3);

        recyclerNetwork.setLayoutManager(lManager);

        for(Menu menu : menuArrayList){
            int icon=0;
            String name="";
            // The stored menu icon resource id is the only key for the network type. The switch
            // compiles because R.drawable ids are compile-time constants in this module.
            switch (menu.getIcon()){
            case R.drawable.ic_menu_facebook:
                 icon=R.drawable.ic_network_facebook;
                 name="Facebook";
                break;
            case  R.drawable.ic_menu_twitter:
                 icon=R.drawable.ic_network_twitter;
                 name="Twitter";
                break;
            case  R.drawable.ic_menu_instagram:
                 icon=R.drawable.ic_network_instagram;
                 name="Instagram";
                break;
            case  R.drawable.ic_menu_linkedin:
                 icon=R.drawable.ic_network_linkedin;
                 name="Linkedin";
                break;
            case  R.drawable.ic_menu_youtube:
                 icon=R.drawable.ic_network_youtube;
                 name="Youtube";
                break;
            case  R.drawable.ic_menu_google_plus:
                 icon=R.drawable.ic_netowork_google_plus;
                 name="Google+";
                break;
            case  R.drawable.ic_menu_periscope:
                 icon=R.drawable.ic_network_periscope;
                 name="Periscope";
                break;
            }

            // icon stays 0 when no case matched, so that entry is left out; five social entries
            // with one unknown icon give four tiles.
            if(icon!=0){
                // The menu entry's content becomes the URL that a tap opens.
                socialNetworkArrayList.add(new SocialNetwork(menu.getContent(),icon,name));
            }
        }

        socialNetowrkAdapter = new SocialNetowrkAdapter(getActivity(), socialNetworkArrayList, new SocialNetowrkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SocialNetwork item) {
                 PreferencesApp.openUrl(item.getUrl(), getActivity());
            }
        });

        recyclerNetwork.setAdapter(socialNetowrkAdapter);

        // The recycler is made visible only when there are tiles; when empty it keeps the
        // visibility set in the layout.
        if (socialNetworkArrayList.size() == 0) {
            noSocialNetworks.setVisibility(View.VISIBLE);
        } else {
            noSocialNetworks.setVisibility(View.GONE);
            recyclerNetwork.setVisibility(View.VISIBLE);
        }
    }
}
