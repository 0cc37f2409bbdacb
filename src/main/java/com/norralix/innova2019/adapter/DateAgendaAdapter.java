/*
 * Shows one row per Agenda date and forwards taps, with the view, position and Agenda, to a
 * listener set through SetOnItemClickListener. The selected date is drawn in white on the tab
 * background and the other dates in translucent white. Each Agenda's date string is turned into a
 * month name and day by parseDate, which uses getMonth. The listener is optional: until it is set,
 * taps do nothing.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Agenda;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateAgendaAdapter extends RecyclerView.Adapter<DateAgendaAdapter.AnimeViewHolder> {

    private
    List<Agenda> items;
    private Context context;

    /**
     * This is null until SetOnItemClickListener is called, and onClick checks for null before
     * using it.
     */
    OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textView;

        public AnimeViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.dateAgendaType);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The position is read at tap time, so the Agenda passed is the one currently
                // bound to this holder.
                mItemClickListener.onItemCLick(view, getPosition(), items.get(getPosition()));
            }
        }
    }

    public DateAgendaAdapter(List<Agenda> items, Context ctx) {
        this.items = items;
        this.context = ctx;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_date, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AnimeViewHolder viewHolder, final int i) {
        // The unselected branch clears the background, so a recycled view does not keep the tab
        // background it was given earlier.
        if(items.get(i).getSelected() == 1){
            viewHolder.textView.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.textView.setBackgroundResource(R.drawable.tabs_agenda);
        }else{
            // In the ARGB form the alpha byte 0x80 is 128 of 255, which gives white at about half
            // opacity.
            viewHolder.textView.setTextColor(Color.parseColor("#80ffffff"));
            viewHolder.textView.setBackgroundResource(0);
        }
        // The label is rebuilt from the date string on every bind, for example "2019-05-14"
        // becomes "May 14" in an English locale.
        viewHolder.textView.setText(parseDate(items.get(i).getDate()));
    }

    public interface OnItemClickListener {
        void onItemCLick(View view, int position, Agenda model);
    }

    /**
     * The date must split on "-" into at least three parts, with the month number second and the
     * day third. Fewer parts throw ArrayIndexOutOfBoundsException. The day is kept as written, so
     * "2019-05-04" gives "May 04".
     */
    public String parseDate(String date){
        String[] parts = date.split("-");
        String month = getMonth(parts[1]);
        String day = parts[2];

        return month + " " + day;
    }

    /**
     * Parses the argument as a month number and formats it with "MMMM", so it yields a month
     * name in the default locale; a parse failure returns "".
     */
    public String getMonth(String day){
        String strMonth = "";

        try {
            SimpleDateFormat input = new SimpleDateFormat("MM");
            // A pattern of only "MM" yields a date inside that month, and "MMMM" then prints that
            // month's full name.
            Date date = input.parse(day);
            strMonth = new SimpleDateFormat("MMMM").format(date);

        }catch (ParseException e){
            e.printStackTrace();
        }

        return strMonth;
    }
}
