/*
 * Shows agenda categories as tags in a RecyclerView, one item_listview_tags row per CatAgenda with
 * its name and two colored, rounded marks. Each bind builds new GradientDrawables, so no drawable
 * is shared between rows. A category's own color string is used when present, otherwise the color
 * from PreferencesNorralix. Rows carry no click handling.
 */
package com.norralix.innova2019.adapter;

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
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.CatAgenda;

import java.util.List;

public class CategoriaAgendaFilterAdapter extends RecyclerView.Adapter<CategoriaAgendaFilterAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;
    /**
     * Used only to read the fallback color from PreferencesNorralix.
     */
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View status;
        public ConstraintLayout layout;
        public View color;

        public AnimeViewHolder(View v) {

            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
            status = v.findViewById( R.id.agenda_tag_status );
            color = v.findViewById(R.id.agenda_tag_color);
            layout = (ConstraintLayout) v.findViewById(R.id.agenda_tag_layout);

        }
    }

    public CategoriaAgendaFilterAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        GradientDrawable tag_shape_status = new GradientDrawable();
        GradientDrawable tag_shape_color = new GradientDrawable();
        // Left with no color or radius, this drawable gives the row layout a plain background on
        // every bind, replacing whatever it had from an earlier row.
        GradientDrawable tag_shape_colour = new GradientDrawable();

        // An empty string selects the fallback color; any other text goes to Color.parseColor,
        // which accepts forms such as "#RRGGBB" and "#AARRGGBB".
        if (!items.get(i).getColor().equals("")) {

            int color = Color.parseColor(items.get(i).getColor());
            tag_shape_color.setColor( color );
            tag_shape_status.setColor(color);

        } else {
            tag_shape_color.setColor( PreferencesNorralix.getColor(context) );
            tag_shape_status.setColor( PreferencesNorralix.getColor(context) );
        }
        // Corner radius is in pixels, so the rounding does not scale with screen density.
        tag_shape_color.setCornerRadius( 8 );

        tag_shape_status.setCornerRadius( 8 );

        // Both drawables carry the same color and radius, so which of the two views gets which
        // does not change how the row looks.
        viewHolder.color.setBackground( tag_shape_status );
        viewHolder.status.setBackground( tag_shape_color );
        viewHolder.layout.setBackground( tag_shape_colour );

        viewHolder.textView.setText(items.get(i).getName());

    }
}
