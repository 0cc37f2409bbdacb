/*
 * Shows social network entries as an icon plus a name in a RecyclerView and passes the tapped
 * SocialNetwork to the listener. Picasso loads each icon asynchronously into the row's image view,
 * while the name is set directly. The click handler is rebound on every bind, so it always refers
 * to the entry at that position.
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
import com.norralix.innova2019.model.SocialNetwork;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SocialNetowrkAdapter extends RecyclerView.Adapter<SocialNetowrkAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Holds the entries to show, one row each. The reference is kept as given, so a change to the
     * list needs a notify call on the adapter before the view reflects it.
     */
    private List<SocialNetwork> images;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SocialNetwork item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;


        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.photoNetwork);
            name = view.findViewById(R.id.nameSocialNetwork);
        }
        public void bind(final SocialNetwork item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    public SocialNetowrkAdapter(Context mContext, List<SocialNetwork> images, OnItemClickListener listener) {
        this.mContext = mContext;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_network, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Picasso treats the icon value as a path or URL. Loading into an image view cancels any
        // earlier request pending for that view, so a recycled row does not end up showing the
        // previous entry's icon.
        Picasso.get().load(images.get(position).getIcon()).into(holder.thumbnail);
        holder.name.setText(images.get(position).getName());
        holder.bind(images.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
