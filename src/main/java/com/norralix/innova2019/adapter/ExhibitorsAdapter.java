/*
 * Lists attendees as rows with a photo and full name, and passes the tapped row's Attendee to the
 * listener. Name, last name and image are read through getters that take the adapter's Context. A
 * row with no image URL shows a bundled avatar. Otherwise the image is loaded from the URL, with a
 * placeholder shown until it arrives.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorsAdapter.MyViewHolder> {

    private final OnItemClickListener listener;
    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;

    public ExhibitorsAdapter(Context context, ArrayList<Attendee> attendeeArrayList,  OnItemClickListener listener) {
        mContext = context;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_exhibitor, viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExhibitorsAdapter.MyViewHolder myViewHolder, int i) {

        Attendee attendeeTemp = attendeeArrayList.get(i);

        // The click handler is replaced on every bind, so a recycled row reports the Attendee it
        // now shows.
        myViewHolder.bind(attendeeTemp, listener);

        // First and last name are joined by a single space, for example "Ana" and "Ruiz" give "Ana
        // Ruiz".
        myViewHolder.nameAttendee.setText(attendeeTemp.getName(mContext)+" "+attendeeTemp.getLastName(mContext));
        if (!attendeeTemp.getImg(mContext).equals("")) {
            // The placeholder appears at once, covering a recycled row's old photo while the new
            // one loads.
            Picasso.get()
                    .load(attendeeArrayList.get(i).getImg(mContext))
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(myViewHolder.imageAttendee);
        }else{
            // The avatar is set explicitly so that a row without an image does not keep a photo
            // from an earlier binding.
            myViewHolder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public ImageView imageAttendee;
        public TextView nameAttendee;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageAttendee = (ImageView) itemView.findViewById(R.id.item_image_exhibitor);
            nameAttendee = (TextView) itemView.findViewById(R.id.item_name_exhibitor);

        }


        /**
         * The item is captured at bind time and is not looked up by position when the click
         * happens.
         */
        public void bind(final Attendee item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee item);
    }

}
