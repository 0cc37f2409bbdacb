/*
 * Builds the home-screen grid of shortcuts for the current event from menu entries stored locally.
 * It loads the event's map record to draw an optional background image. It then walks the menu
 * entries, skipping some by navigation id and by the user's social-network permission, and turns
 * those flagged for home into DynamicMenu items. The number of items picks a two- or three-column
 * grid. A tap records an interaction for the item's page before handing the item to the host
 * activity.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.adapter.HomeAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.dao.MenuDAOImplem;
import com.norralix.innova2019.interfaces.MenuHomeClicked;
import com.norralix.innova2019.model.DynamicMenu;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.model.Menu;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapHomeFragment extends Fragment {

    private HomeAdapter homeAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private MenuDAOImplem menuDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private Meetmap meetmap;
    private MenuHomeClicked menuClick;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.fragment_map_home, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dynamicMenuArrayList = new ArrayList<>();

        // The cast fails with ClassCastException unless the host activity implements
        // MenuHomeClicked.
        menuClick = (MenuHomeClicked) getActivity();
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix
                .getIdEvent(getActivity()));
        menuArrayList = menuDAOImplem.selectAtHome(eventDatabase);

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view_home);

        // An empty background string leaves the layout's own image in place; otherwise Picasso
        // loads that address into the view.
        if (!meetmap.getBackground().equals("")) {
            ImageView homeBackground = (ImageView) getActivity().findViewById(R.id.background_home);
            Picasso.get().load(meetmap.getBackground()).into(homeBackground);
        }

        for (Menu menu : menuArrayList) {
            // Entries with id_nav 0 are never added.
            if (menu.getId_nav() != 0) {
                // With the social permission granted, entries flagged as social are dropped;
                // without it, only the network entry is dropped.
                if (PreferencesNorralix.getPermsSocialNetworks(getActivity())) {
                    if (menu.getSocial() == 1) {
                        continue;
                    }
                } else {
                    if (menu.getId_nav() == R.id.nav_network) {
                        continue;
                    }
                }

                // The page id is passed as both id and id_page, and addMenu itself drops entries
                // not flagged for home.
                addMenu(
                    menu.getIcon(),
                    menu.getId_page(),
                    menu.getId_nav(),
                    menu.getAtHome(),
                    menu.getTitle(),
                    menu.getId_page()
                );
            }

            // The column count is recomputed on every pass, so the final item count decides it: 6
            // items give 2 columns, and 7 give 3. If menuArrayList is empty, layoutManager and
            // homeAdapter stay null.
            if (dynamicMenuArrayList.size() <= 6) {
                layoutManager = new GridLayoutManager(getActivity(), 2);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 3);
            }

            // This event id always uses two columns, whatever the item count.
            if (PreferencesNorralix.getIdEvent(getContext()) == 5143) {
                layoutManager = new GridLayoutManager(getActivity(), 2);
            }

            // The adapter is rebuilt on each pass over the same list and is created only once at
            // least one item has been added.
            if (dynamicMenuArrayList.size() > 0) {
                homeAdapter = new HomeAdapter(getActivity(), dynamicMenuArrayList, new HomeAdapter
                        .OnItemClickListener() {
                    @Override
                    public void onItemClick(DynamicMenu item) {
                        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(),
                                item.getId_page());
                        accesPageAPI.addInteraction();

                        // The interaction is recorded with the item's page id before navigation is
                        // delegated to the activity.
                        menuClick.clickMenuItem(item);
                    }
                });
            }
        }

        recyclerView.setLayoutManager(layoutManager);
        // Plug the adapter into the recycler view
        recyclerView.setAdapter(homeAdapter);
        // Turns off nested scrolling so the grid does not scroll on its own inside its parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Adds a DynamicMenu only when at_home is 1. id and id_page are stored separately, though the
     * caller here passes the same value for both.
     */
    public void addMenu(int logo, int id, int id_nav, int at_home, String title, int id_page) {
        if (at_home == 1) {
            DynamicMenu dynamicMenu = new DynamicMenu();
            dynamicMenu.setIcon(logo);
            dynamicMenu.setId(id);
            dynamicMenu.setName(title);
            dynamicMenu.setId_nav(id_nav);
            dynamicMenu.setId_page(id_page);

            dynamicMenuArrayList.add(dynamicMenu);
        }
    }
}
