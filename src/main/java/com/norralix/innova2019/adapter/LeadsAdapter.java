/*
 * Lists leads in rows that show full name, position, company and photo, with the row icon and note
 * icon tinted by the colour from PreferencesNorralix. Each bind attaches the row and note-button
 * handlers, then fills the views. Every visibility and image is set in both branches, so recycled
 * rows do not keep another lead's state. A row tap reports the lead together with its photo view,
 * and the note button reports the lead to addNote.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.Leads.LeadNM;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LeadsAdapter extends RecyclerView.Adapter<LeadsAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<LeadNM> leadNMArrayList;
    private final OnItemClickListener listener;

    public LeadsAdapter(Context mContext, ArrayList<LeadNM> leadNMArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.leadNMArrayList = leadNMArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_scanner, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LeadNM leadNM = leadNMArrayList.get(position);
        holder.bind(leadNM, listener);
        // The colour is read from preferences on every bind, so a changed colour shows on rows as
        // they are rebound.
        holder.imageView.setColorFilter(PreferencesNorralix.getColor(mContext));
        // First and last name are joined by one space, e.g. "A" and "B" give "A B". An empty last
        // name leaves a trailing space.
        holder.name.setText(leadNM.getName() + " " + leadNM.getLast_name());
        holder.position.setText(leadNM.getPosition());
        holder.company.setText(leadNM.getCompany());
        // getCompany must not return null. An empty company collapses its view with GONE, so the
        // row keeps no space for it.
        if (leadNM.getCompany().equals("")){
            holder.company.setVisibility(View.GONE);
        }else{
            holder.company.setVisibility(View.VISIBLE);
        }
        holder.noteIcon.setColorFilter(PreferencesNorralix.getColor(mContext));
        // PreferencesNorralix.getId must hold a number, or Integer.valueOf throws
        // NumberFormatException; the row matching the user's own id hides the note button.
        if(leadNM.getId() == Integer.valueOf(PreferencesNorralix.getId(mContext))){
            holder.add_note.setVisibility(View.GONE);
        }else{
            holder.add_note.setVisibility(View.VISIBLE);
        }
        // With an empty img no load is started; any pending load is cancelled and the photo of
        // the lead the row showed before is cleared.
        if(!leadNM.getImg().equals("")){
            Picasso.get()
                    .load(leadNM.getImg())
                    .into(holder.circleImageView);
        }else{
            Picasso.get().cancelRequest(holder.circleImageView);
            holder.circleImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return leadNMArrayList.size();
    }

    public interface OnItemClickListener {
        /**
         * The row's CircleImageView is passed with the lead, giving the caller the view that
         * currently shows that lead's photo.
         */
        void onItemClick(LeadNM item, CircleImageView profilePhotoImageView);
        void addNote(LeadNM item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, position, company;
        public ImageView imageView, noteIcon;
        public CircleImageView circleImageView;
        public RelativeLayout add_note;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_scan_name);
            position = itemView.findViewById(R.id.item_scan_position);
            company = itemView.findViewById(R.id.item_scan_company);
            imageView = itemView.findViewById(R.id.item_scan_image);
            circleImageView = itemView.findViewById(R.id.item_photo_scanner);
            add_note = itemView.findViewById(R.id.item_scan_add_note);
            noteIcon = itemView.findViewById(R.id.detailNote);
        }

        /**
         * Both handlers are replaced on every bind, so a recycled row always reports the lead it
         * currently shows and never an earlier one.
         */
        public void bind(final  LeadNM leadNM, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(leadNM, circleImageView);
                }
            });
            add_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addNote(leadNM);
                }
            });
        }
    }
}
