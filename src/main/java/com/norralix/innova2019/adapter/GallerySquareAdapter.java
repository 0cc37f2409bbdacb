/*
 * Fills the two-column photo grid inside a square gallery card: each cell loads its photo URL with
 * Picasso and passes taps to the listener. An empty URL at position 0 hides that cell and sets a
 * flag that stops later empty cells from being greyed. Empty URLs bound before the flag is set get
 * a grey background.
 */
package com.norralix.innova2019.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GallerySquareAdapter extends RecyclerView.Adapter<GallerySquareAdapter.MyViewHolder> {

    private ArrayList<Photo> photoArrayList;
    private Activity mActivity;
    /**
     * Set once position 0 has been bound with an empty URL and never cleared; Gallery2Adapter
     * creates a new adapter on each of its binds, so the flag lasts for one card's bind.
     */
    private boolean isEmpty = false;
    /**
     * Tile edge in pixels, computed by Gallery2Adapter as a quarter of the screen width.
     */
    private int size;

    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imagePhoto;

        public MyViewHolder(View view) {
            super(view);
            imagePhoto = view.findViewById(R.id.adapter_image);
        }

        /**
         * Replaces the cell's click handler on every bind, so a recycled cell reports the photo it
         * now shows.
         */
        public void bind(final Photo photo) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(photo);
                }
            });
        }
    }


    public GallerySquareAdapter(int size, Activity mActivity, ArrayList<Photo> photoArrayList, OnItemClickListener listener) {
        this.mActivity = mActivity;
        this.photoArrayList = photoArrayList;
        this.size = size;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_image, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(photoArrayList.get(position));
        final Photo photo = photoArrayList.get(position);

        // For example, photos ["", ""] hide the first cell, set the flag, and leave the second
        // cell with no background and no load.
        if ((position == 0 && photo.getImage().equals(""))) {
            isEmpty = true;
            holder.imagePhoto.setVisibility(View.GONE);
        } else {
            if (!photo.getImage().equals("")) {
                Picasso.get().load(photo.getImage()).into(holder.imagePhoto);
            } else {
                // Empty URLs at later positions are greyed only while the first cell has not yet
                // been found empty.
                if (!isEmpty) {
                    holder.imagePhoto.setBackgroundColor(mActivity.getResources().getColor(R.color.grey_light));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Photo photo);
    }
}
