/*
 * Shows leaderboard entries in a RecyclerView, one row per entry with the attendee's full name,
 * company and photo, the score as "N pts" and the elapsed time as minutes and seconds.
 * onCreateViewHolder inflates a row and MyViewHolder keeps its views. onBindViewHolder fills those
 * views from the entry at that position and sends row taps to the listener passed to the
 * constructor. The list is held by reference, not copied, so the caller's later changes show only
 * after the caller notifies the adapter.
 */
package com.norralix.innova2019.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.quiz.model.LeaderBoard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.MyViewHolder> {
    private ArrayList<LeaderBoard> leaderBoardArrayList;
    /**
     * Passed to the attendee getters and to the theme-color lookup on every bind.
     */
    private Context context;
    private final OnItemClickListener listener;

    public LeaderboardAdapter(ArrayList<LeaderBoard> leaderBoardArrayList,Context context,OnItemClickListener listener) {
        this.leaderBoardArrayList = leaderBoardArrayList;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds one row's views, found once when the row is inflated, so a recycled row is not
     * searched again on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name,points,time,company;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.leader_name);
            points = view.findViewById(R.id.leader_points);
            imageView = view.findViewById(R.id.leader_image);
            time = view.findViewById(R.id.leader_time);
            company = view.findViewById(R.id.loader_company);


        }

        /**
         * Called on every bind. A recycled row gets a new listener that captures the entry now
         * shown, so a tap always reports that row's current entry and not an earlier one.
         */
        public void bind(final LeaderBoard leaderBoard, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(leaderBoard);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return leaderBoardArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_leaderboard, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final LeaderBoard leaderBoard = leaderBoardArrayList.get(position);
        holder.bind(leaderBoard, listener);
        // With no attendee, name, company and image are cleared.
        if(leaderBoard.getAttendee() != null){
            // First and last name are joined by one space, so an empty last name leaves a trailing
            // space.
            holder.name.setText(leaderBoard.getAttendee().getName(context) + " "+leaderBoard.getAttendee().getLastName(context));
            holder.company.setText(leaderBoard.getAttendee().getCompany(context));
            // The image is loaded only for a non-empty URL; when it is empty, the image is cleared.
            if(!leaderBoard.getAttendee().getImg(context).equals("")) {
                Picasso.get().load(leaderBoard.getAttendee().getImg(context)).into(holder.imageView);
            } else {
                // Cancelling first stops a load started for the entry this recycled row showed
                // before from finishing into the view after it has been cleared.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
        } else {
            holder.name.setText("");
            holder.company.setText("");
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        // getTime is treated as seconds, and whole hours are dropped. For example, 3725 gives 3725
        // % 3600 = 125, so 125 / 60 = 2 minutes, and 3725 % 60 = 5 seconds, shown as "02:05".
        int minutes = (leaderBoard.getTime() % 3600) / 60;
        int seconds = leaderBoard.getTime() % 60;
        String timeString = String.format("%02d:%02d", minutes, seconds);
        holder.points.setText(leaderBoard.getCorrect()+" pts");
        holder.time.setText(timeString);
        // Both score and time take the event's theme color from preferences.
        holder.points.setTextColor(PreferencesNorralix.getColor(context));
        holder.time.setTextColor(PreferencesNorralix.getColor(context));
    }

    /**
     * Supplied by the screen that owns the list and called with the tapped row's entry.
     */
    public interface OnItemClickListener{
        void onItemClick(LeaderBoard leaderBoard);
    }
}
