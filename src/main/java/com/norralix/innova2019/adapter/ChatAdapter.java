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
import com.norralix.innova2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Chat list of attendees with unread counts; the click passes the avatar as a shared view.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public ChatAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Prendo l' immagine, il nome, la company, i messaggi non letti e le iniziali dell'attendee
         */
        CircleImageView imageAttendee;
        TextView nameAttendee;
        TextView companyAttendee;
        TextView chatAttendee;
        TextView noImage;

        public MyViewHolder(View view) {
            super(view);

            imageAttendee = (CircleImageView) view.findViewById(R.id.itemImageChat);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameChat);
            companyAttendee = (TextView) view.findViewById(R.id.itemCompanyChat);
            chatAttendee = (TextView) view.findViewById(R.id.readedChat);
            noImage = (TextView) view.findViewById(R.id.itemNoImageChat);

        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee, imageAttendee);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_chats, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The attendee is read once here but the list is read again below; both point to the same
        // item as long as the list is not changed during the bind.
        final Attendee attendee = attendeeArrayList.get(position);
        holder.bind(attendee, listener);
        // Metto il nome e cognome dell'attendee.
        holder.nameAttendee.setText(attendee.getName(mContext) + " " + attendeeArrayList.get(position).getLastName(mContext));
        // Metto il nome della company, assicurandomi che non sia vuoto...altrimenti lo metto invisibile
        holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        if (attendeeArrayList.get(position).getCompany(mContext).equals("")) {
            holder.companyAttendee.setVisibility(View.GONE);
        }else{
            holder.companyAttendee.setVisibility(View.VISIBLE);
        }

        // Mostro il numero di messaggi non letti, se ce ne sono...altrimenti lo metto invisibile
        if (attendeeArrayList.get(position).getNoRead() == 0) {
            holder.chatAttendee.setVisibility(View.INVISIBLE);
        }else{
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(mContext.getResources().getColor(R.color.red_scanner)); // Changes this drawbale to use a single color instead of a gradient
            // A large radius on a small badge gives a pill or circle shape whatever the digit
            // count.
            gd.setCornerRadius(100);
            holder.chatAttendee.setBackground(gd);
            holder.chatAttendee.setVisibility(View.VISIBLE);

            // Appending "" turns the int into its decimal text, for example 3 becomes "3".
            String text = attendeeArrayList.get(position).getNoRead() + "";

            holder.chatAttendee.setText(text);
        }
        // Metto l' immagine se c'è, altrimenti le iniziali.
        if (!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
            holder.imageAttendee.setVisibility(View.VISIBLE);
            holder.noImage.setVisibility(View.GONE);
        } else {
            holder.imageAttendee.setVisibility(View.INVISIBLE);
            holder.noImage.setVisibility(View.VISIBLE);
            // Same rule as in the attendee list: an empty first name or last name adds no initial
            // when there is no image.
            String nameInitial = attendee.getName(mContext).isEmpty() ? "" : String.valueOf(attendee.getName(mContext).charAt(0));
            String lastNameInitial = attendee.getLastName(mContext).isEmpty() ? "" : String.valueOf(attendee.getLastName(mContext).charAt(0));
            holder.noImage.setText(nameInitial + lastNameInitial);
            holder.noImage.setAlpha(0.7f);
            // This changes the layout's own background drawable, so its color must be set on every
            // bind; it is never restored from a recycled row.
            GradientDrawable gd = (GradientDrawable) holder.noImage.getBackground();
            gd.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(gd); // Versioni >= 16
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
