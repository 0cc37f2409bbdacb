package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.navigation.NavigationView;
import com.norralix.innova2019.api.PreferencesNorralix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void theAppLoadsTheEventAndOpensTheMainScreenWithItsMenu() {
        MapNorralixActivity main = App.start();

        assertNotNull(main);
        // register_hidden gave this device an anonymous token.
        assertFalse(PreferencesNorralix.getToken(main).isEmpty());
        NavigationView drawer = main.findViewById(R.id.nav_view_map);
        assertTrue(drawer.getMenu().size() > 0);
        assertNotNull(drawer.getMenu().findItem(R.id.nav_agenda));
        assertEquals("Home", main.getTitle().toString());
    }
}
