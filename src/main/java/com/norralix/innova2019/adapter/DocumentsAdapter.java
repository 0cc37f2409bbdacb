/*
 * Lists Document entries with a title, an optional description and an icon chosen by format, and
 * passes a tapped Document to the listener. onBindViewHolder picks the icon and a coloured round
 * background from the format string. There is one branch each for "pdf" and "image", and a default
 * for anything else. The description view collapses when it is empty.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Document;

import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Document> documentArrayList;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Document document);
    }


    /**
     * The listener is called on each tap without a null check, so clicks need a non-null one.
     */
    public DocumentsAdapter(Context mContext, ArrayList<Document> documentArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @Override
    public DocumentsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_listview_document, parent, false);

        return new DocumentsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Rebinding replaces the click handler, so a recycled holder reports the document it now
        // shows.
        holder.bind(documentArrayList.get(position), listener);

        // getDesc must not return null, because equals is called on its result just below.
        holder.desc.setText(documentArrayList.get(position).getDesc());
        holder.title.setText(documentArrayList.get(position).getName());

        // Both branches set visibility, so a recycled holder does not keep the previous row's
        // collapsed state.
        if (documentArrayList.get(position).getDesc().equals("")) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
        }
        // Each branch builds its own GradientDrawable, so rows never share a background object.
        // Only the icon and the colour differ between branches.
        GradientDrawable gradientDrawable;

        // A switch on a String compares with equals, so the match is case-sensitive: "PDF" falls
        // to the default branch. A null format throws NullPointerException.
        switch (documentArrayList.get(position).getFormat()) {
            case "pdf":
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_doc_pdf));
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(mContext.getResources().getColor(R.color.red_scanner));
                // The corner radius is in pixels. A radius of 100 rounds the background fully for
                // views up to 200 px on the shorter side, which makes a circle when the view is
                // square.
                gradientDrawable.setCornerRadius(100);
                holder.image.setBackground(gradientDrawable);
                break;
            case "image":
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_doc_image));
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(mContext.getResources().getColor(R.color.colorNorralix));
                gradientDrawable.setCornerRadius(100);
                holder.image.setBackground(gradientDrawable);
                break;
            // Any other format, including an empty one, gets the generic document icon on the
            // gris_inputs_focus colour.
            default:
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_documents));
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(mContext.getResources().getColor(R.color.gris_inputs_focus));
                gradientDrawable.setCornerRadius(100);
                holder.image.setBackground(gradientDrawable);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }

    /**
     * Holds the title, description and icon views, each looked up once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.documents_title);
            desc =(TextView) view.findViewById(R.id.documents_desc);
            image =(ImageView) view.findViewById(R.id.documents_image);

        }

        public void bind(final Document documentArrayList, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(documentArrayList);
                }
            });
        }
    }
}
