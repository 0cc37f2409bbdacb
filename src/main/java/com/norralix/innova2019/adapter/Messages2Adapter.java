/*
 * Feeds a RecyclerView with chat messages whose getType value picks the row kind: 0 text, 1 image,
 * 2 pdf, and 8 or any other value a header. Text and image rows each hold two bubbles, one for the
 * user's own messages and one for other senders, and binding fills both and then shows only the
 * one that matches the sender. Times come from ParseLocalTime.parseDateTime and are cut to hours
 * and minutes. Clicks go to OnItemClickListener: an unsent own text message forwards to
 * onMessageClick, and an image row forwards to onItemClick.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Messages2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor stores the caller's list itself, and every count and bind reads from it, so
     * the caller must notify the adapter after changing it.
     */
    private ArrayList<Message> messageArrayList;
    private final OnItemClickListener listener;
    private Context mContext;

    @Override
    public int getItemViewType(int position) {
        return messageArrayList.get(position).getType();
    }

    public Messages2Adapter(ArrayList<Message> messageArrayList, Context mContext, OnItemClickListener listener) {
        this.messageArrayList = messageArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses these ids only when stable ids are turned on; the id then has to be
        // unique within the list.
        return messageArrayList.get(position).getId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // Type 8 and any unknown type both get a header holder, so onBindViewHolder's default
        // branch can safely cast to MyViewHolderHeader.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
                holder = new MyViewHolderMessage(v);
                break;

            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_image, parent, false);
                holder = new MyViewHolderImage(v);
                break;

            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_pdf, parent, false);
                holder = new MyViewHolderPdf(v);
                break;

            case 8:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_message, parent, false);
                holder = new MyViewHolderHeader(v);
                break;

            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_message, parent, false);
                holder = new MyViewHolderHeader(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Message m = messageArrayList.get(position);
        switch (holder.getItemViewType()) {
            case 8:
                MyViewHolderHeader dateHolder = (MyViewHolderHeader) holder;
                // Header rows show the message text itself, for example a day label placed between
                // messages.
                dateHolder.title.setText(m.getMessage());
                break;

            case 0:
                MyViewHolderMessage messageHolder = (MyViewHolderMessage) holder;
                // The trimmed text goes into both bubbles, so whichever one the sender check below
                // makes visible is already filled.
                String text = m.getMessage().trim();
                messageHolder.message_me.setText(text);
                messageHolder.message_other.setText(text);
                messageHolder.message_me.setBackgroundResource(R.drawable.rounded_rect_user);
                messageHolder.message_other.setBackgroundResource(R.drawable.rounded_rect);

                // Marks both bubbles as holding transient state, which the framework tries to
                // preserve for these views.
                messageHolder.message_me.setHasTransientState(true);
                messageHolder.message_other.setHasTransientState(true);

                // parseDateTime must return a date and a time separated by a space, with the time
                // colon-separated; "... 14:05:00" shows as "14 : 05". An empty date clears the
                // labels so a recycled holder does not show an older time.
                if (!m.getDate().equals("")) {
                    String datee = ParseLocalTime.parseDateTime(m.getDate());
                    String[] hour_min = datee.split(" ")[1].split(":");
                    messageHolder.hour_me.setText(hour_min[0] + " : " + hour_min[1]);
                    messageHolder.hour_other.setText(hour_min[0] + " : " + hour_min[1]);
                } else {
                    messageHolder.hour_me.setText("");
                    messageHolder.hour_other.setText("");
                }
                // getSend() == 0 means the message has not been sent yet: it shows the pending
                // icon and lets a tap on the own bubble go to onMessageClick; otherwise it shows
                // the check icon.
                if (m.getSend() == 0) {
                    messageHolder.message_me.setFocusable(false);
                    messageHolder.message_me.setClickable(true);
                    // The listener is removed on the sent branch, so a recycled holder does not keep
                    // a handler for the earlier message.
                    messageHolder.message_me.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMessageClick(m);
                        }
                    });
                    messageHolder.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pending_message));
                } else {
                    messageHolder.message_me.setOnClickListener(null);
                    messageHolder.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
                }
                // Only the exact sender "me" uses the own bubble; any other sender value shows the
                // other-sender bubble.
                if (m.getSender().equals("me")) {
                    messageHolder.item_me.setVisibility(View.VISIBLE);
                    messageHolder.item_others.setVisibility(View.GONE);
                } else {
                    messageHolder.item_me.setVisibility(View.GONE);
                    messageHolder.item_others.setVisibility(View.VISIBLE);
                }

                break;

            case 2:
                MyViewHolderPdf videoHolder = (MyViewHolderPdf) holder;
                break;

            case 1:
                MyViewHolderImage imageHolder = (MyViewHolderImage) holder;
                // The row click listener is set on every bind so it always passes the current
                // message.
                imageHolder.bind(m, listener);
                // Both images are cleared before loading so a recycled holder never shows the
                // previous picture, even when the file string is empty and nothing is loaded.
                imageHolder.image_others.setImageBitmap(null);
                imageHolder.image_me.setImageBitmap(null);
                if (m.getSender().equals("me")) {
                    imageHolder.item_me.setVisibility(View.VISIBLE);
                    imageHolder.item_others.setVisibility(View.GONE);
                } else {
                    imageHolder.item_me.setVisibility(View.GONE);
                    imageHolder.item_others.setVisibility(View.VISIBLE);
                }
                // Same hour and minute extraction as text rows, but without spaces around the
                // colon: "14:05".
                if (!m.getDate().equals("")) {
                    String date = ParseLocalTime.parseDateTime(m.getDate());
                    String[] hour_min = date.split(" ")[1].split(":");
                    imageHolder.hour_me.setText(hour_min[0] + ":" + hour_min[1]);
                    imageHolder.hour_other.setText(hour_min[0] + ":" + hour_min[1]);
                } else {
                    imageHolder.hour_me.setText("");
                    imageHolder.hour_other.setText("");
                }
                if (!m.getFile().equals("")) {
                    // The picture is loaded into both bubbles with a placeholder while it
                    // downloads; only the one matching the sender is visible.
                    Picasso.get().load(m.getFile()).placeholder(R.drawable.ic_image_placeholder).into(imageHolder.image_me);
                    Picasso.get().load(m.getFile()).placeholder(R.drawable.ic_image_placeholder).into(imageHolder.image_others);
                }
                break;

            default:
                MyViewHolderHeader topHolder = (MyViewHolderHeader) holder;

                break;

        }

    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.headerMessage);
        }
    }

    public class MyViewHolderPdf extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderPdf(View view) {
            super(view);

        }

        public void bind(final Message item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Holds the own and other-sender image bubbles with their hour labels; all of these are looked
     * up once in the constructor.
     */
    public class MyViewHolderImage extends RecyclerView.ViewHolder {
        public ImageView image_me, image_others;
        public LinearLayout item_me, item_others;
        public TextView hour_me, hour_other;
        public ImageView check;


        public MyViewHolderImage(View view) {
            super(view);
            image_me = (ImageView) view.findViewById(R.id.item_message_image_image_me);
            image_others = (ImageView) view.findViewById(R.id.item_message_image_image_others);
            hour_me = (TextView) view.findViewById(R.id.item_message_image_hour_me);
            hour_other = (TextView) view.findViewById(R.id.item_message_image_hour_others);
            item_me = (LinearLayout) view.findViewById(R.id.item_message_image_me);
            item_others = (LinearLayout) view.findViewById(R.id.item_message_image_others);

        }

        public void bind(final Message item, final OnItemClickListener listener) {
            // A tap anywhere on the row forwards the bound message to onItemClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Holds both text bubbles, their hour labels and check, the icon that shows whether the
     * message is still pending or has been sent.
     */
    public class MyViewHolderMessage extends RecyclerView.ViewHolder {
        public TextView message_me, hour_me, message_other, hour_other;
        public LinearLayout item_me, item_others;

        public ImageView check;

        public MyViewHolderMessage(View view) {
            super(view);
            message_me = (TextView) view.findViewById(R.id.item_message_me_text);
            hour_me = (TextView) view.findViewById(R.id.item_message_me_hour);
            message_other = (TextView) view.findViewById(R.id.item_message_others_text);
            hour_other = (TextView) view.findViewById(R.id.item_message_others_hour);
            item_me = (LinearLayout) view.findViewById(R.id.item_message_me);
            item_others = (LinearLayout) view.findViewById(R.id.item_message_others);
            check = (ImageView) view.findViewById(R.id.item_check_message);

        }

    }

    /**
     * onItemClick is called for image-row taps and onMessageClick for taps on an unsent own text
     * message.
     */
    public interface OnItemClickListener {
        void onItemClick(Message item);

        void onMessageClick(Message item);
    }
}
