/*
 * Binds board messages to RecyclerView rows showing author, text, time, an optional attached
 * photo, like state and count, reply count and up to two replies in a nested list. Row clicks are
 * passed to the OnItemClickListener supplied by the owner, except a reply's photo, which the
 * adapter opens itself in a dialog with a transparent background. The author's name, company and
 * avatar are loaded from the local database on a background thread by select_attendess and written
 * back only while the row still shows the same message. Each bind also builds a fresh nested
 * adapter for the replies, and the most recent one is kept for updateReplies.
 */
package com.norralix.innova2019.boards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.CustomView.TouchImageView;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.MessageBoard;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BoardMessageAdapter extends RecyclerView.Adapter<BoardMessageAdapter.MyViewHolder> {

    private Context activity;
    private ArrayList<MessageBoard> messageBoardArrayList;
    private final OnItemClickListener listener;

    /**
     * Holds only the nested adapter of the most recently bound row; each bind replaces it.
     */
    private BoardMessageReplyAdapter2 adapter = null;

    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    private int chatDisable;

    public interface OnItemClickListener {
        void onItemClick(MessageBoard item);

        void replyMessage(MessageBoard item);

        void likeMessage(MessageBoard item);

        void seeReplies(MessageBoard item);

        void openPhoto(MessageBoard item, ImageView photo);
    }

    public BoardMessageAdapter(Context activity, int chatDisable, ArrayList<MessageBoard> messageBoardArrayList, OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase) {
        this.activity = activity;
        this.chatDisable = chatDisable;
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_message_board_new, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // bind already sets some listeners, and the ones below then replace those on userImage and
        // liked with listeners that make the same calls.
        holder.bind(messageBoardArrayList.get(position), listener);

        final MessageBoard msg = messageBoardArrayList.get(position);

        holder.liked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.likeMessage(msg);
            }
        });

        holder.answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.replyMessage(msg);
            }
        });

        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(msg);
            }
        });

        holder.noImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(msg);
            }
        });

        // An empty file string means no attachment; any other value is loaded as an image URL,
        // center-cropped to the view.
        if (!msg.getFile().equals("")) {
            holder.uploadImage.setVisibility(View.VISIBLE);
            Picasso.get().load(msg.getFile()).fit().placeholder(R.drawable.emptybackground).centerCrop().into(holder.uploadImage);

            // Set only when a photo exists; in the other branch the view is hidden, so a listener
            // left over from recycling can't be tapped.
            holder.uploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.openPhoto(msg, holder.uploadImage);
                }
            });
        } else {
            holder.uploadImage.setVisibility(View.GONE);
        }

        if (msg.getTimes_liked() == 0) {
            holder.numberLikes.setText(0 + "");
        } else {
            holder.numberLikes.setText(msg.getTimes_liked() + "");
        }

        // A liked value of 0 shows the outline heart; any other value shows the filled icon.
        if (msg.getLiked() == 0) {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        } else {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }

        holder.text.setText(messageBoardArrayList.get(position).getMessage().trim());
        try {
            // Combines parseDate and parseDateTimes into "month abbreviation, day · HH:mm", for
            // example a time of 09:30:45 ends as "· 09:30"; a ParseException blanks the time.
            holder.timeMsg.setText(parseDate(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())) + parseDateTimes(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));
        } catch (ParseException e) {
            holder.timeMsg.setText("");
            e.printStackTrace();
        }

        // The author lookup finishes after binding. The name view is tagged with the message it
        // shows, so a lookup for a message the recycled holder no longer shows is dropped.
        holder.nameAttendee.setTag(msg);
        // Runs on the thread pool, so lookups for several rows proceed in parallel instead of
        // queueing on AsyncTask's serial default executor.
        new select_attendess(activity, msg, eventDatabase, attendeeDAOImplem, holder.userImage, holder.noImage,
                holder.nameAttendee, holder.companyAtt).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Up to two replies already show inline, so the link appears only for three or more.
        if (msg.getBoardsReply().size() > 2) {
            holder.seeReplies.setVisibility(View.VISIBLE);
            holder.seeReplies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.seeReplies(msg);
                }
            });
        } else {
            holder.seeReplies.setVisibility(View.GONE);
        }

        // getLineCount() reflects the last layout pass, so it is read once the text just set has
        // been laid out; a later bind of the holder posts after this one.
        holder.text.post(new Runnable() {
            @Override
            public void run() {
                // More than five laid-out lines shows the see-more link, which leads to the same
                // seeReplies callback as the reply link.
                if (holder.text.getLineCount() > 5) {
                    holder.seeMore.setVisibility(View.VISIBLE);
                    holder.seeMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.seeReplies(msg);
                        }
                    });
                } else {
                    holder.seeMore.setVisibility(View.GONE);
                }
            }
        });

        // The holder's reply list is reused across binds, so it is emptied before this message's
        // first two replies are copied in; the contains checks skip a second reply that equals the
        // first.
        holder.fewReplies.clear();

        // Show at most the first two replies inline
        if (msg.getBoardsReply().size() > 0) {
            if (!holder.fewReplies.contains(msg.getBoardsReply().get(0)))
                holder.fewReplies.add(msg.getBoardsReply().get(0));

            if (msg.getBoardsReply().size() > 1) {
                if (!holder.fewReplies.contains(msg.getBoardsReply().get(1)))
                    holder.fewReplies.add(msg.getBoardsReply().get(1));
            }
        }

        // Shows the total reply count, not the number shown inline.
        String nReplies = String.valueOf(msg.getBoardsReply().size());
        holder.numberAnswers.setText(nReplies);

        RecyclerView recyclerView = holder.itemView.findViewById(R.id.listRepliesBoard);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

        // A new nested adapter is created on every bind over the holder's reply list; clicks and
        // likes on replies go to the outer listener, and photos open in a dialog built here.
        adapter = new BoardMessageReplyAdapter2(activity, holder.fewReplies, new BoardMessageReplyAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard item) {
                listener.onItemClick(item);
            }

            @Override
            public void likeMessage(MessageBoard item) {
                listener.likeMessage(item);
            }

            @Override
            public void openPhoto(MessageBoard item, ImageView photo) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater2.inflate(R.layout.open_image_transparent_background, null);
                alert.setView(layout);
                alert.setCancelable(true);
                final AlertDialog alertDialog = alert.create();
                // The dialog window is made transparent so only the image shows over the screen.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final TouchImageView open_image = layout.findViewById(R.id.open_image);

                Picasso.get().load(item.getFile()).into(open_image);

                // Any zoom on the newly inflated view is reset before the dialog is shown.
                if (open_image.isZoomed()) {
                    open_image.setZoom(0);
                }

                alertDialog.show();

                // Tapping the image closes the dialog; being cancelable, it also closes with back
                // or an outside tap.
                open_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        }, attendeeDAOImplem, eventDatabase);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes only the last-bound row's reply list, and does nothing before the first bind.
     */
    public void updateReplies() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }

    // Loads the message author from the local database and fills in name, company and avatar
    private class select_attendess extends AsyncTask<Integer, String, Attendee> {

        private AttendeeDAOImplem attendeeDAOImplem;
        private EventDatabase eventDatabase;
        private MessageBoard messageBoard;
        private ImageView imageView;
        private TextView textView, noImage, company;
        private Context context;

        public select_attendess(Context context, MessageBoard messageBoard, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem,
                                ImageView imageView, TextView noImage, TextView textView, TextView company) {
            this.messageBoard = messageBoard;
            this.eventDatabase = eventDatabase;
            this.attendeeDAOImplem = attendeeDAOImplem;

            this.imageView = imageView;
            this.textView = textView;
            this.company = company;
            this.noImage = noImage;
            this.context = context;
        }

        /**
         * The execute arguments are unused; the author is selected by the message's user id, off
         * the main thread.
         */
        @Override
        protected Attendee doInBackground(Integer... integers) {
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());
            return attendee;
        }

        @Override
        protected void onPostExecute(Attendee attendee) {
            super.onPostExecute(attendee);
            // The tag is compared by reference with the message this task was started for, so a
            // result for a holder since rebound to another message is discarded.
            if (textView.getTag() != messageBoard) {
                return;
            }

            // Name is written first; for a deleted author (id 0) it is overwritten below with the
            // deleted-attendee text.
            textView.setText(attendee.getName(activity) + " " + attendee.getLastName(activity));

            if (!attendee.getCompany(activity).equals("")) {
                company.setText(attendee.getCompany(activity));
                company.setVisibility(View.VISIBLE);
            } else {
                company.setVisibility(View.GONE);
            }

            // Id 0 marks an author missing from the local database: placeholder avatar and deleted
            // label.
            if (attendee.getId() == 0) {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                textView.setText(activity.getResources().getString(R.string.attendee_deleted));

            } else if (!attendee.getImg(activity).equals("")) {

                ImageLoader.getInstance().displayImage(attendee.getImg(activity), imageView);
                imageView.setVisibility(View.VISIBLE);
                noImage.setVisibility(View.GONE);

            } else {
                imageView.setVisibility(View.INVISIBLE);
                noImage.setVisibility(View.VISIBLE);

                // Initials from the first letters of name and last name, e.g. "Ana" and "Ruiz"
                // give "AR"; an empty part contributes nothing.
                String letter1 = attendee.getName(context).isEmpty() ? "" : String.valueOf(attendee.getName(context).charAt(0));
                String letter2 = attendee.getLastName(context).isEmpty() ? "" : String.valueOf(attendee.getLastName(context).charAt(0));

                noImage.setText(letter1 + letter2);
                noImage.setAlpha(0.7f);

                // The background is cast to GradientDrawable, so the layout must give noImage a
                // shape background; it is tinted in place with the stored theme color.
                GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
                drawable.setColor(PreferencesNorralix.getColor(context));

                noImage.setBackground(drawable);

            }

            // Avatar taps forward the message to onItemClick after the author has loaded.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(messageBoard);
                }
            });
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage, uploadImage, liked, answer;
        TextView noImage, nameAttendee, companyAtt, timeMsg, numberLikes, text, seeReplies, numberAnswers;
        LinearLayout seeMore;
        ConstraintLayout mConstraintLayout;
        /**
         * Per-holder list backing the nested reply adapter, refilled on every bind.
         */
        ArrayList<MessageBoard> fewReplies;

        public MyViewHolder(View view) {
            super(view);

            userImage = view.findViewById(R.id.mes_user_image);
            noImage = view.findViewById(R.id.mes_user_noimage);

            nameAttendee = view.findViewById(R.id.mes_name);
            companyAtt = view.findViewById(R.id.mes_company);

            timeMsg = view.findViewById(R.id.mes_time);

            text = view.findViewById(R.id.mes_text);

            uploadImage = view.findViewById(R.id.mes_upload_image);

            liked = view.findViewById(R.id.mes_like);
            numberLikes = view.findViewById(R.id.mes_number_like);

            answer = view.findViewById(R.id.mes_text_icon);
            numberAnswers = view.findViewById(R.id.mes_number_answers);

            seeReplies = view.findViewById(R.id.mes_see_more_replies);
            seeMore = view.findViewById(R.id.layout_see_more);

            mConstraintLayout = view.findViewById(R.id.clickLayoutMessage);

            fewReplies = new ArrayList<>();
        }

        /**
         * Sets the avatar, like and whole-row listeners; the avatar listener is set twice, and the
         * second one replaces the first with the same call.
         */
        public void bind(final MessageBoard messageBoard, final OnItemClickListener listener) {
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(messageBoard);
                }
            });

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(messageBoard);
                }
            });

            liked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.likeMessage(messageBoard);
                }
            });

            mConstraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.seeReplies(messageBoard);
                }
            });
        }
    }

    /**
     * Returns the message id, which RecyclerView uses only when stable ids are enabled.
     */
    @Override
    public long getItemId(int i) {
        return messageBoardArrayList.get(i).getId();
    }

    /**
     * Splits at the space, then at colons, and keeps hours and minutes, e.g. "... 09:30:45" gives
     * "09:30"; text without a space or a colon in the time throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateTimes(String date) {
        String[] array = date.split(" ");
        String date1 = array[1];

        String[] array1 = date1.split(":");

        String time = array1[0] + ":" + array1[1];

        return time;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and formats month abbreviation and day in the default locale,
     * followed by a middle dot separator; text that doesn't match throws ParseException, which
     * onBindViewHolder catches.
     */
    private String parseDate(String date) throws ParseException {

        Date myDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);

        String formattedTime = new SimpleDateFormat("MMM, d").format(myDate);

        return formattedTime + " \u00B7 ";
    }
}
