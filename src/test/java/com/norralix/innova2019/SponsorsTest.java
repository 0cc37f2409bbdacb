package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.innova2019.exhibitor.DetailExhibitorActivity;
import com.norralix.innova2019.exhibitor.FilterExhibitorActivity;
import com.norralix.innova2019.exhibitor.MapExhibitorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppDriver;
import stubs.server.Screens;

@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {

    @Test
    public void sponsorsByCategoryOpenADetailThatIsMadeAFavourite() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        Fragment list = App.open(main, R.id.nav_sponsors);
        assertTrue(list instanceof MapSponsors2Fragment);
        AppDriver.waitFor(() -> Screens.text(main).contains("Silver"));
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("Gold"));

        // Silver holds Medisync and Cloudara; Medisync is the first of them.
        RecyclerView categories = main.findViewById(R.id.listMapSponsors2);
        RecyclerView silver = categories.getChildAt(1).findViewById(R.id.item_sponsor_category_sponsors);
        silver.getChildAt(0).performClick();
        Activity detail = Screens.next(main);
        assertTrue(detail instanceof DetailSponsorActivity);
        Screens.settle(300);
        shown = Screens.text(detail);
        assertTrue(shown, shown.contains("Medisync"));
        assertTrue(shown, shown.contains("Medical data platforms."));
        detail.findViewById(R.id.sponsor_profile_twitter).performClick();
        assertEquals("https://twitter.com/medisync", shadowOf(detail).getNextStartedActivity().getDataString());

        shadowOf(detail).clickMenuItem(R.id.item_favorite_speaker);
        Screens.settle(500);
        detail.finish();

        // The sponsors, opened again, are read back from the server; the favourites tab lists the starred one.
        App.open(main, R.id.nav_home);
        App.open(main, R.id.nav_sponsors);
        AppDriver.waitFor(() -> Screens.text(main).contains("Silver"));
        RecyclerView favourites = favouritesTab(main, 3, R.id.recyclerSponsorFavorite);
        assertEquals(1, favourites.getChildCount());
        favourites.getChildAt(0).performClick();
        Activity fav = Screens.next(main);
        Screens.settle(300);
        assertTrue(Screens.text(fav).contains("Medisync"));
    }

    @Test
    public void theOlderSponsorsScreenListsTheSponsorAttendeesByCategory() {
        App.startAs(107, "tk-gema-107");
        MapNorralixActivity main = App.withOtherScreen("sponsors");
        Fragment list = App.open(main, R.id.nav_sponsors);
        assertTrue(list instanceof MapSponsorsFragment);
        AppDriver.waitFor(() -> Screens.text(main).contains("David"));
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("Silver"));

        RecyclerView categories = main.findViewById(R.id.listMapSponsors);
        RecyclerView silver = categories.getChildAt(0).findViewById(R.id.item_sponsor_category_sponsors);
        silver.getChildAt(0).performClick();
        Activity profile = Screens.next(main);
        assertTrue(profile instanceof DetailAttendeeActivity);
        Screens.settle(300);
        shown = Screens.text(profile);
        assertTrue(shown, shown.contains("Medisync"));
    }

    @Test
    public void exhibitorsAreFilteredByCategoryAndOneIsContactedAndMadeAFavourite() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        Fragment list = App.open(main, R.id.nav_exhibition_list);
        assertTrue(list instanceof MapExhibitorFragment);
        AppDriver.waitFor(() -> Screens.text(main).contains("C03"));
        assertTrue(Screens.text(main).contains("B12"));

        // The filter offers the categories; Robotics keeps Robotix Labs (stand B12) alone.
        shadowOf(main).clickMenuItem(R.id.menu_agenda_filter);
        Activity filter = Screens.next(main);
        assertTrue(filter instanceof FilterExhibitorActivity);
        ListView cats = filter.findViewById(R.id.listViewCatExhibitor);
        assertTrue(Screens.text(filter).contains("Energy"));
        shadowOf(cats).performItemClick(0);
        shadowOf(filter).clickMenuItem(R.id.filter_agenda);
        shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        Screens.settle(300);
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("B12"));
        assertTrue(shown, !shown.contains("C03"));

        RecyclerView exhibitors = main.findViewById(R.id.listMapExhibitors);
        exhibitors.getChildAt(0).performClick();
        Activity detail = Screens.next(main);
        assertTrue(detail instanceof DetailExhibitorActivity);
        Screens.settle(300);
        shown = Screens.text(detail);
        assertTrue(shown, shown.contains("Collaborative robots for warehouses."));
        detail.findViewById(R.id.item_exhibitor_instagram).performClick();
        assertEquals("https://www.instagram.com/robotixlabs", shadowOf(detail).getNextStartedActivity().getDataString());

        // Call, mail and message: the dialer, a mail app and the chat with the exhibitor's user.
        shadowOf(detail).clickMenuItem(R.id.item_contact_exhibitor);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_phone).getRootView();
        sheet.findViewById(R.id.bottom_sheet_phone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+34 600 000 103", call.getData().toString());
        sheet.findViewById(R.id.bottom_sheet_mail).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("carla@innova.example", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
        sheet.findViewById(R.id.bottom_sheet_message).performClick();
        Activity chat = Screens.next(detail);
        assertTrue(chat instanceof MessageActivity);
        assertEquals(103, chat.getIntent().getIntExtra("idUser", 0));
        chat.finish();

        shadowOf(detail).clickMenuItem(R.id.item_favorite_exhibitor);
        Screens.settle(500);
        detail.finish();

        // Read back from the server, the exhibitor is in the favourites tab.
        App.open(main, R.id.nav_home);
        App.open(main, R.id.nav_exhibition_list);
        AppDriver.waitFor(() -> Screens.text(main).contains("C03"));
        RecyclerView favourites = favouritesTab(main, 4, R.id.recyclerExhibitorFavorite);
        assertEquals(1, favourites.getChildCount());
        favourites.getChildAt(0).performClick();
        Activity fav = Screens.next(main);
        Screens.settle(300);
        assertTrue(Screens.text(fav).contains("Collaborative robots for warehouses."));
    }

    /** Swiped to the last exhibitor, the detail makes that exhibitor the favourite. */
    @Test
    public void theExhibitorSwipedToIsTheOneMadeAFavourite() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        App.open(main, R.id.nav_exhibition_list);
        AppDriver.waitFor(() -> Screens.text(main).contains("C03"));
        ((RecyclerView) main.findViewById(R.id.listMapExhibitors)).getChildAt(0).performClick();
        Activity detail = Screens.next(main);
        Screens.settle(300);
        ViewPager pager = detail.findViewById(R.id.viewPagerDetailExhibitor);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Screens.settle(300);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        shadowOf(detail).clickMenuItem(R.id.item_favorite_exhibitor);
        Screens.settle(500);
        detail.finish();

        App.open(main, R.id.nav_home);
        App.open(main, R.id.nav_exhibition_list);
        AppDriver.waitFor(() -> Screens.text(main).contains("C03"));
        RecyclerView favourites = favouritesTab(main, 4, R.id.recyclerExhibitorFavorite);
        assertEquals(1, favourites.getChildCount());
        String shown = Screens.text(favourites);
        assertTrue(shown, shown.contains("C03"));
    }

    @Test
    public void theOlderExhibitorsScreenListsTheExhibitorAttendees() {
        App.startAs(107, "tk-gema-107");
        MapNorralixActivity main = App.withOtherScreen("exhibitors");
        Fragment list = App.open(main, R.id.nav_exhibition_list);
        assertTrue(list instanceof MapExhibitorListFragment);
        AppDriver.waitFor(() -> Screens.text(main).contains("Carla"));
        RecyclerView exhibitors = main.findViewById(R.id.listMapExhibitor);
        assertEquals(1, exhibitors.getChildCount());
        exhibitors.getChildAt(0).performClick();
        Activity profile = Screens.next(main);
        assertTrue(profile instanceof DetailAttendeeActivity);
        Screens.settle(300);
        // Carla's exhibitor profile: her stand.
        String shown = Screens.text(profile);
        assertTrue(shown, shown.contains("B12"));
    }

    /** Opens the favourites section on the tab at this position and returns its list once loaded. */
    static RecyclerView favouritesTab(MapNorralixActivity main, int tab, int listId) {
        Fragment tabs = App.open(main, R.id.nav_favorites);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpagerFavorite);
        pager.setCurrentItem(tab);
        AppDriver.waitFor(() -> main.findViewById(listId) != null
                && ((RecyclerView) main.findViewById(listId)).getChildCount() > 0);
        Screens.settle(300);
        return main.findViewById(listId);
    }

}
