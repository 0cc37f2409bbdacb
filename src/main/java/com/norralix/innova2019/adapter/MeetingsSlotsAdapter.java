/*
 * Feeds a RecyclerView with a mixed list of meeting slots in which each slot's status number also
 * picks its row kind: 8 gives a header row, 9 a date row, and any other value a meeting card. For
 * a meeting card, onBindViewHolder looks up the slot's user through the DAO and the database given
 * at construction, formats the times and the date, loads the avatar with Picasso, and styles the
 * accept and decline labels by status and sender. It then calls bind to attach click listeners
 * that forward to the OnItemClickListener, and turns clickability back off on labels that only
 * show a state. updateData refills the same list object and redraws every row.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.MeetingSlot;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingsSlotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor stores the caller's list itself, and updateData clears and refills this same
     * object, so the caller's list changes along with the adapter.
     */
    private ArrayList<MeetingSlot> meetingArrayList;
    /**
     * Receives row, accept, decline and message clicks; each click passes the MeetingSlot bound at
     * that moment.
     */
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * Used together with eventDatabase on every meeting-card bind to fetch the attendee for the
     * slot's user.
     */
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    public int getItemViewType(int position) {
        // The status doubles as the view type, so 8 and 9 mark header and date rows, while meeting
        // statuses such as 0, 1 and 3 all fall to the default meeting card in onCreateViewHolder.
        return meetingArrayList.get(position).getStatus();
    }

    public MeetingsSlotsAdapter(ArrayList<MeetingSlot> meetingArrayList, Context mContext,
                                AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase,
                                OnItemClickListener listener) {
        this.meetingArrayList = meetingArrayList;
        this.mContext = mContext;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // Header and date rows inflate the same layout and read the same title view; only the
        // holder class differs, which lets onBindViewHolder tell them apart by view type.
        switch (viewType) {
            case 8:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);
                holder = new MyViewHolderHeader(v);
                break;

            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);
                holder = new MyViewHolderDate(v);
                break;

            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_slots, parent, false);
                holder = new MeetingsSlotsAdapter.MyViewHolderMeeting(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MeetingSlot m = meetingArrayList.get(position);
        // The holder's view type equals the status the row had when its holder was created, so a
        // slot whose status changes between header and meeting values gets a new holder rather
        // than a wrong cast.
        switch (holder.getItemViewType()) {
            case 8:
                ((MeetingsSlotsAdapter.MyViewHolderHeader) holder).title.setText(m.getComment());
                break;

            case 9:
                ((MeetingsSlotsAdapter.MyViewHolderDate) holder).title.setText(m.getComment());
                break;

            default:
                MyViewHolderMeeting topHolder = (MyViewHolderMeeting) holder;
                // The attendee is queried again each time a meeting card is bound, so scrolling
                // back to a row repeats the lookup.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, m.getUser());
                String nombre = attendee.getName(mContext) + " " + attendee.getLastName(mContext);
                topHolder.name.setText(nombre);
                String[] aux;

                // Times are colon-separated strings with at least hours and minutes, and only the
                // first two parts are kept; for example "09:30:00" and "10:00:00" give the label
                // "09:30 - 10:00".
                aux = m.getTime_start().split(":");
                String hour_start = aux[0] + ":" + aux[1];
                aux = m.getTime_end().split(":");
                String hour_end = aux[0] + ":" + aux[1];

                topHolder.hour.setText(hour_start + " - " + hour_end);

                // Both branches set visibility because a recycled holder may come from a row where
                // the location was hidden; GONE removes the view from the layout instead of
                // leaving a blank gap.
                if (!m.getLocation().equals("")) {
                    topHolder.location.setVisibility(View.VISIBLE);
                    topHolder.location.setText(m.getLocation());
                } else {
                    topHolder.location.setVisibility(View.GONE);
                }

                try {
                    // The date must be in yyyy-MM-dd form. The weekday and month names come from
                    // the default locale, the weekday gets a capital first letter, and the day
                    // number is the third dash-separated part of the raw string, so "05" keeps its
                    // leading zero and appears as "<Weekday> 05 <Month>". If parsing fails, the
                    // stack trace is printed and the date text is left as it was.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = format.parse(m.getDate());
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
                    String stringDay = simpleDateformat.format(date);
                    stringDay = stringDay.substring(0, 1).toUpperCase() + stringDay.substring(1);
                    SimpleDateFormat simpleMonthformat = new SimpleDateFormat("MMMM");
                    String stringMonth = simpleMonthformat.format(date);
                    String[] auxDate = m.getDate().split("-");
                    topHolder.date.setText(stringDay + " " + auxDate[2] + " " + stringMonth);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                // An empty image string shows the flat avatar drawable instead, so a recycled
                // holder does not keep another attendee's photo.
                if (!attendee.getImg(mContext).equals("")) {
                    Picasso.get().load(attendee.getImg(mContext)).into(topHolder.image);
                } else {
                    topHolder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }

                // imageMiddle receives the same picture, but the branches below for statuses 1 and
                // 3, and for status 0 with sender "me" or "he", set it to GONE.
                if (!attendee.getImg(mContext).equals("")) {
                    Picasso.get().load(attendee.getImg(mContext)).into(topHolder.imageMiddle);
                }

                // Status 1 shows a coloured status bar, visible accept and decline labels labelled
                // complete_check and boton_cancelar, and the message icon; it hides the pending
                // icon and the calendar button.
                if (m.getStatus() == 1) {
                    topHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));

                    topHolder.accept.setVisibility(View.VISIBLE);
                    topHolder.decline.setVisibility(View.VISIBLE);
                    topHolder.pending.setVisibility(View.GONE);
                    topHolder.message.setVisibility(View.VISIBLE);
                    topHolder.add_calendar.setVisibility(View.GONE);
                    topHolder.imageMiddle.setVisibility(View.GONE);
                    topHolder.image.setVisibility(View.VISIBLE);

                    // Fresh drawables are built on every bind so each row's label colours are set
                    // from scratch; a corner radius of 100 rounds the ends of these small labels
                    // into a pill shape.
                    GradientDrawable drawableAccept = new GradientDrawable();
                    GradientDrawable drawableDecline = new GradientDrawable();

                    drawableDecline.setCornerRadius(100);
                    drawableAccept.setColor(mContext.getResources().getColor(R.color.purple_completed));

                    drawableDecline.setColor(mContext.getResources().getColor(R.color.red_scanner));
                    drawableAccept.setCornerRadius(100);

                    topHolder.decline.setBackground(drawableDecline);
                    topHolder.accept.setBackground(drawableAccept);

                    topHolder.accept.setText(mContext.getResources().getString(R.string.complete_check));
                    topHolder.decline.setText(mContext.getResources().getString(R.string.boton_cancelar));

                } else if (m.getStatus() == 0) {
                    // For status 0 the message icon is INVISIBLE rather than GONE, so it keeps its
                    // space in the layout.
                    topHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
                    topHolder.message.setVisibility(View.INVISIBLE);
                    if (m.getSender().equals("me")) { // look if am i the sender or not
                        topHolder.accept.setVisibility(View.VISIBLE);
                        topHolder.decline.setVisibility(View.VISIBLE);
                        topHolder.pending.setVisibility(View.VISIBLE);
                        topHolder.add_calendar.setVisibility(View.GONE);
                        topHolder.imageMiddle.setVisibility(View.GONE);
                        topHolder.image.setVisibility(View.VISIBLE);

                        GradientDrawable drawableAccept = new GradientDrawable();

                        drawableAccept.setCornerRadius(100);
                        drawableAccept.setColor(mContext.getResources().getColor(R.color.red_scanner));

                        // When "me" sent the request, decline becomes the red cancel label and
                        // accept becomes a white, grey-outlined "pending" label with plain grey
                        // text that cannot be clicked.
                        topHolder.decline.setBackground(drawableAccept);
                        topHolder.decline.setText(mContext.getResources().getString(R.string.boton_cancelar));

                        GradientDrawable drawableDecline = new GradientDrawable();
                        drawableDecline.setCornerRadius(100);
                        drawableDecline.setColor(mContext.getResources().getColor(R.color.white));
                        drawableDecline.setStroke(1, mContext.getResources().getColor(R.color.titulos_contactos_gris));

                        topHolder.accept.setBackground(drawableDecline);
                        topHolder.accept.setText(mContext.getResources().getString(R.string.meeting_pending));
                        // bind sets a click listener on accept afterwards, which makes it
                        // clickable again; the check after bind turns this off once more.
                        topHolder.accept.setClickable(false);
                        topHolder.accept.setFocusable(false);
                        topHolder.accept.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        topHolder.accept.setTypeface(Typeface.DEFAULT);
                    } else if (m.getSender().equals("he")) {
                        // When "he" sent the request, accept is a green accept label and decline a
                        // red reject label.
                        topHolder.accept.setVisibility(View.VISIBLE);
                        topHolder.decline.setVisibility(View.VISIBLE);
                        topHolder.pending.setVisibility(View.VISIBLE);
                        topHolder.add_calendar.setVisibility(View.GONE);
                        GradientDrawable drawableAccept = new GradientDrawable();
                        GradientDrawable drawableDecline = new GradientDrawable();

                        drawableDecline.setCornerRadius(100);
                        drawableAccept.setColor(mContext.getResources().getColor(R.color.green_scanner));

                        drawableDecline.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        drawableAccept.setCornerRadius(100);

                        topHolder.decline.setBackground(drawableDecline);
                        topHolder.accept.setBackground(drawableAccept);
                        topHolder.imageMiddle.setVisibility(View.GONE);
                        topHolder.image.setVisibility(View.VISIBLE);

                        // Clickable state, white text and bold type are restored here because a
                        // recycled holder may still carry the grey, non-clickable "pending"
                        // styling from a "me" row.
                        topHolder.accept.setClickable(true);
                        topHolder.accept.setFocusable(true);
                        topHolder.accept.setTextColor(mContext.getResources().getColor(R.color.white));
                        topHolder.accept.setTypeface(Typeface.DEFAULT_BOLD);

                        topHolder.accept.setText(mContext.getResources().getString(R.string.accept));
                        topHolder.decline.setText(mContext.getResources().getString(R.string.meeting_reject));
                    }
                } else if (m.getStatus() == 3) {
                    // Status 3 hides accept and turns decline into a plain white meeting_finished
                    // label with grey text, keeping the status bar and message icon visible.
                    topHolder.accept.setVisibility(View.GONE);
                    topHolder.decline.setVisibility(View.VISIBLE);
                    topHolder.pending.setVisibility(View.GONE);
                    topHolder.add_calendar.setVisibility(View.GONE);
                    topHolder.imageMiddle.setVisibility(View.GONE);
                    topHolder.image.setVisibility(View.VISIBLE);
                    topHolder.message.setVisibility(View.VISIBLE);

                    topHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.purple_completed));
                    GradientDrawable drawableDecline = new GradientDrawable();

                    drawableDecline.setColor(mContext.getResources().getColor(R.color.white));

                    topHolder.decline.setText(mContext.getResources().getString(R.string.meeting_finished));
                    topHolder.decline.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                    topHolder.decline.setBackground(drawableDecline);
                    // The decline button is made non-clickable here; bind makes it clickable
                    // again, so this is repeated after bind.
                    topHolder.decline.setClickable(false);
                    topHolder.decline.setFocusable(false);
                }
                ((MeetingsSlotsAdapter.MyViewHolderMeeting) holder).bind(m, listener);
                // Attaching listeners makes the views clickable again, so labels that only show
                // a state are made non-clickable after bind.
                if (m.getStatus() == 0 && m.getSender().equals("me")) {
                    // Only the two cases styled above as plain labels are switched off; every
                    // other row keeps the clickable state that bind gave it.
                    topHolder.accept.setClickable(false);
                } else if (m.getStatus() == 3) {
                    topHolder.decline.setClickable(false);
                }
                break;

        }

    }

    @Override
    public int getItemCount() {
        // Counts header, date and meeting rows alike, since they all live in the one list.
        return meetingArrayList.size();
    }

    /**
     * Holder for date rows (view type 9); it reads the same title id as the header holder because
     * both use the same layout.
     */
    public class MyViewHolderDate extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderDate(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }

    /**
     * Finds every child view of a meeting card once, when the holder is created, so binding only
     * sets values on the cached references.
     */
    public class MyViewHolderMeeting extends RecyclerView.ViewHolder {
        public TextView name, hour, accept, decline;
        public ImageView image, message, pending;
        public ImageButton add_calendar;
        public ImageView imageMiddle;
        public View status;
        public TextView date, location;
        public CardView cardView;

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
         * Attaches four listeners that capture this item; each call replaces the listeners from
         * the previous bind, so a recycled holder always forwards the slot it now shows.
         */
        public void bind(final MeetingSlot item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.acceptClick(item);
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.declineClick(item);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.messagesClick(item);
                }
            });
        }
    }

    /**
     * Callbacks for a meeting card: a tap on the whole row, on accept, on decline or on the
     * message icon, each given the row's slot.
     */
    public interface OnItemClickListener {
        void onItemClick(MeetingSlot item);

        void acceptClick(MeetingSlot item);

        void declineClick(MeetingSlot item);

        void messagesClick(MeetingSlot item);
    }

    /**
     * Clears first, then copies in the new items and redraws every row; the argument must be a
     * different list object, because passing the adapter's own list empties it before anything is
     * copied.
     */
    public void updateData(ArrayList<MeetingSlot> viewModels) {
        meetingArrayList.clear();
        meetingArrayList.addAll(viewModels);
        this.notifyDataSetChanged();
    }
}
