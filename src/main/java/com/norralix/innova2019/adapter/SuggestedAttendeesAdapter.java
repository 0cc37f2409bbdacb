/*
 * Lists suggested attendees as cards with a round photo, full name, company and position, and
 * passes a tapped card's attendee to the caller's listener. Each bind picks a fallback when the
 * photo or name is empty and gives the card a new white, rounded, outlined background.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SuggestedAttendeesAdapter extends RecyclerView.Adapter<SuggestedAttendeesAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public SuggestedAttendeesAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener){
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_suggested,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(attendeeArrayList.get(position),this.listener);

        Attendee attendee = attendeeArrayList.get(position);

        // A non-empty image address is loaded with Picasso and passed through RoundedBitmap's
        // transform into the circular view.
        if(!attendee.getImg(mContext).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.image);

        }else{
            // Cancelling first stops a load still pending for the attendee this recycled holder
            // showed before from replacing the placeholder avatar when it finishes.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
        // An empty first name shows the attendee_deleted string instead of a name, and company and
        // position are cleared so a recycled holder keeps no text from its previous attendee.
        if(!attendee.getName(mContext).equals("")) {
            // The full name is the first and last name joined by one space.
            holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
            holder.company.setText(attendee.getCompany(mContext));
            holder.position.setText(attendee.getPosition(mContext));
        }else{
            holder.name.setText(mContext.getResources().getString(R.string.attendee_deleted));
            holder.company.setText("");
            holder.position.setText("");
        }

        // Built on each bind. Corner radius 16 and stroke width 1 are in pixels, so the card's
        // look varies with screen density; the border uses gris_inputs_focus over a white fill.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(16);
        drawable.setStroke(1, mContext.getResources().getColor(R.color.gris_inputs_focus));
        drawable.setColor(Color.WHITE);
        holder.container.setBackground(drawable);

    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, company, position;
        public CircleImageView image;
        public ConstraintLayout container;


        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.suggested_layout_name);
            company = view.findViewById(R.id.suggested_layout_company);
            position = view.findViewById(R.id.suggested_layout_position);
            image = view.findViewById(R.id.suggested_layout_image);
            container = view.findViewById(R.id.suggested_layout_container);

        }
        /**
         * Each bind replaces the card's click listener, so a reused holder reports its current
         * attendee.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);

                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
    }
}
