/*
 * Fills reply rows from a list of MessageBoard items: the text, the like count and icon, the date
 * and the time in separate views, an optional attached photo, and the author's full name and
 * avatar. Each bind reads the author through the attendee DAO against the event database. Attached
 * photos load with Picasso and avatars with Universal Image Loader. Avatar, like and photo taps go
 * to the caller's OnItemClickListener. Unlike BoardMessageReplyAdapter, it does not enable stable
 * ids, so rows are tracked by position.
 */
package com.norralix.innova2019.boards;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

public class BoardMessageReplyAdapter2 extends RecyclerView.Adapter<BoardMessageReplyAdapter2.MyViewHolder> {

    private List<MessageBoard> messageBoardArrayList;
    private Context activity;
    private final OnItemClickListener listener;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    public BoardMessageReplyAdapter2(Context context, List<MessageBoard> messageBoardArrayList, OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase) {
        this.activity = context;
        // The caller's list is kept by reference, so changes to it need a notify call before the
        // adapter reflects them.
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_message_board_reply, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Listeners are rebound on every bind so a reused holder reports the message now
        // displayed.
        holder.bind(messageBoardArrayList.get(position), listener);

        final MessageBoard msg = messageBoardArrayList.get(position);

        if (msg.getTimes_liked() == 0) {
            holder.times_liked.setText("0");
        } else {
            holder.times_liked.setText(msg.getTimes_liked() + "");
        }

        // 0 means not liked and shows the outline icon; any other value shows the filled icon.
        // Setting a drawable in both branches resets recycled rows.
        if (msg.getLiked() == 0) {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        } else {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }

        holder.messageBoard.setText(messageBoardArrayList.get(position).getMessage().trim());

        try {
            // This field gets only the month-day part. "2019-05-14 09:30:00" becomes "May, 14"
            // plus the separator. On a ParseException the field is cleared.
            holder.dateAttendee.setText(parseDate(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));
        } catch (ParseException e) {
            holder.dateAttendee.setText("");
            e.printStackTrace();
        }

        // The time sits outside the try because parseDateTimes declares no ParseException. It
        // relies on the converted text holding a space and a colon, and would yield "09:30" in the
        // example above.
        holder.dateAttendeeTimes.setText(parseDateTimes(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));

        // An empty file string means no attachment, and a null one is not allowed here. The URL is
        // logged at error level before loading. The photo is fitted, center-cropped and shows a
        // placeholder while loading.
        if (!msg.getFile().equals("")) {
            Log.e("uploadimage", "onBindViewHolder: " + msg.getFile());
            holder.imageBoard.setVisibility(View.VISIBLE);
            Picasso.get().load(msg.getFile()).fit().placeholder(R.drawable.emptybackground).centerCrop().into(holder.imageBoard);
            holder.imageBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openPhoto(msg, holder.imageBoard);
                }
            });
        } else {
            holder.imageBoard.setVisibility(View.GONE);
        }

        // The lookup runs synchronously for every bind, and the Attendee is used before any null
        // check. The first and last names are joined with a single space.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, msg.getUser());
        holder.nameAttendee.setText(attendee.getName(activity) + " " + attendee.getLastName(activity));

        // ImageLoader.getInstance() must be configured before the first bind, as Universal Image
        // Loader requires. A null image marks a deleted author: the name becomes attendee_deleted.
        // An empty image changes only the avatar.
        if (attendee.getImg(activity) != null) {
            if (!attendee.getImg(activity).equals("")) {
                ImageLoader.getInstance().displayImage(attendee.getImg(activity), holder.attendeeBoard);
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

    /**
     * Background form of the author lookup. doInBackground runs the DAO query off the main thread,
     * and onPostExecute applies the same name and avatar rules on the main thread.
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

            textView.setText(attendee.getName(activity) + " " + attendee.getLastName(activity));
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
     * Takes the part after the first space and keeps the first two colon-separated fields, so
     * "09:30:00" gives "09:30". Missing parts throw an index exception.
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
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it as an abbreviated month and a day in the
     * default locale, followed by a separator. A mismatch throws ParseException to the caller.
     */
    private String parseDate(String di) throws ParseException {
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = simpleDateFormat.parse(di);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, dd");
        return dateFormat.format(date) + " \u00b7 ";
    }

    /**
     * The host implements these three callbacks. openPhoto also receives the ImageView that was
     * tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageBoard item);

        void likeMessage(MessageBoard item);

        void openPhoto(MessageBoard item, ImageView uploadImage);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageBoard, dateAttendee, dateAttendeeTimes, nameAttendee, times_liked;
        public ImageView attendeeBoard, liked, imageBoard;

        public MyViewHolder(View itemView) {
            super(itemView);
            messageBoard = (TextView) itemView.findViewById(R.id.itenMessageBoard);
            dateAttendee = (TextView) itemView.findViewById(R.id.dateMessageBoard);
            dateAttendeeTimes = (TextView) itemView.findViewById(R.id.dateMEssageBoardTime);
            nameAttendee = (TextView) itemView.findViewById(R.id.attendeeBoard);
            attendeeBoard = (ImageView) itemView.findViewById(R.id.itemImageBoard);
            times_liked = (TextView) itemView.findViewById(R.id.message_board_times_liked);
            liked = (ImageView) itemView.findViewById(R.id.message_board_like);
            imageBoard = (ImageView) itemView.findViewById(R.id.iteamImageBoard);
        }

        /**
         * The avatar and like taps capture the message for this bind. The photo listener is set in
         * onBindViewHolder because it exists only when a file is present.
         */
        public void bind(final MessageBoard msg, final OnItemClickListener listener) {
            attendeeBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(msg);
                }
            });

            liked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.likeMessage(msg);
                }
            });
        }
    }
}
