/*
 * Lists ESurvey entries with a title, a description and a lock or done marker. A tapped survey is
 * passed to the listener only while it is open. Both the marker and the click behaviour read
 * getClosed, so a closed survey shows the lock and ignores taps. onBindViewHolder calls bind first
 * and then sets the texts and markers.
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
import com.norralix.innova2019.model.ESurvey;

import java.util.ArrayList;

public class ESurveysAdapter extends RecyclerView.Adapter<ESurveysAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<ESurvey> surveyArrayList;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ESurvey document);
    }


    /**
     * The listener is called without a null check when an open survey is tapped, so it must be
     * non-null.
     */
    public ESurveysAdapter(Context mContext, ArrayList<ESurvey> surveyArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public ESurveysAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey, parent, false);

        return new ESurveysAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Calling bind on each bind decides again whether this recycled holder reacts to taps.
        holder.bind(surveyArrayList.get(position), listener);

        // Unlike in the document rows, the description view stays visible even when its text is
        // empty.
        holder.desc.setText(surveyArrayList.get(position).getDesc());
        holder.title.setText(surveyArrayList.get(position).getName());

        // Closed takes priority, so a survey that is both closed and done shows only the lock. Both
        // icons are hidden first, so a recycled view does not keep an icon from its previous row.
        holder.lock.setVisibility(View.GONE);
        holder.done.setVisibility(View.GONE);
        if(surveyArrayList.get(position).getClosed() == 1){
            holder.lock.setVisibility(View.VISIBLE);
        }else if(surveyArrayList.get(position).getDone() == 1){
            holder.done.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }

    /**
     * Holds the text views and the image views, each looked up once; lock and done are the two
     * state markers that onBindViewHolder toggles.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc;
        public ImageView image, lock, done;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.surveys_title);
            desc =(TextView) view.findViewById(R.id.surveys_desc);
            image =(ImageView) view.findViewById(R.id.surveys_image);
            lock =(ImageView) view.findViewById(R.id.surveys_lock);
            done =(ImageView) view.findViewById(R.id.surveys_done);

        }

        public void bind(final ESurvey document, final OnItemClickListener listener) {
            // A click handler is installed only when getClosed() is 0, and it captures the survey
            // bound at this moment.
            if(document.getClosed() == 0){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(document);
                    }
                });
            } else {
                // a recycled view may still carry the listener of an open survey
                itemView.setOnClickListener(null);
            }
        }
    }
}
