package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.Screens.layout;
import static stubs.server.Screens.rowView;
import static stubs.server.Screens.rows;
import static stubs.server.Screens.texts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.AppDriver;
import stubs.server.Screens;

@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

    // ---------------------------------------------------------------- helpers

    /** Taps the row of the list whose texts hold this text. */
    static void tapRow(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** Hands the result of a screen opened for a result back to the screen that opened it. */
    static void returnResult(Activity opener, Activity opened) {
        Screens.settle(200);
        assertTrue(opened.isFinishing());
        shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(),
                shadowOf(opened).getResultIntent());
        Screens.settle(300);
    }

    /** Starts the app again on this device against the server's current state (a second read). */
    static MapNorralixActivity relaunch() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesNorralix.setAttendeeLastUpdate(context, "");
        Activity splash = Screens.open(new Intent(context, SplashScreenActivity.class));
        return (MapNorralixActivity) Screens.until(splash, MapNorralixActivity.class);
    }

    /** The round pictures of the bubble map, in the order they were laid out. */
    static List<View> bubbles(MapNorralixActivity main) {
        FrameLayout layout = main.findViewById(R.id.meetmapLayout);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof de.hdodenhof.circleimageview.CircleImageView) out.add(layout.getChildAt(i));
        }
        return out;
    }

    static Fragment shown(MapNorralixActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /** Ana's explore section shown as a list, with its four attendees. */
    static RecyclerView exploreList(MapNorralixActivity main) {
        App.open(main, R.id.nav_explorar);
        shadowOf(main).clickMenuItem(R.id.change_to_list);
        Screens.settle(500);
        RecyclerView list = main.findViewById(R.id.listMapExplore);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 4));
        return list;
    }

    /** Opens the profile of this row, keeping the screen's controller so that the test can leave it. */
    static ActivityController<DetailAttendeeActivity> openProfile(MapNorralixActivity main, RecyclerView list, String name) {
        tapRow(list, name);
        ActivityController<DetailAttendeeActivity> detail =
                Robolectric.buildActivity(DetailAttendeeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Screens.settle(500);
        return detail;
    }

    /** The profile page now on screen in the attendee pager. */
    static View page(DetailAttendeeActivity detail) {
        ViewPager pager = detail.findViewById(R.id.viewPagerDetail);
        Fragment f = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        for (Fragment added : detail.getSupportFragmentManager().getFragments()) {
            if (added.isResumed() && added.getView() != null && added.getClass() == f.getClass()
                    && added.getArguments().getInt("idAttendee") == f.getArguments().getInt("idAttendee")) {
                return added.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    // ---------------------------------------------------------------- jobs

    /** Job 16: the explore list, sorted and filtered by a tag of the event's dynamic fields. */
    @Test
    public void exploreListsAttendeesAndFiltersThemByTagSortedByName() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_explorar) instanceof MeetmapFragment);
        shadowOf(main).clickMenuItem(R.id.change_to_list);
        Screens.settle(500);
        assertTrue(shown(main) instanceof MapExploreFragment);

        RecyclerView list = main.findViewById(R.id.listMapExplore);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 4));
        // Latest first; the VIP organiser and the attendee awaiting approval are not listed.
        List<String> rows = rows(list);
        assertEquals(4, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Gema"));
        assertTrue(rows.get(3), rows.get(3).contains("Bruno"));

        shadowOf(main).clickMenuItem(R.id.map_filtrar);
        FilterAttendeeTags filter = (FilterAttendeeTags) Screens.next(main);
        filter.findViewById(R.id.buttonName).performClick();
        RecyclerView groups = filter.findViewById(R.id.filterSubroles);
        layout(groups);
        RecyclerView sector = groups.getChildAt(0).findViewById(R.id.recycler_filter_tag);
        layout(sector);
        rowView(sector, "Health").findViewById(R.id.layoutFilterJoin).performClick();
        shadowOf(filter).clickMenuItem(R.id.filter_attendee);
        returnResult(main, filter);

        rows = rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("David"));
        assertTrue(rows.get(1), rows.get(1).contains("Gema"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFilterList).getVisibility());

        // The chips' button clears the filter: the whole list again, in the chosen name order.
        main.findViewById(R.id.hideFilters).performClick();
        rows = rows(list);
        assertEquals(4, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Bruno"));
        assertTrue(rows.get(1), rows.get(1).contains("Carla"));
    }

    /** Job 19: delegates, filtered by a dynamic field (add_log_filter); a tap opens the profile. */
    @Test
    public void delegatesFilterByFieldAndOpenTheChosenProfile() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_delegates) instanceof MapDelegates2Fragment);
        RecyclerView list = main.findViewById(R.id.listMapDelegate);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 5));

        shadowOf(main).clickMenuItem(R.id.map_filtrar);
        FilterDelegatesDynamicActivity filter = (FilterDelegatesDynamicActivity) Screens.next(main);
        android.widget.ListView fields = filter.findViewById(R.id.filterSubroles);
        layout(fields);
        android.widget.Spinner sector = fields.getChildAt(0).findViewById(R.id.filterRolItem);
        for (int i = 0; i < sector.getCount(); i++) {
            if ("Software".equals(sector.getItemAtPosition(i))) sector.setSelection(i);
        }
        shadowOf(filter).clickMenuItem(R.id.filter_attendee);
        returnResult(main, filter);

        // The organiser is a VIP: only Carla is left.
        List<String> rows = rows(list);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Carla"));

        tapRow(list, "Carla");
        DetailAttendeeActivity detail = (DetailAttendeeActivity) Screens.next(main);
        Screens.settle(500);
        StringBuilder shown = new StringBuilder();
        texts(page(detail), shown);
        assertTrue(shown.toString(), shown.toString().contains("collaborative robots"));
    }

    /** The older delegates list opens the profile with the list it was tapped in. */
    @Test
    public void olderDelegatesListOpensTheTappedProfile() {
        App.startAs(107, "tk-gema-107");
        MapNorralixActivity main = App.withOtherScreen("delegates");
        assertTrue(App.open(main, R.id.nav_delegates) instanceof MapDelegatesFragment);
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.recycler_delegates) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_delegates)).getAdapter().getItemCount() > 0));
        tapRow(main.findViewById(R.id.recycler_delegates), "Ana");
        DetailAttendeeActivity detail = (DetailAttendeeActivity) Screens.next(main);
        Screens.settle(500);
        assertTrue(((TextView) page(detail).findViewById(R.id.name_profile)).getText().toString().startsWith("Ana"));
    }

    /** Job 17: the bubble map of attendees; a bubble opens that profile, swiping to the next. */
    @Test
    public void bubbleMapShowsAttendeesAndABubbleOpensTheProfile() {
        MapNorralixActivity main = App.start();
        Fragment map = App.open(main, R.id.nav_explorar);
        assertTrue(map instanceof MeetmapFragment);
        List<View> bubbles = bubbles(main);
        // Bruno, Carla and Gema (the sponsor has no bubble), and the event's in the middle.
        assertEquals(3 + 1, bubbles.size());
        assertTrue(Screens.text(main), Screens.text(main).contains("Robotix Labs"));

        bubbles.get(0).performClick();
        DetailAttendeeActivity detail = (DetailAttendeeActivity) Screens.next(main);
        Screens.settle(500);
        // Bruno speaks: his page is the contact profile, which also works with no user stored.
        assertTrue(Screens.text(detail).contains("Bruno"));
        page(detail).findViewById(R.id.nextAttendee).performClick();
        Screens.settle(500);
        assertTrue(Screens.text(detail), ((TextView) page(detail).findViewById(R.id.nombreDetail)).getText().toString().contains("Carla"));
    }

    /** Job 24: contact an attendee by mail from the profile. */
    @Test
    public void profileMailButtonOpensAMailToTheAttendee() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_explorar);
        bubbles(main).get(0).performClick();
        DetailAttendeeActivity detail = (DetailAttendeeActivity) Screens.next(main);
        Screens.settle(500);
        page(detail).findViewById(R.id.detailMail).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("bruno@innova.example", mail.getData().getSchemeSpecificPart());
    }

    /**
     * Jobs 21–23, 26: from the explore list, an attendee's profile; mark as favourite and keep a
     * note; after a new start (read again from the server) both show in favourites and notes.
     */
    @Test
    public void favouriteAndNoteFromTheProfileShowInFavouritesAndNotes() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        RecyclerView list = exploreList(main);
        tapRow(list, "Gema");
        DetailAttendeeActivity detail = (DetailAttendeeActivity) Screens.next(main);
        Screens.settle(500);
        View profile = page(detail);
        assertEquals("Gema", ((TextView) profile.findViewById(R.id.name_profile)).getText().toString().split(" ")[0]);

        profile.findViewById(R.id.ic_fav_profile).performClick();
        Screens.settle(500);
        profile.findViewById(R.id.ic_note_profile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_dialog_note_et)).setText("Freelance designer, call back");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(500);

        main = relaunch();
        App.open(main, R.id.nav_favorites);
        Screens.settle(500);
        RecyclerView favourites = main.findViewById(R.id.recyclerAttendeeFavorite);
        String favs = String.join("|", rows(favourites));
        assertTrue(favs, favs.contains("Gema"));
        assertTrue(favs, favs.contains("Bruno"));

        App.open(main, R.id.nav_notes);
        Screens.settle(500);
        String notes = Screens.text(main);
        assertTrue(notes, notes.contains("Freelance designer, call back"));
        assertTrue(notes, notes.contains("Ask about the warehouse pilot."));
    }

    /**
     * A speaker's profile: a note saved without touching its field is kept, a favourite whose
     * request fails after the profile has been left changes nothing, and a note whose answer comes
     * after it has been left is kept.
     */
    @Test
    public void aSpeakersProfileSavesANoteAndOutlivesAFavouriteThatFailsLater() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        RecyclerView list = exploreList(main);
        ActivityController<DetailAttendeeActivity> detail = openProfile(main, list, "Bruno");
        View profile = page(detail.get());

        profile.findViewById(R.id.detailNote).performClick();
        ((EditText) profile.findViewById(R.id.detail_note)).setText("Ask about the pilot");
        TextView save = profile.findViewById(R.id.button_save_note_id);
        save.performClick();
        assertTrue(AppDriver.waitFor(() -> "OK".contentEquals(save.getText())));

        App.answerAfterLeaving(main, "events.example", 503, "", () -> {
            profile.findViewById(R.id.detailFavorite).performClick();
            AppDriver.idleFor(500);
        }, () -> detail.pause().stop().destroy());

        // A note whose answer comes after the profile is left is still kept on the device.
        ActivityController<DetailAttendeeActivity> again = openProfile(main, list, "Bruno");
        View profileAgain = page(again.get());
        profileAgain.findViewById(R.id.detailNote).performClick();
        ((EditText) profileAgain.findViewById(R.id.detail_note)).setText("Call after the demo");
        App.answerAfterLeaving(main, "events.example", 200, "{\"error\":0,\"error_name\":\"\"}",
                () -> profileAgain.findViewById(R.id.button_save_note_id).performClick(),
                () -> again.pause().stop().destroy());
        assertEquals("Call after the demo", new DAOFactory().createAttendeeDAO()
                .selectAttendee(EventDatabase.getInstance(main), 102).getNote());
    }

    /**
     * An exhibitor's profile shows whether it is a favourite; on an exhibitor's and on an
     * attendee's profile, a favourite whose request fails after the profile has been left changes
     * nothing.
     */
    @Test
    public void aFavouriteThatFailsAfterTheProfileIsLeftChangesNothing() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        RecyclerView list = exploreList(main);
        ActivityController<DetailAttendeeActivity> exhibitor = openProfile(main, list, "Carla");
        ImageView star = page(exhibitor.get()).findViewById(R.id.item_exhibitor_fav);
        assertEquals(R.drawable.ic_star_new_empty, shadowOf(star.getDrawable()).getCreatedFromResId());
        App.answerAfterLeaving(main, "events-api.example", 503, "", star::performClick,
                () -> exhibitor.pause().stop().destroy());

        ActivityController<DetailAttendeeActivity> attendee = openProfile(main, list, "Gema");
        View favourite = page(attendee.get()).findViewById(R.id.ic_fav_profile);
        App.answerAfterLeaving(main, "api.events.example", 503, "", favourite::performClick,
                () -> attendee.pause().stop().destroy());

        EventDatabase db = EventDatabase.getInstance(main);
        assertEquals(0, new DAOFactory().createAttendeeDAO().selectAttendee(db, 103).getFavorite());
        assertEquals(0, new DAOFactory().createAttendeeDAO().selectAttendee(db, 107).getFavorite());
    }

    /** Job 26: the companies of the event's attendees. */
    @Test
    public void companiesListsTheAttendeesCompanies() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_companies);
        RecyclerView list = main.findViewById(R.id.recycler_companies);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        String companies = String.join("|", rows(list));
        assertTrue(companies, companies.contains("Voltia Energy"));
        assertTrue(companies, companies.contains("Robotix Labs"));
    }
}
