/*
 * Lists Speaker entries with a photo, the full name and the company, with a separator line between
 * rows, and passes a tapped Speaker to the listener. Photos load asynchronously through Picasso
 * into each holder's ImageView. The separator is hidden only on the last row, so its visibility
 * depends on the list size at bind time.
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
import com.norralix.innova2019.model.Speaker;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailBoardSpeakersAdapter extends RecyclerView.Adapter<DetailBoardSpeakersAdapter.MyViewHolder> {
    private Context mContext;
    private List<Speaker> speakers;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Speaker speaker);
    }


    /**
     * The listener is called on each tap without a null check, so clicks need a non-null one.
     */
    public DetailBoardSpeakersAdapter(Context mContext, List<Speaker> speakers, OnItemClickListener listener) {
        this.mContext = mContext;
        this.speakers = speakers;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_detail_board_attendee, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Rebinding replaces the click handler, so a recycled holder reports the speaker it now
        // shows.
        holder.bind(speakers.get(position), listener);

        // A speaker without an image loads nothing, so the ImageView is cleared of whatever image
        // the recycled holder showed before.
        if (speakers.get(position).getImage() != null && !speakers.get(position).getImage().equals("")) {
            // Picasso ties the request to the ImageView, so a newer load into the same recycled
            // view replaces an older pending one.
            Picasso.get().load(speakers.get(position).getImage()).into(holder.imageView);
        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        // The name and last name are joined by one space, without trimming.
        holder.name.setText(speakers.get(position).getName() + " " + speakers.get(position).getLastname());
        holder.company.setText(speakers.get(position).getCompany());

        // With three speakers, positions 0 and 1 show the separator and position 2 hides it.
        // INVISIBLE keeps the line's space in the layout, unlike GONE.
        if (position == speakers.size() - 1) {
            holder.separator.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        return speakers.size();
    }

    /**
     * Holds the photo, name, company and separator views, each looked up once when the holder is
     * created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, company;
        public ImageView imageView;
        public View separator;

        public MyViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.detail_board_user_image);
            name = (TextView) view.findViewById(R.id.detail_board_user_name);
            company = (TextView) view.findViewById(R.id.detail_board_user_company);
            separator = view.findViewById(R.id.separatorSpeakerAgenda);

        }

        public void bind(final Speaker speakersArray, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(speakersArray);
                }
            });
        }
    }
}
