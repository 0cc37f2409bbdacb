package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.AppDriver;
import stubs.server.Screens;

/** Speakers (list, profile, favourite, chat, the older list) and the search of attendees by name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SpeakersTest {

    @Test
    public void theSpeakersAreSearchedAndAProfileOpensItsSessions() throws Exception {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_speakers) instanceof MapSpeakers2Fragment);
        // The speakers screen downloads the agenda its profiles show, when there is none yet.
        EventDatabase db = EventDatabase.getInstance(main);
        AppDriver.waitFor(() -> new DAOFactory().createAgendaDAOImplem().select(db).size() == 5);
        AppDriver.waitFor(() -> Screens.text(main).contains("Marc Soler"));
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("Bruno Martín") && shown.contains("Laura Pons"));

        search(main, "medisync");
        AppDriver.waitFor(() -> !Screens.text(main).contains("Marc Soler"));
        shown = Screens.text(main);
        assertTrue(shown, shown.contains("Laura Pons"));
        assertFalse(shown, shown.contains("Bruno Martín") || shown.contains("Marc Soler"));
        // Accents count on neither side.
        search(main, "martin");
        AppDriver.waitFor(() -> Screens.text(main).contains("Bruno Martín"));
        assertTrue(Screens.text(main), Screens.text(main).contains("Bruno Martín") && !Screens.text(main).contains("Laura Pons"));
        search(main, "");
        AppDriver.waitFor(() -> Screens.text(main).contains("Laura Pons"));

        Activity profile = openSpeaker(main, "Bruno Martín");
        shown = Screens.text(profile);
        assertTrue(shown, shown.contains("CTO · Voltia Energy") && shown.contains("Valencia, Spain"));
        // His keynote, and the workshop he moderates.
        assertTrue(shown, shown.contains("Opening keynote") && shown.contains("Workshop: data"));

        RecyclerView sessions = current(profile).getView().findViewById(R.id.speaker_profile_recycler_agenda);
        sessions.getChildAt(0).performClick();
        Activity session = Screens.next(profile);
        assertTrue(session instanceof AgendaDetailActivity2);
        assertTrue(Screens.text(session).contains("Opening keynote: the energy decade"));
    }

    @Test
    public void aSpeakerIsMadeAFavouriteThenShownInTheFavouritesAndChattedWith() throws Exception {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        java.util.List<java.util.Map<String, String>> sent = NotificationsTest.spy(main);
        App.open(main, R.id.nav_speakers);
        AppDriver.waitFor(() -> Screens.text(main).contains("Bruno Martín"));
        // An earlier profile screen is swiped to the left, to Marc, before the list is opened again.
        Activity earlier = openSpeaker(main, "Bruno Martín");
        ((ViewPager) earlier.findViewById(R.id.viewPagerDetailSpeaker)).setCurrentItem(0);
        earlier.finish();
        App.open(main, R.id.nav_speakers);
        AppDriver.waitFor(() -> Screens.text(main).contains("Bruno Martín"));
        Activity profile = openSpeaker(main, "Bruno Martín");

        View star = actionItem(profile, R.id.item_favorite_speaker);
        assertNotNull(star);
        assertTrue(star.isShown());
        star.performClick();
        AppDriver.waitFor(() -> favouriteOnServer("tk-gema-107", 201));
        assertTrue(favouriteOnServer("tk-gema-107", 201));

        // The chat item opens the conversation with the attendee the speaker is.
        View chat = actionItem(profile, R.id.item_chat_speaker);
        assertTrue(chat.isShown());
        chat.performClick();
        Activity conversation = Screens.next(profile);
        assertTrue(conversation instanceof MessageActivity);
        assertEquals(102, conversation.getIntent().getIntExtra("idUser", 0));
        assertTrue(Screens.text(conversation), Screens.text(conversation).contains("Bruno"));
        conversation.finish();
        // Swiped to Marc, the star shows him as no favourite, and the visit counts for him.
        ((ViewPager) profile.findViewById(R.id.viewPagerDetailSpeaker)).setCurrentItem(0);
        assertTrue(AppDriver.waitFor(() -> "203".equals(NotificationsTest.find(sent, "add_access").get("content"))));
        assertEquals(R.drawable.ic_star_new_empty, shadowOf(((ActionMenuItemView) actionItem(profile, R.id.item_favorite_speaker))
                .getItemData().getIcon()).getCreatedFromResId());
        profile.finish();

        Fragment tabs = App.open(main, R.id.nav_favorites);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpagerFavorite);
        pager.setCurrentItem(AgendaTest.tabIndex(pager, "Speakers"));
        AppDriver.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recyclerSpeakerFavorite);
            return list != null && AgendaTest.row(list, "Bruno") != null;
        });
        RecyclerView favourites = main.findViewById(R.id.recyclerSpeakerFavorite);
        assertEquals(1, favourites.getAdapter().getItemCount());
        AgendaTest.row(favourites, "Bruno").performClick();
        Activity again = Screens.next(main);
        assertTrue(again instanceof DetailSpeakerActivity);
        Screens.settle(300);

        // Tapped again, the star takes him out of the favourites on the server.
        actionItem(again, R.id.item_favorite_speaker).performClick();
        AppDriver.waitFor(() -> !favouriteOnServer("tk-gema-107", 201));
        assertFalse(favouriteOnServer("tk-gema-107", 201));
    }

    @Test
    public void theOlderSpeakersListSearchesWithoutAccentsAndOpensTheAttendee() {
        App.startAs(107, "tk-gema-107");
        MapNorralixActivity main = App.withOtherScreen("speakers");
        assertTrue(App.open(main, R.id.nav_speakers) instanceof MapSpeakersFragment);
        ListView list = main.findViewById(R.id.listMapSpeakers);
        AppDriver.waitFor(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());

        search(main, "martin");
        AppDriver.waitFor(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
        search(main, "lopez");
        AppDriver.waitFor(() -> list.getCount() == 0);
        assertEquals(0, list.getCount());
        search(main, "martin");
        AppDriver.waitFor(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity attendee = Screens.next(main);
        assertTrue(attendee instanceof DetailAttendeeActivity);
        Screens.settle(500);
        assertTrue(Screens.text(attendee), Screens.text(attendee).contains("Bruno"));
    }

    @Test
    public void theSearchScreenFindsAttendeesByNameWithoutAccents() {
        // No screen of the app opens the search; it is opened here over the main screen.
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        Activity search = Screens.open(new Intent(main, SearchActivity.class));
        ListView results = search.findViewById(R.id.listSearch);
        ((EditText) search.findViewById(R.id.attendeeSearch)).setText("lopez");
        AppDriver.waitFor(() -> results.getChildCount() == 1);
        assertEquals(1, results.getCount());
        assertTrue(Screens.text(search), Screens.text(search).contains("David López"));

        results.performItemClick(results.getChildAt(0), 0, 0);
        Activity attendee = Screens.next(search);
        assertTrue(attendee instanceof DetailAttendeeActivity);
        Screens.settle(500);
        assertTrue(Screens.text(attendee), Screens.text(attendee).contains("David"));

        // Opening one of several results leaves the results as they were.
        ((EditText) search.findViewById(R.id.attendeeSearch)).setText("ar");
        AppDriver.waitFor(() -> results.getChildCount() > 1);
        int found = results.getAdapter().getCount();
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertTrue(Screens.next(search) instanceof DetailAttendeeActivity);
        assertEquals(found, results.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Types the text into the search field of the action bar. */
    private static void search(Activity activity, String text) {
        SearchView view = find(activity.getWindow().getDecorView(), SearchView.class);
        if (view == null || !view.isShown()) {
            // The search icon opens the field.
            actionItem(activity, R.id.action_search).performClick();
            Screens.settle(100);
            view = find(activity.getWindow().getDecorView(), SearchView.class);
        }
        assertNotNull(view);
        view.setQuery(text, false);
    }

    /** The action bar's button of this menu item, or null when the item is not shown. */
    private static View actionItem(Activity activity, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        all(activity.getWindow().getDecorView(), out);
        for (View v : out) {
            if (v instanceof androidx.appcompat.view.menu.ActionMenuItemView
                    && ((androidx.appcompat.view.menu.ActionMenuItemView) v).getItemData().getItemId() == id) {
                return v;
            }
        }
        return null;
    }

    private static void all(View root, java.util.List<View> out) {
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity openSpeaker(MapNorralixActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.recyclerSpeakers);
        View row = AgendaTest.row(list, name);
        assertNotNull(name, row);
        row.performClick();
        Activity profile = Screens.next(main);
        assertTrue(profile instanceof DetailSpeakerActivity);
        AppDriver.waitFor(() -> Screens.text(profile).contains(name));
        return profile;
    }

    /** The profile page on show. */
    private static Fragment current(Activity profile) {
        ViewPager pager = profile.findViewById(R.id.viewPagerDetailSpeaker);
        return (Fragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Whether the server lists the speaker among this attendee's favourites, as her other phone reads it. */
    private static boolean favouriteOnServer(String token, int speaker) {
        try {
            JSONArray speakers = new JSONObject(AgendaTest.OtherPhone.post(token, "e_speaker_get_event")).getJSONArray("results");
            for (int i = 0; i < speakers.length(); i++) {
                if (speakers.getJSONObject(i).getInt("id") == speaker) {
                    return speakers.getJSONObject(i).getInt("favorite") == 1;
                }
            }
            return false;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
