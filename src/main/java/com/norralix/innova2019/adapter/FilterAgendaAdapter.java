/*
 * Supplies an AdapterView with one text cell per agenda category, styled by whether that category
 * is selected. Cells come from the layout resource given to the constructor, which must contain a
 * TextView with id agendaCategoriaFilter.
 */
package com.norralix.innova2019.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.CatAgenda;

import java.util.ArrayList;

public class FilterAgendaAdapter extends BaseAdapter {


    private Activity activity;
    private ArrayList<CatAgenda> catAgendaArrayList;
    private LayoutInflater inflater;
    private int item_layout;

    public FilterAgendaAdapter(Activity activity, ArrayList<CatAgenda> catAgendaArrayList, int item_layout) {
        this.activity = activity;
        this.catAgendaArrayList = catAgendaArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return catAgendaArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return catAgendaArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change if items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated only when none is offered for reuse. A reused view keeps its old
        // style and text until the lines below reset them.
        if (convertView == null) {
            // The view is inflated with a null parent, so the layout params of item_layout's root
            // are not applied.
            convertView = inflater.inflate(item_layout, null);
        }


        TextView cat = (TextView) convertView.findViewById(R.id.agendaCategoriaFilter);

        // A selected value of exactly 1 gets the selected border and a text colour from
        // PreferencesNorralix. Any other value gets the plain border and the blanco colour. Both
        // branches set background and colour, so a reused view never carries over the other style.
        if (catAgendaArrayList.get(position).getSelected() == 1){
            cat.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border_filter_agenda_selected));
            cat.setTextColor(PreferencesNorralix.getColor(activity));
        }else{
            cat.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border_filter_agenda));
            cat.setTextColor(activity.getResources().getColor(R.color.blanco));
        }

        cat.setText(catAgendaArrayList.get(position).getName());
        
        return convertView;
    }
}
