package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import stubs.server.AppDriver;
import stubs.server.Screens;

/** Home grid, the agenda (list and by day), booking, a session's detail, its reminder and favourite sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AgendaTest {

    @Test
    public void aHomeTileOpensItsSection() {
        MapNorralixActivity main = App.start();
        assertTrue(section(main) instanceof MapHomeFragment);
        RecyclerView grid = main.findViewById(R.id.recycler_view_home);
        AppDriver.waitFor(() -> row(grid, "Agenda") != null);

        row(grid, "Agenda").performClick();
        AppDriver.waitFor(() -> section(main) instanceof MapAgendaAnualFragment);
        assertTrue(section(main) instanceof MapAgendaAnualFragment);
        assertEquals("Agenda", main.getTitle().toString());
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Opening keynote: the energy decade")));
    }

    @Test
    public void theAgendaListFiltersByCategoryAndByMySessions() {
        // Gema booked the workshop.
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_agenda);
        AppDriver.waitFor(() -> Screens.text(main).contains("Robot demos"));
        String shown = Screens.text(main);
        for (String name : new String[] {"Opening keynote", "Workshop: data", "Networking lunch", "Electric mobility", "Robot demos"}) {
            assertTrue(shown, shown.contains(name));
        }

        // The filter offers the categories the server sent; Workshop keeps its two sessions.
        assertTrue(Screens.text(main).contains(main.getString(R.string.menu_filter)));
        shadowOf(main).clickMenuItem(R.id.menu_agenda_filter);
        Activity filter = Screens.next(main);
        assertTrue(filter instanceof FilterAgendaActivity);
        ListView categories = filter.findViewById(R.id.listViewCatAgenda);
        assertEquals(3, categories.getCount());
        int workshop = indexOf(categories, "Workshop");
        categories.performItemClick(categories.getChildAt(workshop), workshop, workshop);
        shadowOf(filter).clickMenuItem(R.id.filter_agenda);
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppDriver.waitFor(() -> !Screens.text(main).contains("Opening keynote"));
        shown = Screens.text(main);
        assertTrue(shown, shown.contains("Workshop: data") && shown.contains("Robot demos"));
        assertFalse(shown, shown.contains("Opening keynote") || shown.contains("Networking lunch") || shown.contains("Electric mobility"));

        // Closing the filter bar shows them all again; "my" keeps Gema's booking alone.
        main.findViewById(R.id.hideFilterAgendaAnual).performClick();
        AppDriver.waitFor(() -> Screens.text(main).contains("Opening keynote"));
        assertTrue(Screens.text(main).contains(main.getString(R.string.menu_my_agenda)));
        shadowOf(main).clickMenuItem(R.id.menu_agenda_my);
        AppDriver.waitFor(() -> !Screens.text(main).contains("Opening keynote"));
        shown = Screens.text(main);
        assertTrue(shown, shown.contains("Workshop: data"));
        assertFalse(shown, shown.contains("Opening keynote") || shown.contains("Robot demos"));
        assertTrue(shown, shown.contains(main.getString(R.string.menu_full_agenda)));
    }

    @Test
    public void aSessionIsBookedAndFreedFromTheAgendaByDayAndTheServerKeepsIt() {
        // Ana: the workshop (limited to 2) has Gema's booking, so one place is left.
        App.startAs(101, "tk-ana-101");
        MapNorralixActivity main = App.withOtherScreen("agenda");
        Fragment days = App.open(main, R.id.nav_agenda);
        assertTrue(days instanceof MapAgendaFragment);
        ViewPager pager = days.getView().findViewById(R.id.agenda_days_pager);
        AppDriver.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());
        AppDriver.waitFor(() -> Screens.text(main).contains("Workshop: data"));
        assertEquals("Tue 15", pager.getAdapter().getPageTitle(0).toString());

        Activity detail = openSession(main, "Workshop: data");
        Button book = detail.findViewById(R.id.agenda_detail_book);
        TextView places = detail.findViewById(R.id.agenda_detail_places);
        assertTrue(places.getText().toString(), places.getText().toString().startsWith("1 "));
        assertEquals(detail.getString(R.string.agenda_register_screens), book.getText().toString());
        book.performClick();
        AppDriver.waitFor(() -> book.getText().toString().equals(detail.getString(R.string.agenda_unregister_screens)));
        assertEquals(detail.getString(R.string.agenda_unregister_screens), book.getText().toString());
        assertTrue(places.getText().toString().startsWith("0 "));
        detail.finish();

        // The second day's page; the booking is in the agenda table: the session opens booked again.
        pager.setCurrentItem(1);
        AppDriver.waitFor(() -> Screens.text(main).contains("Robot demos"));
        pager.setCurrentItem(0);
        AppDriver.waitFor(() -> Screens.text(main).contains("Workshop: data"));
        Activity again = openSession(main, "Workshop: data");
        Button bookAgain = again.findViewById(R.id.agenda_detail_book);
        assertEquals(again.getString(R.string.agenda_unregister_screens), bookAgain.getText().toString());

        // Another attendee's phone finds the workshop full while Ana holds the place, and gets
        // it once she frees it: the server kept both changes.
        assertTrue(OtherPhone.post("tk-bruno-102", "session_set", "id", "302").contains("The session is full"));
        bookAgain.performClick();
        AppDriver.waitFor(() -> bookAgain.getText().toString().equals(again.getString(R.string.agenda_register_screens)));
        assertTrue(((TextView) again.findViewById(R.id.agenda_detail_places)).getText().toString().startsWith("1 "));
        assertTrue(OtherPhone.post("tk-bruno-102", "session_set", "id", "302").contains("\"error\":0"));
    }

    @Test
    public void aPlaceTakenMeanwhileIsRefusedByTheServer() {
        // Carla sees the workshop's last place; Bruno takes it from his phone before she taps.
        MapNorralixActivity main = App.startAs(103, "tk-carla-103");
        App.open(main, R.id.nav_agenda);
        AppDriver.waitFor(() -> Screens.text(main).contains("Workshop: data"));
        Activity detail = openSession(main, "Workshop: data");
        Button book = detail.findViewById(R.id.agenda_detail_book);
        assertEquals(detail.getString(R.string.agenda_register_screens), book.getText().toString());
        assertTrue(OtherPhone.post("tk-bruno-102", "session_set", "id", "302").contains("\"error\":0"));

        book.performClick();
        AppDriver.waitFor(() -> "The session is full".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("The session is full", ShadowToast.getTextOfLatestToast());
        assertEquals(detail.getString(R.string.agenda_register_screens), book.getText().toString());
    }

    @Test
    public void aSessionDetailShowsItsDocumentsAndSpeakersAndOpensTheSpeaker() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_agenda);
        AppDriver.waitFor(() -> Screens.text(main).contains("Opening keynote"));
        Activity detail = openSession(main, "Opening keynote");
        assertTrue(detail instanceof AgendaDetailActivity2);
        AppDriver.waitFor(() -> Screens.text(detail).contains("Bruno"));
        String shown = Screens.text(detail);
        assertTrue(shown, shown.contains("Main hall"));
        assertTrue(shown, shown.contains("Keynote slides"));
        assertTrue(shown, shown.contains("Keynote"));
        assertTrue(shown, shown.contains("Bruno Martín") || shown.contains("Bruno"));

        RecyclerView speakers = detail.findViewById(R.id.agenda_detail_speakers);
        speakers.getChildAt(0).performClick();
        Activity speaker = Screens.next(detail);
        assertTrue(speaker instanceof DetailSpeakerActivity);
        AppDriver.waitFor(() -> Screens.text(speaker).contains("Voltia Energy"));
        assertTrue(Screens.text(speaker).contains("Voltia Energy"));
    }

    @Test
    public void aBookedSlotRemindsFiveMinutesBeforeAndTheReminderOpensTheSession() throws Exception {
        // Ana holds the 12:00 slot of the robot demos on 2030-10-16.
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        App.open(main, R.id.nav_agenda);
        AppDriver.waitFor(() -> Screens.text(main).contains("Robot demos"));

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-10-16 11:55:00").getTime(), alarm.getTriggerAtMs());

        // The time comes: the system sends the alarm's intent.
        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        String text = String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains("Robot demos") && text.contains("12:00"));

        Intent[] opens = shadowOf(reminder.contentIntent).getSavedIntents();
        Activity session = Screens.open(opens[opens.length - 1]);
        assertTrue(session instanceof AgendaDetailActivity2);
        assertTrue(Screens.text(session).contains("Robot demos"));
    }

    @Test
    public void aBookmarkedSessionIsInTheFavouriteSessionsAndOpensFromThere() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_agenda);
        AppDriver.waitFor(() -> Screens.text(main).contains("Electric mobility"));
        Activity detail = openSession(main, "Electric mobility");
        View star = detail.findViewById(R.id.agenda_detail_bookmark);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        AppDriver.idleFor(500);
        Screens.settle(500);
        detail.finish();

        Fragment tabs = App.open(main, R.id.nav_favorites);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpagerFavorite);
        pager.setCurrentItem(tabIndex(pager, "Agenda"));
        RecyclerView favourites = main.findViewById(R.id.recyclerAgendaFavorite);
        AppDriver.waitFor(() -> Screens.text(main).contains("Electric mobility"));
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("Workshop: data") && shown.contains("Electric mobility"));
        assertFalse(shown, shown.contains("Opening keynote"));

        row(favourites, "Electric mobility").performClick();
        Activity fromFavourites = Screens.next(main);
        assertTrue(fromFavourites instanceof AgendaDetailActivity2);
        assertTrue(Screens.text(fromFavourites).contains("Electric mobility in cities"));
    }

    @Test
    public void aSessionIsBookmarkedFromTheStarOfItsRowInTheAgendaByDay() {
        // Gema: the keynote and the lunch are open to all, the workshop is limited.
        App.startAs(107, "tk-gema-107");
        MapNorralixActivity main = App.withOtherScreen("agenda");
        App.open(main, R.id.nav_agenda);
        AppDriver.waitFor(() -> Screens.text(main).contains("Networking lunch"));
        assertEquals(View.GONE, shownRow(main, "Workshop: data").findViewById(R.id.agendaMy).getVisibility());
        View star = shownRow(main, "Opening keynote").findViewById(R.id.agendaMy);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        AppDriver.idleFor(500);
        assertTrue(AppDriver.waitFor(() -> R.drawable.ic_star_new == shadowOf(((ImageView) shownRow(main, "Opening keynote")
                .findViewById(R.id.agendaMy)).getDrawable()).getCreatedFromResId()));
        assertTrue(booked("tk-gema-107", 301));

        // A star tapped just before the day is left is still sent.
        shownRow(main, "Networking lunch").findViewById(R.id.agendaMy).performClick();
        App.open(main, R.id.nav_info);
        AppDriver.idleFor(500);
        assertTrue(AppDriver.waitFor(() -> booked("tk-gema-107", 303)));
    }

    /** Another attendee's phone: one request of the app's API with that attendee's token. */
    static final class OtherPhone {
        static String post(String token, String action, String... params) {
            try {
                StringBuilder body = new StringBuilder("event=5512&os=android&token=" + token + "&action=" + action);
                for (int i = 0; i < params.length; i += 2) {
                    body.append('&').append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
                }
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.example/api/index.php").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(body.toString().getBytes("UTF-8"));
                try (java.io.InputStream in = c.getInputStream()) {
                    return new String(in.readAllBytes(), "UTF-8");
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static Fragment section(MapNorralixActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /** Opens the session whose row shows this text in the agenda screen on show. */
    static Activity openSession(Activity main, String name) {
        shownRow(main, name).performClick();
        Activity detail = Screens.next(main);
        assertTrue(detail instanceof AgendaDetailActivity2);
        return detail;
    }

    /** The row that shows this session in the agenda list on screen. */
    static View shownRow(Activity main, String name) {
        View row = null;
        for (int id : new int[] {R.id.recycler_agenda_anual, R.id.recycler_agenda}) {
            for (View list : all(main.getWindow().getDecorView(), id)) {
                if (list.isShown() && row == null) {
                    row = row((RecyclerView) list, name);
                }
            }
        }
        assertNotNull(name, row);
        return row;
    }

    /** Whether the server holds this session among the user's. */
    private static boolean booked(String token, int session) {
        try {
            JSONArray sessions = new JSONObject(OtherPhone.post(token, "agenda_get")).getJSONArray("results");
            for (int i = 0; i < sessions.length(); i++) {
                if (sessions.getJSONObject(i).getInt("id") == session) {
                    return sessions.getJSONObject(i).getInt("my") == 1;
                }
            }
            return false;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The list row (a direct child) that shows this text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (contains(child, text)) {
                return child;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static java.util.List<View> all(View root, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    static int tabIndex(ViewPager pager, String title) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                return i;
            }
        }
        throw new AssertionError(title);
    }


}
