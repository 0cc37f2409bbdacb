/*
 * Renders join options as tappable tags whose colours follow each option's selected flag (1 is
 * selected, any other value is unselected). A tap flips that flag; selecting an option also clears
 * every option with a different id through updateState. The tapped option then goes to the
 * listener and the whole list is redrawn. Selection state lives only in the JoinOption objects of
 * the list reference kept from the constructor, so the caller's list sees every change.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.DynamicJoin.JoinOption;
import com.norralix.innova2019.R;

import java.util.List;

public class JoinOptionTagAdapter extends RecyclerView.Adapter<JoinOptionTagAdapter.AnimeViewHolder>{
    private Context context;
    private List<JoinOption> items;

    private final OnItemClickListener listener;

    public JoinOptionTagAdapter(List<JoinOption> postList, Context context, OnItemClickListener listener) {
        this.items = postList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_filter_tag_item, parent, false);
        return new AnimeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {
        JoinOption joinOption = items.get(position);
        // A new drawable is made on every bind, so each row owns its background. Selected rows get
        // a white fill with fondo_filter text and the others get the reverse, both with an 8 px
        // corner and a 1 px white stroke.
        final GradientDrawable gd_filter_selected = new GradientDrawable();
        if (joinOption.getSelected() == 1){
            gd_filter_selected.setCornerRadius(8);
            gd_filter_selected.setStroke(1, 0xFFFFFFFF);
            gd_filter_selected.setColor(0xFFFFFFFF);
            holder.textView.setTextColor(context.getResources().getColor(R.color.fondo_filter));
        }else{
            gd_filter_selected.setCornerRadius(8);
            gd_filter_selected.setStroke(1, 0xFFFFFFFF);
            gd_filter_selected.setColor(context.getResources().getColor(R.color.fondo_filter));
            holder.textView.setTextColor(0xFFFFFFFF);
        }
        holder.textView.setText(joinOption.getValue());
        holder.layout.setBackground(gd_filter_selected);
        holder.layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Example with ids 3, 5 and 7 where 5 is selected: tapping 7 sets it to 1, and
                // updateState(7) leaves 3 and 5 at 0. Tapping 7 again sets it to 0, and
                // cancelSelection(7) keeps it cleared.
                if (joinOption.getSelected() == 1){
                    joinOption.setSelected(0);
                    cancelSelection(joinOption.getId());
                }else{
                    joinOption.setSelected(1);
                    updateState(joinOption.getId());
                }
                // The flag has already changed here, so getSelected on the reported item gives its
                // new state.
                listener.onClick(joinOption);
                //ACTUALIZA LA LISTA
                notifyDataSetChanged();
            }
        });


    }

    public interface OnItemClickListener {
        void onClick(JoinOption item);
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public LinearLayout layout;

        public AnimeViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.joinOptionFilter);

            layout = (LinearLayout) itemView.findViewById(R.id.layoutFilterJoin);
        }
    }

    /**
     * Marks each item whose id equals id as 1 and every other item as 0, so options sharing an id
     * become selected together. The redraw repaints the previously selected tag.
     */
    void updateState(int id){
        for(JoinOption item : items){
            if(item.getId() != id){
                item.setSelected(0);
            }else{
                item.setSelected(1);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Clears only the items with this id and leaves any other selection untouched.
     */
    void cancelSelection(int id){
        for(JoinOption item : items){
            if(item.getId() == id){
                item.setSelected(0);
            }
        }
        notifyDataSetChanged();
    }
}
