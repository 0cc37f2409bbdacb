/*
 * Feeds a ListView or other AdapterView from an ArrayList of Attendee, one row per element, using
 * the layout id passed in. getView reuses the row view it is handed and inflates a new one only
 * when none is given. It then fills in full name, company and avatar on every call, so each view
 * property it touches is set in both branches of each choice. Names, company and image path are
 * read through getters that take the Activity as context.
 */
package com.norralix.innova2019.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Gli adapter prendono i dati da una fonte dati e li rendono visibili sulla interfaccia
 */
public class AttendeeAdapter extends BaseAdapter {
    /**
     * Used both as the context for the Attendee getters and to reach resources for the placeholder
     * avatar.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Layout resource id inflated for each new row; it must contain the three view ids looked up
     * in getView.
     */
    private int item_layout;

    public AttendeeAdapter(Activity activity, ArrayList<Attendee> attendeeArrayList, int item_layout, Context context) {
        this.activity = activity;
        this.attendeeArrayList = attendeeArrayList;
        this.item_layout = item_layout;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return attendeeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return attendeeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids follow list order and change if items move.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already holds its child views, so a row is inflated only when none is
        // passed in; it is inflated without a parent.
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);

        /**
         * Prendo la circle Image view, la nameView e la companyView
         */
        CircleImageView imageView = (CircleImageView) convertView.findViewById(R.id.itemImageContactAdapter);
        TextView nameView = (TextView) convertView.findViewById(R.id.itemNameContactAttendee);
        TextView companyView = (TextView) convertView.findViewById(R.id.itemCompanyContact);

        // Metto il nome e cognome dell'attendee.
        nameView.setText(attendeeArrayList.get(position).getName(activity).trim() + " " + attendeeArrayList.get(position).getLastName(activity).trim());
        // Metto il nome della company, assicurandomi che non sia vuoto...altrimenti lo metto invisibile
        if (attendeeArrayList.get(position).getCompany(activity).equals("")) {
            // GONE rather than INVISIBLE, so the row closes up the space the company line would
            // take.
            companyView.setVisibility(View.GONE);
        }else{
            companyView.setVisibility(View.VISIBLE);
            companyView.setText(attendeeArrayList.get(position).getCompany(activity));
        }
        // Metto l' immagine se c'è, altrimenti il placeholder.
        if (!attendeeArrayList.get(position).getImg(activity).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(activity)).transform(new RoundedBitmap.BitmapTransform()).into(imageView);
        } else {
            // A recycled row may still have a Picasso load pending for an earlier attendee;
            // cancelling it stops that image from landing on top of the placeholder.
            Picasso.get().cancelRequest(imageView);
            imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        return convertView;
    }


}
