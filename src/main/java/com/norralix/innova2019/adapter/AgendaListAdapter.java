/*
 * Lists agenda sessions grouped by day. Each row has a time range, a name, a location and a date
 * header such as "3" + R.string.of + "October, 2019". The header shows only on the first row of
 * each date, found by comparing the date part with the previous row. updateData swaps the list
 * contents in place and redraws every row. Row taps go to onItemClick.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Agenda;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AgendaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Agenda> agendaArrayList;
    private Context mContext;

    /**
     * Listener
     */
    private final AgendaListAdapter.OnItemClickListener listener;

    /**
     * Constructor of the class
     */
    public AgendaListAdapter(ArrayList<Agenda> agendaArrayList, Context mContext, AgendaListAdapter.OnItemClickListener listener) {
        this.agendaArrayList = agendaArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda_list, parent, false);
        return new MyViewHolderAgenda(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Agenda agenda = agendaArrayList.get(position);
        // The cast holds because onCreateViewHolder only ever creates MyViewHolderAgenda.
        final AgendaListAdapter.MyViewHolderAgenda myHolder = (AgendaListAdapter.MyViewHolderAgenda) holder;

        myHolder.status.setBackgroundColor(PreferencesNorralix.getColor(mContext));

        // Seconds are dropped, e.g. "09:30:00" becomes "09:30".
        myHolder.hour.setText(parseDateStart(agenda.getTime_start()) + " - " + parseDateStart(agenda.getTime_end()));
        myHolder.name.setText(agenda.getName());

        // An empty location hides the block. The text is set only when the block is shown.
        if (agenda.getLocation().equals("")) {
            myHolder.linearLayoutLocation.setVisibility(View.GONE);
        }else{
            myHolder.linearLayoutLocation.setVisibility(View.VISIBLE);
            myHolder.location.setText(agenda.getLocation());
        }

        //Fecha
        String datetime = agenda.getDate() + " " + agenda.getTime_start();
        // Parses date plus start time. Its result is overwritten by the next block whenever that
        // block's parse succeeds.
        try {
            String myFecha = parseFecha(datetime);
            myHolder.header.setText(myFecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Parses getDate() alone with a pattern that also expects a time. It fails unless the date
        // already carries one, and then the header keeps the text from the block above.
        try {
            String myAux = agenda.getDate();
            String myFecha = parseFecha(myAux);
            myHolder.header.setText(myFecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // parts[0] is the text before the first whitespace, e.g. "2019-10-03 00:00:00" gives
        // "2019-10-03". That date part decides grouping.
        String[] parts = agenda.getDate().split("\\s+");

        if (position > 0){
            String[] partsB = agendaArrayList.get(position-1).getDate().split("\\s+");

            // Same date as the previous row hides the header. The first row always shows it.
            if (parts[0].equalsIgnoreCase(partsB[0])) {
                myHolder.header.setVisibility(View.GONE);
            }else{
                myHolder.header.setVisibility(View.VISIBLE);
            }
        }else{
            myHolder.header.setVisibility(View.VISIBLE);
        }

        // The row listener is set last and replaced on each bind.
        myHolder.bind(agenda, listener);
    }

    /**
     * Traces "2019-10-03 09:30:00" to day 3, the default-locale month name and year 2019. It
     * returns "3" + R.string.of + month + ", 2019" and throws ParseException on text that doesn't
     * match the pattern.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = simpl.parse(fecha);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int anio = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Format formatter = new SimpleDateFormat("MMMM");
        String mes = formatter.format(calendar.getTime());

        return day + mContext.getString(R.string.of) + mes + ", " + anio;
    }

    /**
     * Keeps hour and minute; input without ':' throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateStart(String hour){
        String[] hora = hour.split(":");
        return hora[0]+":"+hora[1];
    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    /**
     * The argument must be a different list object, because clearing first would also empty it if
     * it were the adapter's own list.
     */
    public void updateData(ArrayList<Agenda> agendas) {
        agendaArrayList.clear();
        agendaArrayList.addAll(agendas);

        // Rebinds every visible row, because no per-item change is reported.
        notifyDataSetChanged();
    }

    /**
     * MyViewHolderAgenda
     */
    public class MyViewHolderAgenda extends RecyclerView.ViewHolder {
        public TextView name, hour, speakers, moderators, location, header;
        public LinearLayout linearLayoutSpeakers, linearLayoutModerators, linearLayoutLocation, linearLayoutHour;
        public View status;

        public MyViewHolderAgenda(View view) {
            super(view);
            name = view.findViewById(R.id.agendaNameList);
            hour = view.findViewById(R.id.agendaHourList);
            location = view.findViewById(R.id.agendaLocationList);

            linearLayoutSpeakers = view.findViewById(R.id.layoutSpeakerAgendaList);
            linearLayoutModerators = view.findViewById(R.id.layoutModeratorAgendaList);
            linearLayoutLocation = view.findViewById(R.id.layoutLocationAgendaList);
            linearLayoutHour = view.findViewById(R.id.layoutHourAgendaList);

            status = view.findViewById(R.id.status_agenda_list);

            speakers = view.findViewById(R.id.agendaSpeakerList);
            moderators = view.findViewById(R.id.agendaModeratorList);
            header = view.findViewById(R.id.itemHeaderAgenda);
        }

        public void bind(final Agenda Agenda, final AgendaListAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(Agenda);
                }
            });
        }
    }

    /**
     * Item Click Listener
     */
    public interface OnItemClickListener{
        void onItemClick(Agenda agenda);
    }
}
