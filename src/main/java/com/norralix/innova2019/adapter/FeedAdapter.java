/*
 * Shows a feed of Document items, one layout per row, and sends the tapped row's Document to the
 * listener. Each bind writes the document's name and description into the row's first two text
 * views. The holder also looks up the body text, the like and comment labels and icons, and a
 * circular image view from the layout.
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
import com.norralix.innova2019.model.Document;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {

    private final OnItemClickListener listener;
    private Context mContext;
    private ArrayList<Document> documentArrayList;

    public FeedAdapter(Context context, ArrayList<Document> documentArrayList, OnItemClickListener listener) {
        mContext = context;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feed_layout, viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedAdapter.MyViewHolder myViewHolder, int i) {

        // The handler closes over the Document fetched for this position. It is rebound on every
        // call because recycling moves the view to other positions.
        myViewHolder.bind(documentArrayList.get(i), listener);

        myViewHolder.name.setText(documentArrayList.get(i).getName());
        // The description is shown in the view with id item_feed_position.
        myViewHolder.position.setText(documentArrayList.get(i).getDesc());


    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }

    /**
     * Every child view is looked up once, when the row is created, so binding needs no further
     * findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView name;
        public TextView position;
        public TextView text;
        public TextView likeText;
        public TextView commentText;
        private ImageView likes;
        private ImageView comments;

        /**
         * CircleImageView comes from the hdodenhof library and draws its image clipped to a
         * circle.
         */
        public CircleImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_feed_name);
            position = (TextView) itemView.findViewById(R.id.item_feed_position);
            text = (TextView) itemView.findViewById(R.id.item_feed_text);
            likeText = (TextView) itemView.findViewById(R.id.item_feed_like_text);
            commentText = (TextView) itemView.findViewById(R.id.item_feed_comment_text);
            image = (CircleImageView) itemView.findViewById(R.id.item_feed_image);
            likes = (ImageView) itemView.findViewById(R.id.item_feed_like);
            comments = (ImageView) itemView.findViewById(R.id.item_feed_comment);
        }


        /**
         * Each call replaces the previous handler on itemView with one bound to this item.
         */
        public void bind(final Document item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Document item);
    }

}
