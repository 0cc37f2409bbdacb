/*
 * Shows sponsors grouped by category: each row of the outer list holds a category title and a
 * nested grid of that category's sponsors, filled by a new Sponsor2Adapter on every bind. A tap on
 * a row goes to the caller's listener with its category. A tap on a sponsor in the nested grid is
 * handled here instead: it records an interaction through AccesPageAPI and, unless the stored
 * event id is 5143, opens DetailSponsorActivity with the full sponsor list and the tapped
 * sponsor's position in it. The full list is passed in apart from the categories, so that position
 * is found by id.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.DetailSponsorActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.CatSponsor2;
import com.norralix.innova2019.model.Sponsor;

import java.util.ArrayList;

public class SponsorCategory2Adapter extends RecyclerView.Adapter<SponsorCategory2Adapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<CatSponsor2> catSponsorArrayList;
    /**
     * Receives row taps with their category; sponsor taps inside a row go to the nested adapter's
     * callback in onBindViewHolder instead.
     */
    private final OnItemClickListener listener;
    /**
     * Sponsors from every category, sent whole to the detail screen and searched by id to find
     * where the tapped sponsor sits in it.
     */
    private ArrayList<Sponsor> allSponsors;

    public SponsorCategory2Adapter(Context mContext, ArrayList<Sponsor> allSponsors,ArrayList<CatSponsor2> catSponsorArrayList, OnItemClickListener listener){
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
        final CatSponsor2 catSponsor = catSponsorArrayList.get(position);
        holder.bind(catSponsor,this.listener);

        holder.title.setText(catSponsor.getName());

        // A single sponsor always gets one column, whatever getColumns returns; otherwise the
        // category's column count applies, so 5 sponsors with 3 columns lay out as a row of 3 and
        // then a row of 2.
        if(catSponsor.getSponsors().size() == 1){
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext,1));
        }else{
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext,catSponsor.getColumns()));
        }

        // Checked first so get(0) cannot throw on a category with no sponsors.
        if(!catSponsor.getSponsors().isEmpty()) {
            Log.e("neim23", "parseJSONgetSponsors: "+catSponsor.getSponsors().get(0).getName());
        }

        // Built fresh on each bind so a reused row shows the sponsors of the category now at this
        // position.
        Sponsor2Adapter adapter = new Sponsor2Adapter(mContext, catSponsor.getSponsors(), new Sponsor2Adapter.OnItemClickListener() {   //create an Object for Adapter
            @Override
            public void onItemClick(Sponsor sponsor) {

                // The interaction is recorded before the event check, so it is sent even when no
                // detail screen opens.
                AccesPageAPI accesPageAPI = new AccesPageAPI(mContext, 53);
                accesPageAPI.addInteractionContent(sponsor.getId());

                if(PreferencesNorralix.getIdEvent(mContext) != 5143) {

                    int seleccionado = sponsor.getId();
                    int index = 0;
                    // Linear search by id that keeps the last match: with ids 10, 20, 30 and a tap
                    // on 20 the index is 1, and with no match it stays 0.
                    for(int j = 0; j < allSponsors.size(); j++){
                        if(allSponsors.get(j).getId() == seleccionado){
                            index = j;
                        }
                    }
                    Log.e("loguesitosf3", "onItemClick: "+index);
                    Intent intent = new Intent(mContext, DetailSponsorActivity.class);


                    //Create the bundle
                    Bundle bundle = new Bundle();

                    //Add the bundle to the intent
                    intent.putExtra("listaSponsors", allSponsors);
                    intent.putExtra("indexSponsor", index);
                    intent.putExtra("category", catSponsor.getName());
                    intent.putExtras(bundle);

                    //Fire that second activity
                    mContext.startActivity(intent);
                }
            }
        });

        holder.recyclerView.setAdapter(adapter);

        // Categories with id 0 are shown without a heading.
        if (catSponsor.getId() == 0){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
        }

        // Visibility is set in both branches because holders are recycled: a row hidden for an
        // empty category must be shown again when it is rebound to one with sponsors.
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
        public void bind(final CatSponsor2 catSponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(catSponsor);

                }
            });
        }
        /**
         * Swaps the row's click listener for one that reports a single sponsor through
         * onSponsorClick, replacing whatever bind set.
         */
        public void bindSponsor(final Sponsor sponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSponsorClick(sponsor);

                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CatSponsor2 catSponsor);
        void onSponsorClick(Sponsor sponsor);
    }
}
