/*
 * Binds a poll's answer options to rows, styling each row from the answer's voted and selected
 * flags and showing its share of the poll's total votes as a whole percentage. Percentages are
 * visible only when the poll's results flag is 1 and option_voted is non-zero. Row taps go to the
 * listener given to the constructor. updatePoll and updateOptionVoted only replace fields, so the
 * caller must notify the adapter before rows change.
 */
package com.norralix.innova2019.polls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Poll;
import com.norralix.innova2019.model.PollAnswer;

import java.util.ArrayList;

public class PollAnswersAdapter extends RecyclerView.Adapter<PollAnswersAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<PollAnswer> pollAnswerArrayList;
    private final OnItemClickListener listener;
    /**
     * Read on every bind for the vote total and the results flag.
     */
    private Poll poll;
    private boolean progressAnimation = false;
    private int counter = 0;
    /**
     * While this is 0 the percentages stay hidden, even when the poll allows results.
     */
    private int option_voted = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ConstraintLayout backgroundLayout;
        public TextView textResults;
        private View selectedImage;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.item_poll_answer_text);
            backgroundLayout = (ConstraintLayout) view.findViewById(R.id.item_poll_answer_layout);
            textResults = (TextView) view.findViewById(R.id.item_poll_answer_results_text);
            selectedImage = (View) view.findViewById(R.id.selectedImage);
        }

        /**
         * A new click listener is set on each bind because a recycled holder may now show a
         * different answer.
         */
        public void bind(final PollAnswer item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PollAnswer item);
    }

    public PollAnswersAdapter(Context mContext, Poll poll, int option_voted, ArrayList<PollAnswer> pollAnswerArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.pollAnswerArrayList = pollAnswerArrayList;
        this.listener = listener;
        this.poll = poll;
        this.option_voted = option_voted;

    }

    @Override
    public PollAnswersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_poll_answer, parent, false);

        return new PollAnswersAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PollAnswersAdapter.MyViewHolder holder, final int position) {
        PollAnswer item = pollAnswerArrayList.get(position);
        holder.bind(item, listener);

        holder.title.setText(item.getAnswer());

        // This is the row's last measured height, which is 0 for a row that has not yet been
        // measured.
        int headerHeight = holder.backgroundLayout.getMeasuredHeight();

        // Checked first so a row that is both voted and selected gets the voted border together
        // with the marker, not one of the single-flag styles.
        if (item.getVoted() == 1 && item.getSelected() == 1){

            holder.title.setTypeface(null, Typeface.BOLD);
            holder.textResults.setTypeface(null, Typeface.BOLD);
            holder.selectedImage.setVisibility(View.GONE);
            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll_voted));
            holder.selectedImage.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.selectedImage.getLayoutParams();
            // The marker is sized to the row's height by changing the layout params object in
            // place.
            params.height = headerHeight;

        }else if (item.getVoted() == 1){

            holder.title.setTypeface(null, Typeface.BOLD);
            holder.textResults.setTypeface(null, Typeface.BOLD);
            holder.selectedImage.setVisibility(View.GONE);
            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll_voted));

        }else if (item.getSelected() == 1){

            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.textResults.setTypeface(null, Typeface.NORMAL);
            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll_selected));
            holder.selectedImage.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.selectedImage.getLayoutParams();
            params.height = headerHeight;

        }else {

            // Every branch sets typeface, marker visibility and background, because recycled
            // holders keep the previous row's styling.
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.textResults.setTypeface(null, Typeface.NORMAL);
            holder.selectedImage.setVisibility(View.GONE);
            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll));

        }


        // Integer truncation: 2 votes of 3 gives 66.66, shown as 66%, so the shares can add up to
        // less than 100; with no votes the division is skipped and 0% is shown.
        String text = "0%";

        if (poll.getTotal_votes() > 0){
            text = (int)(((double)item.getVotes() / (double)poll.getTotal_votes()) * 100) + "%";
        }

        holder.textResults.setText(text);

        // Results show only when the poll's results flag is 1 and option_voted is non-zero; every
        // other case hides them.
        if (poll.getResults() == 1){

            if (option_voted == 0){

                holder.textResults.setVisibility(View.GONE);
            }else {

                holder.textResults.setVisibility(View.VISIBLE);
            }
        }else {

            holder.textResults.setVisibility(View.GONE);
        }

    }

    public void updateOptionVoted(int option_voted){

        this.option_voted = option_voted;
    }

    @Override
    public int getItemCount() {
        return pollAnswerArrayList.size();
    }

    /**
     * Replaces the poll read for the vote total and the results flag on later binds.
     */
    public void updatePoll(Poll item, int progressAnimation){
        this.poll = item;
    }




}
