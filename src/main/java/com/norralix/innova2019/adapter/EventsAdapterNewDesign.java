/*
 * Lists events as cards, each showing a background image or an empty placeholder, a date or date
 * range, and the event's name. onCreateViewHolder inflates the card layout. onBindViewHolder
 * passes the Event, the adapter's Context and its listener to the holder's bindInscritos, which
 * fills the views and sets the click handler. The date text comes from parseFecha, which needs the
 * Context for the string resource it puts between day and month.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventsAdapterNewDesign extends RecyclerView.Adapter<EventsAdapterNewDesign.EventosViewHolder>{

    private ArrayList<Event> datos;
    private Context context;
    private final OnItemClickListener listener;

    public EventsAdapterNewDesign(ArrayList<Event> datos, Context context, OnItemClickListener listener) {
        this.datos = datos;
        this.context = context;
        this.listener = listener;
    }


    /**
     * Builds the day of month, the R.string.of text, the month abbreviation, a space and the year.
     * The day is not zero-padded: "2019-03-05 10:00:00" gives "5", then the resource text, then
     * "Mar 2019" in an English locale. Unparseable input throws ParseException.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = inFormat.parse(fecha);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat mesFormat = new SimpleDateFormat("MMM");
        Date date2 = calendar.getTime();
        String month = mesFormat.format(date2);

        int year = calendar.get(Calendar.YEAR);

        return day + context.getString(R.string.of) + month + " " + year;
    }

    @Override
    public EventosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_event_cardview_layout,parent, false);
        return new EventosViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EventsAdapterNewDesign.EventosViewHolder holder, int position) {
        // All binding is done in the holder; the adapter only supplies its own Context and
        // listener.
        holder.bindInscritos(datos.get(position), context, listener);

    }


    @Override
    public int getItemCount() {
        return datos.size();
    }

    public class EventosViewHolder extends RecyclerView.ViewHolder {

        private ImageView logo;
        private ImageView emptyImage;
        private TextView title;
        private TextView date;

        public EventosViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.item_event_image);
            emptyImage = (ImageView) itemView.findViewById(R.id.empty_event_image);
            title = (TextView) itemView.findViewById(R.id.item_event_title);
            date = (TextView) itemView.findViewById(R.id.item_event_day);

        }

        /**
         * A null Event is only logged, and the card's views stay as they were.
         */
        public void bindInscritos(final Event event, final Context context, final OnItemClickListener listener) {

            if (event == null){
                Log.e("SOCOSOSO", "bindInscritos: SOC NULL "+event );
            } else {
                // Only one of the two image views is visible at a time. Each branch sets both
                // visibilities, so the state of a recycled card is fully reset.
                if (!event.getBackground().equals("")){

                    emptyImage.setVisibility(View.GONE);
                    logo.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(event.getBackground())
                            .into(logo);
                } else {
                    logo.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }

                // An empty date_end shows the start date alone; otherwise both dates are joined
                // with " - ". If either date fails to parse, the text is not set.
                if (!event.getDate_end().equals("")){
                    try {
                        date.setText(parseFecha(event.getDate_start()) + " - " + parseFecha(event.getDate_end()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        date.setText(parseFecha(event.getDate_start()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                title.setText(event.getName());


                // The lambda captures this Event, so the listener gets the item most recently
                // bound to this card.
                itemView.setOnClickListener(view -> {

                    listener.onItemClick(event);

                });

            }

        }
    }

    public interface OnItemClickListener {
        void onItemClick(Event item);
    }


}
