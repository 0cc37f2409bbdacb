/*
 * Shows a quiz question's answer options in a RecyclerView and reports taps to the listener given
 * at construction. Each row is inflated from a layout holding a text, an icon and a card.
 * onBindViewHolder reads the answer at the row's position, attaches a click handler for that
 * answer and styles the row by its selected flag. The adapter keeps the caller's list by
 * reference, so a caller changes the selection on its own list and then calls notifyDataSetChanged
 * to repaint.
 */
package com.norralix.innova2019.quiz;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.quiz.model.QuizAnswer;

import java.util.ArrayList;

public class QuizAnswersAdapter extends RecyclerView.Adapter<QuizAnswersAdapter.MyViewHolder> {

    /**
     * Same list instance the caller passed in; getItemCount and onBindViewHolder read it directly,
     * so changes show only after a notify call.
     */
    private ArrayList<QuizAnswer> quizAnswerArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public ImageView imageView;
        public CardView backgroundLayout;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_quiz_answer_text);
            imageView = (ImageView) view.findViewById(R.id.item_quiz_answer_icon);
            backgroundLayout = (CardView) view.findViewById(R.id.item_quiz_answer_layout);
        }

        /**
         * Called on every bind, so a recycled row's old handler is replaced and a tap always
         * reports the answer currently shown in that row.
         */
        public void bind(final QuizAnswer quizAnswer, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(quizAnswer);
                }
            });
        }

    }


    public QuizAnswersAdapter(Context mContext, ArrayList<QuizAnswer> quizAnswerArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.quizAnswerArrayList = quizAnswerArrayList;
        this.listener = listener;
    }

    @Override
    public QuizAnswersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_quiz_answer, parent, false);

        return new QuizAnswersAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuizAnswersAdapter.MyViewHolder holder, int position) {
        QuizAnswer quizAnswer = quizAnswerArrayList.get(position);

        holder.bind(quizAnswer, listener);
        holder.title.setText(quizAnswer.getAnswer());

        // Only the value 1 counts as selected; 0 or any other value gets the unselected style.
        if(quizAnswer.getSelected()==1){
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            // SRC_ATOP tints the card's background drawable with the dark colour and keeps its
            // shape.
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.blackEventsBox), PorterDuff.Mode.SRC_ATOP);
        } else  {
            // Both branches set the same icon and white icon tint; only the text colour and card
            // tint differ, giving dark text on a white card.
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.blackEventsBox));
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getItemCount() {
        return quizAnswerArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(QuizAnswer quizAnswer);
    }

}
