/*
 * Lists the time slots of one session, each row in one of three states. A slot is "registered"
 * when getMy() is 1, "full" when capacity minus assistance is 0 or less, and open otherwise. Only
 * the open and registered views take taps: register calls setAgendaSlot and registered calls
 * unsetAgendaSlot. Every row also shows its time range and the number of places left.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Agenda;
import com.norralix.innova2019.model.AgendaSlot;

import java.util.ArrayList;

public class AgendaSlotAdapter extends RecyclerView.Adapter<AgendaSlotAdapter.MyViewHolder> {

    /**
     * Global and context
     */
    private Context context;

    /**
     * ArrayList of slots
     */
    private ArrayList<AgendaSlot> agendaSlotArrayList;

    /**
     * Agenda
     */
    private Agenda agenda;

    /**
     * Listener
     */
    private final OnItemClickListener listener;

    public AgendaSlotAdapter(ArrayList<AgendaSlot> agendaSlotArrayList, Agenda agenda, Context context, OnItemClickListener listener) {
        this.agendaSlotArrayList = agendaSlotArrayList;
        this.context = context;
        this.agenda = agenda;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return agendaSlotArrayList.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda_slot, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final AgendaSlot slot = agendaSlotArrayList.get(position);
        holder.bind(slot, listener);

        // Registration is checked first, so a user's own slot shows as registered even when it is
        // full. For example, capacity 20 with assistance 20 and getMy() 0 shows as full.
        if (slot.getMy() == 1){
            holder.full.setVisibility(View.GONE);
            holder.register.setVisibility(View.GONE);
            holder.registered.setVisibility(View.VISIBLE);
        }else if (slot.getCapacity()-slot.getAssistance() <= 0){
            holder.full.setVisibility(View.VISIBLE);
            holder.register.setVisibility(View.GONE);
            holder.registered.setVisibility(View.GONE);
        }else{
            holder.full.setVisibility(View.GONE);
            holder.register.setVisibility(View.VISIBLE);
            holder.registered.setVisibility(View.GONE);

            // Open slots get a new 1-pixel green-outline background, default typeface and green
            // text for time and places left.
            GradientDrawable shape =  new GradientDrawable();
            shape.setStroke(1, context.getResources().getColor(R.color.green_agenda_register));
            holder.register.setBackground(shape);
            holder.time.setTypeface(Typeface.DEFAULT);
            holder.left.setTypeface(Typeface.DEFAULT);

            holder.time.setTextColor(context.getResources().getColor(R.color.green_agenda_register));
            holder.left.setTextColor(context.getResources().getColor(R.color.green_agenda_register));
        }

        // Each time keeps its first two ':' parts, e.g. "10:00:00" becomes "10:00".
        String timeH = slot.getTime_start().split(":")[0] + ":" + slot.getTime_start().split(":")[1];
        String timeH2 = slot.getTime_end().split(":")[0] + ":" + slot.getTime_end().split(":")[1];

        String time = timeH + " - " + timeH2;

        holder.time.setText(time);

        // Places left is capacity minus assistance and can be negative. For example, 30 - 28 gives
        // 2, shown with R.string.left.
        int left = slot.getCapacity()-slot.getAssistance();

        // The singular string is used only for exactly 1; zero and negative counts use the plural
        // string.
        if (left == 1){
            holder.left.setText(left + " " + context.getString(R.string.left_singular));
        }else{
            holder.left.setText(left + " " + context.getString(R.string.left));
        }
    }

    /**
     * MyViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView time, left;
        public LinearLayout full, registered;
        public RelativeLayout register;

        public MyViewHolder(View view){
            super(view);
            time = view.findViewById(R.id.agenda_slot_time);
            left = view.findViewById(R.id.agenda_slot_left);
            full = view.findViewById(R.id.agenda_slot_layout_full);
            registered = view.findViewById(R.id.agenda_slot_layout_registered);
            register = view.findViewById(R.id.agenda_slot_layout_register);
        }

        /**
         * Both listeners are replaced on each bind, so a recycled row reports its current slot.
         * The full layout gets no listener.
         */
        public void bind(final AgendaSlot agendaSlot, final OnItemClickListener listener) {
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setAgendaSlot(agendaSlot);
                }
            });

            registered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.unsetAgendaSlot(agendaSlot);
                }
            });
        }
    }

    /**
     * Item Click Listener
     */
    public interface OnItemClickListener{
        void setAgendaSlot(AgendaSlot agendaSlot);
        void unsetAgendaSlot(AgendaSlot agendaSlot);
    }
}
