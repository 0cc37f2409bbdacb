/*
 * Backs a RecyclerView of attendees with the item_listview_attendee layout, showing name, company
 * and either a remote avatar or a tinted circle of initials when the attendee has no image.
 * onCreateViewHolder inflates rows, MyViewHolder caches four views, and onBindViewHolder wires the
 * click and fills the views for a position. A tap passes both the Attendee and its CircleImageView
 * to the listener. On Lollipop and later each image view also gets a per-position transition name,
 * so the receiver can run a shared-element transition from that image.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapterRecycler extends RecyclerView.Adapter<AttendeeAdapterRecycler.MyViewHolder> {

    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public AttendeeAdapterRecycler(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Prendo l' immagine, il nome, la company e le iniziali dell'attendee
         */
        CircleImageView imageAttendee;
        TextView nameAttendee;
        TextView companyAttendee;
        /**
         * Text view shown in place of the image, carrying the attendee's initials over a tinted
         * background.
         */
        TextView noImageAttendee;

        public MyViewHolder(View view) {
            super(view);

            imageAttendee = (CircleImageView) view.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) view.findViewById(R.id.itemCompanyContact);
            noImageAttendee = (TextView) view.findViewById(R.id.itemNoImageExplore);

        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image view is passed along so the listener can use it as the shared
                    // element of a transition.
                    listener.onItemClick(attendee, imageAttendee);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_attendee, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        holder.bind(attendeeArrayList.get(position), listener);

        // Metto il nome e cognome dell'attendee.
        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());
        // Metto il nome della company, assicurandomi che non sia vuoto...altrimenti lo metto invisibile
        if (attendeeArrayList.get(position).getCompany(mContext).equals("")) {
            holder.companyAttendee.setVisibility(View.GONE);
        }else{
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }
        // Metto l' immagine se c'è, altrimenti le iniziali.
        if (!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            // Only the image path decides the branch. With a path the initials view is hidden and
            // the image shown, and the other branch does the reverse, so a reused holder never
            // shows both.
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);
        } else {
            holder.noImageAttendee.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, so the image keeps its space in the layout while the initials
            // cover it.
            holder.imageAttendee.setVisibility(View.INVISIBLE);
            // An empty first name or last name contributes no initial. The names are not
            // trimmed here, so a leading space shows up as the initial.
            String nameInitial = attendeeArrayList.get(position).getName(mContext).isEmpty() ? "" : String.valueOf(attendeeArrayList.get(position).getName(mContext).charAt(0));
            String lastNameInitial = attendeeArrayList.get(position).getLastName(mContext).isEmpty() ? "" : String.valueOf(attendeeArrayList.get(position).getLastName(mContext).charAt(0));
            // For example "Anna" and "Rossi" give "AR", and an empty last name gives just "A".
            holder.noImageAttendee.setText(nameInitial + lastNameInitial);
            holder.noImageAttendee.setAlpha(0.7f);
            // The cast needs the initials view's background in the layout to be a
            // GradientDrawable; it is then tinted with the color PreferencesNorralix.getColor
            // returns.
            GradientDrawable gd = (GradientDrawable) holder.noImageAttendee.getBackground();
            gd.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImageAttendee.setBackground(gd); // Versioni >= 16
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The position makes each name distinct within the list, e.g. row 3 gets "profile3",
            // and the name is set in both image branches; transition names exist only from API 21,
            // hence the version check.
            holder.imageAttendee.setTransitionName("profile" + position); // aggiungo un tag per la shared view
        }

    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee country, CircleImageView sharedView);
    }
}
