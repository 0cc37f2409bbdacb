/*
 * Binds Agenda sessions into the item_listview_speaker_agenda row layout. Each row gets the
 * trimmed session name, a date styled by ParseLocalTime.getStyleDate, and a start–end range in
 * hours and minutes. The row at the end of the list has its separator made invisible. A tap hands
 * the bound Agenda to the listener supplied at construction.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.model.Agenda;

import java.util.ArrayList;

public class SpeakerAgendaModeratorAdapter extends RecyclerView.Adapter<SpeakerAgendaModeratorAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Agenda> agendaArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Agenda item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, hour, date;
        View separator;

        public MyViewHolder(View view) {
            super(view);

            date            = view.findViewById(R.id.item_speaker_agenda_date);
            name            = view.findViewById(R.id.item_speaker_agenda_name);
            hour            = view.findViewById(R.id.item_speaker_agenda_hour);
            separator       = view.findViewById(R.id.separatorSpeaker);
        }
        /**
         * The item is captured at bind time, so a click reports the session bound to this row even
         * after the row is recycled and bound again.
         */
        public void bind(final Agenda item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

        }


    }


    public SpeakerAgendaModeratorAdapter(Context mContext, ArrayList<Agenda> agendaArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.agendaArrayList = agendaArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speaker_agenda, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(agendaArrayList.get(position), listener);
        Agenda speaker = agendaArrayList.get(position);

        holder.name.setText(speaker.getName().trim());
        holder.date.setText(ParseLocalTime.getStyleDate(speaker.getDate()));
        // For times "14:00:00" and "15:30:00" this shows "14:00 - 15:30". Both times go through
        // parseFecha, so each needs at least one colon.
        holder.hour.setText(parseFecha(speaker.getTime_start())+" - "+parseFecha(speaker.getTime_end()));
        // Only the position equal to size minus one takes this branch, which hides the divider
        // under the last session.
        if(position == agendaArrayList.size()-1){
            holder.separator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    // Keeps only "HH:mm" from a time string like "HH:mm:ss"
    public String parseFecha(String fecha){
        // "18:45:00" splits into ["18", "45", "00"], and only the first two parts are kept. Input
        // without a colon throws ArrayIndexOutOfBoundsException at parts[1].
        String[] parts = fecha.split(":");

        return parts[0]+":"+parts[1];
    }

    }
