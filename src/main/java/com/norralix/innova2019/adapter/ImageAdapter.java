/*
 * Shows a list of photos, loading each URL into the adapter_image view with Picasso and passing
 * taps back with the Photo. It uses the same item_listview_image layout as GallerySquareAdapter.
 * Rows or cells depend on the layout manager the caller sets.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

    /**
     * Photos by position, held by reference, so the owner must notify the adapter after changing
     * this list.
     */
    private ArrayList<Photo> photoArrayList;
    private Context mContext;

    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.adapter_image);
        }

        /**
         * Replaces the row's click handler on every bind, so a recycled row reports its current
         * photo.
         */
        public void bind(final Photo photo, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(photo);
                }
            });
        }
    }


    public ImageAdapter(Context mContext, ArrayList<Photo> photoArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.photoArrayList = photoArrayList;
        this.listener = listener;
    }

    @Override
    public ImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_image, parent, false);

        return new ImageAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // bind attaches the row click handler that calls the listener.
        final Photo photo = photoArrayList.get(position);
        holder.bind(photo, listener);

        // Picasso gets the URL unchanged; it cancels any earlier request into the same ImageView,
        // so a recycled cell does not end up with the old photo.
        Picasso.get().load(photo.getImage()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }

    /**
     * Callback that receives the tapped photo.
     */
    public interface OnItemClickListener {
        void onItemClick(Photo photo);
    }
}
