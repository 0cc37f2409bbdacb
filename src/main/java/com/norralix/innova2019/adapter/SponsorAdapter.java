/*
 * Shows Attendee entries as sponsor rows with a picture and, for most events, a name. The stored
 * event id picks the layout. Ids 5143 and 5144 inflate item_listview_sponsor2 and bind only the
 * picture; any other id inflates item_listview_sponsor and also sets the name from getName and
 * getLastName. Pictures come from getImg through Picasso, and an empty image string falls back to
 * the ic_flat_avatar mipmap.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Attendee objects, not Sponsor objects, back this adapter, and their getters take a Context.
     */
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Attendee item);
    }




    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageAttendee;
        public TextView nameAttendee;

        public MyViewHolder(View view) {
            super(view);
            imageAttendee = (ImageView) view.findViewById(R.id.itemImageSponsor);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameSponsor);
        }
        public void bind(final Attendee item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    public SponsorAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same two ids are tested again in onBindViewHolder, so row creation and binding must
        // see the same stored id to match layout and content.
        if(PreferencesNorralix.getIdEvent(mContext) == 5143 || PreferencesNorralix.getIdEvent(mContext) == 5144 ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor2, parent, false);
            return new MyViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Attendee attendee = attendeeArrayList.get(position);
        holder.bind(attendee, listener);
        // This condition is the negation of the one in onCreateViewHolder, so the name is set only
        // in the layout chosen for ids other than 5143 and 5144.
        if(PreferencesNorralix.getIdEvent(mContext) != 5143 && PreferencesNorralix.getIdEvent(mContext) != 5144 ){
            // For name "A" and last name "B" the row reads "A B"; unlike SpeakerAdapter, neither
            // part is trimmed.
            holder.nameAttendee.setText(attendee.getName(mContext)+" "+attendee.getLastName(mContext));
            if(!attendee.getImg(mContext).equals("")) {
                // The picture is scaled to 150 pixels high, with its width kept in proportion
                // because resize is given 0 as the width.
                Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).resize(0,150).into(holder.imageAttendee);
            } else {
                // The placeholder is set at once from resources, with no network request.
                holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        } else {
            if (!attendee.getImg(mContext).equals("")) {
                Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).resize(0, 150).into(holder.imageAttendee);
            } else {
                // In the 5143 and 5144 layout the empty-image case shows the same avatar, so every
                // row there has a picture.
                holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        }
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }
}
