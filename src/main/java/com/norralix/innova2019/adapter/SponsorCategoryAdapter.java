/*
 * Shows attendees grouped by sponsor category: each row holds a category title and a nested list
 * of that category's attendees, filled by a new SponsorAdapter on every bind. A tap on a row goes
 * to the caller's listener with its category. A tap on an attendee first rebinds the row's own
 * click to that attendee. Then, unless the stored event id is 5143, it opens
 * DetailAttendeeActivity with the full attendee list and the tapped attendee's position in it.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.DetailAttendeeActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.CatSponsor;

import java.util.ArrayList;

public class SponsorCategoryAdapter extends RecyclerView.Adapter<SponsorCategoryAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<CatSponsor> catSponsorArrayList;
    private final OnItemClickListener listener;
    /**
     * Attendees from every category, sent whole to the detail screen and searched by id for the
     * start index.
     */
    private ArrayList<Attendee> allSponsors;

    public SponsorCategoryAdapter(Context mContext, ArrayList<Attendee> allSponsors,ArrayList<CatSponsor> catSponsorArrayList, OnItemClickListener listener){
        this.mContext = mContext;
        this.catSponsorArrayList = catSponsorArrayList;
        this.listener = listener;
        this.allSponsors = allSponsors;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor_category,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CatSponsor catSponsor = catSponsorArrayList.get(position);
        holder.bind(catSponsor,this.listener);

        holder.title.setText(catSponsor.getName());


        // Stored event ids 5143 and 5144 lay attendees out in a two-column grid; any other event
        // gets a single vertical list.
        if(PreferencesNorralix.getIdEvent(mContext) == 5143 || PreferencesNorralix.getIdEvent(mContext) == 5144 ) {
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        }else{
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            holder.recyclerView.setLayoutManager(layoutManager);
        }

        SponsorAdapter adapter = new SponsorAdapter(mContext, catSponsor.getSponsors(), new SponsorAdapter.OnItemClickListener() {   //create an Object for Adapter
            @Override
            public void onItemClick(Attendee attendee) {
                // Replaces the row click listener set by bind, so later taps on the row itself
                // report this attendee through onSponsorClick rather than the category, until the
                // row is bound again.
                holder.bindSponsor(attendee,listener);
                // Only 5143 skips navigation; 5144 shares the grid layout above but still opens
                // the detail screen.
                if(PreferencesNorralix.getIdEvent(mContext) != 5143) {

                    int seleccionado = attendee.getId();
                    int index = 0;
                    // Keeps the last index whose id matches the tapped attendee: ids 7, 9, 12 and
                    // a tap on 12 give 2, and no match leaves 0, the first entry.
                    for(int j = 0; j < allSponsors.size(); j++){
                        if(allSponsors.get(j).getId() == seleccionado){
                            index = j;
                        }
                    }
                    Intent intent = new Intent(mContext, DetailAttendeeActivity.class);


                    //Create the bundle
                    Bundle bundle = new Bundle();

                    //Add the bundle to the intent
                    intent.putExtra("listaAttendees", allSponsors);
                    intent.putExtra("indexAttendee", index);
                    intent.putExtras(bundle);

                    //Fire that second activity
                    mContext.startActivity(intent);
                }
            }
        });

        holder.recyclerView.setAdapter(adapter);

        // A category id of 0 shows its attendees with no heading.
        if (catSponsor.getId() == 0){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
        }

        // Both visibility branches are needed because holders are recycled; an empty category
        // hides the whole row, title included.
        if (catSponsor.getSponsors().size() == 0){
            holder.itemView.setVisibility(View.GONE);
        }else{
            holder.itemView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return catSponsorArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recyclerView;


        public MyViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.item_sponsor_category_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.item_sponsor_category_sponsors);

        }
        public void bind(final CatSponsor catSponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(catSponsor);

                }
            });
        }
        /**
         * Called from the nested adapter's callback, not from onBindViewHolder directly.
         */
        public void bindSponsor(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSponsorClick(attendee);

                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CatSponsor catSponsor);
        void onSponsorClick(Attendee attendee);
    }
}
