/*
 * Lists Attendee entries with name, company and avatar, and passes a tapped Attendee to the
 * listener. Every value is read through Attendee getters that take the Context. Avatars load
 * through Picasso with the RoundedBitmap.BitmapTransform transform into a CircleImageView. A
 * bundled flat avatar is shown instead when the image value is empty.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DelegatesAdapter extends RecyclerView.Adapter<DelegatesAdapter.MyViewHolder>  {
    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Attendee attendeeArrayList);
    }


    /**
     * The listener is called on each tap without a null check, so clicks need a non-null one.
     */
    public DelegatesAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_delegates, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Rebinding replaces the click handler, so a recycled holder reports the attendee it now
        // shows.
        holder.bind(attendeeArrayList.get(position), listener);

        if (attendeeArrayList.get(position).getName(mContext) != null && attendeeArrayList.get(position).getLastName(mContext) != null){
            // The name is built only when both parts are non-null. Each part is trimmed, so stray
            // spaces do not pile up around the single joining space: " X " and "Y" give "X Y".
            holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());
        }
        // getCompany must not return null, because equals is called on it. An empty company hides
        // the view, and the other branch sets it visible again for recycled holders.
        if (attendeeArrayList.get(position).getCompany(mContext).equals("")){
            holder.companyAttendee.setVisibility(View.GONE);
        }else{
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }

        // The same non-null rule holds for getImg. A non-empty value is handed to Picasso as the
        // image location and transformed before it is placed into the view.
        if(!attendeeArrayList.get(position).getImg(mContext).equals("")){
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext))
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(holder.imageAttendee);
        }else{
            // This branch also replaces whatever image the recycled holder showed for an earlier
            // attendee.
            holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

    }


    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    /**
     * Holds the name, company and circular image views, each looked up once when the holder is
     * created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameAttendee, companyAttendee;
        public CircleImageView imageAttendee;

        public MyViewHolder(View view) {
            super(view);

            nameAttendee = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) view.findViewById(R.id.itemCompanyContact);
            imageAttendee =(CircleImageView) view.findViewById(R.id.itemImageContactAdapter);

        }

        public void bind(final Attendee attendeeArrayList, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendeeArrayList);
                }
            });
        }
    }
}
