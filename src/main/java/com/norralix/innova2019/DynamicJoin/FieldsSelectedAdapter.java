/*
 * Shows each chosen JoinOption as a rounded, colored label in a RecyclerView list. The holder
 * finds the label TextView once, and onBindViewHolder fills it for each position. The fill color
 * comes from the option's own color string, or from the app's stored color when that string is
 * empty.
 */
package com.norralix.innova2019.DynamicJoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;

import java.util.ArrayList;

public class FieldsSelectedAdapter extends  RecyclerView.Adapter<FieldsSelectedAdapter.AnimeViewHolder> {
    /**
     * Holds the caller's list without copying it, so the item count and the rows follow that list.
     */
    private ArrayList<JoinOption> items;
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public AnimeViewHolder(View v) {
            super(v);
            textView =  (TextView)v.findViewById(R.id.listSubrole);
        }


    }

    public FieldsSelectedAdapter(ArrayList<JoinOption> items,Context context) {
        this.items = items;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_subroles_selected, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, final int i) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A non-empty color string must be in a form Color.parseColor accepts, such as "#RRGGBB";
        // otherwise that call throws IllegalArgumentException.
        if(!items.get(i).getColor().equals("")) {
            gradientDrawable.setColor(Color.parseColor(items.get(i).getColor()));
        }else{
            gradientDrawable.setColor(PreferencesNorralix.getColor(context));
        }
        // The radius is in pixels, so the rounding looks smaller on denser screens.
        gradientDrawable.setCornerRadius(7);
        holder.textView.setBackgroundDrawable(gradientDrawable);
        holder.textView.setText(items.get(i).getValue());
    }
}
