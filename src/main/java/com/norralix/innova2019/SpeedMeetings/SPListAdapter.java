/*
 * Binds a mixed list of SpeedMeeting entries to a RecyclerView, using each entry's status as its
 * row type. Status 8 gives a text header, 9 a date header, and any other value a full meeting
 * card. Meeting cards look up the other attendee through the supplied DAO and database at bind
 * time, format the time range and date, load the avatar with Picasso and style the action buttons
 * by status and sender. Taps on the card and on its accept, decline and message controls are
 * passed to the caller's OnItemClickListener with the bound item.
 */
package com.norralix.innova2019.SpeedMeetings;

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
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SPListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Context mContext;

    private ArrayList<SpeedMeeting> speedMeetingArrayList;

    /**
     * Receives every click; the adapter only forwards the item and acts on nothing itself.
     */
    private final OnItemClickListener listener;

    /**
     * Used in onBindViewHolder to fetch the attendee for the item's user value, on every bind of a
     * meeting card.
     */
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    /**
     * Four callbacks, one per clickable control on a meeting card; header rows never trigger them.
     */
    public interface OnItemClickListener {
        void onItemClick(SpeedMeeting item);
        void acceptMeeting(SpeedMeeting item);
        void declineMeeting(SpeedMeeting item);
        void sendMessage(SpeedMeeting item);

    }

    public SPListAdapter(Context context, ArrayList<SpeedMeeting> arrayList, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase, OnItemClickListener listener){

        this.mContext = context;
        this.speedMeetingArrayList = arrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;

    }

    /**
     * Status doubles as the view type, so onCreateViewHolder and onBindViewHolder branch on the
     * same numbers.
     */
    @Override
    public int getItemViewType(int position) {
        return speedMeetingArrayList.get(position).getStatus();
    }

    /**
     * Holder for meeting cards; its fields are public so onBindViewHolder can style them directly.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView accept;
        public TextView decline;
        public ImageView message;
        public TextView name;
        public TextView hour;
        public TextView date;
        public TextView location;
        public ImageView pending;
        public ImageButton add_calendar;
        public View status;
        public CardView cardView;

        public MyViewHolder(View view) {

            super(view);

            image = (ImageView)view.findViewById(R.id.sp_image);
            accept = (TextView)view.findViewById(R.id.sp_accept);
            decline = (TextView)view.findViewById(R.id.sp_decline);
            message = (ImageView)view.findViewById(R.id.sp_message);
            name = (TextView)view.findViewById(R.id.sp_name);
            hour = (TextView)view.findViewById(R.id.sp_hour);
            date = (TextView)view.findViewById(R.id.sp_date);
            location = (TextView)view.findViewById(R.id.sp_location);
            pending = (ImageView)view.findViewById(R.id.sp_pending);
            add_calendar = (ImageButton)view.findViewById(R.id.sp_calendar);
            status = (View)view.findViewById(R.id.status_sp);
            cardView = (CardView)view.findViewById(R.id.sp_layout);
        }

        /**
         * Listeners are replaced on every bind, so a recycled card reports the item now at its
         * position, not the one it showed before.
         */
        public void bind(final SpeedMeeting item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    listener.onItemClick(item);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.acceptMeeting(item);
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.declineMeeting(item);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.sendMessage(item);
                }
            });
        }
    }

    /**
     * MyViewHolderDate and MyViewHolderHeader share one layout and one title view; only the way
     * the title is filled differs.
     */
    public class MyViewHolderDate extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolderDate(View view) {

            super(view);

            title = (TextView)view.findViewById(R.id.meeting_header_title);

        }

    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolderHeader(View view) {

            super(view);

            title = (TextView)view.findViewById(R.id.meeting_header_title);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mView;

        switch (viewType) {
            // Both header types inflate the same header layout; the holder class decides how the
            // title is filled.
            case 8: {

                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);

                return new MyViewHolderHeader(mView);
            }
            case 9: {

                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);

                return new MyViewHolderDate(mView);
            }
            // Every status other than 8 and 9, including 0 and 1, gets a meeting card.
            default:{

                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sp_list, parent, false);

                return new MyViewHolder(mView);

            }

        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final SpeedMeeting item = speedMeetingArrayList.get(position);

        // Branches on the holder's type, which equals the item's status from getItemViewType.
        switch (holder.getItemViewType()) {
            case 8: {

                MyViewHolderHeader viewHolderTittle = (MyViewHolderHeader)holder;

                // For type 8 rows the comment field holds the header text as is.
                viewHolderTittle.title.setText(item.getComment());

                break;
            }
            case 9: {

                MyViewHolderDate viewHolderInfo = (MyViewHolderDate)holder;

                SimpleDateFormat formatter;
                Date date;
                String strDay;
                String strMonth;

                try {

                    // For type 9 rows the comment must be a year-month-day string. The title
                    // becomes the capitalized weekday in the default locale plus the third
                    // dash-separated part, so a weekday of martes with day part 07 shows as Martes
                    // 07. A parse failure is only logged, and the title keeps whatever it showed
                    // before.
                    formatter = new SimpleDateFormat("yyyy-MM-dd");
                    date = formatter.parse(item.getComment());
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely

                    strDay = simpleDateformat.format(date);
                    // Upper-cases only the first letter, because some locales return weekday names
                    // in lowercase.
                    strDay = strDay.substring(0,1).toUpperCase()+strDay.substring(1);

                    simpleDateformat = new SimpleDateFormat("MMMM"); // the month spelled out completely

                    strMonth = simpleDateformat.format(date);

                    viewHolderInfo.title.setText(strDay + " " + item.getComment().split("-")[2]);

                } catch (ParseException e) {

                    e.printStackTrace();
                }

                break;
            }
            default:

                final MyViewHolder viewHolder = (MyViewHolder)holder;

                // Bind comes first because setOnClickListener makes accept clickable again, and
                // the pending branch below must run after it to turn that off.
                viewHolder.bind(speedMeetingArrayList.get(position), listener);

                SimpleDateFormat formatter;
                SimpleDateFormat simpleDateformat;
                Date date;
                String strDay;
                String strMonth;

                // Cargar datos para meeting normales

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase,item.getUser());
                // The full name is the attendee's first and last name joined by one space; both
                // getters take the context.
                viewHolder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));

                String start = item.getTime_start();
                // Keeps the first two colon-separated parts, so 09:30:00 becomes 09:30. Each time
                // string needs at least one colon, or indexing [1] throws.
                String start_hour = start.split(":")[0]+":"+start.split(":")[1];

                String end = item.getTime_end();
                String end_hour = end.split(":")[0]+":"+end.split(":")[1];



                // Shown as start and end joined by a spaced dash, e.g. 09:30 - 10:00.
                viewHolder.hour.setText(start_hour+" - "+end_hour);

                // An empty table string hides the location line entirely instead of leaving a
                // blank line.
                if(!item.getTable().equals("")) {
                    viewHolder.location.setVisibility(View.VISIBLE);
                    viewHolder.location.setText(item.getTable());
                }else{
                    viewHolder.location.setVisibility(View.GONE);
                }

                try {
                    formatter = new SimpleDateFormat("yyyy-MM-dd");
                    date = formatter.parse(item.getDate());
                    simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely

                    strDay = simpleDateformat.format(date);
                    strDay = strDay.substring(0,1).toUpperCase()+strDay.substring(1);

                    simpleDateformat = new SimpleDateFormat("MMMM"); // the month spelled out completely

                    strMonth = simpleDateformat.format(date);


                    // In Spanish, de goes before the month; other languages use a plain space,
                    // e.g. Martes 07 de mayo against Tuesday 07 May.
                    if(Locale.getDefault().getLanguage().equals("es"))
                        viewHolder.date.setText(strDay + " " + item.getDate().split("-")[2] + " de "+strMonth);
                    else
                        viewHolder.date.setText(strDay + " " + item.getDate().split("-")[2] + " "+strMonth);

                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Load attendee image

                if(!attendee.getImg(mContext).equals("")){
                    // A non-empty image value is loaded by Picasso into the avatar view; an empty
                    // value falls back to the bundled flat avatar drawable.
                    Picasso.get().load(attendee.getImg(mContext)).into(viewHolder.image);

                }else{

                    viewHolder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }



                // Status drives the card styling. Only 1 and 0 are handled below; any other status
                // keeps just the fields set above.
                if(item.getStatus()==1){
                    // Meeting aceptado

                    viewHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));

                    viewHolder.accept.setVisibility(View.VISIBLE);
                    viewHolder.decline.setVisibility(View.VISIBLE);
                    viewHolder.pending.setVisibility(View.GONE);
                    viewHolder.message.setVisibility(View.VISIBLE);
                    viewHolder.add_calendar.setVisibility(View.GONE);
                    viewHolder.image.setVisibility(View.VISIBLE);

                    // A large corner radius rounds the button into a pill. A new drawable is built
                    // on each bind, so cards never share one background object.
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(100);
                    gd.setColor(mContext.getResources().getColor(R.color.red_scanner));

                    viewHolder.decline.setBackground(gd);
                    // Accept is made visible above and hidden here, so for status 1 the
                    // cancel-labelled decline button and the message icon remain.
                    viewHolder.accept.setVisibility(View.GONE);
                    viewHolder.decline.setText(mContext.getResources().getString(R.string.boton_cancelar));

                }else if(item.getStatus()==0){
                    // Meeting pendiente
                    viewHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
                    // INVISIBLE hides the message icon but keeps its space in the layout.
                    viewHolder.message.setVisibility(View.INVISIBLE);
                    // Vemos si lo he mandado yo y solo se puede cancelar o lo ha mandado el SP (se coge o rechaza)

                    if(item.getSender().equals("me")){
                        // He mandado request
                        viewHolder.accept.setVisibility(View.VISIBLE);
                        // When the sender is me, accept becomes a passive pending badge and
                        // decline becomes the cancel button. A sender other than me or he changes
                        // no button state.
                        viewHolder.decline.setVisibility(View.VISIBLE);
                        viewHolder.pending.setVisibility(View.VISIBLE);
                        viewHolder.add_calendar.setVisibility(View.GONE);
                        viewHolder.image.setVisibility(View.VISIBLE);

                        GradientDrawable gd = new GradientDrawable();
                        gd.setCornerRadius(100);
                        gd.setColor(mContext.getResources().getColor(R.color.red_scanner));

                        viewHolder.decline.setBackground(gd);
                        viewHolder.decline.setText(mContext.getResources().getString(R.string.boton_cancelar));

                        GradientDrawable gd_pending = new GradientDrawable();
                        gd_pending.setCornerRadius(100);
                        gd_pending.setColor(mContext.getResources().getColor(R.color.white));
                        gd_pending.setStroke(1, mContext.getResources().getColor(R.color.titulos_contactos_gris));

                        viewHolder.accept.setBackground(gd_pending);
                        viewHolder.accept.setText(mContext.getResources().getString(R.string.meeting_pending));
                        // Clickable and focusable are switched off after bind installed the click
                        // listener, so taps on the badge do nothing. The he branch switches them
                        // back on for recycled cards.
                        viewHolder.accept.setClickable(false);
                        viewHolder.accept.setFocusable(false);
                        viewHolder.accept.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        viewHolder.accept.setTypeface(Typeface.DEFAULT);

                    }else if(item.getSender().equals("he")){
                        // Me lo ha mandado el SP
                        viewHolder.accept.setVisibility(View.VISIBLE);
                        viewHolder.decline.setVisibility(View.VISIBLE);
                        viewHolder.pending.setVisibility(View.VISIBLE);
                        viewHolder.add_calendar.setVisibility(View.GONE);

                        // For an incoming request, accept is a green pill and decline a red pill
                        // labelled reject, each with its own fresh drawable.
                        GradientDrawable gd_reject = new GradientDrawable();
                        GradientDrawable gd_accept = new GradientDrawable();
                        gd_reject.setCornerRadius(100);
                        gd_accept.setColor(mContext.getResources().getColor(R.color.green_scanner));
                        gd_reject.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        gd_accept.setCornerRadius(100);

                        viewHolder.decline.setBackground(gd_reject);
                        viewHolder.accept.setBackground(gd_accept);
                        viewHolder.image.setVisibility(View.VISIBLE);
                        // Restores clickability and bold white text in case this holder last
                        // showed a pending badge.
                        viewHolder.accept.setClickable(true);
                        viewHolder.accept.setFocusable(true);
                        viewHolder.accept.setTextColor(mContext.getResources().getColor(R.color.white));
                        viewHolder.accept.setTypeface(Typeface.DEFAULT_BOLD);
                        viewHolder.accept.setText(mContext.getResources().getString(R.string.accept));
                        viewHolder.decline.setText(mContext.getResources().getString(R.string.meeting_reject));


                    }

                }



                break;

                }


    }

    @Override
    public int getItemCount() {
        // Counts every entry, headers included, since headers are ordinary list items with special
        // statuses.
        return speedMeetingArrayList.size();
    }
}
