/*
 * Shows a list of Roles as colored text chips in a RecyclerView. Each row is inflated from one
 * layout, then bound by giving its text view a rounded background in the role's own color and the
 * role's name as text. The list passed in is kept by reference, so getItemCount reads its current
 * size.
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
import com.norralix.innova2019.model.Roles;

import java.util.List;

public class RolesSelectedAdapter extends RecyclerView.Adapter<RolesSelectedAdapter.AnimeViewHolder> {
    private List<Roles> items;
    private Context context;

    /**
     * Holds the row's single text view, which is looked up once when the row is created so that
     * later binds skip the view-tree search.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public AnimeViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.listSubrole);
        }
    }

    public RolesSelectedAdapter(List<Roles> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_listview_subroles_selected, viewGroup, false);
        AnimeViewHolder mPreviewHolder = new AnimeViewHolder(view);
        return mPreviewHolder;
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder animeViewHolder, int i) {

        // A new drawable is built on every bind rather than shared, so each row can carry a
        // different color.
        GradientDrawable shape =  new GradientDrawable();
        // Color.parseColor accepts a string such as "#RRGGBB" or a known color name. An
        // unparseable value throws IllegalArgumentException, so the role's color must be in that
        // form.
        shape.setColor(Color.parseColor(items.get(i).getColor()));
        shape.setCornerRadius( 7);
        animeViewHolder.textView.setBackgroundDrawable(shape);

        animeViewHolder.textView.setText(items.get(i).getName());
    }
}
