/*
 * Binds categories to tag rows, each showing the category name beside two rounded swatches in that
 * category's color. Rows are inflated from item_listview_tags and bound by position, with no click
 * handling.
 */
package com.norralix.innova2019.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;

import java.util.List;

public class TagsExhibitorAdapter extends RecyclerView.Adapter<TagsExhibitorAdapter.AnimeViewHolder> {

    private Context context;
    /**
     * Held by reference, so the caller's changes to the list show after notifyDataSetChanged.
     */
    private List<CatExhibitor> items;

    public TagsExhibitorAdapter(List<CatExhibitor> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_listview_tags, viewGroup, false);

        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {

        // New drawables on each bind, so recycled rows never share one mutable drawable.
        GradientDrawable status = new GradientDrawable();
        GradientDrawable color = new GradientDrawable();
        GradientDrawable layout = new GradientDrawable();

        // An empty color string falls back to the app's color resource; any other value goes to
        // Color.parseColor, which accepts forms like #RRGGBB and throws IllegalArgumentException
        // otherwise.
        if (!items.get(position).getColor().equals("")){
            int cr = Color.parseColor(items.get(position).getColor());
            status.setColor(cr);
            color.setColor(cr);
        }
        else {
            status.setColor(context.getResources().getColor(R.color.colorNorralix));
            color.setColor(context.getResources().getColor(R.color.colorNorralix));
        }
        // Radius is in pixels, so the rounding looks smaller on denser screens.
        status.setCornerRadius(8);

        color.setCornerRadius(8);

        holder.color.setBackground(color);
        holder.status.setBackground(status);

        // This drawable has no color set, so it draws nothing and replaces the row's earlier
        // background.
        holder.layout.setBackground(layout);

        holder.textView.setText(items.get(position).getName());
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public View status;
        public View color;
        public ConstraintLayout layout;

        public AnimeViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.agendaCategoria);
            status = (View) itemView.findViewById(R.id.agenda_tag_status);
            color = (View) itemView.findViewById(R.id.agenda_tag_color);
            layout = (ConstraintLayout) itemView.findViewById(R.id.agenda_tag_layout);


        }
    }

}
