package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.Screens.tap;
import static stubs.server.Screens.withText;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norralix.innova2019.MeetingSlots.DetailMeetingSlotsActivity;
import com.norralix.innova2019.MeetingSlots.SendMeetingSlotsActivity;
import com.norralix.innova2019.Meetings.SendMeetingActivity;
import com.norralix.innova2019.SpeedMeetings.SPListMeetingsActivity;
import com.norralix.innova2019.SpeedMeetings.SendSPRequestActivity;
import com.norralix.innova2019.SpeedMeetings.SpeedMeetingSessionsActivity;
import com.norralix.innova2019.model.MeetingSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppDriver;
import stubs.server.Screens;

/** Meetings, meeting slots and speed meetings, asked for and answered through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    /** Gema asks Bruno for a meeting at a day and time of her choice; a second request is refused. */
    @Test
    public void askForAMeetingFromAnAttendeesProfile() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        Activity profile = profileOf(main, "Bruno");
        Activity send = openFromProfile(profile, R.id.meeting_button);
        assertTrue(String.valueOf(send), send instanceof SendMeetingActivity);
        assertTrue(Screens.text(send).contains("Bruno Mart"));

        fillMeeting(send);
        send.findViewById(R.id.send_meeting_button).performClick();
        assertTrue(waitForDialogText(send.getString(R.string.meeting_send_ok)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(send.isFinishing());

        // The server keeps the request: asking again for a meeting with Bruno is refused.
        Activity again = openFromProfile(profile, R.id.meeting_button);
        fillMeeting(again);
        again.findViewById(R.id.send_meeting_button).performClick();
        assertTrue(waitForDialogText(again.getString(R.string.meeting_already_meeting)));
    }

    /** Gema asks Bruno for one of the free meeting slots; the slot taken is no longer offered. */
    @Test
    public void askForAMeetingSlot() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        Activity profile = profileOf(main, "Bruno");
        Activity send = openFromProfile(profile, R.id.meeting_slots_button);
        assertTrue(send instanceof SendMeetingSlotsActivity);

        // The picker opens with the slots both of them have free: 15:30 is taken by Gema's meeting with Ana.
        assertTrue(AppDriver.waitFor(() -> dialogText().contains("15:00")));
        assertFalse(dialogText().contains("15:30"));
        tap(withText(dialogRoot(), "15:00"));
        tap(withText(dialogRoot(), "Select"));
        send.findViewById(R.id.meeting_request).performClick();
        assertTrue(waitForDialogText(send.getString(R.string.meeting_request)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitForDialogText(send.getString(R.string.meeting_send_ok)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        Activity again = openFromProfile(profile, R.id.meeting_slots_button);
        assertTrue(AppDriver.waitFor(() -> dialogText().contains("16:00")));
        assertFalse(dialogText().contains("15:00"));
        assertNotNull(again);
    }

    /**
     * Ana answers the slot meeting Gema asked her for: she accepts it, and later cancels it. The
     * meeting is opened as the list of slot meetings would open it (that list is not in the app).
     */
    @Test
    public void answerAMeetingSlotRequest() {
        App.startAs(101, "tk-ana-101");
        Activity detail = Screens.open(meetingIntent());
        assertTrue(Screens.text(detail).contains("Gema"));
        View answer = detail.findViewById(R.id.detail_meeting_pending_me);
        assertEquals(View.VISIBLE, answer.getVisibility());
        tap(withText(answer, "Accept"));
        assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.detail_meeting_accepted).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, answer.getVisibility());

        shadowOf(detail).clickMenuItem(R.id.cancel_meeting);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_meeting_button_yes).performClick();
        assertTrue(AppDriver.waitFor(detail::isFinishing));
    }

    /** Speed meetings: the hub's tiles, the instructions, a request in a session and my requests. */
    @Test
    public void requestASpeedMeeting() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_1to1);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains(main.getString(R.string.sm_title_instructions))));

        tap(withText(main.findViewById(R.id.content_map), main.getString(R.string.sm_title_instructions)));
        Activity help = Screens.next(main);
        assertTrue(Screens.text(help).contains("free 10-minute window"));

        tap(withText(main.findViewById(R.id.content_map), main.getString(R.string.sm_title_request_meeting)));
        Activity sessions = Screens.next(main);
        assertTrue(sessions instanceof SpeedMeetingSessionsActivity);
        assertTrue(AppDriver.waitFor(() -> Screens.text(sessions).contains("Speed networking")));
        tap(withText(sessions.getWindow().getDecorView(), "Speed networking"));
        Screens.settle(300);
        tap(withText(sessions.getWindow().getDecorView(), "Bruno"));
        Activity send = Screens.next(sessions);
        assertTrue(send instanceof SendSPRequestActivity);
        // 17:00 is taken: Bruno meets Ana then.
        assertTrue(AppDriver.waitFor(() -> dialogText().contains("17:10")));
        assertFalse(dialogText().contains("17:00"));
        tap(withText(dialogRoot(), "17:10"));
        tap(withText(dialogRoot(), "Select"));
        send.findViewById(R.id.meeting_request).performClick();
        assertTrue(waitForDialogText(send.getString(R.string.meeting_send_ok)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // My requests (read again from the server) hold the new one with Bruno at 17:10.
        tap(withText(main.findViewById(R.id.content_map), main.getString(R.string.sm_title_my_requests)));
        Activity mine = Screens.next(main);
        assertTrue(mine instanceof SPListMeetingsActivity);
        assertTrue(AppDriver.waitFor(() -> Screens.text(mine).contains("Bruno Mart")));
        assertTrue(Screens.text(mine).contains("17:10"));

        // A failure that comes after the hub is left is left quietly.
        App.failAfterLeaving(main, "events.example", R.id.nav_1to1);
    }

    /** A 60-minute speed-meeting slot is shown as 60 minutes long (not as its minutes modulo 60). */
    @Test
    public void aSlotOfAnHourShowsItsWholeLength() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_1to1);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains(main.getString(R.string.sm_title_request_meeting))));
        tap(withText(main.findViewById(R.id.content_map), main.getString(R.string.sm_title_request_meeting)));
        Activity sessions = Screens.next(main);
        assertTrue(AppDriver.waitFor(() -> Screens.text(sessions).contains("Investor hour")));
        tap(withText(sessions.getWindow().getDecorView(), "Investor hour"));
        Screens.settle(300);
        tap(withText(sessions.getWindow().getDecorView(), "Bruno"));
        Activity send = Screens.next(sessions);
        assertTrue(AppDriver.waitFor(() -> dialogText().contains("09:00")));
        String length = ((TextView) dialogRoot().findViewById(R.id.dialog_meeting_time)).getText().toString();
        assertEquals(send.getString(R.string.meeting_max_time) + 60 + send.getString(R.string.minutes), length);
    }

    // ---------------------------------------------------------------- helpers

    /** The slot meeting 2201 (Gema asked Ana for 15:30 on 15 October), as the meetings list passes it. */
    private static Intent meetingIntent() {
        MeetingSlot meeting = new MeetingSlot();
        meeting.setId(2201);
        meeting.setUser(107);
        meeting.setUser_set(107);
        meeting.setUser_get(101);
        meeting.setSender("other");
        meeting.setStatus(0);
        meeting.setDate("2030-10-15");
        meeting.setTime_start("15:30:00");
        meeting.setTime_end("16:00:00");
        meeting.setLocation("Meeting area, table 2");
        meeting.setComment("Design for health apps");
        return new Intent(RuntimeEnvironment.getApplication(), DetailMeetingSlotsActivity.class).putExtra("meeting", meeting);
    }

    /** Opens the attendees list from the menu and the profile of the first one with this name. */
    static Activity profileOf(MapNorralixActivity main, String name) {
        App.open(main, R.id.nav_explorar);
        shadowOf(main).clickMenuItem(R.id.change_to_list);
        AppDriver.waitFor(() -> withText(main.findViewById(R.id.content_map), name) != null);
        Screens.settle(300);
        tap(withText(main.findViewById(R.id.content_map), name));
        return Screens.next(main);
    }

    /** Taps a button of the profile page shown and opens the screen it starts. */
    static Activity openFromProfile(Activity profile, int buttonId) {
        ViewPager pager = profile.findViewById(R.id.viewPagerDetail);
        View page = ((DetailAttendeeActivity.MyPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        page.findViewById(buttonId).performClick();
        return Screens.next(profile);
    }

    private static void fillMeeting(Activity send) {
        send.findViewById(R.id.send_meeting_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 9, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        send.findViewById(R.id.send_meeting_start).performClick();
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(17, 0);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        send.findViewById(R.id.send_meeting_end).performClick();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(17, 30);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
    }

    static View dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    static String dialogText() {
        View root = dialogRoot();
        return root == null ? "" : Screens.text(root);
    }

    static boolean waitForDialogText(String text) {
        return AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText().contains(text));
    }

    static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        Screens.settle(100);
    }
}
