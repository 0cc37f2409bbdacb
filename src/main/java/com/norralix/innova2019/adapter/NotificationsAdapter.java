/*
 * Shows a date-grouped RecyclerView of notifications. Each row gets the message, a relative age
 * such as minutes or days ago, and a day heading. Headers and separators come only from comparing
 * a row's day with the rows directly before and after it, so rows of one day group together only
 * when they sit next to each other. Dates are strings in yyyy-MM-dd HH:mm:ss form. parseFecha
 * turns them into a long day, month and year label, and parseDate turns them into the time elapsed
 * until now; both read their texts from mContext resources.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.model.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Notification> notificationArrayList;
    private final OnItemClickListener listener;


    public NotificationsAdapter(Context mContext, ArrayList<Notification> notificationArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.notificationArrayList = notificationArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_notification, parent, false);

        return new NotificationsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final Notification notification = notificationArrayList.get(position);

        // When the date is null, only the message is set for the row.
        holder.title.setText(notification.getMessage());

        if(notification.getDate() != null) {

            // Splitting on whitespace leaves the yyyy-MM-dd day part as element 0. The neighbour
            // comparisons below use that element.
            String[] dateExploded = notification.getDate().split("\\s+");

            final Date dateNoti = new Date();
            SimpleDateFormat dateFormatNoti = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            try {
                dateNoti.setTime(dateFormatNoti.parse(notification.getDate()).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The stored date goes through ParseLocalTime.parseDateTime first, and the result must
            // still be in yyyy-MM-dd HH:mm:ss form for parseDate to read it. If parsing fails,
            // parseDate yields an empty string.
            holder.hour.setText(parseDate(ParseLocalTime.parseDateTime(notification.getDate())));

            try {
                // The long label is built from the raw string. If it throws ParseException, the
                // date view keeps its previous text.
                holder.date.setText(parseFecha(notification.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A neighbour without a date is treated as belonging to a different day.
            if(position > 0 && notificationArrayList.get(position - 1).getDate() != null)  {
                // The header is hidden when this row's day text matches the previous row's,
                // ignoring case. It is shown when the day changes.
                String[] dateExplodedPass = notificationArrayList.get(position - 1).getDate().split("\\s+");

                if(dateExploded[0].equalsIgnoreCase(dateExplodedPass[0])) {
                    holder.header.setVisibility(ConstraintLayout.GONE);
                } else {
                    holder.header.setVisibility(ConstraintLayout.VISIBLE);

                }

            }else {
                // Position 0 always lands here, so the list always opens with a header.
                holder.header.setVisibility(ConstraintLayout.VISIBLE);

            }

            // The separator shows only between two rows of the same day. It is hidden before a day
            // change, after the last row, and before an undated row.
            if(position != notificationArrayList.size() - 1 && notificationArrayList.get(position + 1).getDate() != null) {
                String[] dateExplodedNext = notificationArrayList.get(position + 1).getDate().split("\\s+");

                if(!dateExploded[0].equalsIgnoreCase(dateExplodedNext[0])) {

                    holder.separator.setVisibility(View.GONE);

                } else {
                    holder.separator.setVisibility(View.VISIBLE);
                }
            } else {

                holder.separator.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Builds the long label from four parts: the day of month, the R.string.of text, the full
     * month name from the default locale, then ", " and the year. Throws ParseException when the
     * input is not in yyyy-MM-dd HH:mm:ss form.
     */
    private String parseFecha(String fecha) throws ParseException {

        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = formato.parse(fecha);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        //Creo un objeto SimpleDateFormat y el formato deseado
        //Obtengo la fecha me fomrma, y la despliego ya con el formato modificado
        return (calendar.get(Calendar.DATE) + mContext.getString(R.string.of) + new SimpleDateFormat("MMMM").format(calendar.getTime()) + ", " + calendar.get(Calendar.YEAR));

    }

    /**
     * Returns how long ago the given time was, as text picked from the time_* string resources.
     * The gap to now in milliseconds is split into whole days, and into hours, minutes and seconds
     * within the day. The largest unit that is not zero chooses the string.
     */
    private String parseDate(String date) {

        String timeString = "";
        try {
            Date dateStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(dateStart);

            Calendar now = Calendar.getInstance();

            long time = now.getTimeInMillis();
            long timestamp = calendar.getTimeInMillis();
            long duration = time - timestamp;

            int second = (int) (duration / 1000) % 60;
            int minute = (int) ((duration / (1000 * 60)) % 60);
            int hour = (int) ((duration / (1000 * 60 * 60)) % 24);
            // Days are not wrapped, so a gap of ten days gives day 10. The divisor, 86,400,000,
            // still fits in an int.
            int day = (int) (duration / (1000 * 60 * 60 * 24));

            System.out.println(timestamp + " " + time);
            System.out.println(hour + " hours ago");
            System.out.println(minute + " minutes ago");
            System.out.println(second + " seconds ago");
            System.out.println(day + " days ago");

            // Example: a gap of 90,000 ms gives day 0, hour 0, minute 1 and second 30, so
            // time_minute is used with 1. A gap of 3 h 20 min uses time_hours with 3.
            if (day == 0) {
                if (hour == 0) {
                    if (minute < 1) {
                        timeString = String.format(mContext.getResources().getString(R.string.time_seconds), second);
                    }else if(minute == 1){
                        timeString = String.format(mContext.getResources().getString(R.string.time_minute), minute);
                    }else {
                        timeString = String.format(mContext.getResources().getString(R.string.time_minutes), minute);

                    }

                }else {
                    if(hour == 1){

                        timeString = String.format(mContext.getResources().getString(R.string.time_hour), hour);
                    }else {
                        timeString = String.format(mContext.getResources().getString(R.string.time_hours), hour);

                    }

                }

            } else if (day == 1){
                timeString = String.format(mContext.getResources().getString(R.string.time_day), day);
            } else {
                // Days 2 to 7 use time_days with the count. Eight days or more switch to
                // time_more, which takes no number.
                if(day > 7){
                    timeString = mContext.getResources().getString(R.string.time_more);
                }else {
                    timeString = String.format(mContext.getResources().getString(R.string.time_days), day);
                }

            }

        } catch (ParseException e) {
            // On a parse failure the method falls through and returns the empty string.
            System.out.println(e.toString());
        }

        return timeString;
    }

    @Override
    public int getItemCount() {
        return notificationArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder   {
        public TextView title, date, hour;
        public ConstraintLayout header;
        public View separator;

        public MyViewHolder(View v) {
            super(v);


            title = (TextView) v.findViewById(R.id.notification_text);
            date = (TextView) v.findViewById(R.id.notification_date);
            hour = (TextView) v.findViewById(R.id.notification_hour);
            header = (ConstraintLayout) v.findViewById(R.id.headerNoti);
            separator = (View) v.findViewById(R.id.separatorNoti);
        }
        /**
         * Sends the given notification to the listener when the row is tapped.
         */
        public void bind(final Notification noti, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(noti);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Notification notification);
    }

}
