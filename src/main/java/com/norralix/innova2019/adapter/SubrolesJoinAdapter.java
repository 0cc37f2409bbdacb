/*
 * Builds one spinner row per subrole for a join screen, each listing that subrole's roles below a
 * prompt entry; the spinner uses the platform drop-down item layout for its entries.
 */
package com.norralix.innova2019.adapter;

import android.app.Activity;
import android.content.Context;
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

public class SubrolesJoinAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Subrole> subroleArrayList;
    private int item_layout;

    public SubrolesJoinAdapter(Activity activity, ArrayList<Subrole> subroleArrayList, int item_layout){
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
        // A recycled row is reused, but its spinner gets a new adapter each time so it always
        // shows the subrole at this position.
        if(convertView == null){
            convertView =  inflater.inflate(item_layout, null);
        }

        Spinner spinner_roles = (Spinner)convertView.findViewById(R.id.filterRolItem);

        ArrayList<Roles> rolesArrayList = subroleArrayList.get(position).getItems();
        // Sized one above the role count because index 0 holds the prompt; 3 roles fill indexes 1
        // to 3, so a selected position p above 0 stands for role p - 1.
        String[] listRoles = new String[rolesArrayList.size() + 1];
        listRoles[0] = "Choose " + subroleArrayList.get(position).getName() + " ...";
        for(int i= 0; i<rolesArrayList.size(); i++){
            listRoles[i+1] = rolesArrayList.get(i).getName();
        }
        // No separate drop-down resource is set, so this one layout serves both the closed spinner
        // and its opened list.
        ArrayAdapter<String> adapterRoles = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_dropdown_item, listRoles);
        spinner_roles.setAdapter(adapterRoles);

        return convertView;
    }
}
