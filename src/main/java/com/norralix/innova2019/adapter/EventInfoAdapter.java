/*
 * Shows InfoCell rows as an icon, a title and a value, and passes a tapped InfoCell to the
 * listener. A selected row gets a checked icon tinted with the colour from PreferencesNorralix.
 * The adapter only reflects getSelected and never changes it on a tap. The listener's owner must
 * update the cell and notify the adapter for the icon to change.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.InfoCell;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EventInfoAdapter extends RecyclerView.Adapter<EventInfoAdapter.MyViewHolder> {

    private List<InfoCell> userChatArrayList;
    private Context mContext;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(InfoCell infoCell);
    }

    /**
     * Unlike the other adapters here, this constructor takes the list before the Context. The
     * listener is called on each tap without a null check, so clicks need a non-null one.
     */
    public EventInfoAdapter(List<InfoCell> userChatArrayList, Context mContext, OnItemClickListener listener) {
        this.userChatArrayList = userChatArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_info, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The cell is fetched once and reused for the click handler, the icon and both texts.
        InfoCell infoCell = userChatArrayList.get(position);

        // Rebinding replaces the click handler, so a recycled holder reports the cell it now
        // shows.
        holder.bind(infoCell, listener);

        infoCell.getType();

        // A selected row uses the checked icon tinted with the colour stored in
        // PreferencesNorralix; any other row uses an empty circle tinted with the fixed
        // blackEventsBox colour. SRC_IN keeps the icon's shape and replaces its colour.
        if(infoCell.getSelected() == 1){
            // Both branches set the drawable and the colour filter, so a recycled holder never
            // keeps the icon or tint of its previous row.
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_selected));
            holder.icon.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_IN);
        }else{
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_circle_empty));
            holder.icon.setColorFilter(ContextCompat.getColor(mContext, R.color.blackEventsBox), PorterDuff.Mode.SRC_IN);
        }

        // The title and value come straight from the cell, with no check for empty text.
        holder.title.setText(infoCell.getTitle());
        holder.value.setText(infoCell.getValue());
    }

    @Override
    public int getItemCount() {
        return userChatArrayList.size();
    }

    /**
     * Holds the round icon view and the title and value texts, each looked up once when the holder
     * is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, value;
        public CircleImageView icon;

        public MyViewHolder(View view) {
            super(view);
            icon =(CircleImageView) view.findViewById(R.id.info_icon);
            title = (TextView) view.findViewById(R.id.info_title);
            value =(TextView) view.findViewById(R.id.info_value);
        }

        /**
         * The click handler captures the cell passed in, so each tap delivers the cell that was
         * bound last.
         */
        public void bind(final InfoCell infoCell, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(infoCell);
                }
            });
        }
    }
}
