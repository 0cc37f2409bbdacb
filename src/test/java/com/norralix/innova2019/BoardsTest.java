package com.norralix.innova2019;

import static stubs.server.Screens.tap;
import static stubs.server.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.boards.BoardDetailActivity;
import com.norralix.innova2019.boards.BoardMessagesActivity;
import com.norralix.innova2019.boards.BoardReplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.server.AppDriver;
import stubs.server.Screens;

/** Boards (channels): the list, a board's messages, replies, its info and joining it. */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

    /** Gema writes in the General board and likes a message; both are on the server when she comes back. */
    @Test
    public void writeAndLikeInABoard() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        Activity board = openBoard(main, "General");
        // The private speakers' board is not listed for her.
        assertFalse(Screens.text(main).contains("Speakers corner"));
        assertTrue(AppDriver.waitFor(() -> row(board, "Welcome to the general channel!") != null));

        ((EditText) board.findViewById(R.id.sendMessageBoard)).setText("Where do I get the wifi password?");
        board.findViewById(R.id.idMessagesBoards).performClick();
        assertTrue(AppDriver.waitFor(() -> row(board, "Where do I get the wifi password?") != null));

        View like = row(board, "Is there a cloakroom?").findViewById(R.id.mes_like);
        like.performClick();
        assertTrue(AppDriver.waitFor(() -> "1".equals(likes(board, "Is there a cloakroom?"))));

        board.finish();
        Activity again = openBoard(main, "General");
        assertTrue(AppDriver.waitFor(() -> row(again, "Where do I get the wifi password?") != null));
        assertTrue(AppDriver.waitFor(() -> "1".equals(likes(again, "Is there a cloakroom?"))));
    }

    /** The info of a board limited to roles lists its roles and the members, read from the server. */
    @Test
    public void aBoardsInfoShowsItsRolesAndMembers() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        Activity board = openBoard(main, "Speakers corner");
        shadowOf(board).clickMenuItem(R.id.info_board);
        Activity info = Screens.next(board);
        assertTrue(info instanceof BoardDetailActivity);
        assertTrue(Screens.text(info).contains("For speakers and organisers"));
        assertTrue(AppDriver.waitFor(() -> Screens.text(info).contains("Bruno Mart")));
        assertTrue(Screens.text(info).contains("Ana"));
        assertTrue(Screens.text(info).contains("Organizer"));
    }

    /**
     * Gema answers a message twice in the board; with more replies than the two shown inline the
     * thread opens, where she answers again. The thread read again from the server holds it.
     */
    @Test
    public void replyToAMessageAndInItsThread() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        Activity board = openBoard(main, "General");
        assertTrue(AppDriver.waitFor(() -> row(board, "Is there a cloakroom?") != null));
        EditText text = board.findViewById(R.id.sendMessageBoard);
        for (String reply : new String[]{"Which floor is it on?", "Is it free?"}) {
            row(board, "Is there a cloakroom?").findViewById(R.id.mes_text_icon).performClick();
            text.setText(reply);
            board.findViewById(R.id.idMessagesBoards).performClick();
            assertTrue(AppDriver.waitFor(() -> text.getText().length() == 0));
        }
        Activity thread = openThread(board, "Is there a cloakroom?");
        assertTrue(AppDriver.waitFor(() -> Screens.text(thread).contains("Yes, next to the main entrance.")));

        // A second reply from the same screen stays in the thread too.
        for (String reply : new String[]{"Thanks!", "See you there."}) {
            ((EditText) thread.findViewById(R.id.sendMessageBoardReply)).setText(reply);
            thread.findViewById(R.id.idMessagesBoardsReply).performClick();
            assertTrue(AppDriver.waitFor(() -> holds(thread.findViewById(R.id.feed_reply_messages), reply)));
        }

        board.finish();
        thread.finish();
        Activity again = openBoard(main, "General");
        Activity thread2 = openThread(again, "Is there a cloakroom?");
        RecyclerView replies = thread2.findViewById(R.id.feed_reply_messages);
        assertTrue(AppDriver.waitFor(() -> holds(replies, "Thanks!")));
        assertTrue(holds(replies, "See you there."));
    }

    /** Whether a row of the list, scrolled into view, shows this text. */
    private static boolean holds(RecyclerView list, String text) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            AppDriver.idleFor(10);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && withText(holder.itemView, text) != null) {
                return true;
            }
        }
        return false;
    }

    private static Activity openThread(Activity board, String message) {
        assertTrue(AppDriver.waitFor(() -> {
            View row = row(board, message);
            return row != null && row.findViewById(R.id.mes_see_more_replies).getVisibility() == View.VISIBLE;
        }));
        tap(row(board, message).findViewById(R.id.mes_see_more_replies));
        Activity thread = Screens.next(board);
        assertTrue(thread instanceof BoardReplyActivity);
        return thread;
    }

    /** A photo picked from the gallery is posted to the board. */
    @Test
    public void postAPhotoToABoard() throws IOException {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity board = openBoard(main, "General");
        assertTrue(AppDriver.waitFor(() -> messages(board) > 0));
        int before = messages(board);

        board.findViewById(R.id.add_photo_message).performClick();
        pickItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo()));

        assertTrue(AppDriver.waitFor(() -> messages(board) == before + 1));
        assertTrue(AppDriver.waitFor(() -> {
            View last = rowAt(board, messages(board) - 1);
            return last != null && last.findViewById(R.id.mes_upload_image).getVisibility() == View.VISIBLE;
        }));
    }

    /** Carla, not yet a member of General, joins it; the server keeps her as a member. */
    @Test
    public void joinABoard() {
        MapNorralixActivity main = App.startAs(103, "tk-carla-103");
        Activity board = openBoard(main, "General");
        View join = board.findViewById(R.id.board_join_channel_layout);
        assertEquals(View.VISIBLE, join.getVisibility());
        board.findViewById(R.id.board_join_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.export_leads_button_yes).performClick();
        assertTrue(AppDriver.waitFor(() -> join.getVisibility() == View.GONE));

        board.finish();
        App.open(main, R.id.nav_board);
        Activity again = openBoard(main, "General");
        assertEquals(View.GONE, again.findViewById(R.id.board_join_channel_layout).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity openBoard(MapNorralixActivity main, String name) {
        if (!(main.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof com.norralix.innova2019.boards.MapBoardFragment)) {
            App.open(main, R.id.nav_board);
        }
        assertTrue(AppDriver.waitFor(() -> withText(main.findViewById(R.id.content_map), name) != null));
        tap(withText(main.findViewById(R.id.content_map), name));
        Activity board = Screens.next(main);
        assertTrue(board instanceof BoardMessagesActivity);
        return board;
    }

    private static RecyclerView list(Activity board) {
        return board.findViewById(R.id.listMessagesBoard);
    }

    private static int messages(Activity board) {
        RecyclerView list = list(board);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row of the message list that shows this message (the list is scrolled to it). */
    private static View row(Activity board, String text) {
        RecyclerView list = list(board);
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View child = rowAt(board, i);
            TextView message = child == null ? null : child.findViewById(R.id.mes_text);
            if (message != null && message.getText().toString().equals(text)) {
                return child;
            }
        }
        return null;
    }

    private static View rowAt(Activity board, int position) {
        RecyclerView list = list(board);
        list.scrollToPosition(position);
        AppDriver.idleFor(10);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String likes(Activity board, String text) {
        View row = row(board, text);
        return row == null ? null : ((TextView) row.findViewById(R.id.mes_number_like)).getText().toString();
    }

    /** Picks an item of the list dialog shown (the photo source: 0 camera, 1 gallery). */
    static void pickItem(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        assertNotNull(items);
        items.performItemClick(items.getAdapter().getView(position, null, (ViewGroup) items), position, position);
        AppDriver.waitFor(() -> true);
    }

    /** A picture in the device's gallery. */
    static Uri photo() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
