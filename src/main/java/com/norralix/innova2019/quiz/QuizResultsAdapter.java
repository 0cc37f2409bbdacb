/*
 * Binds a question's answers as cards in a RecyclerView and colors each card from two flags on the
 * answer: getMy() == 1 paints it red, getCorrect() == 1 paints it green, and any other answer
 * stays white with dark text. Taps on a card go back to the caller through OnItemClickListener
 * with the tapped QuizAnswer. The answer list is held by reference and indexed by adapter
 * position.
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
import com.norralix.innova2019.quiz.model.Quiz;
import com.norralix.innova2019.quiz.model.QuizAnswer;

import java.util.ArrayList;

public class QuizResultsAdapter extends RecyclerView.Adapter<QuizResultsAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<QuizAnswer> quizAnswerArrayList;
    private final OnItemClickListener listener;
    private Quiz quiz;


    public QuizResultsAdapter(Context context,
                              Quiz quiz,
                              ArrayList<QuizAnswer> quizAnswerArrayList,
                              OnItemClickListener listener
    ) {
        this.mContext = context;
        this.quizAnswerArrayList = quizAnswerArrayList;
        this.quiz = quiz;
        this.listener = listener;
    }

    /**
     * Caches the text, icon and card views of one row so binding does not repeat the view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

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
         * Sets a fresh click listener on the whole row on every bind, replacing the one from the
         * row's previous answer, so a recycled row reports the answer it currently shows.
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


    @Override
    public QuizResultsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_quiz_answer, parent, false);

        return new QuizResultsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final QuizResultsAdapter.MyViewHolder holder, int position) {
        QuizAnswer quizAnswer = quizAnswerArrayList.get(position);
        holder.bind(quizAnswer, listener);
        // Defaults are applied on every bind because rows are recycled; without this reset a row
        // that once showed a red or green answer would keep those colors for a plain one.
        holder.title.setText(quizAnswer.getAnswer());
        holder.imageView.setImageResource(R.drawable.ic_poll_option);
        holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
        holder.title.setTextColor(mContext.getResources().getColor(R.color.blackEventsBox));
        // The tint goes onto the card's background drawable with SRC_ATOP, so the drawable's shape
        // is kept and only its color changes.
        holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        // The user's own answer is shown in red; the correct one in green overrides it
        if(quizAnswer.getMy() == 1) {
            // Example: an answer with my = 1 and correct = 0 ends with a red card, white text and
            // a white icon.
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.red_scanner), PorterDuff.Mode.SRC_ATOP);
        }
        if(quizAnswer.getCorrect() == 1){
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.green_scanner), PorterDuff.Mode.SRC_ATOP);

        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list held by reference, so outside changes to it show
        // only after the caller notifies the adapter.
        return quizAnswerArrayList.size();
    }

    /**
     * Implemented by whoever owns the list to react to a tapped answer; it is called from the
     * row's click handler on the main thread.
     */
    public interface OnItemClickListener {
        void onItemClick(QuizAnswer item);
    }
}
