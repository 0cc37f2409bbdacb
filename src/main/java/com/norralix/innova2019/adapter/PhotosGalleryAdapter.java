/*
 * Binds a RecyclerView of gallery photos. Each row shows the photo, the uploader's avatar and
 * name, and forwards taps to the caller's listener. For every bound row the uploader is read from
 * the local EventDatabase through an attendee DAO made by DAOFactory. That lookup therefore runs
 * during onBindViewHolder, on the thread RecyclerView binds on.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Photo;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotosGalleryAdapter extends RecyclerView.Adapter<PhotosGalleryAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference. Its size drives getItemCount.
     */
    private List<Photo> images;
    private final OnItemClickListener listener;


    public PhotosGalleryAdapter(Context mContext, List<Photo> images, OnItemClickListener listener) {
        this.mContext = mContext;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_photos, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // The click handler is rebound for each position, so a recycled row reports the photo it
        // now shows.
        holder.bind(images.get(position), listener);

        EventDatabase eventDatabase = EventDatabase.getInstance(mContext);
        AttendeeDAOImplem attendeeDAOImplem = new DAOFactory().createAttendeeDAO();
        ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
        // selectAttendee must return a non-null Attendee, because its image and name are read
        // below without a null check.
        holder.attendee = attendeeDAOImplem.selectAttendee(eventDatabase, images.get(position).getUser());

        // Picasso loads the photo only when a path is present.
        if(!images.get(position).getImage().equals("")) {
            Picasso.get().load(images.get(position).getImage()).into(holder.thumbnail);
        }

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(30);

        shape.setColor(mContext.getResources().getColor(R.color.white));

        Log.e("prefcolo", "onBindViewHolder: " + PreferencesNorralix.getColor(mContext));

        // An uploader without an image path gets the bundled flat avatar instead.
        if(!holder.attendee.getImg(mContext).equals("")) {
            Picasso.get().load(holder.attendee.getImg(mContext)).into(holder.photoAttendee);
        } else {
            holder.photoAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));

        }

        holder.attendee = attendeeDAOImplem.selectAttendee(eventDatabase, images.get(position).getUser());


        // An empty name is shown as the attendee_deleted string rather than a blank label. An
        // attendee with a name gets first and last name joined by a space.
        if(!holder.attendee.getName(mContext).equals("")) {
            holder.name.setText(holder.attendee.getName(mContext) + " " + holder.attendee.getLastName(mContext));
        } else {
            holder.name.setText(mContext.getResources().getString(R.string.attendee_deleted));

        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Holds the row's views together with the attendee found during the latest bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder   {
        CircleImageView photoAttendee;
        Attendee attendee;
        ImageView thumbnail;
        TextView name;
        ConstraintLayout mConstraintLayout;

        public MyViewHolder(View v) {
            super(v);
            mConstraintLayout = (ConstraintLayout) v.findViewById(R.id.constraintPhoto);
            thumbnail = (ImageView) v.findViewById(R.id.feed_photo_photo);
            photoAttendee = (CircleImageView) v.findViewById(R.id.feed_photo_photoAttendee);
            name = (TextView) v.findViewById(R.id.feed_photo_name);
            mConstraintLayout = (ConstraintLayout) v.findViewById(R.id.infoAttendeePhoto);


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
     * Implemented by the screen that owns the gallery to open or act on a tapped photo.
     */
    public interface OnItemClickListener {
        void onItemClick(Photo photo);
    }

}
