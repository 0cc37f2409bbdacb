/*
 * Shows the quiz list in a RecyclerView, one row per quiz with its title, a theme-tinted "done"
 * mark and a "closed" mark. onBindViewHolder reads the quiz at each position, sets those marks
 * from its flags and sends row taps to the listener passed to the constructor. The list is held by
 * reference, so the owner refreshes rows by changing that same list and then calling a notify
 * method.
 */
package com.norralix.innova2019.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.quiz.model.Quiz;

import java.util.ArrayList;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Quiz> quizArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imageView,closed;
        public LinearLayout layout;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_quiz_title);
            imageView = view.findViewById(R.id.item_quiz_maked);
            closed = view.findViewById(R.id.item_quiz_closed);
            layout = view.findViewById(R.id.item_poll_layout);

        }

        /**
         * Called on every bind, so a recycled row's tap reports the quiz it now shows.
         */
        public void bind(final Quiz quiz, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(quiz);
                }
            });
        }
    }

    public QuizAdapter(Context mContext, ArrayList<Quiz> quizArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.quizArrayList = quizArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_quiz, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Quiz quiz = quizArrayList.get(position);
        holder.bind(quiz, listener);
        holder.title.setText(quiz.getTitle());
        // The tint is set on every bind, even when the mark is then hidden, so it is already
        // correct if a later bind shows it.
        holder.imageView.setColorFilter(PreferencesNorralix.getColor(mContext));
        // Only a flag of exactly 1 counts as done. Any other value hides the mark.
        if(quiz.getMaked() == 1){
            holder.imageView.setVisibility(View.VISIBLE);
        }else{
            holder.imageView.setVisibility(View.GONE);
        }
        // A closed quiz is dimmed to half opacity. Both branches set alpha and visibility because
        // a recycled row may still carry the previous quiz's state.
        if(quiz.getClosed() == 1){
            holder.layout.setAlpha(0.5f);
            holder.closed.setVisibility(View.VISIBLE);
        }else{
            holder.layout.setAlpha(1f);
            holder.closed.setVisibility(View.GONE);
        }

    }

    /**
     * Implemented by the fragment that owns the list, which decides what a tap opens.
     */
    public interface OnItemClickListener{
        void onItemClick(Quiz quiz);
    }

    @Override
    public int getItemCount() {
        return quizArrayList.size();
    }
}
