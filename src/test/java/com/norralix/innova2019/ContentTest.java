package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.AppDriver;
import stubs.server.EventServer;
import stubs.server.Screens;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Test
    public void theFloorMapsShowOnePagePerImage() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_exhibition_map) instanceof MapExhibitionMapFragment);
        ViewPager pager = main.findViewById(R.id.viewPagerExhibitionMap);
        AppDriver.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());
        Screens.settle(300);
        assertNotNull(pager.findViewById(R.id.imageExhibitionMap));
    }

    @Test
    public void anInteractiveMapPointShowsItsNameAndOpensItsLink() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_imaps) instanceof MapPageriMapFragment);
        ViewPager pager = main.findViewById(R.id.viewPageriExhibitionMap);
        AppDriver.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        Screens.settle(300);
        ViewGroup points = pager.findViewById(R.id.layout_interactive_map);
        // The map image, then one view per point; the third point is Robotix Labs' stand.
        View stand = points.getChildAt(points.getChildCount() - 1);
        stand.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = Screens.text(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Stand B12"));
        assertTrue(shown, shown.contains("Robotix Labs"));
        dialog.findViewById(R.id.interactive_maps_button).performClick();
        assertEquals("https://robotix.example", started().getData().toString());
    }

    @Test
    public void theStoredInteractiveMapsOutliveAReplyThatCantBeRead() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_imaps);
        ViewPager pager = main.findViewById(R.id.viewPageriExhibitionMap);
        AppDriver.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        App.answer("app.example", 200, "<html>Service unavailable</html>");
        try {
            App.open(main, R.id.nav_imaps);
            AppDriver.waitFor(() -> main.findViewById(R.id.no_internet_exhibitor_imap).getVisibility() == View.VISIBLE);
        } finally {
            EventServer.host("app.example", null);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_exhibitor_imap).getVisibility());
        assertEquals(1, new DAOFactory().createInteractiveMapsDAOImplem().select(EventDatabase.getInstance(main)).size());

        // A failure that comes after the maps are left is left quietly.
        App.failAfterLeaving(main, "app.example", R.id.nav_imaps);
        assertEquals(1, new DAOFactory().createInteractiveMapsDAOImplem().select(EventDatabase.getInstance(main)).size());
    }

    @Test
    public void theEventInfoShowsTheEventItsPlacesAndItsPages() throws Exception {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_info) instanceof MapEventInfoFragment2);
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("Palau de Congressos"));
        assertTrue(shown, shown.contains("Innova Forum gathers companies"));

        // The places: the first one is shown, the list offers both.
        main.findViewById(R.id.event_info_points_layout).performClick();
        Screens.settle(100);
        String places = Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(places, places.contains("Networking dinner"));
        ShadowDialog.getLatestDialog().dismiss();

        // Add to calendar: the event's title, start and first address.
        shadowOf(main).clickMenuItem(R.id.item_info_add_calendar);
        Intent calendar = started();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Innova Forum", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Av. de les Corts Valencianes 60, Valencia", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
                < calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // The event's Wi-Fi is added to the device's networks.
        shadowOf(main).clickMenuItem(R.id.item_info_wifi);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        boolean added = false;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            added |= "\"InnovaForum\"".equals(c.SSID) && "\"innova2030\"".equals(c.preSharedKey);
        }
        assertTrue(added);

        // An info page is the organiser's page, embedded.
        tap(main, "How to get there");
        Activity page = Screens.next(main);
        assertTrue(page instanceof BlankPageEmbedActivity);
        AppDriver.idleFor(200);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view_blank_page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://norralix.com/app/embed/bp.php?"));
        String body = fetch(url);
        assertTrue(body, body.contains("Metro line 4"));
    }

    @Test
    public void theOlderEventInfoScreenShowsTheEventAndItsPages() {
        App.startAs(107, "tk-gema-107");
        MapNorralixActivity main = App.withOtherScreen("info");
        assertTrue(App.open(main, R.id.nav_info) instanceof MapEventInfoFragment);
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("Av. de les Corts Valencianes 60"));
        assertTrue(shown, shown.contains("Networking dinner"));
        tap(main, "Wi-Fi and services");
        Activity page = Screens.next(main);
        assertTrue(page instanceof BlankPageEmbedActivity);
        assertEquals("Wi-Fi and services", page.getTitle().toString());
    }

    @Test
    public void aNewsItemOpensWithItsBodyAndImages() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_news) instanceof MapNewsFragment);
        AppDriver.waitFor(() -> Screens.text(main).contains("New speaker confirmed"));
        tap(main, "Registration is open");
        Activity detail = Screens.next(main);
        assertTrue(detail instanceof DetailNewsActivity);
        String shown = Screens.text(detail);
        assertTrue(shown, shown.contains("Pick up your badge at the entrance from 8:30."));
        ViewPager images = detail.findViewById(R.id.view_pager_news);
        assertEquals(1, images.getAdapter().getCount());
        detail.finish();

        // An item whose picture is empty opens as well.
        tap(main, "New speaker confirmed");
        Activity other = Screens.next(main);
        assertTrue(Screens.text(other), Screens.text(other).contains("Marc Soler joins the mobility track."));
    }

    @Test
    public void documentsFoldersAndMyDocumentsOpenTheirFiles() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        assertTrue(App.open(main, R.id.nav_doc) instanceof MapDocumentsFragment);
        AppDriver.waitFor(() -> Screens.text(main).contains("Practical info"));
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("Programme"));
        assertFalse(shown, shown.contains("Keynote slides"));

        tap(main, "Programme");
        assertEquals("https://eventapp.example/docs/programme.pdf", started().getData().toString());

        tap(main, "Presentations");
        Activity folder = Screens.next(main);
        assertTrue(folder instanceof MapDocumentsActivity);
        assertEquals("Presentations", folder.getTitle().toString());
        tap(folder, "Keynote slides");
        assertEquals("https://eventapp.example/docs/keynote.pdf", started().getData().toString());
        folder.finish();

        // My documents: the ones the server gives to this user alone.
        assertTrue(App.open(main, R.id.nav_my_doc) instanceof MapMyDocumentsFragment);
        AppDriver.waitFor(() -> Screens.text(main).contains("Attendance certificate"));
        shown = Screens.text(main);
        assertFalse(shown, shown.contains("Programme"));
        tap(main, "Attendance certificate");
        assertEquals("https://eventapp.example/docs/certificate-101.pdf", started().getData().toString());
    }

    @Test
    public void aSectionListsItsPagesAndOpensEachByItsType() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        // The menu's "Venue guide" is a section (content "section", page 2001).
        assertTrue(App.open(main, 39) instanceof MapSectionFragment);
        AppDriver.waitFor(() -> Screens.text(main).contains("Venue rules"));
        assertTrue(Screens.text(main).contains("Everything you need on site"));

        tap(main, "Public transport");
        assertEquals("https://eventapp.example/transport", started().getData().toString());
        tap(main, "Venue rules");
        assertEquals("https://eventapp.example/docs/rules.pdf", started().getData().toString());
        tap(main, "Cloakroom");
        Activity page = Screens.next(main);
        assertTrue(page instanceof SectionPageActivity);
        assertEquals("Cloakroom", ((androidx.appcompat.app.AppCompatActivity) page).getSupportActionBar().getTitle().toString());
        String shown = shadowOf((WebView) page.findViewById(R.id.web_view_section)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Next to the main entrance, free of charge."));

        // A failure that comes after the section is left is left quietly.
        App.failAfterLeaving(main, "api.events-app.example", 39);
    }

    @Test
    public void theEventsSocialNetworksOpenTheirPages() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_network) instanceof MapSocialNetworksFragment);
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("Instagram"));
        tap(main, "Twitter");
        assertEquals("https://twitter.com/innovaforum", started().getData().toString());
    }

    @Test
    public void aMessageToTheOrganiserIsSentByMail() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_contact) instanceof MapContactFragment);
        assertTrue(Screens.text(main).contains("Write to the organisers here."));
        ((EditText) main.findViewById(R.id.contact_subject)).setText("Badge");
        ((EditText) main.findViewById(R.id.contact_message)).setText("My badge shows the wrong company.");
        main.findViewById(R.id.contact_send_message).performClick();
        AppDriver.waitFor(() -> ((EditText) main.findViewById(R.id.contact_message)).getText().length() == 0);
        assertEquals(main.getString(R.string.contact_message_sent), ShadowToast.getTextOfLatestToast());
        String mail = EventServer.lastMail("organizers@innova.example");
        assertNotNull(mail);
        assertTrue(mail, mail.contains("Gema Ortiz"));
        assertTrue(mail, mail.contains("My badge shows the wrong company."));
    }

    @Test
    public void aMessageToTheOrganiserThatFailsAfterTheScreenIsLeftIsLeftQuietly() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_contact);
        ((EditText) main.findViewById(R.id.contact_subject)).setText("Badge");
        ((EditText) main.findViewById(R.id.contact_message)).setText("My badge shows the wrong company.");
        App.answerAfterLeaving(main, "api.example", 503, "",
                () -> main.findViewById(R.id.contact_send_message).performClick(),
                () -> App.open(main, R.id.nav_info));
    }

    @Test
    public void aMessageToTheOrganiserWithoutSubjectOrTextIsRefused() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_contact);
        EditText subject = main.findViewById(R.id.contact_subject);
        EditText message = main.findViewById(R.id.contact_message);
        message.setText("Hello");
        subject.setText("  ");
        main.findViewById(R.id.contact_send_message).performClick();
        assertEquals(main.getString(R.string.contact_empty_subject), ShadowToast.getTextOfLatestToast());
        subject.setText("Hello");
        message.setText("");
        main.findViewById(R.id.contact_send_message).performClick();
        assertEquals(main.getString(R.string.contact_empty_message), ShadowToast.getTextOfLatestToast());

        // Once her session has ended, the server refuses the message and the screen says why.
        PreferencesNorralix.setToken(main, "tk-ended");
        message.setText("Hello");
        main.findViewById(R.id.contact_send_message).performClick();
        assertTrue(AppDriver.waitFor(() -> "Invalid token".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals("Hello", message.getText().toString());
        Screens.settle(500);
        assertNull(EventServer.lastMail("organizers@innova.example"));
    }

    // ---------------------------------------------------------------- helpers

    /** Clicks the row or button that shows this text, as a person would tap it. */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        View v = Screens.withTextEqual(root, text);
        assertNotNull("nothing shows \"" + text + "\"", v);
        Screens.clickable(v).performClick();
    }

    /** The last screen the app asked the device to open (a browser, viewer, dialer ...). */
    static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        return intent;
    }

    /** Loads a page as the web view would. */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url.replace("\n", "%0A")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
