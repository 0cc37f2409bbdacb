/*
 * Shows exhibitors as a RecyclerView list with one inflated row per entry. Each row shows the
 * stand text and a logo: Picasso loads it from the stored logo value, and a bundled avatar is used
 * when that value is empty. Each bind attaches a click handler that hands the row's Exhibitor to
 * the OnItemClickListener given at construction. The constructor keeps the caller's list
 * reference, so a caller that changes that list must notify the adapter itself.
 */
package com.norralix.innova2019.exhibitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorAdapter extends RecyclerView.Adapter<ExhibitorAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Exhibitor> exhibitorArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameExhibitor;
        ImageView imageExhibitor;

        public MyViewHolder(View view) {
            super(view);
            imageExhibitor = (ImageView) view.findViewById(R.id.item_exhibitor_image);
            nameExhibitor = (TextView) view.findViewById(R.id.item_exhibitor_name);
        }

        /**
         * A new listener is set on every bind, so a recycled row view reports the exhibitor it
         * shows now, not the one it first showed.
         */
        public void bind(final Exhibitor item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }



    public ExhibitorAdapter(Context mContext, ArrayList<Exhibitor> exhibitorArrayList, OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.exhibitorArrayList = exhibitorArrayList;
        this.listener = onItemClickListener;
    }

    @Override
    public ExhibitorAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_adapter_exhibitor, parent, false);

        return new ExhibitorAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ExhibitorAdapter.MyViewHolder holder, final int position) {
        holder.bind(exhibitorArrayList.get(position), listener);
        // The row's text is the exhibitor's stand value, trimmed, not its name; getStand must not
        // return null here.
        holder.nameExhibitor.setText(exhibitorArrayList.get(position).getStand().trim());
        // getLogo is compared with equals, so it must not be null. The else branch also resets the
        // image, so a recycled row never keeps the previous exhibitor's logo.
        if(!exhibitorArrayList.get(position).getLogo().equals("")) {
            Picasso.get().load(exhibitorArrayList.get(position).getLogo()).into(holder.imageExhibitor);
        }else{
            holder.imageExhibitor.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
    }

    @Override
    public int getItemCount() {
        return exhibitorArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Exhibitor item);
    }
}
