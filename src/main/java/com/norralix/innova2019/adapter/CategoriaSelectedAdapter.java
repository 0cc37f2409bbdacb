/*
 * Lists the chosen agenda categories in a RecyclerView as item_listview_categories labels, each
 * with the category name on a rounded background. The background is a new GradientDrawable on each
 * bind. It is filled with the category's color, or with R.color.colorNorralix when that string is
 * empty, and outlined in a fixed gray.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.CatAgenda;

import java.util.List;

public class CategoriaSelectedAdapter extends RecyclerView.Adapter<CategoriaSelectedAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public AnimeViewHolder(View v) {

            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
        }
    }

    public CategoriaSelectedAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_categories, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        GradientDrawable shape = new GradientDrawable();
        if (!items.get(i).getColor().equals("")) {
            shape.setColor(Color.parseColor(items.get(i).getColor()));
        } else {
            // Reached only for an exactly empty string; any other text is parsed as a color above.
            shape.setColor(context.getResources().getColor(R.color.colorNorralix));
        }
        // Radius 7 and stroke width 1 are pixel values, so they do not scale with screen density.
        shape.setCornerRadius(7);
        shape.setStroke(1, Color.parseColor("#626262"));
        viewHolder.textView.setBackgroundDrawable(shape);


        viewHolder.textView.setText(items.get(i).getName());

    }

}
