/*
 * Binds a RecyclerView of ranking entries. Each row shows a rank number, the attendee's position
 * text, points, an avatar and a name, and the current user's row is highlighted in the stored
 * theme colour. For each bound row the attendee is looked up by the entry's user id in the local
 * EventDatabase. On a tap, that attendee is handed to the caller's listener together with the
 * entry. The holder records the row's default background, alpha and text colours when it is
 * created, so binding can restore them on rows that do not belong to the current user.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.RankingGamification;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<RankingGamification> rankingArrayList;
    private final OnItemClickListener listener;


    public RankingAdapter(Context mContext, ArrayList<RankingGamification> rankingArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.rankingArrayList = rankingArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_gamification, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.bind(rankingArrayList.get(position), listener);

        final RankingGamification rankingGamification = rankingArrayList.get(position);

        DAOFactory daoFactory = new DAOFactory();
        AttendeeDAOImplem attendeeDAO = daoFactory.createAttendeeDAO();
        EventDatabase eventDatabase = EventDatabase.getInstance(mContext);

        // The returned attendee must not be null, because its id, image, name and position are all
        // read below.
        final Attendee attendee = attendeeDAO.selectAttendee(eventDatabase, rankingGamification.getUser());

        // The handler captures both the entry and its looked-up attendee, so the listener receives
        // the pair together.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(rankingGamification, attendee);
            }
        });

        // Highlights the current user's row; PreferencesNorralix.getId must be numeric or
        // Integer.valueOf throws. Other rows get their original colors back when recycled.
        if(attendee.getId() == Integer.valueOf(PreferencesNorralix.getId(mContext))){
            // Highlighted rows get the theme colour as background at 0.8 alpha, with white text on
            // all four labels.
            holder.itemView.setBackground(new ColorDrawable(PreferencesNorralix.getColor(mContext)));
            holder.itemView.setAlpha(0.8f);
            holder.puntuation.setTextColor(Color.WHITE);
            holder.position.setTextColor(Color.WHITE);
            holder.points.setTextColor(Color.WHITE);
            holder.name.setTextColor(Color.WHITE);
        } else {
            holder.itemView.setBackground(holder.defaultBackground);
            holder.itemView.setAlpha(holder.defaultAlpha);
            holder.puntuation.setTextColor(holder.puntuationColor);
            holder.position.setTextColor(holder.positionColor);
            holder.points.setTextColor(holder.pointsColor);
            holder.name.setTextColor(holder.nameColor);
        }

        // The rank label is the adapter position plus four. Position 0 shows "4" and position 5
        // shows "9".
        holder.puntuation.setText(String.valueOf(position + 4));
        // This view shows the attendee's position text from getPosition, not the rank number.
        holder.position.setText(attendee.getPosition(mContext));
        // Points get a " pts" suffix, so 120 becomes "120 pts".
        holder.points.setText(rankingGamification.getPoints() + " pts");


        // A non-empty image path loads through Picasso. Otherwise the bundled flat avatar is
        // shown, which also replaces an image left by a recycled row.
        if(!attendee.getImg(mContext).equals("")) {
            Picasso.get().load(attendee.getImg(mContext)).into(holder.image);
        } else {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));

        }

        // An empty name is shown as the attendee_deleted string.
        if(attendee.getName(mContext).equals("")) {
            holder.name.setText(mContext.getResources().getString(R.string.attendee_deleted));
        } else {
            holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));

        }

    }

    @Override
    public int getItemCount() {
        return rankingArrayList.size();
    }

    /**
     * Caches the row's views and the look they had when inflated. Binding uses these saved values
     * to undo the highlight.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder   {
        private TextView puntuation, name, position, points;
        private CircleImageView image;
        private Drawable defaultBackground;
        private float defaultAlpha;
        private ColorStateList puntuationColor, nameColor, positionColor, pointsColor;

        public MyViewHolder(View v) {
            super(v);

            puntuation = (TextView) v.findViewById(R.id.item_ranking_puntuation);
            name = (TextView) v.findViewById(R.id.item_ranking_name);
            position = (TextView) v.findViewById(R.id.item_ranking_position);
            points = (TextView) v.findViewById(R.id.item_ranking_points);
            image = (CircleImageView) v.findViewById(R.id.item_ranking_image);
            // These defaults are read right after inflation, before any bind changes them, so they
            // are the layout's own values.
            defaultBackground = v.getBackground();
            defaultAlpha = v.getAlpha();
            puntuationColor = puntuation.getTextColors();
            nameColor = name.getTextColors();
            positionColor = position.getTextColors();
            pointsColor = points.getTextColors();

        }

        public void bind(final RankingGamification rankingGamification, final OnItemClickListener listener) {

        }
    }

    /**
     * Receives both the tapped ranking entry and the attendee that was looked up for it.
     */
    public interface OnItemClickListener {
        void onItemClick(RankingGamification rankingGamification, Attendee attendee);
    }
}
