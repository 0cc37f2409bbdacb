/*
 * Lists Agenda sessions in a RecyclerView. Each row shows the session name, a date formatted by
 * ParseLocalTime.getStyleDate, and an hour range built from the start and end times cut to hours
 * and minutes. The last row hides its separator so the list ends without a trailing divider. Taps
 * pass the bound Agenda to the listener.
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

public class SpeakerAgendaAdapter extends RecyclerView.Adapter<SpeakerAgendaAdapter.MyViewHolder> {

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
        public void bind(final Agenda item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

        }

    }


    public SpeakerAgendaAdapter(Context mContext, ArrayList<Agenda> agendaArrayList, OnItemClickListener listener) {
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

        // The name is trimmed, so surrounding spaces in the data do not shift the text.
        holder.name.setText(speaker.getName().trim());

        holder.date.setText(ParseLocalTime.getStyleDate(speaker.getDate()));

        // A start of "09:30:00" and an end of "10:15:00" give "09:30 - 10:15".
        holder.hour.setText(parseFecha(speaker.getTime_start())+ " - "+parseFecha(speaker.getTime_end()));

        // The final row, at index size minus one, gets no visible divider. INVISIBLE keeps the
        // divider's space in the layout.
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
        // Splitting "9:05" on ":" gives ["9", "05"], so the result is "9:05". A string with no
        // colon gives one part, and parts[1] throws ArrayIndexOutOfBoundsException; a null time
        // throws NullPointerException.
        String[] parts = fecha.split(":");

        return parts[0]+":"+parts[1];
    }

    }
