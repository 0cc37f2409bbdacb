package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Screens;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void eachMenuItemOfTheEventOpensItsSection() {
        MapNorralixActivity main = App.start();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view_map)).getMenu();
        List<String> failed = new ArrayList<>();
        int opened = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            try {
                Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
                main.onNavigationItemSelected(item);
                Screens.settle(300);
                Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
                if (shown != before && shown.isResumed()) {
                    opened++;
                }
            } catch (RuntimeException e) {
                failed.add(item.getTitle() + ": " + e);
                e.printStackTrace();
            }
        }
        assertEquals(new ArrayList<String>(), failed);
        // Every item opens its screen; the social links are left out of the drawer, as from the home grid.
        assertEquals(menu.size(), opened);
    }

    /** The bottom bar's first item opens its section while another section (home) is shown. */
    @Test
    public void theBottomBarsFirstItemOpensItsSectionFromHome() {
        MapNorralixActivity main = App.start();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_map)).setCurrentItem(0);
        Screens.settle(300);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
        assertTrue(shown != home && shown.isResumed());
    }
}
