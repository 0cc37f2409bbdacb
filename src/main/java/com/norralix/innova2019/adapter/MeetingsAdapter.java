/*
 * Feeds a RecyclerView with a list of Meeting objects, and each meeting's status number is also
 * the row's view type. Status 8 rows become plain headers that show the meeting comment, status 9
 * rows show that comment reformatted as a date, and any other status becomes a full meeting card.
 * Binding a card looks up the attendee through the DAO and database passed in, fills in name, time
 * range, date, location and avatar, then restyles the accept and decline labels by status and
 * sender. Taps on a card and on its accept, decline and message views go back to the caller
 * through OnItemClickListener. The adapter keeps the caller's list by reference, and updateData
 * refills that same list before redrawing.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Meeting;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the taps from bound meeting cards. It is handed to each holder in bind and called
     * without a null check, so it must be non-null for taps to work.
     */
    final private OnItemClickListener listener;

    /**
     * Held by reference, not copied: updateData clears and refills this very list, so the list
     * given to the constructor changes too.
     */
    private ArrayList<Meeting> meetingArrayList;
    private Context mContext;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    /**
     * Callbacks for a meeting card: onItemClick is for the whole card, and the others are for its
     * message icon and its accept and decline labels. Each one receives the Meeting bound to that
     * row when it is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Meeting meeting);
        void messagesClick(Meeting meeting);
        void acceptClick(Meeting meeting);
        void declineClick(Meeting meeting);
    }

    @Override
    public int getItemViewType(int position) {
        // The status itself is the view type, so RecyclerView pools holders only among rows with
        // the same status. onCreateViewHolder and onBindViewHolder both switch on these same
        // numbers.
        return meetingArrayList.get(position).getStatus();
    }

    /**
     * The DAO and database are used only in onBindViewHolder to look up attendees, and the context
     * is used for resources and strings there.
     */
    public MeetingsAdapter(ArrayList<Meeting> feedArrayList, Context context, AttendeeDAOImplem attendeeDAOImplem,
                           EventDatabase eventDatabase, OnItemClickListener listener) {
        this.meetingArrayList = feedArrayList;
        this.mContext = context;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Types 8 and 9 inflate the same header layout but get different holder classes, so the
        // bind step can tell them apart. Any other value, such as 0, 1 or 3, gets the meeting card
        // layout.
        switch (viewType) {
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);
                viewHolder = new MyViewHolderHeader(view);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);
                viewHolder = new MyViewHolderDate(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting, parent, false);
                viewHolder = new MyViewHolderMeeting(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Meeting meeting = meetingArrayList.get(position);

        // Switching on the holder's own view type keeps the cast in each case matched to the
        // holder class that onCreateViewHolder built for it.
        switch (holder.getItemViewType()) {
            case 8:
                MyViewHolderHeader headerHolder = (MyViewHolderHeader) holder;
                headerHolder.title.setText(meeting.getComment());
                break;
            case 9:
                MyViewHolderDate dateHolder = (MyViewHolderDate) holder;
                // The comment must hold a yyyy-MM-dd date here. For 2019-05-14 the day name is
                // Tuesday and the month is May, and the day comes straight from the third
                // dash-separated piece, giving Tuesday, May 14. A leading zero in the day is kept
                // because that piece is not reformatted. Day and month names follow the device's
                // default locale.
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                Date dateData = null;
                try {
                    dateData = input.parse(meeting.getComment());
                    SimpleDateFormat output = new SimpleDateFormat("EEEE");
                    String dayName = output.format(dateData);
                    // Day names are lower case in some locales, so the first letter is forced to
                    // upper case.
                    dayName = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);
                    SimpleDateFormat output2 = new SimpleDateFormat("MMMM");
                    String monthName = output2.format(dateData);
                    dateHolder.title.setText(dayName + ", " + monthName + " " + meeting.getComment().split("-")[2]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;
            default:
                MyViewHolderMeeting meetingHolder = (MyViewHolderMeeting) holder;
                // Queries the attendee for the meeting's user on every bind. The result is used
                // without a null check, so the lookup must find one.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());
                meetingHolder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
                // Keeps only the first two colon-separated parts, so 09:30:00 and 10:15:00 show as
                // 09:30 - 10:15. Each time must contain at least one colon, or the index 1 lookup
                // throws.
                String start = meeting.getTime_start().split(":")[0] + ":" + meeting.getTime_start().split(":")[1];
                String end = meeting.getTime_end().split(":")[0] + ":" + meeting.getTime_end().split(":")[1];
                meetingHolder.hour.setText(start + " - " + end);

                // The location must not be null. An empty one is hidden with GONE so the row
                // collapses instead of leaving a blank line.
                if(!meeting.getLocation().equals("")){
                    meetingHolder.location.setVisibility(View.VISIBLE);
                    meetingHolder.location.setText(meeting.getLocation());
                } else {
                    meetingHolder.location.setVisibility(View.GONE);
                }

                // Same conversion as the date header, but ordered day name, day, month: 2019-05-14
                // shows as Tuesday 14 May.
                SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd");
                Date dateSDF = null;
                try {
                    dateSDF = inputSDF.parse(meeting.getDate());
                    SimpleDateFormat outputSDF = new SimpleDateFormat("EEEE");
                    String dayNameSDF = outputSDF.format(dateSDF);
                    dayNameSDF = dayNameSDF.substring(0, 1).toUpperCase() + dayNameSDF.substring(1);
                    SimpleDateFormat output2SDF = new SimpleDateFormat("MMMM");
                    String monthNameSDF = output2SDF.format(dateSDF);
                    meetingHolder.date.setText(dayNameSDF + " " + meeting.getDate().split("-")[2] + " " + monthNameSDF);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // When there is an image URL, Picasso loads it. When there is none, any pending
                // load for this recycled view is cancelled first so it cannot later overwrite the
                // default avatar set next.
                if (!attendee.getImg(mContext).equals("")) {
                    Picasso.get().load(attendee.getImg(mContext)).into(meetingHolder.image);
                } else {
                    Picasso.get().cancelRequest(meetingHolder.image);
                    meetingHolder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }

                // The middle image gets the same URL, but it is left as it was when the URL is
                // empty.
                if (!attendee.getImg(mContext).equals("")) {
                    Picasso.get().load(attendee.getImg(mContext)).into(meetingHolder.imageMiddle);
                }

                // The branches reset the visibility, text and clickability of the views they use
                // because holders are recycled between rows of the same status and would otherwise
                // keep another meeting's state.
                if (meeting.getStatus() == 1) {
                    meetingHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));
                    meetingHolder.accept.setVisibility(View.GONE);
                    meetingHolder.decline.setVisibility(View.VISIBLE);
                    meetingHolder.pending.setVisibility(View.GONE);
                    meetingHolder.message.setVisibility(View.VISIBLE);
                    meetingHolder.add_calendar.setVisibility(View.GONE);
                    meetingHolder.imageMiddle.setVisibility(View.GONE);
                    meetingHolder.image.setVisibility(View.VISIBLE);

                    // Both labels get fully rounded backgrounds. Accept is restyled even though it
                    // is hidden in this branch.
                    GradientDrawable gd = new GradientDrawable();
                    GradientDrawable gd2 = new GradientDrawable();
                    gd.setCornerRadius(100f);
                    gd2.setColor(mContext.getResources().getColor(R.color.purple_completed));
                    gd.setColor(mContext.getResources().getColor(R.color.red_scanner));
                    gd2.setCornerRadius(100f);
                    meetingHolder.decline.setBackground(gd);
                    meetingHolder.accept.setBackground(gd2);
                    meetingHolder.accept.setText(mContext.getResources().getString(R.string.complete_check));
                    meetingHolder.decline.setText(mContext.getResources().getString(R.string.boton_cancelar));
                } else if (meeting.getStatus() == 0) { // check the sender
                    meetingHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
                    // INVISIBLE hides the message icon but keeps its space in the layout.
                    meetingHolder.message.setVisibility(View.INVISIBLE);

                    // The sender must not be null, and only me and he are handled.
                    if (meeting.getSender().equals("me")) {

                        meetingHolder.accept.setVisibility(View.VISIBLE);
                        meetingHolder.decline.setVisibility(View.VISIBLE);
                        meetingHolder.pending.setVisibility(View.VISIBLE);
                        meetingHolder.add_calendar.setVisibility(View.GONE);
                        meetingHolder.imageMiddle.setVisibility(View.GONE);
                        meetingHolder.image.setVisibility(View.VISIBLE);

                        // Accept becomes a grey outlined label showing the pending text and is
                        // made non-clickable, while decline shows the cancel text on red.
                        GradientDrawable gd2 = new GradientDrawable();
                        gd2.setCornerRadius(100f);
                        gd2.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        meetingHolder.decline.setBackground(gd2);
                        meetingHolder.decline.setText(mContext.getResources().getString(R.string.boton_cancelar));

                        GradientDrawable gd3 = new GradientDrawable();
                        gd3.setCornerRadius(100f);
                        gd3.setColor(mContext.getResources().getColor(R.color.white));
                        gd3.setStroke(1, mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        meetingHolder.accept.setBackground(gd3);
                        meetingHolder.accept.setText(mContext.getResources().getString(R.string.meeting_pending));
                        meetingHolder.accept.setClickable(false);
                        meetingHolder.accept.setFocusable(false);
                        meetingHolder.accept.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        meetingHolder.accept.setTypeface(Typeface.DEFAULT);

                    } else if (meeting.getSender().equals("he")) {

                        // A holder last used for a sender-me row has a grey, non-clickable accept
                        // label, so clickability, focus, text colour, typeface and text are all
                        // restored here.
                        meetingHolder.accept.setVisibility(View.VISIBLE);
                        meetingHolder.decline.setVisibility(View.VISIBLE);
                        meetingHolder.pending.setVisibility(View.VISIBLE);
                        meetingHolder.add_calendar.setVisibility(View.GONE);

                        GradientDrawable gd = new GradientDrawable();
                        GradientDrawable gd2 = new GradientDrawable();
                        gd.setCornerRadius(100f);
                        gd2.setColor(mContext.getResources().getColor(R.color.green_scanner));
                        gd.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        gd2.setCornerRadius(100f);
                        meetingHolder.decline.setBackground(gd);
                        meetingHolder.accept.setBackground(gd2);
                        meetingHolder.imageMiddle.setVisibility(View.GONE);
                        meetingHolder.image.setVisibility(View.VISIBLE);
                        meetingHolder.accept.setClickable(true);
                        meetingHolder.accept.setFocusable(true);
                        meetingHolder.accept.setTextColor(mContext.getResources().getColor(R.color.white));
                        meetingHolder.accept.setTypeface(Typeface.DEFAULT_BOLD);
                        meetingHolder.accept.setText(mContext.getResources().getString(R.string.accept));
                        meetingHolder.decline.setText(mContext.getResources().getString(R.string.meeting_reject));
                    }
                } else if (meeting.getStatus() == 3) {
                    // Accept and the pending icon are hidden, and decline becomes the only label.
                    meetingHolder.accept.setVisibility(View.GONE);
                    meetingHolder.decline.setVisibility(View.VISIBLE);
                    meetingHolder.pending.setVisibility(View.GONE);
                    meetingHolder.add_calendar.setVisibility(View.GONE);
                    meetingHolder.imageMiddle.setVisibility(View.GONE);
                    meetingHolder.image.setVisibility(View.VISIBLE);
                    meetingHolder.message.setVisibility(View.VISIBLE);

                    meetingHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.purple_completed));

                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(mContext.getResources().getColor(R.color.white));

                    // Decline turns into a white label with grey text showing the finished text
                    // and cannot be tapped.
                    meetingHolder.decline.setText(mContext.getResources().getString(R.string.meeting_finished));
                    meetingHolder.decline.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                    meetingHolder.decline.setBackground(gd);
                    meetingHolder.decline.setClickable(false);
                    meetingHolder.decline.setFocusable(false);
                }
                // Installs fresh listeners on every bind, replacing those from the row this holder
                // showed before, so taps report the current meeting.
                meetingHolder.bind(meeting, listener);
                // Setting a listener makes a view clickable, so the pending and finished labels are
                // made non-clickable again here.
                if (meeting.getStatus() == 0 && meeting.getSender().equals("me")) {
                    meetingHolder.accept.setClickable(false);
                } else if (meeting.getStatus() == 3) {
                    meetingHolder.decline.setClickable(false);
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts every row, headers included, since headers and meetings share one list.
        return meetingArrayList.size();
    }

    /**
     * Row for status 8, whose text is bound straight from the meeting comment.
     */
    public class MyViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }

    }

    /**
     * Row for status 9. It reads the same title view from the same header layout as
     * MyViewHolderHeader and differs only in how onBindViewHolder fills it.
     */
    public class MyViewHolderDate extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolderDate(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }

    }

    public class MyViewHolderMeeting extends RecyclerView.ViewHolder {

        public ImageView image, message, pending, imageMiddle;
        public ImageButton add_calendar;
        public TextView name, hour, date, location, accept, decline;
        public View status;
        public CardView cardView;

        /**
         * Looks up each child view once when the row is inflated, so binding does not search the
         * view tree again.
         */
        public MyViewHolderMeeting(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.meeting_image);
            accept = (TextView) view.findViewById(R.id.meeting_accept);
            decline = (TextView) view.findViewById(R.id.meeting_decline);
            message = (ImageView) view.findViewById(R.id.meeting_message);
            name = (TextView) view.findViewById(R.id.meeting_name);
            hour = (TextView) view.findViewById(R.id.meeting_hour);
            date = (TextView) view.findViewById(R.id.meeting_date);
            location = (TextView) view.findViewById(R.id.meeting_location);
            pending = (ImageView) view.findViewById(R.id.meeting_pending);
            add_calendar = (ImageButton) view.findViewById(R.id.meeting_calendar);
            imageMiddle = (ImageView) view.findViewById(R.id.meeting_image_middle);
            status = (View) view.findViewById(R.id.status_meeting);
            cardView = (CardView) view.findViewById(R.id.meeting_layout);
        }

        /**
         * Each anonymous listener captures the meeting and listener passed in, so a tap reports
         * the meeting bound when bind last ran.
         */
        public void bind(final Meeting meeting, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(meeting);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.acceptClick(meeting);
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.declineClick(meeting);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.messagesClick(meeting);
                }
            });
        }
    }

    /**
     * Replaces the rows in place and redraws the whole list. notifyDataSetChanged gives no
     * per-item animation and makes every visible row bind again.
     */
    public void updateData(ArrayList<Meeting> arrayList) {
        this.meetingArrayList.clear();
        this.meetingArrayList.addAll(arrayList);
        this.notifyDataSetChanged();
    }

}
