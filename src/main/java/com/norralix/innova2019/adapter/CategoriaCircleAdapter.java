/*
 * Renders each agenda category as a small colored dot in a RecyclerView, using the
 * item_listview_cat_agenda_circle layout. No text is set and rows have no click handling. The dot
 * is a fresh oval GradientDrawable filled with the category's parsed color.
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

public class CategoriaCircleAdapter extends RecyclerView.Adapter<CategoriaCircleAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public AnimeViewHolder(View v) {

            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCatCircle);
        }
    }

    public CategoriaCircleAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_cat_agenda_circle, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        GradientDrawable gd = new GradientDrawable(); // create drawable
        try {
            gd.setColor(Color.parseColor(items.get(i).getColor())); // set color
            // The size is in pixels, 15 by 15, and acts as the drawable's intrinsic size.
            gd.setSize(15, 15); // set dimensions
            gd.setShape(GradientDrawable.OVAL); // set oval shape
            // Any exception in these steps, such as Color.parseColor rejecting the string, skips
            // the rest, so the text view keeps the background it already had.
            viewHolder.textView.setBackgroundDrawable(gd);  // set drawable as textview's background
        } catch (Exception e) {
            // Colore non disponibile
        }
    }

}
