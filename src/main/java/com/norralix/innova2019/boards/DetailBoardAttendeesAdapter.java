/*
 * Shows attendees as rows with a photo, a full name and a company, and reports a tap on any row to
 * the caller's OnItemClickListener. onBindViewHolder reads the Attendee at each position and loads
 * the photo with Picasso. Attendees without an image get the default avatar.
 */
package com.norralix.innova2019.boards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailBoardAttendeesAdapter extends RecyclerView.Adapter<DetailBoardAttendeesAdapter.MyViewHolder> {

    private Context mContext;
    private List<Attendee> attendees;
    private final OnItemClickListener listener;

    public DetailBoardAttendeesAdapter(Context context, List<Attendee> attendees, OnItemClickListener listener) {
        this.mContext = context;
        this.attendees = attendees;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_detail_board_attendee, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The whole row's click listener is replaced on each bind, so a reused row reports the
        // attendee it now shows.
        holder.bind(attendees.get(position), listener);

        // A null or empty image shows the placeholder, so a recycled ImageView never keeps
        // the previous attendee's photo.
        if(attendees.get(position).getImg(mContext) != null && !attendees.get(position).getImg(mContext).equals("")){
                Picasso.get().load(attendees.get(position).getImg(mContext)).into(holder.imageView);
        }else {
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        // The first and last names are joined with a single space.
        holder.name.setText(attendees.get(position).getName(mContext) + " " + attendees.get(position).getLastName(mContext));
        holder.company.setText(attendees.get(position).getCompany(mContext));
    }

    @Override
    public int getItemCount() {
        // The caller's list is read directly, so the caller must notify the adapter after changing
        // it.
        return attendees.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView name, company;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.detail_board_user_image);
            name = (TextView) view.findViewById(R.id.detail_board_user_name);
            company = (TextView) view.findViewById(R.id.detail_board_user_company);
        }

        /**
         * The tap target is the full item view, not just the photo.
         */
        public void bind(final Attendee attendees, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendees);
                }
            });
        }
    }
}
