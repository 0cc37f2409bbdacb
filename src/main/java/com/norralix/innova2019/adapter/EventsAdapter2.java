/*
 * Shows a mixed RecyclerView list of events and section separators, using each Event's isSeparator
 * value as its view type. Type 0 rows use the event layout: name, a line with short date and
 * location, an elevated or plain background, and a logo or fallback avatar. Type 1 rows use the
 * separator layout and show only the Event's name as a heading. The list and listener are kept as
 * given, and tapping an event row passes that row's Event to the listener.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class EventsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private final OnItemClickListener listener;
    private Context mContext;
    private List<Event> events;

    public EventsAdapter2(Context context, List<Event> events, OnItemClickListener listener) {
        mContext = context;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The value is returned unchanged as the view type, so it must be 0 or 1 to match the
        // cases in onCreateViewHolder and onBindViewHolder.
        return events.get(position).getIsSeparator();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Both layouts are inflated on each call, and only the one that matches viewType is
        // wrapped in a holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_events, parent, false);
        View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_events_separator, parent, false);

        switch (viewType){
            case 0:
                return new ViewHolder1(view);
            case 1:
                return new ViewHolderSeparator(view2);
            // Any other view type gets an event holder, but onBindViewHolder has no case for it,
            // so such a row keeps the layout's inflated defaults.
            default:
                return new ViewHolder1(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own view type, which is the type getItemViewType gave for this
        // position, so each cast below matches the holder built in onCreateViewHolder.
        switch (holder.getItemViewType()){
            case 0:

                ViewHolder1 viewHolder1 = (ViewHolder1)holder;
                viewHolder1.nameEvent.setText(events.get(position).getName()); //nombre
                try {
                    // Example: date_start "2019-03-05 14:30:00" and location "Hall A" give "Mar,
                    // 05 · Hall A" in an English locale. If parsing throws, this text view is not
                    // set.
                    viewHolder1.descEvent.setText(parseFecha(events.get(position).getDate_start()) + " · " + events.get(position).getUbicacion());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both branches set the background, so a recycled row that showed the shadow
                // border loses it when bound to a plain event.
                if(events.get(position).getIsElevated() == 1){
                    viewHolder1.layout.setBackground(mContext.getResources().getDrawable(R.drawable.border_shadow_event));
                }else{
                    viewHolder1.layout.setBackgroundColor(mContext.getResources().getColor(R.color.blanco));
                }

                // An empty logo string shows the bundled avatar; setting it in the else branch
                // also replaces an image left from a recycled row.
                if(!events.get(position).getLogo().equals("")) {
                    Picasso.get()
                            .load(events.get(position).getLogo())
                            .into(viewHolder1.imageEvent); //foto
                }else{
                    viewHolder1.imageEvent.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }

                // The click handler is set again on every bind, so a recycled view reports the
                // Event now at its position.
                viewHolder1.bind(events.get(position), listener);
                break;
            case 1:
                ViewHolderSeparator viewHolderSeparator = (ViewHolderSeparator)holder;
                viewHolderSeparator.separatorEvent.setText(events.get(position).getName());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {


        public ImageView imageEvent;
        public TextView nameEvent;
        public TextView descEvent;

        public RelativeLayout layout;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageEvent = (ImageView) itemView.findViewById(R.id.itemImageEvent);
            nameEvent = (TextView) itemView.findViewById(R.id.itemNameEvent);
            descEvent = (TextView) itemView.findViewById(R.id.itemDescEvent);

            layout = itemView.findViewById(R.id.layoutEventItem);
        }

        public void bind(final Event item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    class ViewHolderSeparator extends RecyclerView.ViewHolder {

        public TextView separatorEvent;
        public RelativeLayout layout;

        public ViewHolderSeparator(View view) {
            super(view);
            separatorEvent = (TextView) view.findViewById(R.id.itemSeparatorEvent);
            layout = itemView.findViewById(R.id.layoutEventItem);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Event item);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and returns the month abbreviation, a comma and the
     * two-digit day, both in the default locale. Input in any other shape throws ParseException to
     * the caller.
     */
    private String parseFecha(String fecha) throws ParseException {

        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = inFormat.parse(fecha);
        SimpleDateFormat outFormat = new SimpleDateFormat("MMM, dd");
        String goal = outFormat.format(date);

        return goal;
    }
}
