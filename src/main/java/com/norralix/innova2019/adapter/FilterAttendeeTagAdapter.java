/*
 * Shows one row per Join. Each row has the Join's title followed by "... " and an inner
 * RecyclerView of that Join's options, rendered by JoinOptionTagAdapter. The inner list uses a
 * FlexboxLayoutManager in row direction, packed from the start, so option tags flow across and
 * wrap. The Context given to the constructor is used to build the inner adapters and layout
 * managers.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.innova2019.DynamicJoin.Join;
import com.norralix.innova2019.DynamicJoin.JoinOption;
import com.norralix.innova2019.R;

import java.util.List;

public class FilterAttendeeTagAdapter extends RecyclerView.Adapter<FilterAttendeeTagAdapter.AnimeViewHolder> {

    private List<Join> joins;
    private Context context;

    public FilterAttendeeTagAdapter(List<Join> joins, Context context) {
        this.joins = joins;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return joins.size();
    }

    @NonNull
    @Override
    public AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_filter_tag, viewGroup,false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnimeViewHolder animeViewHolder, int i) {

        // Example: a Join titled "Sector" is shown as "Sector... ".
        animeViewHolder.textView.setText(joins.get(i).getTitle()+"... ");
        // A new inner adapter is built on every bind from this position's getJoinOptions, so a
        // recycled row shows only the options of the Join now bound to it.
        JoinOptionTagAdapter adapter2 = new JoinOptionTagAdapter(joins.get(i).getJoinOptions(), context, new JoinOptionTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(JoinOption joinOption) {

            }
        });
        // A fresh layout manager is attached on each bind along with the new adapter.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        animeViewHolder.recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is turned off for the inner list, so it does not coordinate scroll
        // gestures with a scrolling parent.
        animeViewHolder.recyclerView.setNestedScrollingEnabled(false);
        animeViewHolder.recyclerView.setAdapter(adapter2);
    }


    /**
     * Holds the inner tag list and the title view for one Join row, both looked up once when the
     * row is created.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView textView;

        public AnimeViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_filter_tag);
            textView = itemView.findViewById(R.id.textview_filter_tag);
        }
    }
}
