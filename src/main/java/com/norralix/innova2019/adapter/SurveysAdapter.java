/*
 * Lists surveys as rows showing each one's name as the title and its description, and hands the
 * tapped survey to the caller's listener.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Survey;

import java.util.ArrayList;

public class SurveysAdapter extends RecyclerView.Adapter<SurveysAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Survey> surveyArrayList;
    /**
     * Set once in the constructor and passed into every bind.
     */
    private final OnItemClickListener listener;

    public SurveysAdapter(Context mContext, ArrayList<Survey> surveyArrayList, OnItemClickListener listener){
        this.mContext = mContext;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_survey,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The listener is rebound on every bind because holders are recycled; without that, a
        // reused row would report the survey it showed before.
        holder.bind(surveyArrayList.get(position),this.listener);

        holder.desc.setText(surveyArrayList.get(position).getDesc());
        // The title view shows the survey's name.
        holder.title.setText(surveyArrayList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,desc;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.surveys_title);
            desc = view.findViewById(R.id.surveys_desc);
            image = view.findViewById(R.id.surveys_image);
        }
        /**
         * Captures the survey as final so the click handler keeps the one it was bound with.
         */
        public void bind(final Survey survey, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(survey);

                }
            });
        }
    }

    /**
     * Implemented by the caller to receive the tapped survey.
     */
    public interface OnItemClickListener {
        void onItemClick(Survey survey);
    }
}
