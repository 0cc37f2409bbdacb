/*
 * Shows a list of SpeedMeeting items as rows with a title and a tinted image, and passes row taps
 * to a listener supplied by the caller. Each row's layout has three sections, and only the
 * speed-meeting one is made visible. The list is held by reference, so the caller's changes appear
 * after a notify call.
 */
package com.norralix.innova2019.SpeedMeetings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;

import java.util.ArrayList;

public class SpeedMeetingAdapter extends RecyclerView.Adapter<SpeedMeetingAdapter.MyViewHolder> {

    private ArrayList<SpeedMeeting> speedMeetingArrayList;
    private Context mContext;
    private final OnItemClickListener listener;



    public SpeedMeetingAdapter(Context context, ArrayList<SpeedMeeting> speedMeetingArrayList, OnItemClickListener listener) {
        mContext = context;
        this.speedMeetingArrayList = speedMeetingArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View adapter = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speedmeeting, parent, false);
        return new SpeedMeetingAdapter.MyViewHolder(adapter);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Binding again on each reuse points the click handler at the row's current item.
        holder.bind(speedMeetingArrayList.get(position), listener);
        SpeedMeeting speedMeeting = speedMeetingArrayList.get(position);

        // Visibility is set on every bind because a recycled holder may arrive in any state.
        holder.speedmeetingLayout.setVisibility(View.VISIBLE);
        holder.sessionLayout.setVisibility(View.GONE);
        holder.attendeeLayout.setVisibility(View.GONE);

        holder.title.setText(speedMeeting.getTitle());

        holder.imageView.setImageDrawable(speedMeeting.getDrawable());

        // MULTIPLY blends the image with the blackEventsBox color, darkening it.
        holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.blackEventsBox), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Receives the item of the tapped row.
     */
    public interface OnItemClickListener{
        void onItemClick(SpeedMeeting item);
    }

    @Override
    public int getItemCount() {
        return speedMeetingArrayList.size();
    }

    /**
     * Looks up the row's views once per holder, so binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView imageView;
        LinearLayout speedmeetingLayout,sessionLayout,attendeeLayout;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_speedmeeting_title);
            imageView = (ImageView) view.findViewById(R.id.item_speedmeeting_image);

            speedmeetingLayout = (LinearLayout) view.findViewById(R.id.layout_adapter_speedmeting);
            sessionLayout = (LinearLayout) view.findViewById(R.id.layout_adapter_spsession);
            attendeeLayout = (LinearLayout) view.findViewById(R.id.layout_adapter_sp_att);

        }

        public void bind(final SpeedMeeting item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
