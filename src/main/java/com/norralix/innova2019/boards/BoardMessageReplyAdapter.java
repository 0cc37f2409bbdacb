/*
 * Binds message-board replies into rows showing the reply text, a like count and like icon, a
 * combined date and time, an optional attached photo, and the author's name and avatar.
 * onBindViewHolder fills a MyViewHolder from the MessageBoard at each position and looks the
 * author up through the attendee DAO during the bind. Taps on the avatar, the like icon and the
 * photo go to the caller's OnItemClickListener. Each row's identity is its message id, because
 * stable ids are enabled.
 */
package com.norralix.innova2019.boards;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.CustomView.RoundedBitmap;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.MessageBoard;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BoardMessageReplyAdapter extends RecyclerView.Adapter<BoardMessageReplyAdapter.MyViewHolder> {

    private List<MessageBoard> messageBoardArrayList;
    private Context activity;
    private final OnItemClickListener listener;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    public BoardMessageReplyAdapter(Context mainActivity, List<MessageBoard> messageBoardArrayList, OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase) {
        this.activity = mainActivity;
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
        // RecyclerView accepts this only before an observer is registered, so it is set in the
        // constructor. It depends on getItemId giving every message in the list a distinct id.
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.board_reply_adapter_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Listeners are re-attached on every bind so a recycled holder reports the message now at
        // this position.
        holder.bind(messageBoardArrayList.get(position), listener);

        final MessageBoard msg = messageBoardArrayList.get(position);

        if (msg.getTimes_liked() == 0) {
            holder.times_liked.setText("0");
        } else {
            holder.times_liked.setText(msg.getTimes_liked() + "");
        }

        // A liked value of 0 shows the outline icon and any other value shows the filled one. Both
        // branches set a drawable, so a reused row never keeps the last state.
        if (msg.getLiked() == 0) {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        } else {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }

        holder.messageBoard.setText(messageBoardArrayList.get(position).getMessage().trim());

        // parseDate gives the month-day prefix and parseDateTimes appends hours and minutes. For
        // example "2019-05-14 09:30:00" shows as "May, 14", the separator, then "09:30". A
        // ParseException leaves the field blank.
        try {
            holder.dateAttendee.setText(parseDate(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())) + parseDateTimes(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));
        } catch (ParseException e) {
            holder.dateAttendee.setText("");
            e.printStackTrace();
        }

        // An empty file string means no attachment, and getFile() must not be null. Visibility is
        // set in both branches because holders are reused.
        if (!msg.getFile().equals("")) {
            holder.uploadImage.setVisibility(View.VISIBLE);
            Picasso.get().load(msg.getFile()).fit().placeholder(R.drawable.emptybackground).centerCrop().into(holder.uploadImage);
            holder.uploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openPhoto(msg, holder.uploadImage);
                }
            });
        } else {
            holder.uploadImage.setVisibility(View.GONE);
        }

        // The author is read synchronously for every bind. getName is called before any null
        // check, so selectAttendee must return an Attendee for each user id.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, msg.getUser());
        holder.nameAttendee.setText(attendee.getName(activity));
        // This cancels an avatar load still pending for the recycled view, so a slow request from
        // an earlier row cannot overwrite the image chosen below.
        Picasso.get().cancelRequest(holder.attendeeBoard);

        // A null image marks a deleted author: the default avatar is shown and the name is
        // replaced by attendee_deleted. An empty image swaps in only the avatar.
        if (attendee.getImg(activity) != null) {
            if (!attendee.getImg(activity).equals("")) {
                Picasso.get().load(attendee.getImg(activity)).transform(new RoundedBitmap.BitmapTransform()).into(holder.attendeeBoard);
            } else {
                holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        } else {
            holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            holder.nameAttendee.setText(activity.getResources().getString(R.string.attendee_deleted));
        }
    }

    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Supplies the stable id promised in the constructor.
        return messageBoardArrayList.get(position).getId();
    }

    /**
     * Author lookup as an AsyncTask. doInBackground queries the DAO off the main thread, and
     * onPostExecute fills the given views on the main thread by the same null and empty image
     * rules. It draws the avatar with Universal Image Loader.
     */
    private class select_attendess extends AsyncTask<Integer, String, Attendee> {

        private MessageBoard messageBoard;
        private EventDatabase eventDatabase;
        private AttendeeDAOImplem attendeeDAOImplem;
        private ImageView imageView;
        private TextView textView;

        public select_attendess(MessageBoard messageBoard, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem, ImageView imageView, TextView textView) {
            this.messageBoard = messageBoard;
            this.eventDatabase = eventDatabase;
            this.attendeeDAOImplem = attendeeDAOImplem;
            this.imageView = imageView;
            this.textView = textView;
        }

        @Override
        protected Attendee doInBackground(Integer... integers) {
            return attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());
        }

        @Override
        protected void onPostExecute(Attendee attendee) {
            super.onPostExecute(attendee);

            textView.setText(attendee.getName(activity));
            if (attendee.getImg(activity) != null) {
                if (!attendee.getImg(activity).equals("")) {
                    ImageLoader.getInstance().displayImage(attendee.getImg(activity), imageView);
                } else {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }
            } else {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                textView.setText(activity.getResources().getString(R.string.attendee_deleted));
            }
        }
    }

    /**
     * Takes the text after the first space and splits it on colons, so "2019-05-14 09:30:00" gives
     * "09:30". Input without a space, or without a colon after it, throws an index exception
     * rather than a ParseException.
     */
    private String parseDateTimes(String di) {
        String time = di.split(" ")[1];
        String[] parsedTime = time.split(":");
        String hour = parsedTime[0];
        String[] y = time.split(":");
        String min = y[1];

        return hour + ":" + min;

    }

    /**
     * Reparses "yyyy-MM-dd HH:mm:ss" text as an abbreviated month and a day, using the default
     * locale, then adds a trailing separator so the time can follow. Text that does not match
     * throws ParseException to the caller.
     */
    private String parseDate(String di) throws ParseException {
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = simpleDateFormat.parse(di);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, dd");
        return dateFormat.format(date) + " \u00b7 ";
    }

    public interface OnItemClickListener {
        void onItemClick(MessageBoard item);

        void likeMessage(MessageBoard item);

        void openPhoto(MessageBoard item, ImageView uploadImage);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageBoard, dateAttendee, nameAttendee, times_liked;
        public ImageView attendeeBoard, liked, uploadImage;

        public MyViewHolder(View view) {
            super(view);
            messageBoard = (TextView) view.findViewById(R.id.feed_comment_reply);
            dateAttendee = (TextView) view.findViewById(R.id.feed_time_reply);
            nameAttendee = (TextView) view.findViewById(R.id.feed_name_reply);
            attendeeBoard = (ImageView) view.findViewById(R.id.feed_photo_reply);
            times_liked = (TextView) view.findViewById(R.id.feed_number_likes_reply);
            liked = (ImageView) view.findViewById(R.id.feed_like_reply);
            uploadImage = (ImageView) view.findViewById(R.id.feed_upload_image_reply);
        }

        /**
         * Only the avatar and the like icon are wired here. The photo's listener depends on
         * whether a file exists, so onBindViewHolder sets it.
         */
        public void bind(final MessageBoard messageBoard, final OnItemClickListener listener) {
            attendeeBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(messageBoard);
                }
            });

            liked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.likeMessage(messageBoard);
                }
            });
        }
    }
}
