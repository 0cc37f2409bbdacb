/*
 * Backs a RecyclerView of attendees using the item_listview_new_attendees layout, showing each
 * one's full name, company and round avatar and reporting taps to an OnItemClickListener supplied
 * at construction. onCreateViewHolder inflates a row and MyViewHolder caches its three views.
 * onBindViewHolder then wires the click handler through bind and fills the views for the position.
 * Because RecyclerView reuses holders, each bind overwrites the click target, visibility and image
 * left from the row the holder showed before.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapterHorizontal extends RecyclerView.Adapter<AttendeeAdapterHorizontal.MyViewHolder> {

    /**
     * Context passed to the Attendee getters and used to load the placeholder drawable.
     */
    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Receives the Attendee of the tapped row; it is handed to every holder on bind.
     */
    private final OnItemClickListener listener;

    public AttendeeAdapterHorizontal(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    /**
     * Holds the row's views, found once when the row is inflated, so binding does not search the
     * view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Prendo l' immagine, il nome e la company dell'attendee
         */
        CircleImageView imageAttendee;
        TextView nameAttendee;
        TextView companyAttendee;

        public MyViewHolder(View view) {
            super(view);

            imageAttendee = (CircleImageView) view.findViewById(R.id.attendee_horizontal_image);
            nameAttendee = (TextView) view.findViewById(R.id.attendee_horizontal_name);
            companyAttendee = (TextView) view.findViewById(R.id.attendee_horizontal_company);

        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            // Setting a new listener replaces the one from the holder's previous binding, so a tap
            // always reports the attendee bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent so its layout parameters apply, but not attached, since
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_new_attendees, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        holder.bind(attendeeArrayList.get(position), listener);

        // Metto il nome e cognome dell'attendee.
        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());
        // Metto il nome della company, assicurandomi che non sia vuoto...altrimenti lo metto invisibile
        if (attendeeArrayList.get(position).getCompany(mContext).equals("")) {
            // Visibility is set in both branches because a reused holder may have hidden the
            // company line for an earlier attendee.
            holder.companyAttendee.setVisibility(View.GONE);
        }else{
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }
        // Metto l' immagine se c'è, altrimenti il placeholder.
        if (!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            // The RoundedBitmap transformation is applied to the loaded image before Picasso puts
            // it into the circular view.
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
        } else {
            holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee item);
    }
}
