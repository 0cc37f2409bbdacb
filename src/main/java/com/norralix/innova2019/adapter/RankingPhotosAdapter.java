/*
 * Binds a leaderboard of photos to a RecyclerView. Each row shows the photo and its like count,
 * and also the uploader's name and company when they are known. It takes its AttendeeDAOImplem
 * from the caller and gets the EventDatabase instance only when a row has an uploader to look up.
 * Taps on a row go to the listener with that row's photo.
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
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Photo;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RankingPhotosAdapter extends RecyclerView.Adapter<RankingPhotosAdapter.MyViewHolder> {

    private ArrayList<Photo> photoArrayList;
    private Context context;
    private final OnItemClickListener listener;
    /**
     * Set during the first bind that needs a lookup and kept in the field afterwards.
     */
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;


    /**
     * The DAO comes from the caller and must not be null whenever a photo has a non-zero user.
     */
    public RankingPhotosAdapter(ArrayList<Photo> photoArrayList, Context context, OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem) {
        this.photoArrayList = photoArrayList;
        this.context = context;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;

    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }

    @NonNull
    @Override
    public RankingPhotosAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_leaderboard, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankingPhotosAdapter.MyViewHolder holder, int position) {

        final Photo photo = photoArrayList.get(position);
        holder.bind(photo, listener);

        // User id 0 means no owner; name and company are cleared first and only set for a
        // known attendee.
        holder.name.setText("");
        holder.company.setText("");
        if(photo.getUser() != 0) {
            eventDatabase = EventDatabase.getInstance(context);

            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, photo.getUser());

            // Name and company are set only when the returned attendee has a non-zero id.
            // Otherwise they stay blank from the reset above.
            if(attendee.getId() != 0) {
                holder.name.setText(attendee.getName(context) + " " + attendee.getLastName(context));
                holder.company.setText(attendee.getCompany(context));
            }

        }

        // Picasso loads the photo only when a path is present.
        if(!photo.getImage().equals("")) {
            Picasso.get().load(photo.getImage()).into(holder.imageView);
        }

        // The like count is shown as plain text in the points view, so 12 likes gives "12".
        holder.points.setText(photo.getLikes() + "");

        // The time label and the likes icon are hidden on every row of this list.
        holder.time.setVisibility(View.GONE);
        holder.likes.setVisibility(View.GONE);

        // The points and time text take the theme colour from PreferencesNorralix on each bind.
        holder.points.setTextColor(PreferencesNorralix.getColor(context));
        holder.time.setTextColor(PreferencesNorralix.getColor(context));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, points, time,company;
        public ImageView likes;
        public ImageView imageView;

        public MyViewHolder(@NonNull View view) {
            super(view);

            name = view.findViewById(R.id.leader_name);
            points = view.findViewById(R.id.leader_points);
            imageView = view.findViewById(R.id.leader_image);
            time = view.findViewById(R.id.leader_time);
            company = view.findViewById(R.id.loader_company);
            likes = view.findViewById(R.id.leader_likes);

        }
        /**
         * Sets a tap handler on the whole row that reports this photo to the listener.
         */
        public void bind(final Photo photo, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(photo);
                }
            });
        }
    }

    /**
     * Implemented by the owner of the leaderboard to react to a tapped photo.
     */
    public interface OnItemClickListener {
        void onItemClick(Photo photo);
    }
}
