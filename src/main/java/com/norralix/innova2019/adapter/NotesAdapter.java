/*
 * Supplies a BaseAdapter-backed list with one row per Attendee. Each row shows the full name, the
 * trimmed note, and either a round photo or a coloured initials badge. getView reuses the
 * convertView it receives, inflates the caller's row layout only when none is passed, and then
 * rebinds every field for that position. Item ids are just the positions, so they shift whenever
 * the list changes.
 */
package com.norralix.innova2019.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotesAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Layout resource id chosen by the caller. It must contain the four view ids that getView
     * looks up.
     */
    private int item_layout;
    private LayoutInflater inflater;

    public NotesAdapter(Activity activity, ArrayList<Attendee> attendeeArrayList, int item_layout, Context context) {

        this.activity = activity;

        this.attendeeArrayList = attendeeArrayList;

        this.item_layout = item_layout;

        // The inflater is fetched once from the activity and reused for every new row.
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
        // The position itself is returned as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            //Es el layout donde se encajan los elementos: Imagen, nombre, etc..
            v = inflater.inflate(item_layout, null);
        }

        // Views are looked up again on every call because no holder is stored on the row.
        ImageView attendeeImage = (ImageView) v.findViewById(R.id.itemImageNote);
        TextView attendeeName = (TextView) v.findViewById(R.id.itemNameNote);
        TextView itemDescNote = (TextView) v.findViewById(R.id.itemDescNote);
        TextView imageTV = (TextView) v.findViewById(R.id.itemNoImageNote);

        // The name and last name are joined with one space, so an empty last name leaves a
        // trailing space.
        attendeeName.setText(attendeeArrayList.get(position).getName(activity) + " " + attendeeArrayList.get(position).getLastName(activity));
        // getNote must not be null, or trim throws.
        itemDescNote.setText(attendeeArrayList.get(position).getNote().trim());

        // A non-empty image path loads through Picasso with the round transform. The text badge is
        // hidden so that a reused row does not keep showing initials.
        if (!attendeeArrayList.get(position).getImg(activity).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(activity)).transform(new RoundedBitmap.BitmapTransform()).into(attendeeImage);
            attendeeImage.setVisibility(ImageView.VISIBLE);
            imageTV.setVisibility(TextView.GONE);
        } else {
            imageTV.setVisibility(TextView.VISIBLE);
            // INVISIBLE rather than GONE keeps the image's slot in the layout while the badge
            // shows.
            attendeeImage.setVisibility(ImageView.INVISIBLE);
            // Initials take the first character of name and last name; an empty one adds no
            // initial.
            String nameInitial = attendeeArrayList.get(position).getName(activity).isEmpty() ? "" : String.valueOf(attendeeArrayList.get(position).getName(activity).charAt(0));
            String lastNameInitial = attendeeArrayList.get(position).getLastName(activity).isEmpty() ? "" : String.valueOf(attendeeArrayList.get(position).getLastName(activity).charAt(0));
            // For name "Ana" and last name "Ruiz" the badge reads "AR". With an empty last name it
            // reads "A".
            imageTV.setText(nameInitial + lastNameInitial);
            imageTV.setAlpha(0.7f);
            // The badge background must be a GradientDrawable, or the cast throws. It is tinted
            // with the colour stored in PreferencesNorralix.
            GradientDrawable drawable = (GradientDrawable) imageTV.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(activity));
            imageTV.setBackground(drawable);
        }



        return v;
    }
}
