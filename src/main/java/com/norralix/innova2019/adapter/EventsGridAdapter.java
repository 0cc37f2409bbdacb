/*
 * Shows events as RecyclerView cards, each with a title, a main image and a long-form start date,
 * and sends a tapped card's Event to the listener. Every position uses the same layout and holder
 * type, whatever getItemViewType returns.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final OnItemClickListener listener;
    private Context mContext;
    private List<Event> events;

    public EventsGridAdapter(Context context, List<Event> events, OnItemClickListener listener) {
        mContext = context;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns isSeparator as the view type. This only keeps holders for different values in
        // separate recycling pools, because onCreateViewHolder ignores the type and builds the
        // same card.
        return events.get(position).getIsSeparator();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_events_card, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast always holds, because onCreateViewHolder creates only this holder type.
        ViewHolder viewHolder = (ViewHolder)holder;

            Event event = events.get(position);
            viewHolder.title.setText(event.getName());

            // With an empty main_image no load is started, and the image view is not touched.
            if (!event.getMain_image().equals("")) {
                Picasso.get()
                        .load(event.getMain_image())
                        .into(viewHolder.image); //foto
            }

            try {
                // Example: "2019-03-05 14:30:00" becomes "05 March, 2019" in an English locale. It
                // is built from separate formats for the two-digit day, the full month name and
                // the year.
                Date date=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(event.getDate_start());
                SimpleDateFormat formetDate=new SimpleDateFormat("dd");
                SimpleDateFormat dateYear=new SimpleDateFormat("yyyy");
                SimpleDateFormat postFormater = new SimpleDateFormat("MMMM");
                String newDateStr = formetDate.format(date);
                String newDateYear = dateYear.format(date);
                String dateFinal= newDateStr+" "+postFormater.format(date)+", "+newDateYear;
                viewHolder.day.setText(dateFinal);
            } catch (ParseException e) {
                e.printStackTrace();
                // On a parse failure the date text is cleared, so a recycled card shows no date
                // rather than an earlier one.
                viewHolder.day.setText("");
            }


        viewHolder.bind(event, listener);

    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        public ImageView image;
        public TextView title;
        public TextView day;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_event_image);
            title = (TextView) itemView.findViewById(R.id.item_event_title);
            day = (TextView) itemView.findViewById(R.id.item_event_day);
        }


        /**
         * Replaces any earlier click handler on the card, so the listener receives the Event bound
         * last.
         */
        public void bind(final Event item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Event item);
    }
}
