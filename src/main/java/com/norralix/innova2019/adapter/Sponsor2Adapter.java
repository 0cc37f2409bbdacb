/*
 * Shows sponsors as a logo or, when the logo string is empty, as a colored circle holding the
 * first letter of the sponsor's name. The stored event id from PreferencesNorralix picks both the
 * row layout in onCreateViewHolder and how the letter circle is colored in onBindViewHolder. Ids
 * 5143 and 5144 use item_listview_sponsor2 with a flat background color; any other id uses
 * item_listview_sponsor3 with a rounded GradientDrawable. Both methods read the id on every call,
 * so they agree only while the stored id stays the same between row creation and binding.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Sponsor;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Sponsor2Adapter extends RecyclerView.Adapter<Sponsor2Adapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Sponsor> sponsorArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Sponsor item);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageSponsor;
        public TextView nameSponsor;
        public CircleImageView background;
        public TextView letter;


        public MyViewHolder(View view) {
            super(view);
            imageSponsor = (ImageView) view.findViewById(R.id.itemImageSponsor);
            nameSponsor = (TextView) view.findViewById(R.id.itemNameSponsor);
            background = view.findViewById(R.id.background_letter_color);
            letter = view.findViewById(R.id.background_letter_letter);
        }
        public void bind(final Sponsor item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    public Sponsor2Adapter(Context mContext, ArrayList<Sponsor> sponsorArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.sponsorArrayList = sponsorArrayList;
        this.listener = listener;
    }

    /**
     * Returns the default type, so all rows share one view type and the layout depends only on the
     * event id.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The id is read twice: 5143 passes the first test, 5144 the second, and any other id
        // falls through to the sponsor3 layout.
        if(PreferencesNorralix.getIdEvent(mContext) == 5143 || PreferencesNorralix.getIdEvent(mContext) == 5144 ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor2, parent, false);
            return new MyViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor3, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Sponsor sponsor = sponsorArrayList.get(position);
        holder.bind(sponsor, listener);
        if (PreferencesNorralix.getIdEvent(mContext) == 5143 || PreferencesNorralix.getIdEvent(mContext) == 5144) {
            if (!sponsor.getLogo().equals("")) {
                holder.imageSponsor.setVisibility(View.VISIBLE);
                holder.letter.setVisibility(View.GONE);
                holder.background.setVisibility(View.GONE);
                // resize(0, 150) scales the logo to 150 pixels high and lets Picasso derive the
                // width from the aspect ratio, so a 300x100 logo becomes 450x150.
                Picasso.get().load(sponsorArrayList.get(position).getLogo()).resize(0, 150).into(holder.imageSponsor);
            } else {
                holder.imageSponsor.setVisibility(View.GONE);
                holder.letter.setVisibility(View.VISIBLE);
                holder.background.setVisibility(View.VISIBLE);
                // charAt(0) needs a non-empty name; an empty name throws
                // StringIndexOutOfBoundsException. Here the letter circle gets a flat color
                // through setBackgroundColor.
                holder.letter.setText(sponsor.getName().charAt(0)+"");
                holder.background.setBackgroundColor(PreferencesNorralix.getColor(mContext));
            }
        }else {
            // Each branch sets the image, letter and background visibility, since a recycled row
            // may still carry the state of the sponsor it showed before.
            if (!sponsor.getLogo().equals("")) {
                holder.imageSponsor.setVisibility(View.VISIBLE);
                holder.letter.setVisibility(View.GONE);
                holder.background.setVisibility(View.GONE);
                Picasso.get().load(sponsorArrayList.get(position).getLogo()).resize(0, 150).into(holder.imageSponsor);
            } else {
                holder.imageSponsor.setVisibility(View.GONE);
                holder.letter.setVisibility(View.VISIBLE);
                holder.background.setVisibility(View.VISIBLE);
                holder.letter.setText(String.valueOf(sponsor.getName().charAt(0)));
                // A new drawable is built per bind so the color read from preferences applies to
                // this row alone.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(PreferencesNorralix.getColor(mContext));
                // The large radius rounds the corners as far as the view's size allows, which
                // gives the letter a round backdrop.
                drawable.setCornerRadius(1000);
                holder.background.setBackground(drawable);
            }
        }
    }

    @Override
    public int getItemCount() {
        return sponsorArrayList.size();
    }
}
