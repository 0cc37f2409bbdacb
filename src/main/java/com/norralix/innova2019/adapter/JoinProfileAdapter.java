/*
 * Shows a profile's entries in rows with a title, a text and an icon chosen from the entry's ref.
 * Taps on entries that carry a non-empty link are forwarded to the caller's listener. Each bind
 * first sets or clears the row's click handler, then picks the icon, then fills both texts. The
 * adapter reads the list it was given by position, so later changes to that list appear only after
 * the caller notifies the adapter.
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
import com.norralix.innova2019.model.JoinProfile;

import java.util.ArrayList;

public class JoinProfileAdapter extends RecyclerView.Adapter<JoinProfileAdapter.MyViewHolder>{

    private Context mContext;
    private ArrayList<JoinProfile> joinProfileArrayList;
    /**
     * Receives the tapped JoinProfile; opening its link is left entirely to the listener.
     */
    private final OnItemClickListener listener;

    public JoinProfileAdapter(Context mContext, ArrayList<JoinProfile> joinProfileArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.joinProfileArrayList = joinProfileArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_text_view, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        JoinProfile joinProfile = joinProfileArrayList.get(position);
        holder.bind(joinProfile, listener);

        // Matching is exact and case-sensitive, and each of the nine known refs gets its own icon
        // from drawable or mipmap resources. Every case sets VISIBLE again, because a recycled row
        // may have been made invisible by the default case. A null ref throws
        // NullPointerException, as in any String switch.
        switch (joinProfile.getRef()) {
            case "web":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info_web));
                break;
            case "linkedin":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_linkedin));
                break;
            case "contactmail":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_mail_detail));
                break;
            case "twitter":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_twitter));
                break;
            case "instagram":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_instagram));
                break;
            case "facebook":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_facebook));
                break;
            case "youtube":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_youtube));
                break;
            case "behance":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_behance_detail));
                break;
            case "soundcloud":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_soundcloud_detail));
                break;
            // INVISIBLE rather than GONE keeps the icon's space in the layout for any unknown ref,
            // e.g. "github" gives an empty slot.
            default:
                holder.icon.setVisibility(View.INVISIBLE);
                break;
        }
        holder.title.setText(joinProfile.getTitle());
        holder.textView.setText(joinProfile.getText());
    }

    @Override
    public int getItemCount() {
        return joinProfileArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(JoinProfile item);
    }

    /**
     * Holds one row's views, looked up once when the row is inflated and reused across every later
     * bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, textView;
        public View separatorPerfil;
        public ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.join_text_title);
            textView = itemView.findViewById(R.id.join_text_fill);
            separatorPerfil = itemView.findViewById(R.id.separatorPerfil);

            icon = itemView.findViewById(R.id.join_image_media);
        }

        /**
         * Runs from onBindViewHolder before the icon and texts are set. Only a non-empty link
         * makes the row clickable, e.g. a link of "" leaves the row with no click handler.
         */
        public void bind(final JoinProfile joinProfile, final OnItemClickListener listener) {

            // getLink must not return null here, since equals is called on its result.
            if(!joinProfile.getLink().equals("")){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(joinProfile);
                    }
                });
            }else{
                // a recycled view must not keep the listener of a previous item
                itemView.setOnClickListener(null);
            }
        }
    }
}
