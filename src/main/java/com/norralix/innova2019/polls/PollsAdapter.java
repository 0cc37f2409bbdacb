/*
 * Binds polls to list rows showing the question plus a closed or voted mark, and passes row taps
 * to the given listener. Closed polls are dimmed and never show the voted mark. Polls whose play
 * value is 1 get the stored preference colour as background at a reduced alpha, with white text
 * and icons; the others get a white background, with the stored colour only on the voted mark. The
 * list is the caller's own instance and is read on every bind.
 */
package com.norralix.innova2019.polls;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Poll;

import java.util.ArrayList;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The caller's own list, not a copy; the fragment clears and refills it and then notifies this
     * adapter.
     */
    private ArrayList<Poll> pollArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView closed;
        public ImageView voted;
        public ImageView icon;
        public LinearLayout linearLayout;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.item_poll_title);
            closed = (ImageView) view.findViewById(R.id.item_poll_closed);
            voted = (ImageView) view.findViewById(R.id.item_poll_voted);
            linearLayout = (LinearLayout) view.findViewById(R.id.item_poll_layout);
            icon = (ImageView) view.findViewById(R.id.item_poll_icon);
        }

        /**
         * Rebound on every bind so a recycled row reports the poll it now shows.
         */
        public void bind(final Poll item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Poll item);
    }

    public PollsAdapter(Context mContext, ArrayList<Poll> pollArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.pollArrayList = pollArrayList;
        this.listener = listener;
    }

    @Override
    public PollsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_poll, parent, false);

        return new PollsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PollsAdapter.MyViewHolder holder, final int position) {
        final Poll item = pollArrayList.get(position);
        holder.title.setText(item.getQuestion());
        holder.bind(item, listener);

        if (item.getClosed() == 1) {

            // A closed poll hides the voted mark even if my_vote is set.
            holder.linearLayout.setAlpha(0.5f);
            holder.closed.setVisibility(View.VISIBLE);
            holder.voted.setVisibility(View.GONE);
        } else {

            // Alpha and the closed mark are reset because a recycled row may have shown a closed
            // poll.
            holder.linearLayout.setAlpha(1);
            holder.closed.setVisibility(View.GONE);
            if (item.getMy_vote() == 0) {
                holder.voted.setVisibility(View.GONE);
            } else {
                holder.voted.setVisibility(View.VISIBLE);
            }

        }


        // Only a play value of 1 gets the coloured background and white tints; any other value
        // uses the plain style.
        if (item.getPlay() == 1) {

            Log.e("coliwi", "onBindViewHolder: " + PreferencesNorralix.getColor(mContext));

            String color = "7F" + PreferencesNorralix.getColor(mContext);

            holder.icon.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            // The stored colour keeps its RGB channels with its alpha scaled by 0.66: a fully
            // opaque colour at alpha 255 becomes 168.
            holder.linearLayout.setBackgroundColor(getColorWithAlpha(PreferencesNorralix.getColor(mContext), 0.66f));

            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));

            holder.voted.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.closed.setColorFilter(mContext.getResources().getColor(android.R.color.white));
        } else {

            // Every tint and colour is set again in this branch because a recycled row may still
            // carry the white play styling.
            holder.icon.setColorFilter(mContext.getResources().getColor(R.color.gris_inputs_focus));
            holder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            holder.title.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));

            holder.voted.setColorFilter(PreferencesNorralix.getColor(mContext));
            holder.closed.setColorFilter(mContext.getResources().getColor(R.color.blackEventsBox));

        }
    }

    /**
     * Only the alpha channel is scaled, rounded to the nearest integer: 255 × 0.66 = 168.3 becomes
     * 168, and a colour already at alpha 0 stays 0.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    @Override
    public int getItemCount() {
        return pollArrayList.size();
    }




}
