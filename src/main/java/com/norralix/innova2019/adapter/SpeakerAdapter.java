/*
 * Renders speakers as rows with a full name, an optional company line, and either a round photo or
 * a colored circle with initials. onBindViewHolder picks photo or initials by whether the image
 * string is empty, and shows or hides the company line by whether the company string is empty. It
 * sets visibility in both directions every time because rows are recycled. The initials circle
 * takes its color from PreferencesNorralix.getColor, read through the context given at
 * construction. Taps pass the bound Speaker to the listener.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Speaker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Speaker> speakerArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Speaker item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageAttendee;
        /**
         * noImageAttendee is the initials view shown in place of the photo when a speaker has no
         * image.
         */
        TextView nameAttendee, companyAttendee, noImageAttendee;

        public MyViewHolder(View view) {
            super(view);

            imageAttendee       = (CircleImageView) view.findViewById(R.id.itemImageContactAdapter);
            nameAttendee        = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee     = (TextView) view.findViewById(R.id.itemCompanyContact);
            noImageAttendee     = view.findViewById(R.id.itemNoImageExplore);
        }
        public void bind(final Speaker item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    public SpeakerAdapter(Context mContext, ArrayList<Speaker> speakerArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.speakerArrayList = speakerArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_attendee, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(speakerArrayList.get(position), listener);
        Speaker speaker = speakerArrayList.get(position);
        // Both parts are trimmed and joined with one space, so "A " and " B" give "A B". An empty
        // last name leaves a trailing space.
        holder.nameAttendee.setText(speaker.getName().trim()+" "+speaker.getLastname().trim());
        // The company must be non-null. An empty string hides the line with GONE so it takes no
        // space; any other value shows it again in case a recycled row had hidden it.
        if(speaker.getCompany().equals("")){
            holder.companyAttendee.setVisibility(View.GONE);
        } else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(speaker.getCompany());
        }
        if(!speaker.getImage().equals("")){
            Picasso.get().load(speaker.getImage()).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
            // The initials view is hidden only after the load is requested; the photo appears
            // whenever Picasso delivers it.
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);
        } else {
            holder.noImageAttendee.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the photo view's space in the layout.
            holder.imageAttendee.setVisibility(View.INVISIBLE);

            // An empty name or last name adds no initial when there is no image.
            String firstName = speaker.getName().isEmpty() ? "" : String.valueOf(speaker.getName().charAt(0));
            String lastName = speaker.getLastname().isEmpty() ? "" : String.valueOf(speaker.getLastname().charAt(0));
            // For name "Jo" and last name "Lee" the initials are "JL". charAt(0) reads the
            // untrimmed string, so a leading space would become the initial.
            holder.noImageAttendee.setText(""+firstName+lastName);
            holder.noImageAttendee.setAlpha((float) 0.7);

            // The cast requires the initials view's background to be a GradientDrawable; any other
            // drawable throws ClassCastException. The drawable is recolored in place and set back
            // on the view.
            GradientDrawable drawable = (GradientDrawable) holder.noImageAttendee.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImageAttendee.setBackground(drawable);
        }
    }

    @Override
    public int getItemCount() {
        return speakerArrayList.size();
    }
}
