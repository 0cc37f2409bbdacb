/*
 * Shows a list of slots in a RecyclerView, where each slot either acts as a day header or as a
 * selectable start time. getItemViewType reads the slot's header flag. onCreateViewHolder and
 * onBindViewHolder use that type to pick the layout and the holder class. Header rows show the
 * slot's date as a weekday and day number. Time rows show the start time as hours and minutes, are
 * styled by their selected flag, and pass their slot to the listener when tapped.
 */
package com.norralix.innova2019.MeetingSlots;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Slot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingChooseDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Kept as the given reference, so positions index straight into the caller's list for view
     * types, binding and the item count.
     */
    private ArrayList<Slot> slotArrayList;
    private final MeetingChooseDateAdapter.OnItemClickListener listener;


    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title_choose);

        }


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date;


        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.item_dialog_meeting_slots_date);

        }


        /**
         * A new click listener is set on every bind, so a recycled row always reports the slot it
         * currently shows rather than an earlier one.
         */
        public void bind(final Slot slot, final MeetingChooseDateAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(slot);
                }
            });
        }
    }


    public MeetingChooseDateAdapter(Context mContext, ArrayList<Slot> slotArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.slotArrayList = slotArrayList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 1 is what getItemViewType returns for header slots; type 2, or any other value,
        // inflates the time row layout.
        switch (viewType) {

            case 1:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header_choose, parent, false);
                viewHolder = new MyViewHolderHeader(v1);
                break;
            default:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_dialog_meeting_slots, parent, false);
                viewHolder = new MyViewHolder(v2);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {

            case 1:
                final MyViewHolderHeader viewHolderHeader = (MyViewHolderHeader) holder;
                // Header rows use only the slot's date; their time fields are not read.
                final Slot slot = slotArrayList.get(position);
                Log.e("slotheader", "onBindViewHolder: " + slot.getHeader());
                Log.e("slotheader1", "onBindViewHolder: " + slot.getDate());

                // If the date does not match yyyy-MM-dd, the stack trace is printed and setText is
                // skipped, leaving whatever text the reused view already held.
                try {
                    viewHolderHeader.title.setText(parseFecha(slot.getDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;

            default:
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                final Slot slotDate = slotArrayList.get(position);
                viewHolder.bind(slotDate, listener);

                // A selected slot (value 1) gets a filled shape in the color from
                // PreferencesNorralix with white text; any other value gets only a grey outline
                // and grey text.
                if (slotDate.getSelected() == 1) {
                    GradientDrawable shape1 = new GradientDrawable();
                    shape1.setCornerRadius(3);
                    shape1.setStroke(2, PreferencesNorralix.getColor(mContext));
                    shape1.setColor(PreferencesNorralix.getColor(mContext));
                    viewHolder.date.setBackground(shape1);
                    viewHolder.date.setTextColor(mContext.getResources().getColor(R.color.white));

                }
                else{
                    GradientDrawable shape1 = new GradientDrawable();
                    shape1.setCornerRadius(3);
                    shape1.setStroke(2, mContext.getResources().getColor(R.color.blackEventsBox));
                    viewHolder.date.setBackground(shape1);
                    viewHolder.date.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                }

                // Keeps the text before the first two colons, so "09:30:00" becomes "09:30"; a
                // start time without a colon would throw ArrayIndexOutOfBoundsException.
                String start = slotDate.getTime_start();
                String[] partsStart = start.split(":");
                String hour = partsStart[0]+":"+partsStart[1];
                viewHolder.date.setText(hour);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any header value other than 1 (for example 0) gives view type 2.
        if (slotArrayList.get(position).getHeader() == 1) {
            return 1;
        }

        return 2;

    }

    /**
     * Called only from time rows, with the slot that was tapped; header rows set no click
     * listener.
     */
    public interface OnItemClickListener {
        void onItemClick(Slot slot);
    }

    @Override
    public int getItemCount() {
        return slotArrayList.size();
    }


    /**
     * Parses the date, then formats it with the full weekday name and the day number in the
     * default locale, and uppercases the first letter. For example, "2019-05-14" with Spanish as
     * the locale gives "martes 14" and returns "Martes 14".
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
        Date fechaDate = null;

        fechaDate = formatoDelTexto.parse(fecha);

        SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE d");
        String fechaString = formatoFecha.format(fechaDate);

        return fechaString.substring(0, 1).toUpperCase() + fechaString.substring(1);
    }
}
