/*
 * Supplies one row per filter field for the attendee filter ListView. Each row is a spinner whose
 * first entry is the field title, followed by the field's option values. Selections are remembered
 * per row in a SparseIntArray, so a recycled row view shows the right choice again.
 * FilterAttendeeDynamicActivity reads the chosen entry straight from the spinners.
 */
package com.norralix.innova2019.DynamicJoin;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.norralix.innova2019.R;

import java.util.ArrayList;

public class FilterAttendeeDynamicAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Join> joinArrayList;
    private int item_layout;
    private LayoutInflater inflater;
    /**
     * Maps a row position to the spinner index last picked; a row with no entry reads as 0, the
     * title entry.
     */
    private SparseIntArray selections = new SparseIntArray();


    public FilterAttendeeDynamicAdapter(Activity activity,ArrayList<Join> joinArrayList,int item_layout) {
        this.activity=activity;
        this.joinArrayList=joinArrayList;
        this.item_layout=item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return joinArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return joinArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reused rows get a new spinner adapter; the row's last selection is restored afterwards.
        if(view==null){
            view = inflater.inflate(item_layout, null);
        }
        Spinner spinner=(Spinner)view.findViewById(R.id.filterRolItem);
        spinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);
        // la primera entrada es el título del campo, seguida de sus opciones
        String[] itemsSpinner=new String[joinArrayList.get(position).getJoinOptions().size()+1];
        // Example: a field titled "City" with two options gives "City ...", then both values,
        // three entries in all; entry i+1 is option i.
        itemsSpinner[0]=joinArrayList.get(position).getTitle()+" ...";
        for(int i =0;i<joinArrayList.get(position).getJoinOptions().size();i++){
            itemsSpinner[i+1]=joinArrayList.get(position).getJoinOptions().get(i).getValue();
        }
        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.item_spinner_filter, itemsSpinner);
        adapter.setDropDownViewResource(R.layout.item_spinner_filter_content);

        spinner.setAdapter(adapter);
        final int row = position;
        // selections.get(row, 0) returns 0 for a row never picked, so untouched fields show their
        // title.
        spinner.setSelection(selections.get(row, 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View itemView, int pos, long id) {
                // Stored by row, not by view, since the same view can be rebound to another row.
                selections.put(row, pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        return view;
    }

}
