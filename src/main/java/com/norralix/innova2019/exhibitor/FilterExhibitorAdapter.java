/*
 * Lists exhibitor categories in a ListView, inflating the row layout passed in and styling each
 * row by the category's selected flag. It reads the same ArrayList the activity edits, so changed
 * flags show after notifyDataSetChanged.
 */
package com.norralix.innova2019.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.innova2019.R;

import java.util.ArrayList;

public class FilterExhibitorAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<CatExhibitor> catExhibitorArrayList;
    private int item_layout;

    public FilterExhibitorAdapter(Activity activity, ArrayList<CatExhibitor> catExhibitorArrayList, int item_layout) {
        this.activity = activity;
        this.catExhibitorArrayList = catExhibitorArrayList;
        this.item_layout = item_layout;
        // The inflater is taken from the activity once and reused for every row.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return catExhibitorArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return catExhibitorArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id follows the row's place, not the category,
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Si es la primera vez que se carga la vista se infla el layout
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);

        // The row layout must contain a TextView with id agendaCategoriaFilter.
        TextView nameTextView = (TextView) convertView.findViewById(R.id.agendaCategoriaFilter);

        // Both branches set the background and text color, so a recycled row never keeps the
        // highlight of the category it showed before.
        if(catExhibitorArrayList.get(position).getSelected() == 1){
            nameTextView.setBackgroundDrawable(activity.getResources().getDrawable
                    (R.drawable.border_filter_agenda_selected));
            nameTextView.setTextColor(activity.getResources().getColor(R.color.colorNorralix));
        }else{
            nameTextView.setBackgroundDrawable(activity.getResources().getDrawable
                    (R.drawable.border_filter_agenda));
            nameTextView.setTextColor(activity.getResources().getColor(R.color.blanco));
        }

        nameTextView.setText(catExhibitorArrayList.get(position).getName());

        return convertView;
    }
}
