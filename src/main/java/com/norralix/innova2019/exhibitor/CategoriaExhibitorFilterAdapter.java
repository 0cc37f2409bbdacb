/*
 * Recycler adapter that shows each exhibitor category as a tag: a name label plus two small
 * rounded swatches filled with the category's color. Items and context come in through the
 * constructor and are read on every bind. onCreateViewHolder inflates the tag row, the holder
 * caches its four views, and onBindViewHolder fills them for position i.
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

public class CategoriaExhibitorFilterAdapter extends RecyclerView.Adapter<CategoriaExhibitorFilterAdapter.AnimeViewHolder> {

    /**
     * Held by reference, so changes the owner makes to this list show up after the adapter is
     * notified; its size is the item count.
     */
    private List<CatExhibitor> items;
    /**
     * Used only to resolve the fallback color resource.
     */
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View color;
        public View status;
        public ConstraintLayout layout;

        public AnimeViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.agendaCategoria);
            status = v.findViewById(R.id.agenda_tag_status);
            color = v.findViewById(R.id.agenda_tag_color);
            layout = v.findViewById(R.id.agenda_tag_layout);
        }
    }

    public CategoriaExhibitorFilterAdapter(List<CatExhibitor> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CategoriaExhibitorFilterAdapter.AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        // New drawables are made on each bind so a recycled holder does not keep the previous
        // item's shapes; the layout one gets no color.
        GradientDrawable gradientDrawableStatus = new GradientDrawable();
        GradientDrawable gradientDrawableColor = new GradientDrawable();
        GradientDrawable gradientDrawableLayout = new GradientDrawable();


        int color;
        // An empty color string falls back to an app color resource; any other value goes to
        // Color.parseColor, which accepts forms like #RRGGBB and throws IllegalArgumentException
        // on text it cannot read.
        if (!this.items.get(i).getColor().equals("")) {
            color = Color.parseColor(this.items.get(i).getColor());
            gradientDrawableStatus.setColor(color );
            gradientDrawableColor.setColor(color );
        } else {
            gradientDrawableStatus.setColor(context.getResources().getColor(R.color.colorNorralix));
            gradientDrawableColor.setColor(context.getResources().getColor(R.color.colorNorralix));
        }

        // Radius 8 is in pixels, so the rounding looks smaller on dense screens.
        gradientDrawableStatus.setCornerRadius(8);
        gradientDrawableColor.setCornerRadius(8);
        viewHolder.color.setBackground(gradientDrawableColor);
        viewHolder.status.setBackground(gradientDrawableStatus);
        viewHolder.layout.setBackground(gradientDrawableLayout);

        viewHolder.textView.setText(items.get(i).getName());
    }
}
