/*
 * Builds a tabbed pager of favorites lists whose tabs come from menu rows stored in the local
 * database. Each row's content key chooses the favorites fragment for its page: agenda, explore,
 * speakers, exhibitors or sponsors. The row's title becomes the tab label. The tab bar is tinted
 * with the stored color, and the adapter's page count is fixed from the list size when the adapter
 * is created.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.innova2019.accessControl.MapSpeakerFavorite;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MenuDAOImplem;
import com.norralix.innova2019.model.Menu;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapTabsFavoritesFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Created with the fragment and refilled from the stored tabs each time onCreateView runs.
     */
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private MenuDAOImplem menuDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_tabs_favorites, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        // Cleared first because the list lives as long as the fragment while this runs on every
        // view creation; without it, the tabs would be duplicated on return.
        menuArrayList.clear();
        menuArrayList.addAll(menuDAOImplem.selectFavTabs(eventDatabase));

        viewPager = (ViewPager) view.findViewById(R.id.viewpagerFavorite);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_Favorites);
        // Linked before the adapter exists. TabLayout watches for adapter changes and builds its
        // tabs when setupViewPager calls setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        setupViewPager(viewPager);

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        MapTabsFavoritesFragment.MyPagerAdapter adapter = new MapTabsFavoritesFragment.MyPagerAdapter(getChildFragmentManager());

        for(int i = 0; i < menuArrayList.size(); i++){
            adapter.getItem(i);
        }

        viewPager.setAdapter(adapter);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Captured once at construction from the already-filled list, so getCount does not follow
         * later changes to the list.
         */
        private int NUM_ITEMS = menuArrayList.size();

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            // The loop only selects the row at position. A position past the list or an
            // unrecognized content key returns null, and a row with null content throws
            // NullPointerException at equals.
            for (int i = 0; i < menuArrayList.size(); i++){
                if(i == position){
                    Menu menu = menuArrayList.get(i);
                    if (menu.getContent().equals("agenda")) {
                        return MapAgendaFavorite.newInstance(0, menu.getTitle());
                    } else if (menu.getContent().equals("explore")) {
                        return MapAttendeeFavorite.newInstance(0, menu.getTitle());
                    } else if (menu.getContent().equals("speakers")) {
                        return MapSpeakerFavorite.newInstance(0, menu.getTitle());
                    } else if (menu.getContent().equals("exhibitors")) {
                        return MapExhibitorFavorite.newInstance(0, menu.getTitle());
                    } else if (menu.getContent().equals("sponsors")) {
                        return MapSponsorFavorite.newInstance(0, menu.getTitle());
                    }
                }
            }
            return null;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // All five known keys return the row's title. Any other key, or a position outside the
            // list, gives a null title.
            for (int i = 0; i < menuArrayList.size(); i++){
                if(i == position){
                    Menu menu = menuArrayList.get(i);
                    if (menu.getContent().equals("agenda")) {
                        return menu.getTitle();
                    } else if (menu.getContent().equals("explore")) {
                        return menu.getTitle();
                    } else if (menu.getContent().equals("speakers")) {
                        return menu.getTitle();
                    } else if (menu.getContent().equals("exhibitors")) {
                        return menu.getTitle();
                    } else if (menu.getContent().equals("sponsors")) {
                        return menu.getTitle();
                    }
                }
            }
            return null;
        }

    }
}
