/*
 * Builds one spinner row per subrole for a filter screen, each listing that subrole's roles below
 * a prompt entry, with the spinner background tinted to the app's white color.
 */
package com.norralix.innova2019.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Roles;
import com.norralix.innova2019.model.Subrole;

import java.util.ArrayList;

public class SubrolesFilterAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Subrole> subroleArrayList;
    private int item_layout;

    public SubrolesFilterAdapter(Activity activity, ArrayList<Subrole> subroleArrayList, int item_layout){
        this.activity = activity;
        this.subroleArrayList = subroleArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return subroleArrayList.size();
    }

    @Override
    public Object getItem(int location) {
        return subroleArrayList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one; the spinner's adapter is still rebuilt on every
        // call.
        if(convertView == null){
            convertView =  inflater.inflate(item_layout, null);
        }

        Spinner spinner_roles = (Spinner)convertView.findViewById(R.id.filterRolItem);


        // SRC_ATOP paints the white color only over the background's opaque pixels, so the spinner
        // keeps its shape.
        spinner_roles.getBackground().setColorFilter(activity.getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);


        ArrayList<Roles> rolesArrayList = subroleArrayList.get(position).getItems();
        // One slot more than the roles, for the prompt at index 0, so the roles shift by one:
        // roles A and B give [prompt, A, B], and spinner position p maps to role p - 1.
        String[] listRoles = new String[rolesArrayList.size() + 1];
        listRoles[0] = "Choose " + subroleArrayList.get(position).getName() + " ...";
        for(int i= 0; i<rolesArrayList.size(); i++){
            listRoles[i+1] = rolesArrayList.get(i).getName();
        }

        ArrayAdapter<String> adapterRoles = new ArrayAdapter<String>(activity,R.layout.item_spinner_filter, listRoles);
        // The closed spinner and its opened drop-down use separate item layouts.
        adapterRoles.setDropDownViewResource(R.layout.item_spinner_filter_content);
        spinner_roles.setAdapter(adapterRoles);



        return convertView;
    }
}
