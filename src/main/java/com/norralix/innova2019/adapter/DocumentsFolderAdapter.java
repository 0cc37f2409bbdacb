/*
 * Lists DocumentFolder entries by name and passes a tapped DocumentFolder to the listener. The
 * adapter keeps the list it was given, so getItemCount and each bind read the list as it is at
 * that moment. Changes to the list appear once the caller notifies the adapter.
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
import com.norralix.innova2019.model.DocumentFolder;

import java.util.ArrayList;

public class DocumentsFolderAdapter extends RecyclerView.Adapter<DocumentsFolderAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<DocumentFolder> documentFolderArrayList;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DocumentFolder documentFolder);
    }


    /**
     * The listener is called on each tap without a null check, so clicks need a non-null one.
     */
    public DocumentsFolderAdapter(Context mContext, ArrayList<DocumentFolder> documentFolderArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentFolderArrayList = documentFolderArrayList;
        this.listener = listener;
    }

    @Override
    public DocumentsFolderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_document_folder, parent, false);

        return new DocumentsFolderAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Rebinding replaces the click handler, so a recycled holder reports the folder it now
        // shows.
        holder.bind(documentFolderArrayList.get(position), listener);
        // Only the title is filled in, from the folder's name.
        holder.title.setText(documentFolderArrayList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return documentFolderArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);

            // The title id documents_title is looked up inside the item_listview_document_folder
            // layout inflated above.
            title = (TextView) view.findViewById(R.id.documents_title);

        }

        /**
         * The click handler captures the folder passed in, so each tap delivers the folder that
         * was bound last.
         */
        public void bind(final DocumentFolder documentFolder, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(documentFolder);
                }
            });
        }
    }
}
