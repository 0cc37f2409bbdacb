/*
 * Renders agenda categories as tags, each with a name and two colored, rounded marks. The color
 * comes from the category or, when it has none, from the app color stored in PreferencesNorralix.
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

public class TagsAgendaAdapter extends RecyclerView.Adapter<TagsAgendaAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;

    /**
     * Needed only to read the stored fallback color.
     */
    private Context context;

    public TagsAgendaAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View layoutView1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags, viewGroup, false);

        return new AnimeViewHolder(layoutView1);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder myViewHolder, int i) {

        GradientDrawable shape2 = new GradientDrawable();
        GradientDrawable shape3 = new GradientDrawable();
        GradientDrawable shape4 = new GradientDrawable();
        // A non-empty color is parsed with Color.parseColor, which accepts forms such as #RRGGBB
        // or #AARRGGBB and throws IllegalArgumentException on anything it cannot read.
        if(!items.get(i).getColor().equals("")) {
            int color = Color.parseColor(items.get(i).getColor());
            shape2.setColor(color);
            shape3.setColor(color);

        }else{
            shape2.setColor(PreferencesNorralix.getColor(context));
            shape3.setColor(PreferencesNorralix.getColor(context));
            // Only the fallback branch lowers the color mark's alpha to 0.8; the status mark keeps
            // full opacity.
            myViewHolder.color.setAlpha((float) 0.8);
        }
        // Radius 8 is in pixels; both marks share color and radius but each gets its own drawable
        // object.
        shape2.setCornerRadius(8);
        shape3.setCornerRadius(8);
        myViewHolder.color.setBackground(shape3);
        myViewHolder.status.setBackground(shape2);
        // shape4 is given neither a color nor a radius before it replaces the layout's background.
        myViewHolder.layout.setBackground(shape4);
        myViewHolder.textView.setText(items.get(i).getName());
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View status;
        public View color;
        public ConstraintLayout layout;
        public AnimeViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.agendaCategoria);
            status = itemView.findViewById(R.id.agenda_tag_status);
            color = itemView.findViewById(R.id.agenda_tag_color);
            layout = itemView.findViewById(R.id.agenda_tag_layout);

        }

    }

}
