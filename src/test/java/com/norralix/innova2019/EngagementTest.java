package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norralix.innova2019.polls.DetailPollActivity;
import com.norralix.innova2019.qas.AddQuestionQANativeActivity;
import com.norralix.innova2019.qas.MapNativeQAFragment;
import com.norralix.innova2019.surveys.DetailSurveyNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.AppDriver;
import stubs.server.EventServer;
import stubs.server.Screens;

/** Surveys (external, e-surveys, native), polls (web and native) and Q&A (web and native). */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {

    private static final String CARLA = "tk-carla-103";
    private static final String GEMA = "tk-gema-107";
    private static final String ROOMS = "{\"error\":0,\"error_name\":\"\",\"total\":2,\"results\":[{\"id\":1,\"name\":\"Main hall\"},{\"id\":2,\"name\":\"Room B\"}]}";
    private static final String REFUSED = "{\"error\":1,\"error_name\":\"Invalid token\"}";

    // ---------------------------------------------------------------- surveys

    @Test
    public void externalSurveyOpensItsFormInTheBrowser() throws IOException {
        App.startAs(103, CARLA);
        MapNorralixActivity main = App.withOtherScreen("surveys");
        assertTrue(App.open(main, R.id.nav_surveys) instanceof MapSurveysFragment);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Venue satisfaction")));
        clickRow(main, "Venue satisfaction");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://eventapp.example/forms/venue", browser.getDataString());
        assertTrue(fetch(browser.getDataString(), null).contains("Tell us about the venue"));
    }

    @Test
    public void eSurveyIsAnsweredInItsWebPageOnce() throws IOException {
        MapNorralixActivity main = App.startAs(103, CARLA);
        App.open(main, R.id.nav_esurveys);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Event feedback")));
        clickRow(main, "Event feedback");
        Activity detail = Screens.next(main);
        assertTrue(detail instanceof DetailESurveyActivity);
        String url = shadowOf((WebView) detail.findViewById(R.id.web_view_esurvey)).getLastLoadedUrl();
        assertEquals("https://norralix.com/app/embed/surveys/survey.php?s=1201&e=NTUxMg==\n&h=0&t=" + CARLA, url);

        // The page as the web view shows it (the newline of the event id goes as %0A), then its form.
        String page = url.replace("\n", "%0A");
        assertTrue(fetch(page, null).contains("Rate the organisation"));
        String form = "s=1201&t=" + CARLA + "&e=NTUxMg%3D%3D%0A&send=1&q1213=1";
        assertTrue(fetch("https://norralix.com/app/embed/surveys/survey.php", form).contains("Please answer every required question"));
        assertTrue(fetch("https://norralix.com/app/embed/surveys/survey.php", form + "&q1211=The+robots&q1212=4")
                .contains("your answers were saved"));
        assertTrue(fetch(page, null).contains("You have already answered this survey"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void nativeSurveyIsAnsweredAndKeptByTheServer() {
        MapNorralixActivity main = App.startAs(103, CARLA);
        List<Map<String, String>> sent = NotificationsTest.spy(main);
        Fragment list = App.open(main, R.id.nav_surveys);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Event feedback")));
        // An open survey not yet answered shows no state; a closed one shows only the closed mark.
        View open = row(main.getWindow().getDecorView(), "Event feedback");
        View closed = row(main.getWindow().getDecorView(), "Workshop survey");
        assertEquals(View.GONE, open.findViewById(R.id.surveys_lock).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.surveys_done).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.surveys_lock).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.surveys_done).getVisibility());
        clickRow(main, "Event feedback");
        Activity detail = Screens.next(main);
        assertTrue(detail instanceof DetailSurveyNativeActivity);
        RecyclerView questions = detail.findViewById(R.id.recycler_detail_survey);
        assertTrue(AppDriver.waitFor(() -> Screens.text(detail).contains("Will you come next year?")));

        // Bound again (as when the list's data changes), the choice row shows each option once.
        questions.getAdapter().notifyDataSetChanged();
        assertTrue(Screens.rows(questions).toString(), Screens.rows(questions).contains("Yes Maybe No Will you come next year?"));

        // A required text question left empty is refused.
        ((RatingBar) questions.findViewById(R.id.item_survey_rating)).setRating(4);
        ((RadioGroup) questions.findViewById(R.id.item_survey_choice)).check(2);
        detail.findViewById(R.id.item_survey_button).performClick();
        AlertDialog refused = latestDialog();
        assertEquals(detail.getString(R.string.required_fields), message(refused));
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(null, ((EditText) questions.findViewById(R.id.item_survey_text)).getHint());
        ((EditText) questions.findViewById(R.id.item_survey_text)).setText("The robots");
        detail.findViewById(R.id.item_survey_button).performClick();
        assertTrue(AppDriver.waitFor(() -> latestDialog() != refused));
        AlertDialog done = latestDialog();
        assertEquals("Se ha enviado correctamente la encuesta", message(done));
        String answers = NotificationsTest.find(sent, "survey_answer").get("answers");
        assertTrue(answers, answers.contains("\"answer_text\":\"The robots\"") && answers.contains("\"answer_rate\":4")
                && answers.contains("\"answer_option\":2"));
        assertFalse("the button row is no answer: " + answers, answers.contains("\"question\":0"));
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppDriver.waitFor(detail::isFinishing));

        // The refreshed list knows it is done: opening it again is refused.
        swipeToRefresh(list.getView().findViewById(R.id.swipeRefreshSurveyNative));
        assertTrue(AppDriver.waitFor(() -> {
            clickRow(main, "Event feedback");
            AlertDialog d = latestDialog();
            return d != done && "Ya has completado esta encuesta".equals(message(d));
        }));
    }

    // ---------------------------------------------------------------- polls

    @Test
    @Config(shadows = PostingWebView.class)
    public void pollsWebPageIsPostedWithTokenAndEventAndVotes() throws IOException {
        App.startAs(103, CARLA);
        MapNorralixActivity main = App.withOtherScreen("polls");
        assertTrue(App.open(main, R.id.nav_polls) instanceof MapPollsFragment);
        AppDriver.idleFor(600);
        assertEquals("https://app.example/app/embed/polls.php", PostingWebView.url);
        assertEquals("t=" + CARLA + "&p=NTUxMg%3D%3D%0A", PostingWebView.body);

        assertTrue(fetch(PostingWebView.url, PostingWebView.body).contains("Which topic should close the forum?"));
        assertTrue(fetch(PostingWebView.url, PostingWebView.body + "&poll=1301&answer=1313").contains("Thank you for voting."));
        String again = fetch(PostingWebView.url, PostingWebView.body);
        assertTrue(again, again.contains("Mobility: 1 (your vote)"));
    }

    @Test
    public void nativePollIsVotedOnceAndTheListCountsIt() {
        MapNorralixActivity main = App.startAs(103, CARLA);
        App.open(main, R.id.nav_polls);
        String pending = main.getString(R.string.polls_pending);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("2 " + pending)));

        // A closed poll shows its answers without a vote button.
        clickRow(main, "How did you hear about us?");
        Activity closed = Screens.next(main);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.poll_detail_closed).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.poll_detail_vote).getVisibility());

        clickRow(main, "Which topic should close the forum?");
        Activity poll = Screens.next(main);
        assertTrue(poll instanceof DetailPollActivity);
        assertTrue(AppDriver.waitFor(() -> Screens.text(poll).contains("Health data")));
        clickRow(poll, "Health data");
        poll.findViewById(R.id.poll_detail_vote).performClick();
        // One vote per user: once the server has it, the button goes.
        assertTrue(AppDriver.waitFor(() -> poll.findViewById(R.id.poll_detail_vote).getVisibility() == View.GONE));

        AppDriver.idleFor(5000);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("1 " + pending)));
    }

    // ---------------------------------------------------------------- Q&A

    @Test
    @Config(shadows = PostingWebView.class)
    public void qaWebPageIsPostedWithTokenAndEventAndTakesAQuestion() throws IOException {
        App.startAs(107, GEMA);
        MapNorralixActivity main = App.withOtherScreen("qa");
        assertTrue(App.open(main, R.id.nav_qa) instanceof MapQAFragment);
        AppDriver.idleFor(600);
        assertEquals("https://events-platform.example/app/embed/qa/qa.php", PostingWebView.url);
        assertEquals("t=" + GEMA + "&p=NTUxMg%3D%3D%0A", PostingWebView.body);

        assertTrue(fetch(PostingWebView.url, PostingWebView.body).contains("How long do the batteries last?"));
        assertTrue(fetch(PostingWebView.url, PostingWebView.body + "&question=Are+the+slides+shared%3F&screen=1")
                .contains("Your question was sent to the moderator."));
        String again = fetch(PostingWebView.url, PostingWebView.body);
        assertTrue(again, again.contains("Are the slides shared? (waiting for the moderator)"));
    }

    @Test
    public void qaLikeAndUnlikeAreEachSentOnce() {
        MapNorralixActivity main = App.startAs(107, GEMA);
        List<Map<String, String>> sent = NotificationsTest.spy(main);
        openQA(main, true);
        View live = page(0);
        assertTrue(AppDriver.waitFor(() -> likes(live, "How long do the batteries last?").equals("1")));

        row(live, "How long do the batteries last?").findViewById(R.id.likeQA).performClick();
        assertTrue(AppDriver.waitFor(() -> likes(live, "How long do the batteries last?").equals("2")));
        Screens.settle(1000);
        assertEquals(1, count(sent, "qa_set_like"));

        // The server kept the like: a new list shows it, and the heart now unlikes.
        openQA(main, false);
        View again = page(0);
        assertTrue(AppDriver.waitFor(() -> likes(again, "How long do the batteries last?").equals("2")));
        row(again, "How long do the batteries last?").findViewById(R.id.likeQA).performClick();
        assertTrue(AppDriver.waitFor(() -> likes(again, "How long do the batteries last?").equals("1")));
        Screens.settle(1000);
        assertEquals(1, count(sent, "qa_set_like"));
        assertEquals(1, count(sent, "qa_unset_like"));
    }

    @Test
    public void qaListIsFetchedAgainEveryTenSeconds() {
        MapNorralixActivity main = App.startAs(107, GEMA);
        List<Map<String, String>> sent = NotificationsTest.spy(main);
        openQA(main, true);
        int before = count(sent, "qa_get_list");
        for (int second = 0; second < 20; second++) {
            AppDriver.idleFor(1000);
            Screens.settle(50);
        }
        Screens.settle(300);
        assertEquals(before + 2, count(sent, "qa_get_list"));

        // A refused fetch keeps the stored questions, so a failed one after it shows them, not the offline dialog.
        App.answer("norralix.com", 200, REFUSED);
        try {
            AppDriver.idleFor(10000);
            Screens.settle(300);
            App.answer("norralix.com", 503, "");
            AppDriver.idleFor(10000);
            Screens.settle(300);
        } finally {
            EventServer.host("norralix.com", null);
        }
        assertFalse(message(latestDialog()).equals(main.getString(R.string.no_internet_popup_text)));
        assertTrue(Screens.text(main).contains("How long do the batteries last?"));
    }

    @Test
    public void qaShownAgainFromBehindTheOfflineDialogListsTheQuestionsAndEachRoomOnce() {
        MapNorralixActivity main = App.startAs(107, GEMA);
        // Every request is answered with the rooms, so the first list shows and stores no question.
        App.answer("norralix.com", 200, ROOMS);
        try {
            openQA(main, true);
            App.answer("norralix.com", 503, "");
            AppDriver.idleFor(5000);
            assertTrue(AppDriver.waitFor(() -> message(latestDialog()).equals(main.getString(R.string.no_internet_popup_text))));
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            EventServer.host("norralix.com", null);
        }
        Screens.settle(300);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("How long do the batteries last?")));
        shadowOf(main).clickMenuItem(R.id.qa_select_screen);
        assertEquals(2, latestDialog().getListView().getCount());
    }

    @Test
    public void qaQuestionIsAskedAndKeptWhenSendingFails() {
        MapNorralixActivity main = App.startAs(107, GEMA);
        openQA(main, true);
        ask(main, "Will the slides be shared?");
        openQA(main, false);
        View mine = page(1);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Will the slides be shared?")));
        assertEquals(View.GONE, mine.findViewById(R.id.listNotSend).getVisibility());

        EventServer.host("api.events.example", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        try {
            ask(main, "Is there a recording?");
        } finally {
            EventServer.host("api.events.example", null);
        }
        openQA(main, false);
        View kept = page(1).findViewById(R.id.listNotSend);
        assertTrue(AppDriver.waitFor(() -> kept.getVisibility() == View.VISIBLE && Screens.withTextEqual(kept, "Is there a recording?") != null));
    }

    @Test
    public void addQuestionScreenOffersTheRoomsAndSendsTheQuestion() {
        MapNorralixActivity main = App.startAs(107, GEMA);
        openQA(main, true);
        // Rooms that come after the Q&A is left are stored, and a refused list keeps them.
        CountDownLatch release = roomsHeld();
        try {
            App.open(main, R.id.nav_qa);
            App.open(main, R.id.nav_info);
            release.countDown();
            Screens.settle(500);
        } finally {
            EventServer.host("norralix.com", null);
        }
        App.answer("norralix.com", 200, REFUSED);
        try {
            App.open(main, R.id.nav_qa);
            Screens.settle(500);
        } finally {
            EventServer.host("norralix.com", null);
        }
        // No screen of the app opens this form; it is opened as its intent would be.
        Activity form = Screens.open(new Intent(main, AddQuestionQANativeActivity.class));
        Spinner rooms = form.findViewById(R.id.spinner_screen_question);
        assertEquals(2, rooms.getCount());
        assertEquals("Room B", rooms.getItemAtPosition(1));
        rooms.setSelection(1);
        assertEquals("Gema Ortiz", ((EditText) form.findViewById(R.id.name_question)).getText().toString().trim());
        ((EditText) form.findViewById(R.id.add_question)).setText("Where is room B?");
        form.findViewById(R.id.send_question).performClick();
        assertTrue(AppDriver.waitFor(form::isFinishing));

        // The question was asked in room B, not in the room picked on the Q&A screen.
        openQA(main, false);
        shadowOf(main).clickMenuItem(R.id.qa_select_screen);
        AlertDialog pick = latestDialog();
        pick.getListView().setItemChecked(1, true);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapNativeQAFragment.viewPager.setCurrentItem(1);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Where is room B?")));
    }

    // ---------------------------------------------------------------- helpers

    private static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    private static String message(AlertDialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /** Records what a web view posts (Robolectric's web view runs no page). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String url;
        static String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            PostingWebView.body = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** Opens the native Q&A; the first time, picks the first room in the dialog it shows. */
    private static void openQA(MapNorralixActivity main, boolean pickRoom) {
        AlertDialog before = latestDialog();
        App.open(main, R.id.nav_qa);
        if (pickRoom) {
            assertTrue(AppDriver.waitFor(() -> latestDialog() != before
                    && latestDialog().isShowing()));
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(AppDriver.waitFor(() -> MapNativeQAFragment.adapter != null && page(0) != null && page(1) != null));
        Screens.settle(300);
    }

    /** Refuses the list of questions at once, and answers the rooms only once the returned latch is released. */
    private static CountDownLatch roomsHeld() {
        CountDownLatch release = new CountDownLatch(1);
        EventServer.host("norralix.com", exchange -> {
            boolean rooms = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("poll_get_screens");
            try {
                if (rooms) release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = (rooms ? ROOMS : REFUSED).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return release;
    }

    /** The view of the Live (0) or My (1) tab. */
    private static View page(int position) {
        Fragment f = ((FragmentStatePagerAdapter) (Object) MapNativeQAFragment.adapter).getItem(position);
        return f == null ? null : f.getView();
    }

    /** Asks a question through the My tab's dialog. */
    private static void ask(MapNorralixActivity main, String question) {
        MapNativeQAFragment.viewPager.setCurrentItem(1);
        AlertDialog before = latestDialog();
        page(1).findViewById(R.id.chatBtnQA).performClick();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog != before);
        ((EditText) dialog.findViewById(R.id.add_question)).setText(question);
        dialog.findViewById(R.id.send_question).performClick();
        assertTrue(AppDriver.waitFor(() -> !dialog.isShowing()));
    }

    private static String likes(View list, String question) {
        View row = row(list, question);
        return row == null ? "" : ((TextView) row.findViewById(R.id.numberLaikQA)).getText().toString();
    }

    private static int count(List<Map<String, String>> sent, String action) {
        int n = 0;
        synchronized (sent) {
            for (Map<String, String> params : sent) {
                if (action.equals(params.get("action"))) {
                    n++;
                }
            }
        }
        return n;
    }


    /** The list row (the child of its RecyclerView) that shows this text. */
    private static View row(View root, String text) {
        View v = Screens.withTextEqual(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    private static void clickRow(Activity activity, String text) {
        View row = row(activity.getWindow().getDecorView(), text);
        assertNotNull(text, row);
        row.performClick();
    }

    /** What the swipe-down gesture on the list does. */
    private static void swipeToRefresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A page of the server as the browser or web view gets it: a GET, or a form POST when body is given. */
    private static String fetch(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
