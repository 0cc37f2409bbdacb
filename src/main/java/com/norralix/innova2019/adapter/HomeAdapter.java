/*
 * Renders home menu entries as rows of an icon and a name, each passing taps back to the caller
 * with its DynamicMenu. Each icon comes from a resource id in the model and is loaded at bind
 * time.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.DynamicMenu;

import java.util.ArrayList;

/**
 * Home menu grid. Each row's icon is tinted with the event colour from PreferencesNorralix.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

    /**
     * Menu entries by position, held by reference, so the owner must notify the adapter after
     * changing this list.
     */
    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private Context mContext;

    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        private TextView name;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_home_icon);
            name = view.findViewById(R.id.item_home_name);
        }

        /**
         * Replaces the row's click handler on every bind, so a recycled row reports the entry it
         * now shows.
         */
        public void bind(final DynamicMenu dynamicMenu, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(dynamicMenu);
                }
            });
        }
    }


    public HomeAdapter(Context mContext, ArrayList<DynamicMenu> dynamicMenuArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.dynamicMenuArrayList = dynamicMenuArrayList;
        this.listener = listener;
    }

    @Override
    public HomeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_home, parent, false);

        return new HomeAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DynamicMenu dynamicMenu = dynamicMenuArrayList.get(position);
        holder.bind(dynamicMenu, listener);

        // The filter is set on the ImageView rather than the drawable, so it still applies after
        // the next line replaces the icon.
        holder.icon.setColorFilter(PreferencesNorralix.getColor(mContext));
        // getIcon() must return a drawable resource id; an id that does not exist makes
        // getDrawable throw Resources.NotFoundException.
        holder.icon.setImageDrawable(mContext.getResources().getDrawable(dynamicMenu.getIcon()));
        holder.name.setText(dynamicMenu.getName());
    }

    @Override
    public int getItemCount() {
        return dynamicMenuArrayList.size();
    }

    /**
     * Callback that receives the tapped menu entry.
     */
    public interface OnItemClickListener {
        void onItemClick(DynamicMenu dynamicMenu);
    }
}
