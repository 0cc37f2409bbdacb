package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.norralix.innova2019.GameQR.GameQROpenUrl;
import com.norralix.innova2019.GameQR.GameQRScanActivity;
import com.norralix.innova2019.emotionometer.MapEmotionometerFragment;
import com.norralix.innova2019.quiz.DetailQuizActivity;
import com.norralix.innova2019.quiz.QuizLeaderboardActivity;
import com.norralix.innova2019.quiz.QuizResultsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import stubs.server.AppDriver;
import stubs.server.Screens;

/** Quiz, gamification, QR game and emotion meter, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /** Menu rows of the seed whose content has no navigation id of its own. */
    private static final int NAV_GAME_WALL = 42;
    private static final int NAV_EMOTIONOMETER = 43;

    @Test
    public void aTimedQuizIsAnsweredThenMyAnswersAndTheLeaderboardShow() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        Fragment list = App.open(main, R.id.nav_game_quizz);
        click(find(list.getView(), "Energy quiz"));
        Activity quiz = Screens.next(main);
        assertTrue(quiz instanceof DetailQuizActivity);

        // The start dialog, the 3-2-1 countdown, then the timer runs while the questions are answered.
        dialog().findViewById(R.id.quiz_start_button).performClick();
        AppDriver.idleFor(3000);
        click(find(quiz.getWindow().getDecorView(), "Lithium batteries"));
        quiz.findViewById(R.id.detail_quiz_next).performClick();
        AppDriver.idleFor(4000);
        click(find(quiz.getWindow().getDecorView(), "Valencia"));
        quiz.findViewById(R.id.detail_quiz_next).performClick();

        AppDriver.waitFor(() -> dialog().findViewById(R.id.quiz_final_text) != null);
        Dialog score = dialog();
        String result = ((TextView) score.findViewById(R.id.quiz_final_text)).getText().toString();
        assertTrue(result, result.contains("1") && result.contains("2"));
        assertEquals(main.getString(R.string.time) + "00:05", ((TextView) score.findViewById(R.id.quiz_final_text2)).getText().toString());

        // "See answers" hands the quiz back to the list, which opens my answers.
        score.findViewById(R.id.quiz_final_button_answer).performClick();
        assertTrue(quiz.isFinishing());
        shadowOf(main).receiveResult(quiz.getIntent(), shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        Activity answers = Screens.next(main);
        assertTrue(answers instanceof QuizResultsActivity);
        Screens.settle(300);
        assertTrue(Screens.text(answers).contains("Pregunta 1 de 2"));
        TextView mine = find(answers.getWindow().getDecorView(), "Lithium batteries");
        TextView other = find(answers.getWindow().getDecorView(), "Flywheels");
        assertEquals(main.getColor(android.R.color.white), mine.getCurrentTextColor());
        assertEquals(main.getColor(R.color.blackEventsBox), other.getCurrentTextColor());

        // The server keeps the answer: the list now shows the quiz as done, and its leaderboard
        // ranks Ana (1 right in 5 s) before Gema (1 right in 34 s).
        list = App.open(main, R.id.nav_game_quizz);
        click(find(list.getView(), "Energy quiz"));
        Dialog done = dialog();
        assertNotNull(done.findViewById(R.id.quiz_done_button_leaderboard));
        done.findViewById(R.id.quiz_done_button_leaderboard).performClick();
        Activity board = Screens.next(main);
        assertTrue(board instanceof QuizLeaderboardActivity);
        AppDriver.waitFor(() -> Screens.text(board).contains("Gema"));
        String ranking = Screens.text(board);
        assertTrue(ranking, ranking.indexOf("Ana García") >= 0 && ranking.indexOf("Ana García") < ranking.indexOf("Gema Ortiz"));
        assertTrue(ranking, ranking.contains("1 pts"));
    }

    @Test
    public void aQuizDoneOrClosedIsNotOpenedAgain() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        Fragment list = App.open(main, R.id.nav_game_quizz);

        click(find(list.getView(), "Energy quiz"));
        Dialog done = dialog();
        assertEquals("Energy quiz", ((TextView) done.findViewById(R.id.quiz_done_title_text)).getText().toString());
        done.findViewById(R.id.quiz_done_button_ok).performClick();

        click(find(list.getView(), "Mobility quiz"));
        Dialog closed = dialog();
        assertNotNull(closed.findViewById(R.id.quiz_closed_button));
        closed.findViewById(R.id.quiz_closed_button).performClick();
        Screens.settle(300);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aTaskOpensItsGameAndItsPointsReachTheRanking() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        Fragment tabs = App.open(main, R.id.nav_gamification);
        AppDriver.waitFor(() -> contains(tabs.getView(), "QR hunt"));

        // The quiz and the survey tasks open their screens.
        scrollTo(tabs.getView(), R.id.recyclerGamification, 1);
        click(find(tabs.getView(), "Energy quiz"));
        Intent quiz = nextIntent(main);
        assertEquals(DetailQuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(1, quiz.getIntExtra("type", 0));
        scrollTo(tabs.getView(), R.id.recyclerGamification, 2);
        click(find(tabs.getView(), "Event feedback"));
        assertEquals("com.norralix.innova2019.DetailESurveyActivity", nextIntent(main).getComponent().getClassName());

        // The QR task opens the scanner, which returns once the code scores.
        scrollTo(tabs.getView(), R.id.recyclerGamification, 0);
        click(find(tabs.getView(), "Find the golden badge"));
        Activity scan = Screens.next(main);
        assertTrue(scan instanceof GameQRScanActivity);
        // Without the camera yet, the scanner asks for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        detect(scan, "QR-GOLD-1701");
        AppDriver.waitFor(() -> dialog().findViewById(R.id.export_leads_button_no) != null);
        dialog().findViewById(R.id.export_leads_button_no).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(main).receiveResult(scan.getIntent(), Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        AppDriver.waitFor(() -> contains(tabs.getView(), "10 / 10"));
        assertTrue(contains(tabs.getView(), "10 / 10"));

        // The ranking tab: Gema (50 points) first, then Ana with her 10.
        ViewPager pager = tabs.getView().findViewById(R.id.viewpagerGamification);
        pager.setCurrentItem(1);
        AppDriver.waitFor(() -> contains(tabs.getView(), "10 pts"));
        View ranking = tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MapRankingGamificationFragment).findFirst().get().getView();
        assertEquals("Gema Ortiz", ((TextView) ranking.findViewById(R.id.ranking_name_1)).getText().toString());
        assertEquals("50 pts", ((TextView) ranking.findViewById(R.id.ranking_score_1)).getText().toString());
        assertEquals("Ana García", ((TextView) ranking.findViewById(R.id.ranking_name_2)).getText().toString());
        assertEquals("10 pts", ((TextView) ranking.findViewById(R.id.ranking_score_2)).getText().toString());
        // Her own place, below the podium.
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.ranking_self_score).getVisibility());
        assertEquals("2", ((TextView) ranking.findViewById(R.id.ranking_self_puntuation)).getText().toString());
    }

    @Test
    public void scanningTheQrObjectsScoresOpensTheirLinkAndPutsMeOnTheWall() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Fragment game = App.open(main, R.id.nav_game_qr);
        AppDriver.waitFor(() -> contains(game.getView(), "Robot"));
        assertTrue(contains(game.getView(), "Find the hidden QR codes"));
        assertEquals(R.drawable.ic_check_meta, checkOf(game, "Golden badge"));

        game.getView().findViewById(R.id.scan_metamorfosis).performClick();
        Activity scan = Screens.next(main);
        detect(scan, "QR-ROBOT-1702");
        // The object's link opens, and the result dialog offers it again.
        Activity link = Screens.next(scan);
        assertTrue(link instanceof GameQROpenUrl);
        assertEquals("https://robotix.example/hunt", shadowOf((WebView) link.findViewById(R.id.game_qr_web_view)).getLastLoadedUrl());
        Dialog scored = dialog();
        assertEquals("Robot", ((TextView) scored.findViewById(R.id.export_leads_title_text)).getText().toString());
        assertEquals(View.VISIBLE, scored.findViewById(R.id.export_leads_button_yes).getVisibility());
        scored.findViewById(R.id.export_leads_button_no).performClick();

        detect(scan, "QR-GOLD-1701");
        AppDriver.waitFor(() -> dialog() != scored && dialog().findViewById(R.id.export_leads_button_no) != null);
        dialog().findViewById(R.id.export_leads_button_no).performClick();
        // Every object is scanned: congratulations.
        assertNotNull(dialog().findViewById(R.id.congratulations_button_ok));
        dialog().findViewById(R.id.congratulations_button_ok).performClick();

        // The server counts Ana among those who completed the game.
        Fragment wall = App.open(main, NAV_GAME_WALL);
        AppDriver.waitFor(() -> contains(wall.getView(), "Ana"));
        assertTrue(contains(wall.getView(), "Ana"));
        assertTrue(contains(wall.getView(), "Gema"));
        assertFalse(contains(wall.getView(), "Bruno"));
        // and the game's list shows both objects found.
        Fragment found = App.open(main, R.id.nav_game_qr);
        AppDriver.waitFor(() -> checkOf(found, "Golden badge") == R.drawable.ic_check_meta_done);
        assertEquals(R.drawable.ic_check_meta_done, checkOf(found, "Golden badge"));
        assertEquals(R.drawable.ic_check_meta_done, checkOf(found, "Robot"));
    }

    @Test
    public void aCodeOutsideTheGameOrScannedBeforeIsRefused() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Fragment game = App.open(main, R.id.nav_game_qr);
        game.getView().findViewById(R.id.scan_metamorfosis).performClick();
        Activity scan = Screens.next(main);

        detect(scan, "QR-UNKNOWN-1");
        AppDriver.waitFor(() -> dialog() != null && main.getString(R.string.game_qr_invalid).equals(dialogText()));
        assertEquals(main.getString(R.string.game_qr_invalid), dialogText());
        dialog().findViewById(R.id.export_leads_button_no).performClick();

        Dialog invalid = dialog();
        detect(scan, "QR-GOLD-1701");
        AppDriver.waitFor(() -> dialog() != invalid);
        assertEquals(main.getString(R.string.qr_already_scanned), dialogText());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aMoodPointIsPlacedOnTheChartAndShownAmongTheResults() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        // A failure that comes after the meter is left is left quietly.
        App.failAfterLeaving(main, "events.example", NAV_EMOTIONOMETER);
        Fragment meter = App.open(main, NAV_EMOTIONOMETER);
        AppDriver.waitFor(() -> contains(meter.getView(), "Day 1"));

        // A closed data set takes no vote (the dialog on screen stays the one shown before).
        Dialog shown = dialog();
        scrollTo(meter.getView(), R.id.recycler_emotion, 2);
        touch(row(meter.getView(), "Warm-up").findViewById(R.id.emotion_image), 50, 50);
        assertSame(shown, dialog());

        scrollTo(meter.getView(), R.id.recycler_emotion, 0);
        ViewGroup day1 = row(meter.getView(), "Day 1");
        int before = day1.getChildCount();

        touch(day1.findViewById(R.id.emotion_image), 200, 150);
        AppDriver.waitFor(() -> dialog() != shown);
        android.app.AlertDialog confirm = (android.app.AlertDialog) dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chart is read again: my point is drawn, 42 px, where I touched.
        AppDriver.waitFor(() -> row(meter.getView(), "Day 1").getChildCount() > before);
        View point = row(meter.getView(), "Day 1").getChildAt(before);
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) point.getLayoutParams();
        assertEquals(200, at.leftMargin);
        assertEquals(150, at.topMargin);
        assertEquals(42, at.width);

        // The results show every point of the data set, mine among them.
        shadowOf(main).clickMenuItem(R.id.showResults);
        AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_map) != meter);
        Fragment results = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
        AppDriver.waitFor(() -> results.getView() != null && contains(results.getView(), "Day 1")
                && row(results.getView(), "Day 1").getChildCount() > before);
        Screens.settle(300);
        // Gema's, Bruno's and mine, then mine again on top.
        assertEquals(before + 4, row(results.getView(), "Day 1").getChildCount());

        // Re-created, as after a rotation, the screen still shows the results.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        MapNorralixActivity again = Robolectric.buildActivity(MapNorralixActivity.class, main.getIntent()).setup(state).get();
        Fragment restored = again.getSupportFragmentManager().findFragmentById(R.id.content_map);
        assertTrue(restored instanceof MapEmotionometerFragment);
        assertTrue(AppDriver.waitFor(() -> restored.getView() != null && contains(restored.getView(), "Day 1")
                && row(restored.getView(), "Day 1").getChildCount() == before + 4));
    }

    // ------------------------------------------------------------------ helpers

    /** Hands a QR code to the scanner's processor as the barcode detector does for a camera frame. */
    @SuppressWarnings("unchecked")
    private static void detect(Activity scan, String code) {
        SurfaceView camera = scan.findViewById(R.id.camera_view_scanner);
        SurfaceHolder.Callback callback = shadowOf(camera).getFakeSurfaceHolder().getCallbacks().iterator().next();
        Detector<Barcode> detector = (Detector<Barcode>) reach(callback, Detector.class);
        Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) reach(detector, Detector.Processor.class);
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = code;
        barcode.displayValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        Screens.settle(300);
    }

    /** The first object of this type reachable through the fields of from (the camera's wiring). */
    private static Object reach(Object from, Class<?> type) {
        Deque<Object> queue = new ArrayDeque<>();
        Map<Object, Boolean> seen = new IdentityHashMap<>();
        queue.add(from);
        while (!queue.isEmpty()) {
            Object next = queue.poll();
            if (next == null || seen.put(next, true) != null) continue;
            if (next != from && type.isInstance(next)) return next;
            if (!next.getClass().getName().startsWith("com.google.android.gms.vision")
                    && !next.getClass().getName().startsWith("com.norralix.innova2019.GameQR")) continue;
            for (Class<?> c = next.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    try {
                        f.setAccessible(true);
                        queue.add(f.get(next));
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        // not reachable
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " behind " + from);
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.export_leads_text)).getText().toString();
    }

    private static Intent nextIntent(Activity from) {
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The resource of the check icon beside this QR object in the game's list. */
    private static int checkOf(Fragment game, String name) {
        View item = find(game.getView(), name);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        return shadowOf(((android.widget.ImageView) item.findViewById(R.id.ic_meta_check)).getDrawable()).getCreatedFromResId();
    }

    /** Scrolls the list until this item is on screen, as a person's swipe would. */
    private static void scrollTo(View root, int listId, int position) {
        ((RecyclerView) root.findViewById(listId)).scrollToPosition(position);
        Screens.settle(300);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle(200);
    }

    /** The emotion meter's row of this data set: the layout that holds its image and points. */
    private static ViewGroup row(View root, String name) {
        View item = find(root, name);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        return item.findViewById(R.id.layout_emocionometro);
    }

    /** Clicks the nearest view that reacts to a click, from this one up, as a tap on it would. */
    private static void click(View view) {
        View v = view;
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing to click around " + view, v);
        v.performClick();
        Screens.settle(300);
    }

    /** Whether a text shown under root holds this text. */
    private static boolean contains(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (contains(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static TextView find(View root, String text) {
        AppDriver.waitFor(() -> findOrNull(root, text) != null);
        TextView found = findOrNull(root, text);
        assertNotNull("no \"" + text + "\" on screen", found);
        return found;
    }

    private static TextView findOrNull(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findOrNull(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
