/*
 * Feeds a RecyclerView with one row per News item from a list the caller owns. onCreateViewHolder
 * inflates the row layout and the holder caches its four views. onBindViewHolder fills those views
 * for a position and attaches a click handler that passes that row's News to the caller's
 * listener. Each row shows either the first image, loaded through Picasso, or a placeholder view,
 * never both at once.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.model.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's changes to this list reach the screen only
     * after the adapter is notified of them.
     */
    private ArrayList<News> newsArrayList;
    private final OnItemClickListener listener;


    public NewsAdapter(Context mContext, ArrayList<News> newsArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.newsArrayList = newsArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_adapter, parent, false);

        return new NewsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        News news = newsArrayList.get(position);
        // A fresh click listener is set on every bind, so a recycled row always reports the News
        // it currently shows.
        holder.bind(news, listener);
        // Only the first image entry is checked. Each News needs at least one image with a
        // non-null path, or get(0) or equals throws. An empty path switches the row to the
        // placeholder.
        if(!news.getImageArrayList().get(0).getImage().equals("")) {
            // Both branches set both visibilities because a recycled holder may still carry the
            // opposite state from an earlier row.
            holder.emptyNews.setVisibility(ImageView.GONE);
            holder.imageNews.setVisibility(ImageView.VISIBLE);
            Picasso.get().load(news.getImageArrayList().get(0).getImage()).into(holder.imageNews);
        } else {
            holder.imageNews.setVisibility(ImageView.GONE);
            holder.emptyNews.setVisibility(ImageView.VISIBLE);
        }
        holder.titleNews.setText(news.getTitle());
        holder.dateNews.setText(ParseLocalTime.getNewsDate(news.getDate()));
    }

    @Override
    public int getItemCount() {
        return newsArrayList.size();
    }

    /**
     * Caches the row's views so that binding does no findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder   {
        private TextView titleNews, dateNews;
        private ImageView imageNews, emptyNews;
        public MyViewHolder(View v) {
            super(v);

            imageNews = (ImageView) v.findViewById(R.id.item_news_image);
            emptyNews = (ImageView) v.findViewById(R.id.empty_news_image);
            titleNews = (TextView) v.findViewById(R.id.news_title);
            dateNews = (TextView) v.findViewById(R.id.news_date);

        }
        public void bind(final News news, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(news);
                }
            });
        }
    }

    /**
     * Implemented by the owner of the list to react when a news row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(News news);
    }
}
