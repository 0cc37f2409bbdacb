/*
 * Lists SectionPage titles in a RecyclerView and reports taps to the listener given at
 * construction. Each bind attaches a fresh click handler that captures that position's page. A
 * recycled row therefore reports the page it now shows, not the one it held before.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.SectionPage;

import java.util.ArrayList;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<SectionPage> pageArrayList;
    private final OnItemClickListener listener;

    /**
     * Callback for a tapped row; it receives the SectionPage object itself, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(SectionPage item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titlePage;

        public MyViewHolder(View view) {
            super(view);
            titlePage = view.findViewById(R.id.item_page_title);
        }
        /**
         * Setting the click listener replaces any earlier one on the row. The item is captured at
         * bind time, so a later click reports the object that was bound even if the list has
         * changed since.
         */
        public void bind(final SectionPage item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    public SectionAdapter(Context mContext, ArrayList<SectionPage> pageArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.pageArrayList = pageArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_page, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(pageArrayList.get(position), listener);
        SectionPage sectionPage = pageArrayList.get(position);
        holder.titlePage.setText(sectionPage.getTitle());
    }

    @Override
    public int getItemCount() {
        // This reads the live list size, so the adapter must be notified whenever the caller
        // changes the list.
        return pageArrayList.size();
    }
}
