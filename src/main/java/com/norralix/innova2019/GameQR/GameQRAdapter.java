/*
 * Shows each GameQR in a list as a row with its title and a check icon that marks whether it has
 * been scanned, and hands a tapped row's item to the caller's OnItemClickListener.
 * onCreateViewHolder inflates item_recycler_game_qr and MyViewHolder caches its views;
 * onBindViewHolder fills them for a position and wires the click.
 */
package com.norralix.innova2019.GameQR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;

import java.util.ArrayList;

public class GameQRAdapter extends RecyclerView.Adapter<GameQRAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, so the adapter reads the caller's list directly; getItemCount and
     * onBindViewHolder see whatever it holds when RecyclerView asks.
     */
    private ArrayList<GameQR> gameQRArrayList;

    private final OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(GameQR gameQR);
    }

    public GameQRAdapter(Context mContext, ArrayList<GameQR> gameQRArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.gameQRArrayList = gameQRArrayList;
        this.listener = listener;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView logo, check;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.ic_meta_title);
            logo = (ImageView) view.findViewById(R.id.ic_meta_logo);
            check = (ImageView) view.findViewById(R.id.ic_meta_check);
        }

        /**
         * Called on every bind, so a recycled row's click listener is replaced and always reports
         * the item now shown in that row, not the one it showed before.
         */
        public void bind(final GameQR gameQR, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(gameQR);
                }
            });
        }
    }
    @Override
    public GameQRAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_game_qr, parent, false);
        return new GameQRAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GameQRAdapter.MyViewHolder holder, int position) {
        GameQR gameQR = gameQRArrayList.get(position);
        holder.bind(gameQR, listener);

        holder.title.setText(gameQR.getTitle());

        // Only the value 1 counts as scanned; 0 or any other value shows the plain check icon.
        // Both branches set the image, so a recycled row never keeps the previous item's icon.
        if(gameQR.getScanned() == 1) {
            holder.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check_meta_done));
        } else {
            holder.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check_meta));
        }
    }

    @Override
    public int getItemCount() {
        return gameQRArrayList.size();
    }
}
