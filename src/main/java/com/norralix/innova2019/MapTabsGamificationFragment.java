/*
 * Shows two fixed tabs: a gamification page titled from a stored preference and a ranking page.
 * The tab bar is tinted with the stored color. Every page selection calls notifyDataSetChanged,
 * and because getItemPosition always returns POSITION_NONE, the pager removes and re-adds its
 * pages. FragmentPagerAdapter reattaches the existing fragments, so their views are recreated on
 * each tab switch.
 */
package com.norralix.innova2019;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.innova2019.api.PreferencesNorralix;

public class MapTabsGamificationFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_tabs_gamification, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpagerGamification);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_Gamification);
        // Linked before the adapter is set; TabLayout builds its tabs when setAdapter runs in
        // setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Forces the refresh described by getItemPosition. TabLayout also re-reads the
                // titles from the adapter on this change.
                viewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        setupViewPager(viewPager);

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        MapTabsGamificationFragment.MyPagerAdapter adapter = new MapTabsGamificationFragment.MyPagerAdapter(getChildFragmentManager());
        adapter.getItem(0);
        adapter.getItem(1);
        viewPager.setAdapter(adapter);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the cases handled in getItem and getPageTitle.
         */
        private int NUM_ITEMS = 2;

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
            switch (position) {
                case 0:
                    // The title is read from preferences each time a page fragment is created.
                    return MapGamificationFragment.newInstance(0, PreferencesNorralix.getGamificationTitle(getContext()));
                case 1:
                    return MapRankingGamificationFragment.newInstance(0, "Ranking");

                default:
                    return null;
            }
        }

        @Override
        public int getItemPosition(Object object){
            // Treating every page as changed makes notifyDataSetChanged destroy and re-instantiate
            // each page instead of keeping it in place.
            return POSITION_NONE;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Read fresh on every call, so the tab label follows the stored value whenever
                    // the adapter is notified.
                    return PreferencesNorralix.getGamificationTitle(getContext());
                case 1:
                    return "Ranking";

                default:
                    return null;
            }
        }

    }
}
