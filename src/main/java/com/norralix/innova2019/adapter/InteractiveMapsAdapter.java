/*
 * Adapter for a list of InteractiveMap entries, with one row per entry inflated from
 * item_listview_interactive_map. Its holder offers a bind helper that routes a row tap to the
 * caller's OnItemClickListener with that row's entry.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.InteractiveMap;

import java.util.ArrayList;

public class InteractiveMapsAdapter extends RecyclerView.Adapter<InteractiveMapsAdapter.MyViewHolder> {

    /**
     * Entries by position; getItemCount returns this list's size, so the row count always follows
     * it.
     */
    private ArrayList<InteractiveMap> interactiveMapsArrayList;
    private Context mContext;

    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView date;
        public TextView hour;
        public ConstraintLayout header;
        public View separator;

        public MyViewHolder(View view) {
            super(view);
        }

        /**
         * Replaces any earlier click handler on the row, so the most recent bind decides which
         * entry a tap reports.
         */
        public void bind(final InteractiveMap interactiveMap, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(interactiveMap);
                }
            });
        }
    }


    /**
     * The listener is final and is read by the holder's bind helper, so a new adapter is needed to
     * change it.
     */
    public InteractiveMapsAdapter(Context mContext, ArrayList<InteractiveMap> interactiveMapsArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.interactiveMapsArrayList = interactiveMapsArrayList;
        this.listener = listener;
    }

    @Override
    public InteractiveMapsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_interactive_map, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final InteractiveMap interactiveMap = interactiveMapsArrayList.get(position);
    }

    @Override
    public int getItemCount() {
        return interactiveMapsArrayList.size();
    }

    /**
     * Callback that receives the entry of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(InteractiveMap interactiveMap);
    }
}
