/*
 * Lists BlankPage items in a RecyclerView, one item_recycler_blank_page row per element showing
 * only its title, and reports taps on a row to the OnItemClickListener given to the constructor.
 * onCreateViewHolder inflates a row, MyViewHolder keeps its title view, and onBindViewHolder sets
 * the click target and the text for the position.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.BlankPage;

import java.util.ArrayList;

public class BlankPageAdapter extends RecyclerView.Adapter<BlankPageAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<BlankPage> blankPageArrayList;
    /**
     * Called with the BlankPage of the tapped row.
     */
    private final BlankPageAdapter.OnItemClickListener listener;

    public BlankPageAdapter(Context mContext, ArrayList<BlankPage> blankPageArrayList, BlankPageAdapter.OnItemClickListener listener) {
        this.mContext = mContext;
        this.blankPageArrayList = blankPageArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Prendo giusto il titolo della pagina
         */

        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.blank_page_title);
        }

        public void bind(final BlankPage blankPage, final BlankPageAdapter.OnItemClickListener listener) {
            // Each bind replaces the listener left by the holder's previous row, so a tap reports
            // the page currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(blankPage);
                }
            });
        }
    }

    @Override
    public BlankPageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_blank_page, parent, false);
        return new BlankPageAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BlankPageAdapter.MyViewHolder holder, final int position) {


        // The click binding and the title both read the same list element for this position.
        holder.bind(blankPageArrayList.get(position), listener);

        final BlankPage row;

        // Prendo la pagina corrente
        row = blankPageArrayList.get(position);
        holder.title.setText(row.getTitle());


    }

    @Override
    public int getItemCount() {
        // The count comes from the list reference stored by the constructor, so changes to that
        // list show once RecyclerView is notified.
        return blankPageArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(BlankPage blankPage);
    }
}
